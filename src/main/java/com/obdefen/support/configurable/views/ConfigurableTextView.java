/*
 * A TextView styled from a configuration map fetched by control id and section, which also lets
 * callers change its text while keeping that styling. update() fetches the map once, caches it and
 * has ConfigManager bind it to the view. setControl and setSection drop the cache so the next
 * update fetches again, while setMap supplies a map directly. Text changes go through
 * setTextSaveStyle, which puts the text into a copy of the map and rebinds.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.StyledTextTarget;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.iqos.helpers.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableTextView extends AppCompatTextView implements ConfigurableElement, StyledTextTarget {

    private String controlId;
    private String section;
    private boolean deferUpdate;
    private Map<String, Object> map;
    private boolean reversed = false;
    private String actionType;

    public ConfigurableTextView(Context context) {
        super(context);
    }

    public ConfigurableTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!isInEditMode()) {
            readAttributes(context, attributeSet);
            // deferUpdate in XML lets construction skip binding, leaving the caller to call update
            // or a setter.
            if (!deferUpdate) {
                update();
            }
        }
    }

    public ConfigurableTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (!isInEditMode()) {
            readAttributes(context, attributeSet);
            if (!deferUpdate) {
                update();
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ConfigurableStyleables.ConfigurableTextView);
        for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 0: {
                    controlId = typedArray.getString(index);
                    break;
                }
                case 2: {
                    section = typedArray.getString(index);
                    break;
                }
                case 1: {
                    deferUpdate = typedArray.getBoolean(index, false);
                    break;
                }
            }
        }
        typedArray.recycle();
    }

    /**
     * bindView is called even when the lookup returned null. Unlike the other configurable views,
     * the parameters carry no synchronous flag.
     */
    public void update() {
        if (map == null) {
            map = ConfigManager.getInstance().getControlMap(getConfigParams());
        }
        ConfigManager.getInstance().bindView(this, map, getConfigParams());
    }

    public String getActionType() {
        return actionType;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setControl(String controlId) {
        this.controlId = controlId;
        map = null;
        update();
    }

    public void setMap(Map map) {
        this.map = map;
        update();
    }

    /**
     * Stores the map without binding. It takes effect on the next update or text change.
     */
    public void setMapWithoutSetUp(Map map) {
        this.map = map;
    }

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) {
            this.reversed = reversed;
        }
    }

    @Override
    public void setSection(String section) {
        this.section = section;
        map = null;
        update();
    }

    public void setTextByKey(String key) {
        setTextSaveStyle(ConfigManager.getInstance().getText(key));
    }

    @Override
    public void setTextSaveStyle(CharSequence text) {
        // With no map configured, the text is set plainly. Otherwise the map is copied before text
        // is added, so the map it came from keeps no text entry, and update() binds the copy
        // without fetching again because map is now non-null. Example: setTextByKey(k) puts the
        // text for k under text and rebinds; a later setSection or setControl drops the copy and
        // the text with it.
        if (map == null) {
            map = ConfigManager.getInstance().getControlMap(getConfigParams());
        }
        if (map == null) { // no configuration for this control
            super.setText(text);
        } else {
            map = new HashMap<>(map);
            map.put("text", text);
            update();
        }
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("controlId", controlId);
        params.put("section", section);
        return params;
    }
}
