/*
 * A map fragment that takes its config identity from its layout: when inflated it reads a control
 * id, a reversed flag and a section from its XML attributes, and returns the control id and
 * section through getSection and getConfigParams. setSection only stores its value in
 * pendingSection, so both getters keep reporting the section read at inflation.
 */
package com.brarera.iqos.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.android.m4b.maps.SupportMapFragment;
import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.brarera.iqos.resources.ConfigurableStyleables;

import java.util.HashMap;

public class ConfigurableMapFragment extends SupportMapFragment implements ConfigurableElement {
    protected String controlId;
    protected String section;
    protected String pendingSection;
    protected boolean reversedAttr;
    private boolean reversed = false;

    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ConfigurableStyleables.Fragment);
        int attrCount = a.getIndexCount();

        for (int i = 0; i < attrCount; ++i) {
            int attr = a.getIndex(i);

            // The index from getIndex is a position in ConfigurableStyleables.Fragment, so cases
            // 0, 1 and 2 follow that array's order; only attributes present in the XML are
            // visited, so absent ones leave the fields unchanged.
            switch (attr) {
                case 0:
                    controlId = a.getString(attr);
                    break;
                case 1:
                    reversedAttr = a.getBoolean(attr, false);
                    break;
                case 2:
                    section = a.getString(attr);
                    break;
                default: {}
            }
        }

        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        readAttributes(activity, attrs);
    }

    /**
     * A null argument leaves the current flag unchanged.
     */
    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null)
            this.reversed = reversed;
    }

    @Override
    public void setSection(String section) {
        pendingSection = section;
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("controlId", controlId);
        params.put("section", section);
        return params;
    }
}
