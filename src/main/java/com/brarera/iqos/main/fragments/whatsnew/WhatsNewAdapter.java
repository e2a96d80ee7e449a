/*
 * Feeds a list of WhatsNewItem entries to a RecyclerView, one item_whats_new_list row per entry,
 * each row showing the item's resolved text. A null list becomes an empty one, so the list shows
 * no rows instead of failing in getItemCount.
 */
package com.brarera.iqos.main.fragments.whatsnew;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.store.PMIAPPM05578.R;

import java.util.Collections;
import java.util.List;

public class WhatsNewAdapter extends RecyclerView.Adapter {

    private List<WhatsNewItem> items;

    WhatsNewAdapter(List<WhatsNewItem> items) {
        this.items = items == null ? Collections.emptyList() : items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates WhatsNewViewHolder; viewType is
        // ignored, so there is a single row type.
        bindItemHolder((WhatsNewAdapter.WhatsNewViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public WhatsNewViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_whats_new_list, parent, false);
        return new WhatsNewViewHolder(view);
    }

    public void bindItemHolder(WhatsNewViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class WhatsNewViewHolder extends RecyclerView.ViewHolder {

        ConfigurableTextView itemText;

        WhatsNewViewHolder(View itemView) {
            super(itemView);

            this.itemText = itemView.findViewById(R.id.whats_new_item_text);
        }

        void bind(WhatsNewItem item) {
            // getText resolves the text through ConfigManager on each bind.
            this.itemText.setTextSaveStyle(item.getText());
        }
    }
}
