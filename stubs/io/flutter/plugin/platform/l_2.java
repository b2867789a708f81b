// Stand-in for the Flutter engine's platform-views controller (outside code, not rebuilt): A is its
// channel handler, n holds the accessibility bridge, w the synchronize-to-native flag.
package io.flutter.plugin.platform;

import io.flutter.view.o_2;

public class l_2 {
    public final Handler A = new Handler(this);
    public final BridgeHolder n = new BridgeHolder();
    public boolean w;

    public void j() {
    }

    public boolean c(int viewId) {
        return false;
    }

    public void d(int viewId) {
    }

    /** A controller's channel handler; h is its controller. */
    public static class Handler {
        public final Object h;

        public Handler(Object controller) {
            this.h = controller;
        }

        public long n(l0.g_2 request) {
            return 0L;
        }

        public void p(int viewId) {
        }

        public void b(l1.h_2 touch) {
        }

        public void g(int viewId, double top, double left) {
        }

        public void h(int viewId, int direction) {
        }

        public void l(int viewId) {
        }

        public void f(l1.i_2 resize, B.c_2 callback) {
        }

        public void q(l0.g_2 request) {
        }
    }

    public static class BridgeHolder {
        public o_2 a;
    }
}
