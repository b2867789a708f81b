// Stand-in for Kotlin stdlib's ContinuationImpl (library internals): a continuation that keeps its intercepted form in i.
package z1;

import kotlin.coroutines.Continuation;

public abstract class c_2 implements Continuation<Object> {
    public Continuation<Object> i;
}
