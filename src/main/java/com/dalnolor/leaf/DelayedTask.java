/*
 * A scheduled task that resumes a waiting coroutine continuation with Unit when it runs. It passes
 * its owning dispatcher to resumeUndispatched. The constructor stores the delay in the inherited
 * time field and sets heapIndex to -1.
 */
package com.dalnolor.leaf;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

public final class DelayedTask extends ScheduledTask {
    public final TaskDispatcher owner;
    public final CancellableContinuation<Unit> handler;

    public DelayedTask(TaskDispatcher owner, long delay, CancellableContinuation<Unit> handler) {
        this.owner = owner;
        this.time = delay;
        this.heapIndex = -1;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.resumeUndispatched(this.owner, Unit.INSTANCE);
    }

    @Override
    public final String toString() {
        return super.toString() + this.handler;
    }
}
