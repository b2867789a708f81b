// Stand-in for the Flutter engine's method-call result callback (outside code, not rebuilt):
// d = success(value), a = error(code, message, details), b = notImplemented().
package Z0;

public interface m_2 {
    void d(Object value);

    void a(String code, String message, Object details);

    void b();
}
