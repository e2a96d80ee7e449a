/*
 * Concrete error list adapter that inflates one row layout per error entry. Each row shows a
 * relative date label, the localized description, viewed and critical marks and, when configured,
 * the holder's code. Taps and long presses are turned into adapter positions and forwarded to the
 * shared ErrorItemListener. A tap also rebinds the row, so marks changed by the listener show at
 * once.
 */
package com.brarera.iqos.main.fragments.device.errors;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.store.PMIAPPM05578.R;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ErrorsAdapter extends ErrorListAdapter<ErrorsAdapter.ErrorViewHolder> {

    public ErrorsAdapter(final List<Object> items, final ErrorItemListener listener, final DeviceInfo device) {
        super(items, listener, device);
    }

    @Override
    public ErrorViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createErrorViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ErrorViewHolder holder, final int position) {
        bindErrorViewHolder(holder, position);
    }

    /**
     * The listener is handed to each holder when it is created, so replacing the adapter's
     * listener later does not reach holders that already exist.
     */
    public ErrorViewHolder createErrorViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_errors_item, parent, false);
        return new ErrorViewHolder(itemView, listener);
    }

    public void bindErrorViewHolder(final ErrorViewHolder holder, final int position) {
        // Casts directly, unlike getItem, so every row placed in this adapter must be an
        // ErrorLogEntry.
        holder.bind((ErrorLogEntry) items.get(position));
    }

    @Override
    public void onStart() {
        // Do nothing
    }

    @Override
    public void onStop() {
        // Do nothing
    }

    /**
     * An inner class, so it can call the outer adapter's getItem, notifyItemChanged and
     * resolveName and read its device.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        private ConfigurableTextView dateHeader;
        private ConfigurableTextView errorDescription;
        private ImageView viewedMark;
        private ImageView urgentMark;
        private ConfigurableTextView codeIdentify;

        public ErrorViewHolder(final View itemView, final ErrorItemListener listener) {
            super(itemView);

            this.dateHeader = itemView.findViewById(R.id.date_header);
            this.errorDescription = itemView.findViewById(R.id.error_description);
            this.viewedMark = itemView.findViewById(R.id.viewed_mark);
            this.urgentMark = itemView.findViewById(R.id.urgent_mark);
            this.codeIdentify = itemView.findViewById(R.id.holder_code_identify);

            // Both handlers read the adapter position at click time rather than at binding time,
            // so a row that has moved since binding still reports its current index.
            itemView.setOnLongClickListener(v -> handleLongClick(listener, itemView, v));
            itemView.setOnClickListener(v -> handleClick(listener, v));
        }

        private void handleClick(final ErrorItemListener listener, final View v) {
            final int adapterPosition = getAdapterPosition();
            // NO_POSITION occurs while the holder is not tied to a row, for example right after
            // its removal. The click is then ignored, as it is when no listener is set.
            if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(getItem(adapterPosition));
                // Rebinding after the callback lets the row pick up a viewed flag that the
                // listener may have set.
                notifyItemChanged(adapterPosition);
            }
        }

        private boolean handleLongClick(final ErrorItemListener listener, final View itemView, final View v) {
            final int adapterPosition = getAdapterPosition();
            // Returning true consumes the long press; false leaves it unconsumed when there is no
            // position or no listener.
            if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemLongClick(adapterPosition, itemView);
                return true;
            }
            return false;
        }

        public void bind(final ErrorLogEntry errorLogEntry) {
            String dateText;
            final Date date = new Date(errorLogEntry.getCreationTimeStamp());

            // Days are whole days since the epoch in the default time zone, so they follow local
            // midnights. For example, with a zero offset,
            // 86,400,000 ms is day 1 and now = 176,400,000 ms is day 2, so the difference is 1 and
            // the label is YESTERDAY. A future timestamp gives a negative difference and falls
            // through to the full format.
            final long creationTime = errorLogEntry.getCreationTimeStamp();
            final long currentTime = System.currentTimeMillis();
            long notificationDay = TimeUnit.DAYS.convert(creationTime + TimeZone.getDefault().getOffset(creationTime), TimeUnit.MILLISECONDS);
            long currentDay = TimeUnit.DAYS.convert(currentTime + TimeZone.getDefault().getOffset(currentTime), TimeUnit.MILLISECONDS);
            long daysDiff = currentDay - notificationDay;

            // Today and yesterday show a configured word plus the time only, e.g. TODAY, 14:05;
            // any other day shows the full date and time pattern.
            if (daysDiff == 0) {
                dateText = ConfigManager.getInstance().getString("TODAY");
                dateText += ", " + timeFormat.format(date);

            } else if (daysDiff == 1) {
                dateText = ConfigManager.getInstance().getString("YESTERDAY");
                dateText += ", " + timeFormat.format(date);
            } else {
                dateText = timestampFormat.format(date);
            }

            // An unviewed entry shows the mark. INVISIBLE for viewed entries keeps the mark's
            // space, so the row layout does not shift, while the urgent mark uses GONE and frees
            // its space.
            viewedMark.setVisibility(errorLogEntry.isViewed() ? View.INVISIBLE : View.VISIBLE);
            urgentMark.setVisibility(errorLogEntry.isCritical() ? View.VISIBLE : View.GONE);

            dateHeader.setTextSaveStyle(dateText);

            // When the key has no configured string, the text is cleared, so a recycled holder
            // does not keep the previous row's description.
            String description = ConfigManager.getInstance().getString(errorLogEntry.getErrorDescriptionKey());

            if (description != null) {
                // replace matches "#CHARGER_NAME#" and inserts the name literally.
                description = description.replace("#CHARGER_NAME#", resolveName(device));
                errorDescription.setTextSaveStyle(description);
            } else {
                errorDescription.setTextSaveStyle("");
            }
            // When the flag is off, this method leaves the code view's visibility alone, so it
            // keeps whatever the layout or an earlier bind set.
            if (ConfigManager.getInstance().getBoolean("IS_SHOW_CODENTIFY_FOR_HOLDER")) {
                final HolderDevice holderDevice = errorLogEntry.isHolderError() ? errorLogEntry.getHolderDevice() : null;
                // Only holder errors with a known code show it; other entries hide the view, so a
                // recycled row does not keep an earlier code.
                if (holderDevice == null || holderDevice.getCodeIdentify() == null) {
                    codeIdentify.setVisibility(View.GONE);
                } else {
                    codeIdentify.setVisibility(View.VISIBLE);
                    codeIdentify.setTextSaveStyle(holderDevice.getCodeIdentify());
                }
            }
        }
    }
}
