/*
 * A ScrollView bound to configuration by control id and section, which forwards scroll changes to
 * one optional listener. Each constructor that takes attributes reads them and, unless deferUpdate
 * is set, binds the view at once through ConfigManager.bindViewWithLayout. setSection binds again.
 * No map is cached here, so every update asks ConfigManager afresh.
 */
package com.obdefen.support.configurable.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.ScrollListener;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.iqos.helpers.config.ConfigManager;

import java.util.HashMap;

public class ConfigurableScrollView extends ScrollView implements ConfigurableElement {

    private String controlId;
    private String section;
    private boolean reversed = false;
    private ScrollListener scrollListener = null;
    private boolean deferUpdate;
    private boolean synchronous;

    public ConfigurableScrollView(Context context) {
        super(context);
    }

    public ConfigurableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            // With deferUpdate set in XML, construction skips binding, and the caller must call
            // update() or setSection() later.
            if (!deferUpdate) {
                update();
            }
        }
    }

    public ConfigurableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            if (!deferUpdate) {
                update();
            }
        }
    }

    @TargetApi(21)
    public ConfigurableScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            if (!deferUpdate) {
                update();
            }
        }
    }

    /**
     * Reads the ConfigurableLinearLayout styleable, so indices 0, 1, 3 and 4 follow that attribute
     * set. synchronous and deferUpdate both stay false unless their attributes are present.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ConfigurableLinearLayout);
        for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 0: {
                    controlId = typedArray.getString(index);
                    break;
                }
                case 3: {
                    section = typedArray.getString(index);
                    break;
                }
                case 1: {
                    deferUpdate = typedArray.getBoolean(index, false);
                    break;
                }
                case 4: {
                    synchronous = typedArray.getBoolean(index, true);
                    break;
                }
            }
        }
        typedArray.recycle();
    }

    public void update() {
        ConfigManager.getInstance().bindViewWithLayout(this, getConfigParams());
    }

    @Override
    public String getSection() {
        return section;
    }

    /**
     * super runs first, so the scroll position is already updated when the listener is told. With
     * no listener set, only ScrollView handles the change.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) {
            this.reversed = reversed;
        }
    }

    /**
     * Holds a single listener. A new call replaces the previous one, and null stops forwarding.
     */
    public void setScrollViewListener(ScrollListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }

    @Override
    public void setSection(String section) {
        this.section = section;
        update();
    }

    /**
     * Built fresh on each call, so it reflects the current section. controlId and section may be
     * null, and synchronous is passed as the text true or false.
     */
    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("controlId", controlId);
        params.put("section", section);
        params.put("synchronous", Boolean.toString(synchronous));
        return params;
    }
}
