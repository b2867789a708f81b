// Stand-in for the Flutter engine's platform-views accessibility delegate (outside code, not rebuilt).
package io.flutter.plugin.platform;

import io.flutter.view.o_2;

public interface i_2 {
    void a(o_2 bridge);

    void j();

    boolean c(int viewId);

    void d(int viewId);
}
