/*
 * Shows a string list through the base ArrayAdapter row and restyles each row with ConfigManager,
 * passing the item as "text" in a shared attribute map.
 */
package com.brarera.iqos.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarera.iqos.helpers.config.ConfigManager;

import java.util.List;
import java.util.Map;

public class MappedTextAdapter extends ArrayAdapter<String> {
    private Map attributes;

    public MappedTextAdapter(Context context, int resource, List<String> items, Map attributes) {
        super(context, resource, items);
        this.attributes = attributes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView)super.getView(position, convertView, parent);
        attributes.put("text", getItem(position));
        ConfigManager.getInstance().applyTextViewStyle(view, attributes);
        // Clears "text" after styling so the shared map does not carry this row's item into later
        // use.
        attributes.put("text", "");
        return view;
    }
}
