// Stand-in for an AndroidX defaults holder (AndroidX internals, not rebuilt): c is the shared instance.
package D0;

public class d_2 {
    public static final d_2 c = new d_2();
}
