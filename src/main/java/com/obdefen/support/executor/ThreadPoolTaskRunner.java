/*
 * Runs load tasks on one process-wide pool of eight worker threads, created eagerly when the class
 * loads and reached through getInstance.
 */
package com.obdefen.support.executor;

import com.obdefen.support.task.LoadTask;
import com.obdefen.support.task.TaskRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadPoolTaskRunner implements TaskRunner {
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private final BlockingQueue<Runnable> queue;
    private final ThreadPoolExecutor executor;

    private static ThreadPoolTaskRunner instance = new ThreadPoolTaskRunner();

    public static synchronized ThreadPoolTaskRunner getInstance() {
        return instance;
    }

    private ThreadPoolTaskRunner() {
        queue = new LinkedBlockingQueue<>();
        // Core and maximum size are both eight and the queue is unbounded, so a ninth task waits
        // in the queue instead of starting a thread or being rejected.
        executor = new ThreadPoolExecutor(8, 8, 1L, keepAliveUnit, queue);
    }

    @Override
    public synchronized void execute(LoadTask toRun) {
        instance.executor.execute(toRun);
    }
}
