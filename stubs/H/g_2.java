// Stand-in for a kotlinx.coroutines suspend block that gathers clean-up jobs (library internals, not rebuilt).
package H;

import java.util.List;
import kotlin.coroutines.Continuation;

public class g_2 {
    public g_2(List<?> effects, List<?> jobs, Continuation<?> completion) {
    }
}
