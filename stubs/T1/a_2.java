// Stand-in for kotlinx.coroutines' flow-abort exception (library internals): g is the collector that raised it.
package T1;

public class a_2 extends RuntimeException {
    public Object g;
}
