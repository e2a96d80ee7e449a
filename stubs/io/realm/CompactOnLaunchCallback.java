// Stand-in for Realm's io.realm.CompactOnLaunchCallback (in-memory Realm, see Realm.java).
package io.realm;

public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
