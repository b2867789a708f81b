// Stand-in for kotlinx.coroutines' scope coroutine (library internals): a coroutine that takes its first final state and keeps it.
package scopes;

import coroutines.ResultKt;

public class ScopeCoroutine {
    public Object state = ResultKt.UNDECIDED;

    public Object tryResume(Object proposedUpdate) {
        if (state == ResultKt.UNDECIDED) {
            state = proposedUpdate;
        }
        return state;
    }
}
