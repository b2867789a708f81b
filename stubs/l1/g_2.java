// Stand-in for the Flutter engine's MethodCall (outside code, not rebuilt): h = method name, i = arguments.
package l1;

public final class g_2 {
    public final String h;
    public final Object i;

    public g_2(String method, Object arguments) {
        this.h = method;
        this.i = arguments;
    }
}
