package com.dalnolor.leaf;

public final class DelayedTask extends ScheduledTask {
    public final TaskDispatcher owner;
    public final ResumeHandle handler;

    public DelayedTask(TaskDispatcher owner, long delay, ResumeHandle handler) {
        this.owner = owner;
        this.time = delay;
        this.heapIndex = -1;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Running does no work itself; it resumes handler on owner.
        this.handler.resumeOn(this.owner);
    }

    @Override
    public final String toString() {
        // toString appends the handler so logs show what will be resumed.
        return super.toString() + this.handler;
    }
}
