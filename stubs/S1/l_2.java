// Stand-in for a kotlinx.coroutines flow operator's collector (library internals, not rebuilt).
package S1;

import kotlin.jvm.internal.Ref;

public class l_2 implements e<Object> {
    public l_2(Ref.BooleanRef state, e<Object> downstream, H.q_2 predicate) {
    }
}
