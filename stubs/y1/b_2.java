// Stand-in for a Kotlin stdlib internal (library internals): the continuation a suspend block starts on when its completion has an empty context.
package y1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class b_2 implements Continuation<Object> {
    private final Continuation<Object> completion;

    public b_2(Continuation<Object> completion) {
        this.completion = completion;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        completion.resumeWith(result);
    }
}
