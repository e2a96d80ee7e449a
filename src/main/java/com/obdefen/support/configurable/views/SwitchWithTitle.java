/*
 * A switch row inflated from a layout, with a title, a description, a switch and a progress bar,
 * where the title and description are configurable text views. Attributes give each text view its
 * own control id and a shared section, which are applied right after inflation. The getters expose
 * the inner views so callers can wire them up.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.store.PMIAPPM05578.R;

/**
 * An implementation of a switch component with title and description.
 *
 */
public class SwitchWithTitle extends ConstraintLayout {

    private String titleControlId;
    private String descriptionControlId;
    private String section;

    private ConfigurableTextView title;
    private ConfigurableTextView description;
    private ProgressBar progressBar;
    private SwitchCompat switchCompat;

    public SwitchWithTitle(Context context) {
        // The constructors chain down to the three-argument one, so inflation and configuration
        // run exactly once whichever constructor is used.
        this(context, null);
    }

    public SwitchWithTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchWithTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into this layout and attached to it, so the children are found on this view
        // itself.
        View view = layoutInflater.inflate(R.layout.switch_with_title, this, true);

        title = (ConfigurableTextView) view.findViewById(R.id.title);
        switchCompat = (SwitchCompat) view.findViewById(R.id.switch_compat);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        description = (ConfigurableTextView) view.findViewById(R.id.description);

        readAttributes(context, attrs);
        applyConfig();

    }

    /**
     * Attributes absent from the XML leave the ids and the section null.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ConfigurableStyleables.SwitchWithTitle);
        for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 2: {
                    titleControlId = typedArray.getString(index);
                    break;
                }
                case 0: {
                    descriptionControlId = typedArray.getString(index);
                    break;
                }
                case 1: {
                    section = typedArray.getString(index);
                    break;
                }
            }
        }
        typedArray.recycle();

    }

    private void applyConfig() {
        // setSection comes before setControl because each call clears the text view's cached map
        // and binds again. The second bind then looks up with both section and control id set, so
        // each text view binds twice.
        title.setSection(section);
        title.setControl(titleControlId);
        description.setSection(section);
        description.setControl(descriptionControlId);
    }

    public ConfigurableTextView getDescription() {
        return description;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    public ConfigurableTextView getTitle() {
        return title;
    }
}
