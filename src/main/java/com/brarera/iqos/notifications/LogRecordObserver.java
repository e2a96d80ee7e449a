/*
 * Process-wide registry of listeners that are told when a log record is inserted.
 * notifyLogRecordInserted calls each registered listener synchronously on the caller's thread.
 */
package com.brarera.iqos.notifications;

import java.util.HashSet;
import java.util.Set;

public class LogRecordObserver {

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the order of calls is not
     * defined.
     */
    private Set<LogRecordListener> listeners = new HashSet<>();

    private LogRecordObserver() {
    }

    public static LogRecordObserver getInstance() {
        return ObserverHolder.INSTANCE;
    }

    public void notifyLogRecordInserted() {
        for (LogRecordListener listener : listeners) {
            listener.onLogRecordInserted();
        }
    }

    public void addListener(LogRecordListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LogRecordListener listener) {
        listeners.remove(listener);
    }

    public interface LogRecordListener {
        void onLogRecordInserted();
    }

    private static class ObserverHolder {
        static final LogRecordObserver INSTANCE = new LogRecordObserver();
    }
}
