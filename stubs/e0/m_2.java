// Stand-in for AndroidX's window-metrics calculator (AndroidX internals, not rebuilt): b is the shared instance.
package e0;

public class m_2 {
    public static final m_2 b = new m_2();
}
