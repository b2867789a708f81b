package core;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import logging.LogHelper;

/** The exception handler of MainActivity's coroutine scope: an uncaught failure of a job is logged. */
public final class ScopeExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public ScopeExceptionHandler(CoroutineContext.Key<?> key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        LogHelper.logError(exception, "Coroutine failed: ", "MainActivity");
    }
}
