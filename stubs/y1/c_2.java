// Stand-in for a Kotlin stdlib internal (library internals): the continuation a suspend block starts on, carrying its completion's context.
package y1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class c_2 implements Continuation<Object> {
    private final Continuation<Object> completion;
    private final CoroutineContext context;

    public c_2(Continuation<Object> completion, CoroutineContext context) {
        this.completion = completion;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        completion.resumeWith(result);
    }
}
