// Stand-in for a kotlinx.coroutines flow operator's action (library internals).
package H;

public interface p_2 {
}
