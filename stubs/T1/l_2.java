// Stand-in for kotlinx.coroutines' safe flow collector (library internals, not rebuilt): m() releases it.
package T1;

import kotlin.coroutines.CoroutineContext;

public class l_2 implements S1.e<Object> {
    public l_2(S1.e<Object> collector, CoroutineContext context) {
    }

    public void m() {
    }
}
