package app.ixranex.internal;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Ref;

/**
 * Drag listener for a floating container. The start position, down point and moved flag are kept
 * in the .element fields of the objects passed in, so they survive between events.
 */
public final class FloatingViewDragListener implements View.OnTouchListener {
    public final float touchSlop;
    public final Ref.IntRef initialX;
    public final Ref.IntRef initialY;
    public final Ref.FloatRef downRawX;
    public final Ref.FloatRef downRawY;
    public final WindowManager.LayoutParams layoutParams;
    public final Ref.BooleanRef hasMoved;
    public final android.view.WindowManager windowManager;
    public final LinearLayout container;

    public FloatingViewDragListener(Ref.IntRef initialX, WindowManager.LayoutParams layoutParams, Ref.IntRef initialY, Ref.FloatRef downRawX, Ref.FloatRef downRawY, Ref.BooleanRef hasMoved, float slop, android.view.WindowManager windowManager, LinearLayout container) {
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

        if (action == MotionEvent.ACTION_DOWN) {
            this.initialX.element = this.layoutParams.x;
            this.initialY.element = this.layoutParams.y;
            this.downRawX.element = event.getRawX();
            this.downRawY.element = event.getRawY();
            this.hasMoved.element = false;
            return true;
        }

        if (action != MotionEvent.ACTION_UP) {
            // Any action other than down, up or move is left unconsumed.
            if (action != MotionEvent.ACTION_MOVE) {
                return false;
            }
            float dx = event.getRawX() - this.downRawX.element;
            float dy = event.getRawY() - this.downRawY.element;

            if (!this.hasMoved.element) {
                float absX = Math.abs(dx);
                float slop = this.touchSlop;
                // Slop is checked per axis, not by distance. With slop 8, a move of dx = dy = 6 is
                // about 8.5 px diagonally but still counts as a tap.
                if (absX > slop || Math.abs(dy) > slop) {
                    this.hasMoved.element = true;
                }
            }

            if (this.hasMoved.element) {
                // Vertical movement is applied inverted
                this.layoutParams.x = this.initialX.element + ((int) dx);
                // Example: moving the finger up 50 px raises y by 50.
                this.layoutParams.y = this.initialY.element + ((int) (this.downRawY.element - event.getRawY()));
                try {
                    this.windowManager.updateViewLayout(this.container, this.layoutParams);
                } catch (Exception ignored) {}
            }
            // Moves inside the slop are not consumed.
            return this.hasMoved.element;
        }

        // On up without a drag, the container handles the click, then the first child whose bounds
        // contain the touch point is clicked as well. Only one child is clicked.
        if (!this.hasMoved.element) {
            view.performClick();
            // Forward the tap to the child under the touch point
            ViewGroup layout = (ViewGroup) view;
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);
                float childX = child.getX();
                float childY = child.getY();
                if (event.getX() >= childX && event.getX() <= childX + child.getWidth() &&
                    event.getY() >= childY && event.getY() <= childY + child.getHeight()) {
                    child.performClick();
                    return true;
                }
            }
        }
        // Up is always consumed, so a drag never ends in a click.
        return true;
    }
}
