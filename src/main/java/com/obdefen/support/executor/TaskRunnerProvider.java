/*
 * Hands out the single shared eight-thread pool runner used for load tasks.
 */
package com.obdefen.support.executor;

import com.obdefen.support.task.TaskRunner;

public final class TaskRunnerProvider {
    public static TaskRunner getTaskRunner() {
        return ThreadPoolTaskRunner.getInstance();
    }
}
