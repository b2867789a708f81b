// Stand-in for a kotlinx.coroutines flow operator's predicate (library internals).
package H;

public interface q_2 {
}
