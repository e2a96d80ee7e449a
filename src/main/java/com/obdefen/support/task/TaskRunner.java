package com.obdefen.support.task;

/**
 * Runs load tasks off the caller's thread. submit is another name of execute.
 */
public interface TaskRunner {

    void execute(LoadTask toRun);

    default void submit(LoadTask toRun) {
        execute(toRun);
    }
}
