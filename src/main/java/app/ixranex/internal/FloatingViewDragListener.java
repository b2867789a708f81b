package app.ixranex.internal;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Drag listener for a floating container. The start position, down point and moved flag are kept
 * in the .g fields of the objects passed in, so they survive between events.
 */
public final class FloatingViewDragListener implements View.OnTouchListener {
    public final float touchSlop;
    public final H1.p_2 initialX;
    public final H1.p_2 initialY;
    public final H1.o_2 downRawX;
    public final H1.o_2 downRawY;
    public final WindowManager.LayoutParams layoutParams;
    public final H1.n_2 hasMoved;
    public final android.view.WindowManager windowManager;
    public final LinearLayout container;

    public FloatingViewDragListener(H1.p_2 initialX, WindowManager.LayoutParams layoutParams, H1.p_2 initialY, H1.o_2 downRawX, H1.o_2 downRawY, H1.n_2 hasMoved, float slop, android.view.WindowManager windowManager, LinearLayout container) {
        this.initialX = initialX;
        this.layoutParams = layoutParams;
        this.initialY = initialY;
        this.downRawX = downRawX;
        this.downRawY = downRawY;
        this.hasMoved = hasMoved;
        this.touchSlop = slop;
        this.windowManager = windowManager;
        this.container = container;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        if (action == 0) {
            this.initialX.g = this.layoutParams.x;
            this.initialY.g = this.layoutParams.y;
            this.downRawX.g = event.getRawX();
            this.downRawY.g = event.getRawY();
            this.hasMoved.g = false;
            return true;
        }

        if (action != 1) {
            // Any action other than down, up or move is left unconsumed.
            if (action != 2) {
                return false;
            }
            float dx = event.getRawX() - this.downRawX.g;
            float dy = event.getRawY() - this.downRawY.g;

            if (!this.hasMoved.g) {
                float absX = Math.abs(dx);
                float slop = this.touchSlop;
                // Slop is checked per axis, not by distance. With slop 8, a move of dx = dy = 6 is
                // about 8.5 px diagonally but still counts as a tap.
                if (absX > slop || Math.abs(dy) > slop) {
                    this.hasMoved.g = true;
                }
            }

            if (this.hasMoved.g) {
                // Vertical movement is applied inverted
                this.layoutParams.x = this.initialX.g + ((int) dx);
                // Example: moving the finger up 50 px raises y by 50.
                this.layoutParams.y = this.initialY.g + ((int) (this.downRawY.g - event.getRawY()));
                try {
                    this.windowManager.updateViewLayout(this.container, this.layoutParams);
                } catch (Exception ignored) {}
            }
            // Moves inside the slop are not consumed.
            return this.hasMoved.g;
        }

        // On up without a drag, the container handles the click, then the first child whose bounds
        // contain the raw touch point is clicked as well. Only one child is clicked.
        if (!this.hasMoved.g) {
            view.performClick();
            // Forward the tap to the child under the touch point
            ViewGroup layout = (ViewGroup) view;
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);
                float childX = layout.getX() + child.getX();
                float childY = layout.getY() + child.getY();
                if (event.getRawX() >= childX && event.getRawX() <= childX + child.getWidth() &&
                    event.getRawY() >= childY && event.getRawY() <= childY + child.getHeight()) {
                    child.performClick();
                    return true;
                }
            }
        }
        // Up is always consumed, so a drag never ends in a click.
        return true;
    }
}
