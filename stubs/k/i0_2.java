// Stand-in for AppCompat's tint info (AndroidX internals, not rebuilt).
package k;

public class i0_2 {
}
