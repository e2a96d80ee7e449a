/*
 * Serves a list of display strings to a spinner. The closed view uses the platform
 * simple_spinner_item layout and the dropdown rows use simple_spinner_dropdown_item, and both go
 * through bind.
 */
package com.brarera.iqos.main.fragments.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The feedback topics, already resolved to display texts; the selected item is the topic sent.
 */
class TopicSpinnerAdapter extends BaseAdapter {

    private final List<String> topics;

    /**
     * The list is kept as passed and is not copied, so changes made to it elsewhere show in the
     * spinner.
     */
    TopicSpinnerAdapter(List<String> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public String getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a topic only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled convertView is cast straight to TextView, which works because both platform
        // spinner layouts have a TextView as their root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        view.setText(getItem(position));
        return view;
    }
}
