/*
 * A read-only value pairing a timestamp with a dump record index, copied from an
 * ErrorLogItemObject; the no-argument constructor leaves both at zero.
 */
package com.brarera.iqos.reader.storage.device;

import com.brarera.iqos.reader.storage.objects.ErrorLogItemObject;

public class ErrorLogPosition {
    private long timestamp;
    private int dumpRecordIndex;

    public ErrorLogPosition() {
    }

    public ErrorLogPosition(ErrorLogItemObject position) {
        this.timestamp = position.getTimestamp();
        this.dumpRecordIndex = position.getDumpRecordIndex();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDumpRecordIndex() {
        return dumpRecordIndex;
    }
}
