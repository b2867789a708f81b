// Stand-in for kotlinx.coroutines' job-state helpers (library internals): the undecided marker and the unwrapping of a final state.
package coroutines;

public final class ResultKt {
    public static final Object UNDECIDED = new Object();

    private ResultKt() {}

    public static Object wrapSuccess(Object state) {
        return state;
    }
}
