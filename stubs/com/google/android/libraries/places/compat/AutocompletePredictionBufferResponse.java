// Stand-in for Places compat's prediction buffer: a closable list the real DataBufferUtils accepts.
package com.google.android.libraries.places.compat;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AutocompletePredictionBufferResponse implements DataBuffer<AutocompletePrediction> {
    private final List<AutocompletePrediction> items;
    private boolean closed;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return closed ? 0 : items.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        return items.get(position);
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return items.subList(0, getCount()).iterator();
    }

    /**
     * Returns a plain iterator over the list, unlike the library, whose single-reference iterator
     * hands back one reused object.
     */
    @Override
    public Iterator<AutocompletePrediction> singleRefIterator() {
        return iterator();
    }

    @Override
    public void release() {
        closed = true;
    }
}
