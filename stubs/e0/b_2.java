// Stand-in for an AndroidX owner object (AndroidX internals, not rebuilt).
package e0;

public class b_2 {
}
