// Stand-in for kotlinx.coroutines' dispatched continuation (library internals): resumes the wrapped continuation on its dispatcher.
package U1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class f_2 implements Continuation<Object> {
    private final CoroutineDispatcher dispatcher;
    private final Continuation<Object> continuation;

    public f_2(CoroutineDispatcher dispatcher, Continuation<Object> continuation) {
        this.dispatcher = dispatcher;
        this.continuation = continuation;
    }

    @Override
    public CoroutineContext getContext() {
        return continuation.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        CoroutineContext context = getContext();
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, () -> continuation.resumeWith(result));
        } else {
            // Resumes directly here; kotlinx.coroutines' DispatchedContinuation runs this
            // undispatched case through its unconfined event loop.
            continuation.resumeWith(result);
        }
    }
}
