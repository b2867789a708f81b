/*
 * Touch handler for the floating usage pill: a drag moves the pill within the screen, and a tap
 * opens MainActivity with the current app's analytics. Drag state (start position, down point and
 * dragged flag) is kept in fields of the service, so it carries over between events and is shared
 * with the service. When a drag ends, the final position is saved to preferences under
 * usage_pill_x and usage_pill_y.
 */
package app.ixranex.internal;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velvoro.ixranex.IxranexAccessibilityService;
import com.velvoro.ixranex.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import logging.LogHelper;

public final class UsagePillTouchListener implements View.OnTouchListener {
    public final WindowManager windowManager;
    public final LinearLayout pillView;
    public final WindowManager.LayoutParams layoutParams;
    public final IxranexAccessibilityService service;

    public UsagePillTouchListener(IxranexAccessibilityService service, WindowManager windowManager, LinearLayout pillView, WindowManager.LayoutParams layoutParams) {
        this.service = service;
        this.windowManager = windowManager;
        this.pillView = pillView;
        this.layoutParams = layoutParams;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        WindowManager windowManager = this.windowManager;
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        Intrinsics.checkNotNull(event);
        // getActionMasked strips the pointer index, so multi-touch events still compare equal to
        // the plain action constants.
        int action = event.getActionMasked();
        IxranexAccessibilityService service = this.service;

        if (action == MotionEvent.ACTION_DOWN) {
            service.startX = layoutParams.x;
            service.startY = layoutParams.y;
            service.downX = event.getRawX();
            service.downY = event.getRawY();
            service.dragged = false;
            return true;
        }
        if (action != MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_MOVE) {
                float deltaX = event.getRawX() - service.downX;
                float deltaY = event.getRawY() - service.downY;
                // Movement becomes a drag once the straight-line distance exceeds the system touch
                // slop, and it stays a drag until the next down event.
                if (!service.dragged && Math.hypot(deltaX, deltaY) > ViewConfiguration.get(service).getScaledTouchSlop()) {
                    service.dragged = true;
                }
                if (service.dragged) {
                    // x is measured from the horizontal centre, y from the top of the screen
                    int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
                    // x may range over half the free width on either side of centre; e.g. a 1080
                    // px screen and a 200 px pill allow -440 to 440.
                    int maxX = (screenWidth - pillView.getWidth()) / 2;
                    if (maxX < 0) {
                        maxX = 0;
                    }
                    // y runs from 0 to the screen height minus the pill height, and both bounds
                    // are floored at 0 when the pill is taller than the screen.
                    int maxY = service.getResources().getDisplayMetrics().heightPixels - pillView.getHeight();
                    layoutParams.x = RangesKt.coerceIn(service.startX + ((int) deltaX), -maxX, maxX);
                    layoutParams.y = RangesKt.coerceIn(service.startY + ((int) deltaY), 0, maxY < 0 ? 0 : maxY);
                    try {
                        windowManager.updateViewLayout(pillView, layoutParams);
                    } catch (Exception ignored) {}
                }
            }
            // Other actions, such as cancel, are consumed without saving the position.
            return true;
        }

        if (service.dragged) {
            // apply writes to disk asynchronously, so saving the position does not block the touch
            // thread.
            service.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).edit().putInt("usage_pill_x", layoutParams.x).putInt("usage_pill_y", layoutParams.y).apply();
            return true;
        }
        // A tap reads the package before hiding the pill; with no current package, the tap only
        // hides the pill.
        String packageName = service.currentPackage;
        service.hidePill();
        if (packageName.length() != 0) {
            Intent intent = new Intent(service, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context; SINGLE_TOP reuses
            // MainActivity if it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("analytics_package", packageName);
            try {
                // A failed launch is logged, and the event is still consumed.
                service.startActivity(intent);
            } catch (Exception e) {
                LogHelper.logError(e, "Failed to open usage analytics: ", "IxranexAccessibilityService");
            }
        }
        return true;
    }
}
