// Stand-in for a datatransport destination (outside code, not rebuilt): e is the one the billing logger uses.
package q0;

public class a_2 {
    public static final a_2 e = new a_2();
}
