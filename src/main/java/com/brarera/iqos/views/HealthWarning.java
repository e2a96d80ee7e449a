/*
 * A relative layout that collapses to zero size unless the hw_mode config value for its section
 * matches its own mode attribute: mode 1 shows it with "content_bottom", mode 2 with
 * "screen_bottom". The mode comes from XML in the constructors, hw_mode from ConfigManager in
 * loadMode, and the check runs after every measure pass.
 */
package com.brarera.iqos.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.obdefen.support.configurable.views.ConfigurableRelativeLayout;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.resources.ConfigurableStyleables;

import java.util.HashMap;

public class HealthWarning extends ConfigurableRelativeLayout {
    private int mode;
    private String hwMode;

    public HealthWarning(Context context) {
        super(context);
    }

    public HealthWarning(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        loadMode();
    }

    public HealthWarning(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        loadMode();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ConfigurableStyleables.HealthWarning);

        int attr;
        int attrCount = a.getIndexCount();

        for (int i = 0; i < attrCount; ++i) {
            attr = a.getIndex(i);

            // Only the first attribute of ConfigurableStyleables.HealthWarning is read; when it is
            // absent mode stays 0, which matches neither case and keeps the view hidden.
            switch (attr) {
                case 0:
                    mode = a.getInteger(attr, 0);
                    break;
            }
        }

        a.recycle();
    }

    private void applyVisibility() {
        // Example: mode 2 with hw_mode "content_bottom" fails both tests and the view measures 0
        // by 0; a null hw_mode always hides it.
        if (!(hwMode != null && hwMode.equals("content_bottom") && mode == 1) &&
                !(hwMode != null && hwMode.equals("screen_bottom") && mode == 2))
            setMeasuredDimension(0, 0);
    }

    public void loadMode() {
        // With no section yet, hwMode keeps its previous value, which starts as null.
        if (section != null)
            hwMode = (String) ConfigManager.getInstance().getConfigValue(section, "hw_mode");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyVisibility();
    }

    @Override
    public void setSection(String section) {
        this.section = section;
        loadMode();
        applyVisibility();
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> params = super.getConfigParams();

        // The config params report the GLOBAL section regardless of which section the hw_mode
        // lookup used.
        params.put("section", "GLOBAL");
        return params;
    }
}
