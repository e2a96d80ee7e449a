/*
 * Process-wide in-memory cache of MediaLink objects by key, backed by a Hashtable. A lookup
 * removes an expired entry instead of returning it. Every read or write may also start a
 * background sweep of all expired entries, at most once every five minutes.
 */
package com.brarera.iqos.helpers.links;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class LinkCache {
    private static final String TAG = "b";

    private static LinkCache instance = new LinkCache();
    private Map<String, MediaLink> entries = new Hashtable<>();
    private long lastPurgeTime;

    private LinkCache() {
    }

    public static LinkCache getInstance() {
        return instance;
    }

    /**
     * Runs at most once per 300000 ms. It is only called from synchronized methods, so the time
     * check and update happen under the lock. lastPurgeTime is set before the thread starts, so
     * later callers in the window skip it.
     */
    private void schedulePurge() {
        if (System.currentTimeMillis() - lastPurgeTime > 300000L) {
            lastPurgeTime = System.currentTimeMillis();
            new Thread(() -> {
                purgeExpired();
            }).start();
        }
    }

    /**
     * Shares the instance lock with getLink and putLink, so the background sweep waits until the
     * caller releases it.
     */
    private synchronized void purgeExpired() {
        for (Iterator<Map.Entry<String, MediaLink>> iterator = entries.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, MediaLink> entry = iterator.next();
            MediaLink link = entry.getValue();
            if (link.isExpired()) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns null for a missing or expired key. A null key or a null link passed to putLink
     * throws NullPointerException from the Hashtable.
     */
    public synchronized MediaLink getLink(String key) {
        MediaLink link = entries.get(key);
        if (link != null && link.isExpired()) {
            entries.remove(key);
            link = null;
        }

        schedulePurge();
        return link;
    }

    public synchronized void putLink(String key, MediaLink link) {
        entries.put(key, link);
        schedulePurge();
    }
}
