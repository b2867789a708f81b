// Stand-in for a kotlinx.coroutines flow block that emits into a collector (library internals).
package H;

public interface o_2 {
    void f(Object collector);
}
