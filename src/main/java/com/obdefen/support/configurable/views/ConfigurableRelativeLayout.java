/*
 * A RelativeLayout whose look comes from a configuration map looked up by its control id and
 * section. XML attributes are read at construction, and update() fetches the map through
 * ConfigManager, binds it and prepares an optional GRADIENT entry that onDraw paints over the
 * content. The map is fetched once and then cached. setSection and setMap run the binding again.
 * The one-argument constructor reads no attributes and binds nothing until a setter is called.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.media.BitmapEffects;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableRelativeLayout extends RelativeLayout implements ConfigurableElement {

    protected String controlId;
    protected String section;
    private Paint gradientPaint;
    private Map map;
    private boolean reversed = false;
    private boolean synchronous;

    public ConfigurableRelativeLayout(Context context) {
        super(context);
    }

    public ConfigurableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ConfigurableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Skipped in the layout editor preview, so no configuration lookup runs there. Elsewhere the
     * attributes must be read before update(), because update builds its lookup parameters from
     * them.
     */
    private void init(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            update();
        }
    }

    /**
     * Only attributes present in the XML are visited, so synchronous stays false when its
     * attribute is absent. The true default applies only when the value can't be read as a
     * boolean. Index 1 is not handled and is ignored.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ConfigurableRelativeLayout);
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
                case 3: {
                    synchronous = typedArray.getBoolean(index, true);
                    break;
                }
            }
        }
        typedArray.recycle();
    }

    public void update() {
        HashMap<String, String> params = getConfigParams();

        // The map is fetched only when a section is set and nothing is cached yet. A later
        // setSection therefore reuses the earlier map instead of fetching one for the new section,
        // and setMap is the way to replace it.
        if (params.get("section") != null && map == null) {
            map = ConfigManager.getInstance().getControlMap(params);
        }

        // Reset on every update, so a map without a GRADIENT entry removes a gradient left from an
        // earlier binding.
        gradientPaint = null;
        if (map != null) {
            ConfigManager.getInstance().bindView(this, map, params);

            if (map.containsKey("GRADIENT")) {
                gradientPaint = BitmapEffects.createGradientPaint(getContext(), (Map) map.get("GRADIENT"));
            }
        }
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A non-null gradientPaint only marks that a gradient is configured. The paint is rebuilt
        // from the GRADIENT entry at the canvas's current size on each draw. If that rebuild
        // returns null, the field stays null and later draws skip the gradient until update runs
        // again.
        if (gradientPaint != null) {
            gradientPaint = BitmapEffects.createGradient((Map) map.get("GRADIENT"), canvas.getWidth(), canvas.getHeight());
            if (gradientPaint != null) {
                canvas.drawPaint(gradientPaint);
            }
        }
    }

    public void setMap(Map map) {
        this.map = map;
        update();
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
        update();
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("controlId", controlId);
        params.put("section", section);
        params.put("synchronous", Boolean.toString(synchronous));
        return params;
    }
}
