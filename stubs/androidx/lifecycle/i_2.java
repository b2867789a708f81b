// Stand-in for an AndroidX class that the recreator recreates (AndroidX internals, not rebuilt).
package androidx.lifecycle;

public class i_2 {
}
