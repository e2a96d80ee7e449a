/*
 * Compacts the Realm database through RealmHelper.compactRealm one hour after scheduling and every
 * 12 hours after that, on a lazily created single-thread executor. A failed compaction calls
 * schedule again, which replaces the periodic task and restarts the one-hour countdown.
 */
package com.brarera.iqos.helpers.schedulers;

import com.brarera.iqos.reader.storage.RealmHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RealmCompactionScheduler
{
    private final static String TAG = "c";
    private static volatile ScheduledExecutorService executor;
    private static volatile ScheduledFuture<?> scheduledTask;

    public static synchronized void schedule()
    {
        if (executor == null)
        {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        if (scheduledTask != null)
        {
            // cancel(false) lets a running compaction finish while ensuring only one periodic task
            // stays active across repeated calls.
            scheduledTask.cancel(false);
        }

        scheduledTask = executor.scheduleAtFixedRate(new CompactTask(),
                TimeUnit.HOURS.toMinutes(1),
                TimeUnit.HOURS.toMinutes(12),
                TimeUnit.MINUTES);
    }

    private static class CompactTask implements Runnable
    {
        @Override
        public void run()
        {
            // A false result means compaction failed, so the next attempt comes after one hour
            // instead of twelve.
            if (!RealmHelper.compactRealm())
            {
                schedule();
            }
        }
    }
}
