// Stand-in for AndroidX's window insets (AndroidX internals, not rebuilt).
package B;

public class e0_2 {
}
