/*
 * Base RecyclerView adapter for error lists that holds its own copy of the rows, the row listener
 * and the device whose name fills message templates. Subclasses supply the view holders and
 * lifecycle hooks. The presenter swaps or removes rows through the package-private mutators, and
 * each of these notifies the RecyclerView of the change.
 */
package com.brarera.iqos.main.fragments.device.errors;

import android.support.v7.widget.RecyclerView;

import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class ErrorListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm", Locale.US);
    protected final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    protected ErrorItemListener listener = null;
    /**
     * Typed as Object, so getItem returns null for any row that is not an ErrorLogEntry.
     */
    protected List<Object> items = new ArrayList<>();
    protected DeviceInfo device;

    public ErrorListAdapter(final List<Object> items, final ErrorItemListener listener, final DeviceInfo device) {

        // A null list leaves the adapter empty; otherwise the rows are copied, so later changes to
        // the caller's list do not show here.
        if (items != null) {
            this.items = new ArrayList<>(items);
        }

        this.listener = listener;
        this.device = device;
    }

    /**
     * Maps the device through DeviceManager before reading its name; a null result or a null name
     * yields an empty string.
     */
    protected String resolveName(final DeviceInfo device) {
        return nameOf(DeviceManager.getInstance().resolveDevice(device));
    }

    protected String nameOf(final DeviceInfo device) {
        final String name;
        if (device != null && device.getName() != null) {
            name = device.getName();
        } else {
            name = "";
        }
        return name;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ErrorLogEntry getItem(final int position) {
        final Object item = this.items.get(position);
        if (item instanceof ErrorLogEntry) {
            return (ErrorLogEntry) item;
        }
        return null;
    }

    void replaceItems(final List<ErrorLogEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public abstract void onStart();

    public abstract void onStop();

    /**
     * Notifies only the removed position, so the remaining rows shift without a full rebind.
     */
    void removeItem(final int position) {
        this.items.remove(position);
        notifyItemRemoved(position);
    }
}
