// Stand-in for the Flutter engine's method-call handler (outside code, not rebuilt): m(call, result).
package m1;

public interface n_2 {
    void m(l1.g_2 call, Z0.m_2 result);
}
