// Stand-in for a Flutter engine channel handler, merged with a value holder (outside code, not rebuilt):
// h holds the object it serves; calls it cannot serve are answered not-implemented.
package io.flutter.plugin.platform;

public class c_2 implements m1.n_2 {
    public Object h;

    public c_2(int kind, Object target) {
        this.h = target;
    }

    @Override
    public void m(l1.g_2 call, Z0.m_2 result) {
        result.b();
    }
}
