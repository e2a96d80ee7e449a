/*
 * Backs a spinner with a list of maps, each holding a config text key under "text" and an optional
 * "value", and styles rows through ConfigManager using a caller-supplied attribute map. An
 * optional watermark, resolved once from the map's "watermark_text" key, is served at the position
 * equal to getCount(), one past the last item, and getItem, getValueAt and getView all treat that
 * index as the placeholder. Closed rows are inflated here and styled with the raw "text" entry.
 * Drop-down rows come from ArrayAdapter, which fills them from getItem, and then get uniform
 * padding.
 */
package com.brarera.iqos.main.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.store.PMIAPPM05578.R;

import java.util.List;
import java.util.Map;

public class ConfigurableSpinnerAdapter extends ArrayAdapter {
    private List<Map> items;
    private int layoutResource;
    private Map attributes;
    /**
     * Cached standard padding in pixels. -1 means it has not been read yet, and getPadding fills
     * it from resources on the first drop-down row.
     */
    private int padding = -1;
    private String watermark;

    public ConfigurableSpinnerAdapter(Context context, int resource, List<Map> items, Map attributes) {
        super(context, resource);
        this.items = items;
        this.layoutResource = resource;
        this.attributes = attributes;
        // The attributes map must be non-null. Without a "watermark_text" key the watermark stays
        // null and hasWatermark() is false.
        String watermark_text_key = (String)attributes.get("watermark_text");
        if (watermark_text_key != null) {
            watermark = ConfigManager.getInstance().getText(watermark_text_key);
        }
    }

    private int getPadding(View view) {
        if (padding < 0) {
            padding = (int)view.getContext().getResources().getDimension(R.dimen.standard_padding);
        }
        return padding;
    }

    public Object getValueAt(int i) {
        if (items == null || i < 0) return null;
        if (i == getCount()) {
            return watermark;
        }
        // Prefers the item's "value". For example, {"text":"k_red","value":"R"} gives "R", and an
        // item with no "value" falls back to getItem's resolved text for "k_red".
        String result = (String)items.get(i).get("value");
        if (result != null) return result;
        return getItem(i);
    }

    public boolean hasWatermark() {
        return watermark != null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(i, convertView, parent);
        view.setPadding(getPadding(view), getPadding(view), getPadding(view), getPadding(view));
        return view;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) return null;
        if (position == getCount()) {
            return watermark;
        }
        String value = (String)items.get(position).get("text");
        return ConfigManager.getInstance().getText(value);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutResource, parent, false);
        }
        ConfigurableTextView textview = (ConfigurableTextView)convertView;
        textview.setHint(watermark);
        String value = (hasWatermark() && (position == getCount()))? watermark : (String)items.get(position).get("text");
        // Writes into the shared attributes map, so the "text" key keeps the last row's value
        // after this call.
        attributes.put("text", value);
        ConfigManager.getInstance().applyTextViewStyle((TextView) textview, attributes);
        if (hasWatermark() && (position == getCount())) {
            // Style this as a watermark
            int color = textview.getCurrentTextColor();
            // Keeps the styled RGB but sets alpha to 100 of 255, about 39% opacity, to dim the
            // placeholder.
            color = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
            textview.setTextColor(color);
        }
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }
}
