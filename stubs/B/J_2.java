// Stand-in for AndroidX's window-insets builder from API 30 (AndroidX internals, not rebuilt).
package B;

public class J_2 extends G_2 {
}
