// Stand-in for AndroidX's window-insets builder from API 29 (AndroidX internals, not rebuilt).
package B;

public class I extends G_2 {
}
