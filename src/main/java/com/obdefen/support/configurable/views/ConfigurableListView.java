/*
 * Hosts a list view that can add a footer inflated from a layout attribute and applies a list
 * style from configuration. bindFooter does both. It runs from the constructors, setSection and
 * setMap unless manualBinding is set in XML. When fixedHeight is set, onMeasure makes the list as
 * tall as all its rows and writes that height into its layout params.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.iqos.views.HealthWarning;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableListView extends ListView implements ConfigurableElement {
    private String section;
    private String controlId;
    /**
     * -1 means no footer layout was given, so bindFooter adds none.
     */
    private int footerLayoutId = -1;
    /**
     * The footer added last, kept so the next bindFooter can remove it before adding a new one.
     */
    private View footerView;
    private Map controlMap;
    private boolean fixedHeight;
    private boolean reversed;

    public ConfigurableListView(Context context) {
        super(context);
        reversed = false;
    }

    public ConfigurableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reversed = false;

        if (!isInEditMode()) {
            readAttributes(context, attrs);

            bindFooter();
        }
    }

    public ConfigurableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reversed = false;

        if (!isInEditMode()) {
            readAttributes(context, attrs);

            bindFooter();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ConfigurableListView);
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    controlId = typedArray.getString(attr);
                    break;
                case 2:
                    fixedHeight = typedArray.getBoolean(attr, false);
                    break;
                case 3:
                    // Read here even though the field is declared further down; when true,
                    // bindFooter does nothing.
                    manualBinding = typedArray.getBoolean(attr, false);
                    break;
                case 4:
                    section = typedArray.getString(attr);
                    break;
                case 1:
                    footerLayoutId = typedArray.getResourceId(attr, -1);
                    break;
            }
        }
        typedArray.recycle();
    }

    private boolean manualBinding;

    /**
     * Runs from the constructor, setSection and setMap. Each run with a footer layout inflates a
     * footer view that replaces the one an earlier run added.
     */
    public void bindFooter() {
        if (!manualBinding) {
            if (footerLayoutId != -1) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = null;
                if (li != null) {
                    // Inflated against this list for layout params but not attached, because
                    // addFooterView adds it below.
                    view = li.inflate(footerLayoutId, this, false);
                }

                // A HealthWarning footer gets the current section and loads its mode before it is
                // shown.
                if (view instanceof HealthWarning) {
                    HealthWarning hw = (HealthWarning) view;
                    hw.setSection(section);
                    hw.loadMode();
                }

                // The old footer is swapped only when inflation produced a view.
                if (view != null) {
                    removeFooterView(footerView);
                    footerView = view;
                    addFooterView(view);
                }
            }

            if (controlMap == null) {
                // The map is cached, but applyListStyle is given the lookup params rather than the
                // map.
                controlMap = ConfigManager.getInstance().getControlMap(getConfigParams());
            }
            ConfigManager.getInstance().applyListStyle(this, getConfigParams());
        }
    }

    @Override
    public void setSection(String section) {
        this.section = section;
        bindFooter();
    }

    @Override
    public String getSection() {
        return section;
    }

    public void setMap(Map controlMap) {
        this.controlMap = controlMap;
        bindFooter();
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        // Unlike the other configurable views, this one sends no synchronous key.
        HashMap<String, String> map = new HashMap<>();
        map.put("controlId", controlId);
        map.put("section", section);

        return map;
    }

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) {
            this.reversed = reversed;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight) {
            // measure with a practically unbounded height so all rows are laid out
            int expandCode = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandCode);

            ViewGroup.LayoutParams lp = getLayoutParams();
            // The view must already have layout params. The measured height of all rows, for
            // example 240 px for five 48 px rows, becomes the fixed height, so an enclosing scroll
            // container scrolls the whole list.
            lp.height = getMeasuredHeight();
            setLayoutParams(lp);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
