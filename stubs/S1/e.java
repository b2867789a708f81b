// Stand-in for kotlinx.coroutines' flow collector type (library internals).
package S1;

public interface e<T> {
}
