/*
 * Hosts a linear layout that binds to configuration through ConfigManager and acts as a Checkable
 * whose checked flag adds android:state_checked to its drawable state. The constructors read
 * control id, section, synchronous and deferBinding from XML. Unless binding is deferred, they
 * bind at once. setSection and setMap bind again with the same bindControl routine, and
 * getConfigParams supplies the lookup keys. Several overrides only call the superclass.
 */
package com.obdefen.support.configurable.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.resources.ConfigurableStyleables;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableLinearLayout extends LinearLayout
        implements Checkable, ConfigurableElement {

    /**
     * Merged into the drawable state while the layout is checked, so selector backgrounds can
     * react to it.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private String controlId;
    private String section;
    private boolean synchronous;
    /**
     * When set in XML, the constructors skip binding and a later setMap or setSection must do it.
     */
    private boolean deferBinding;

    private Map controlMap;
    private boolean reversed;

    public ConfigurableLinearLayout(Context context) {
        super(context);
        checked = false;
        reversed = false;
    }

    public ConfigurableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        checked = false;
        reversed = false;

        if (!isInEditMode()) {
            readAttributes(context, attrs);

            if (!deferBinding) {
                bindControl();
            }
        }
    }

    public ConfigurableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checked = false;
        reversed = false;

        if (!isInEditMode()) {
            readAttributes(context, attrs);

            if (!deferBinding) {
                bindControl();
            }
        }
    }

    @TargetApi(21)
    public ConfigurableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        checked = false;
        reversed = false;

        if (!isInEditMode()) {
            readAttributes(context, attrs);

            if (!deferBinding) {
                bindControl();
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ConfigurableLinearLayout);
        // Only attributes present in the XML are visited, so absent ones keep their Java defaults,
        // for example synchronous stays false.
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    controlId = typedArray.getString(attr);
                    break;
                case 3:
                    section = typedArray.getString(attr);
                    break;
                case 4:
                    synchronous = typedArray.getBoolean(attr, true);
                    break;
                case 1:
                    deferBinding = typedArray.getBoolean(attr, false);
                    break;
            }
        }
        typedArray.recycle();
    }


    public void bindControl() {
        // A map that is already held is reused, so a section change alone does not fetch a
        // different map.
        if (controlMap == null) {
            controlMap = ConfigManager.getInstance().getControlMap(getConfigParams());
        }

        ConfigManager.getInstance().bindView(this, controlMap, getConfigParams());
    }

    @Override
    public void getLocationOnScreen(int[] location) {
        super.getLocationOnScreen(location);
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra state slot is reserved only while checked, to make room for state_checked.
        if (isChecked()) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early on an unchanged value avoids a needless drawable-state refresh.
        if (this.checked == checked) return;

        this.checked = checked;
        // Makes Android rebuild the state through onCreateDrawableState.
        refreshDrawableState();
    }

    public void setMap(Map map) {
        // Replaces the map before binding, so bindControl uses it instead of looking one up.
        controlMap = map;
        bindControl();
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
        bindControl();
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("controlId", controlId);
        map.put("section", section);
        map.put("synchronous", Boolean.toString(synchronous));

        return map;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so the drawable state is refreshed too.
        setChecked(!checked);
    }
}
