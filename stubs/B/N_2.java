// Stand-in for AndroidX's window-insets builder from API 36 (AndroidX internals, not rebuilt).
package B;

public class N_2 extends G_2 {
}
