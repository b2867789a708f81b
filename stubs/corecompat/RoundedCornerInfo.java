// Stand-in for androidx.core's RoundedCornerCompat (outside code: androidx.core is an AAR): a display corner's position, radius and centre.
package corecompat;

import android.graphics.Point;

public final class RoundedCornerInfo {
    public final int position;
    public final int radius;
    public final Point center;

    public RoundedCornerInfo(int position, int radius, Point center) {
        this.position = position;
        this.radius = radius;
        this.center = center;
    }
}
