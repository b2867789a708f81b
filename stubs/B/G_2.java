// Stand-in for AndroidX's window-insets builder (AndroidX internals, not rebuilt): b() builds the insets.
package B;

public class G_2 {
    public e0_2 b() {
        return new e0_2();
    }
}
