/*
 * An image view that picks one image from the BATTERY_IMAGE entry of its configuration map
 * according to a numeric value. update() fetches and caches the control map, reads the POSITIONS
 * thresholds and IMAGE names once, then shows the image for the first threshold the value does not
 * exceed. setValue supplies the value and rebinds. setMap and setSection clear the cached
 * thresholds so they are read again. When a drawable arrives, the view's width is changed to keep
 * the drawable's aspect ratio at the current height.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurableViewWithState extends AppCompatImageView implements ConfigurableElement {

    private static final String TAG = "ConfigurableViewWithState";

    private String controlId;
    private String section;

    private Map map;
    private boolean reversed;
    /**
     * -1 means no value yet, and update shows no image until setValue gives 0 or more.
     */
    private double value = -1;
    private List<Double> positions;
    private boolean synchronous;
    private List<String> images;

    public ConfigurableViewWithState(Context context) {
        super(context);
    }

    public ConfigurableViewWithState(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            update();
        }
    }

    public ConfigurableViewWithState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            update();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ConfigurableViewWithState);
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
                case 4: {
                    synchronous = typedArray.getBoolean(index, true);
                    break;
                }
            }
        }
        typedArray.recycle();
    }

    //BATTERY_IMAGE
    public void update() {
        if (map == null) {
            map = ConfigManager.getInstance().getControlMap(getConfigParams());
        }

        // The thresholds and image names are read once per map and kept until setMap or setSection
        // clears positions.
        if (positions == null && map != null) {
            Map<String, Object> anObject = ObjectUtils.toMap(map.get("BATTERY_IMAGE"));
            positions = ObjectUtils.toList(anObject.get("POSITIONS"), Double.class);
            images = ObjectUtils.toList(anObject.get("IMAGE"), String.class);
        }

        // Both lists must be non-empty and of equal length. Example: positions 20, 50, 100 with
        // images a, b, c and a value of 35 skip 20 and pick b at 50. A value above 100 matches
        // nothing and leaves the current image in place.
        if (value > -1 && positions != null && images != null && images.size() == positions.size() && !images.isEmpty()) {
            for (int i = 0; i < positions.size(); i++) {
                if (value <= positions.get(i)) {
                    ConfigManager.getInstance().setImage(this, images.get(i), synchronous);
                    break;
                }
            }
        }
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if (drawable != null
                && getHeight() > 0
                && drawable.getMinimumHeight() > 0
                && drawable.getMinimumWidth() > 0) {
            // Width is height times the drawable's width-to-height ratio, in integer arithmetic.
            // For example, height 100 with a 50 by 25 drawable gives width 200. This is skipped
            // before layout, while the height is still 0.
            getLayoutParams().width = getHeight() * drawable.getMinimumWidth() / drawable.getMinimumHeight();
        }

    }

    public void setMap(Map map) {
        this.map = map;
        positions = null;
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
        map = null;
        positions = null;
        update();
    }

    /**
     * The int is stored as a double, so the thresholds are compared against whole numbers.
     */
    public void setValue(int value) {
        this.value = value;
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
