// Stand-in for the Flutter engine's platform-views channel handler (outside code, not rebuilt).
package l1;

public interface j_2 {
    long n(l0.g_2 request);

    void i(l0.g_2 request);

    void q(l0.g_2 request);

    void p(int viewId);

    void b(h_2 touch);

    void g(int viewId, double top, double left);

    void h(int viewId, int direction);

    void l(int viewId);

    void f(i_2 resize, B.c_2 callback);

    void e(boolean enabled);

    boolean s();
}
