/*
 * Runs delayed work (retries, polls) on one background thread.
 */
package com.zenratra.auth.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    /**
     * One thread runs every task, so tasks run one after another and a slow task delays the ones
     * due after it. The thread is a daemon, so it does not keep the process's JVM alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TaskScheduler");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void schedule(Runnable task, long delayMillis) {
        // The delay is in milliseconds. A delay of zero or less runs the task as soon as the
        // thread is free.
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
