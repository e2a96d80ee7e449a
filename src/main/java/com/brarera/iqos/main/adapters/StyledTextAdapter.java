/*
 * Styles both closed and drop-down rows built by ArrayAdapter with ConfigManager, passing the text
 * that ArrayAdapter already set on the row as "text" in a caller-supplied attribute map.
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

public class StyledTextAdapter extends ArrayAdapter<String> {
    private final Map attributes;

    public StyledTextAdapter(Context context, int resource, List<String> objects, Map attributes) {
        super(context, resource, objects);
        this.attributes = attributes;
    }

    private void applyAttributes(TextView tv) {
        // Reads the row's text after the base adapter has filled it. The map is not reset, so
        // "text" keeps the last styled row's value.
        attributes.put("text", tv.getText());
        ConfigManager.getInstance().applyTextViewStyle(tv, attributes);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
        applyAttributes(tv);
        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        applyAttributes(tv);
        return tv;
    }
}
