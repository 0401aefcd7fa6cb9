/*
 * Wraps a Scheduler as a Runnable; run reads the scheduler's service field only when it executes,
 * so whichever service is set then gets reloaded.
 */
package com.zenratra.auth.task;

/**
 * Runnable that asks the scheduler's service to reload.
 */
public final class ReloadTask implements Runnable {
    public final Scheduler target;

    /**
     * Constructor.
     *
     * @param target to reload.
     */
    public ReloadTask(Scheduler target) {
        super();

        this.target = target;
    }

    /**
     * Execute the reload.
     */
    @Override
    public final void run() {
        target.service.reload();
    }
}
