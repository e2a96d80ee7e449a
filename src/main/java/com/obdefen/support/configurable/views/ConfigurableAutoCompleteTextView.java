/*
 * Autocomplete text view whose appearance and content are bound from configuration. Layout
 * attributes supply a control id, a section and a synchronous flag, which getConfigParams turns
 * into the parameters ConfigManager uses first to look up a control map and then to bind the view.
 * The map is fetched once and cached. setMap replaces it, and setSection re-binds with the new
 * section while keeping the cached map. Its value is the current text.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.ConfigurableValue;
import com.obdefen.support.configurable.contracts.ValidationListener;
import com.brarera.iqos.R;
import com.brarera.iqos.helpers.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableAutoCompleteTextView extends android.support.v7.widget.AppCompatAutoCompleteTextView
        implements ConfigurableElement, ConfigurableValue {
    private String section;
    protected Map map;
    private String controlId;
    private boolean synchronous;


    public ConfigurableAutoCompleteTextView(Context context) {
        super(context);
    }

    public ConfigurableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor, attribute reading and config binding are skipped, so section and
        // controlId stay null.
        if (isInEditMode()) return;

        readAttributes(context, attrs);
        applyConfiguration();
    }

    public ConfigurableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) return;

        readAttributes(context, attrs);
        applyConfiguration();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableAutoCompleteTextView);
        int N = attributes.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = attributes.getIndex(i);

            // Cases are attribute indexes of the ConfigurableAutoCompleteTextView styleable: 0 is
            // the control id, 1 the section and 2 the synchronous flag. Any other index is
            // ignored.
            switch (attr) {

                case 0:
                    controlId = attributes.getString(attr);
                    break;

                case 1:
                    section = attributes.getString(attr);
                    break;


                case 2:
                    synchronous = attributes.getBoolean(attr, true);
                    break;
            }
        }
        // The TypedArray must be recycled once all attributes are read.
        attributes.recycle();
    }

    public void applyConfiguration() {
        // The map is looked up only while none is cached. Later calls, including from setSection,
        // reuse it and only pass new params to bindView.
        if (map == null) {
            map = ConfigManager.getInstance().getControlMap(getConfigParams());
        }

        ConfigManager.getInstance().bindView(this, map, getConfigParams());
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getSection() {
        return this.section;
    }

    @Override
    public Object getValue() {

        return this.getText().toString();
    }

    @Override
    public boolean isValid() {
        return false;
    }

    public void setMap(Map map) {
        this.map = map;
        applyConfiguration();
    }

    @Override
    public void setReversed(Boolean reversed) {
    }

    @Override
    public void setSection(String section) {
        this.section = section;
        applyConfiguration();
    }

    @Override
    public void setValidationChangeListener(ValidationListener listener) {

    }

    @Override
    public void setValue(Object value) {
        // The value must be a String or null; any other type fails the cast.
        setText((String) value);
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        // A fresh map is built on each call. An attribute that was never set gives a null
        // controlId or section and "false" for synchronous, because the field defaults to false.
        HashMap<String, String> params = new HashMap<>();
        params.put("controlId", controlId);

        params.put("section", section);
        params.put("synchronous", Boolean.toString(synchronous));
        return params;
    }
}
