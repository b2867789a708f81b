// Stand-in for AndroidX's window-insets builder from API 35 (AndroidX internals, not rebuilt).
package B;

public class M_2 extends G_2 {
}
