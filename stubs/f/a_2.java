// Stand-in for AppCompat's styleable attribute arrays (AndroidX internals, not rebuilt).
package f;

public final class a_2 {
    public static final int[] e = {};
}
