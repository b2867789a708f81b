// Stand-in for AndroidX's window-insets builder from API 31 (AndroidX internals, not rebuilt).
package B;

public class K_2 extends G_2 {
}
