/*
 * Callbacks that error rows fire: a tap passes the entry, and a long press passes the position and
 * view.
 */
package com.brarera.iqos.main.fragments.device.errors;

import android.view.View;

import com.brarera.iqos.reader.storage.device.ErrorLogEntry;

public interface ErrorItemListener {

    void onItemLongClick(final int position, final View view);

    void onItemClick(final ErrorLogEntry entry);
}
