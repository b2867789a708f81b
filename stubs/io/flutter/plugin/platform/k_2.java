// Stand-in for the Flutter engine's second platform-views controller (outside code, not rebuilt): l
// holds the accessibility bridge, t is its channel handler, g the registry of view factories by type,
// j the engine's native bridge.
package io.flutter.plugin.platform;

import io.flutter.embedding.engine.FlutterJNI;
import java.util.HashMap;
import java.util.Map;

public class k_2 {
    public final l_2.BridgeHolder l = new l_2.BridgeHolder();
    public final l_2.Handler t = new l_2.Handler(this);
    public final Registry g = new Registry();
    public FlutterJNI j;

    public void j() {
    }

    public void d(int viewId) {
    }

    public static class Registry {
        public final Map<String, Object> a = new HashMap<>();
    }
}
