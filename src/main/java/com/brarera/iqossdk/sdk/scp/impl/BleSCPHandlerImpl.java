/*
 * Connects a native SCP handler to a BLE connection and turns asynchronous BLE callbacks into
 * blocking calls for native code. init creates the native handle once, and finalize releases it.
 * The private read, write and notification methods are called from native code. Each takes the
 * matching PendingRequest lock, clears its done flag, starts the BLE request and waits on its
 * condition until the matching on* callback records the outcome and signals, or until timeout plus
 * 10000 ms pass. A characteristic change both completes a pending write and is forwarded to native
 * code with the handle.
 */
package com.brarera.iqossdk.sdk.scp.impl;

import com.brarera.iqossdk.connection.ble.BleConnection;
import com.brarera.iqossdk.sdk.scp.SCPHandler;
import com.brarera.iqossdk.sdk.scp.error.ScpHandlerException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BleSCPHandlerImpl implements SCPHandler {
    private static final String TAG = "BleSCPHandlerImpl";
    /**
     * Zero means no native handler exists, either before init or after finalize; volatile so
     * callback and native threads see the value written by init.
     */
    private volatile long nativeHandle = 0;
    private final BleConnection connection;

    /**
     * There is one request slot per kind of operation: operations of one kind are serialised by
     * the slot's lock, and each callback touches only its own slot.
     */
    private final PendingRequest readState = new PendingRequest();
    private final PendingRequest writeState = new PendingRequest();
    private final PendingRequest notifyState = new PendingRequest();

    static {
        // Runs once at class initialisation so the native methods declared below can be resolved.
        System.loadLibrary("iqos-jni");
    }

    public BleSCPHandlerImpl(BleConnection connection) {

        this.connection = connection;
    }

    @Override
    public void init(String handlerName) throws ScpHandlerException {
        // A second init on the same object throws instead of replacing the existing handle; a zero
        // result from native creation also throws, with the name appended after the colon.
        if (nativeHandle != 0) {
            throw new ScpHandlerException(handlerName);
        }
        nativeHandle = f_05e27c7fa94110f323b07e6e641ccec5(handlerName);
        if (nativeHandle == 0) {
            throw new ScpHandlerException(handlerName);
        }
    }

    @Override
    public long getNativeHandle() {
        // Throws rather than hand zero to native calls, both before init and after finalize.
        if (nativeHandle == 0) {
            throw new IllegalStateException("SCPHandler: native handler not inited properly.");
        }
        return nativeHandle;
    }

    @Override
    public void onCharacteristicWrite(boolean indicationResult, String characteristicId) {
        writeState.lock.lock();
        try {
            // Only the first completion of a request counts: if a change notification already
            // completed the write, a later write acknowledgement leaves the result alone, and the
            // reverse.
            if (!writeState.done) {
                writeState.success = indicationResult;
                writeState.done = true;
                writeState.condition.signal();
            }
        } finally {
            writeState.lock.unlock();
        }
    }

    @Override
    public void onCharacteristicChanged(byte[] data, String characteristicId) {
        writeState.lock.lock();
        try {
            // Any incoming change completes a pending write as a success, whatever its
            // characteristic.
            if (!writeState.done) {
                writeState.success = true;
                writeState.done = true;
                writeState.condition.signal();
            }
        } finally {
            writeState.lock.unlock();
        }
        // Forwarded after the write lock is released, so native processing never runs while that
        // lock is held.
        f_j74m64de9ae6g7re1ad74c9245f11f36(nativeHandle, data, characteristicId);
    }

    @Override
    public void onCharacteristicRead(boolean result, byte[] data, String characteristicId) {
        readState.lock.lock();
        try {
            // Unlike writes, every read callback overwrites the slot; the waiting reader copies
            // from this array after waking.
            readState.data = data;
            readState.success = result;
            readState.done = true;
            readState.condition.signal();
        } finally {
            readState.lock.unlock();
        }
    }

    @Override
    public void onNotificationStateChanged(boolean success, String characteristicId) {
        notifyState.lock.lock();
        try {
            // Records the outcome unconditionally; setNotifyAndAwait maps it to 1 or 0.
            notifyState.success = success;
            notifyState.done = true;
            notifyState.condition.signal();
        } finally {
            notifyState.lock.unlock();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native handler at most once; zeroing the field keeps a later call from
        // freeing it again.
        if (nativeHandle != 0) {
            f_35fa14de9ae631fe1ad74c9245f11f36(nativeHandle);
            nativeHandle = 0;
        }
        super.finalize();
    }

    // declare native methods
    private native long f_05e27c7fa94110f323b07e6e641ccec5(String handlerName);

    /**
     * Frees the native handler for the given handle; only finalize calls it.
     */
    private native void f_35fa14de9ae631fe1ad74c9245f11f36(long handle);

    /**
     * Hands received characteristic bytes to the native handler identified by the handle.
     */
    private native void f_j74m64de9ae6g7re1ad74c9245f11f36(long handle, byte[] bytes, String characteristicId);

    /*
     * Blocking operations called from native code: each starts a BLE request and waits
     * for the matching callback or for the timeout plus ten seconds.
     */
    private int f_4lwiipl184rppsr1mrphswo5zmlibrgs(byte[] buffer, int timeout, String characteristicId) {
        // The lock is held while the request is issued, so a callback on another thread blocks
        // until await releases the lock, and its signal cannot be lost.
        readState.lock.lock();
        try {
            readState.done = false;
            connection.readCharacteristic(characteristicId);
            // A callback delivered synchronously on this thread passes the reentrant lock and sets
            // done first, so waiting is skipped.
            if (!readState.done) {
                try {
                    // Waits once, for timeout plus 10000 ms (a timeout of 5000 gives 15000 ms);
                    // after an interrupt, a timeout or an early wakeup, the flags alone decide the
                    // result.
                    readState.condition.await(timeout + 10000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
            }
            if (!(readState.done && readState.success)) {
                return -1;
            }
            // Copies no more than the buffer holds: with a 20-byte buffer, 8 bytes read returns 8,
            // and 30 bytes read returns 20 and drops the rest.
            int length = Math.min(buffer.length, readState.data.length);
            System.arraycopy(readState.data, 0, buffer, 0, length);
            return length;
        } finally {
            readState.lock.unlock();
        }
    }

    private int f_z1b8vp8rf5dj7j68cm5svqcde66vace7(byte[] buffer, int timeout, String characteristicId) {
        // Uses the same lock-and-wait pattern as the read; completion comes from either
        // onCharacteristicWrite or onCharacteristicChanged.
        writeState.lock.lock();
        try {
            writeState.done = false;
            connection.writeCharacteristic(buffer, characteristicId);
            if (!writeState.done) {
                try {
                    writeState.condition.await(timeout + 10000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
            }
            // No completion within the wait returns -1 straight away, without the pause below.
            if (!(writeState.done)) {
                return -1;
            }
            if (!(writeState.success)) {
                // brief pause after an unsuccessful write
                try {
                    // The sleep runs while the write lock is held, so the next write and any write
                    // callbacks wait behind it.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            if (writeState.success) {
                // Success reports the whole buffer as written, for example 20 for a 20-byte
                // buffer.
                return buffer.length;
            } else {
                return -1;
            }
        } finally {
            writeState.lock.unlock();
        }
    }

    /**
     * Shared by the enable and disable entry points; returns 1 when the notification change was
     * confirmed in time and 0 otherwise, including on timeout.
     */
    private int setNotifyAndAwait(int timeout, String characteristicId, boolean enable) {
        notifyState.lock.lock();
        try {
            notifyState.done = false;
            connection.setNotification(characteristicId, enable);
            if (!notifyState.done) {
                try {
                    notifyState.condition.await(timeout + 10000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
            }
            if (notifyState.done && notifyState.success) {
                return 1;
            } else {
                return 0;
            }
        } finally {
            notifyState.lock.unlock();
        }
    }

    private int f_9ypfnzq7i8k4fcvnw9hu14npgpolcvmj(byte[] buffer, int timeout, String characteristicId) {
        // buffer is not used; the parameter list matches the read and write methods.
        return setNotifyAndAwait(timeout, characteristicId, true);
    }

    private int f_zu5qn9wew8mgqfbvhmmm1p4k987nm4m1(byte[] buffer, int timeout, String characteristicId) {
        // Same as enabling, but passes false to setNotification.
        return setNotifyAndAwait(timeout, characteristicId, false);
    }

    /**
     * Completion slot whose fields are read and written only while its lock is held, which makes
     * them visible across threads without volatile.
     */
    class PendingRequest {
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        boolean done;
        boolean success;
        byte[] data;
    }
}
