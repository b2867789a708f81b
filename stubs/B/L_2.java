// Stand-in for AndroidX's window-insets builder from API 34 (AndroidX internals, not rebuilt).
package B;

public class L_2 extends G_2 {
}
