/*
 * Holds six process-wide boolean flags as static fields with plain getters and setters. All six
 * start true, so hasPendingWork reports true until callers clear them.
 */
package com.brarera.iqos.reader.storage;

public final class StorageFlags {

    private static boolean pending;
    private static boolean ready;
    private static boolean active;
    private static boolean paused;
    private static boolean blocked;
    private static boolean dirty;

    static {
        ready = active = pending = paused = blocked = dirty = true;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isPending() {
        return pending;
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setReady( boolean readyIn ) {
        ready = readyIn;
    }

    public static void setBlocked( boolean b ) {
        blocked = b;
    }

    public static void setPending( boolean s ) {
        pending = s;
    }

    public static void setActive( boolean a ) {
        active = a;
    }

    public static void setDirty( boolean d ) {
        dirty = d;
    }

    public static void setPaused( boolean p ) {
        paused = p;
    }

    /**
     * True if any of pending, paused, blocked or dirty is set, or if ready and active are both
     * set; ready true with active false and the other four false gives false.
     */
    public static boolean hasPendingWork() {
        return ((ready && active) || pending || paused || blocked || dirty);
    }
}
