// Stand-in for the Flutter engine's native bridge (a host that can't run here): it keeps what it is told.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public float width;
    public float height;
    public float density;

    public void updateDisplayMetrics(int displayId, float width, float height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public boolean IsSurfaceControlEnabled() {
        return false;
    }
}
