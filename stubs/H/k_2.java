// Stand-in for a kotlinx.coroutines block runner (library internals, not rebuilt): a(block) runs it.
package H;

public interface k_2 {
    void a(g_2 block);
}
