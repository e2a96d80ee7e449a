/*
 * Hosts an image view that binds to configuration found by section and control name, can blur
 * bitmap images, and draws a gradient over its content. Binding happens in loadControl, which runs
 * once at the first changed layout unless lazyLoad is set, and again from setSection or
 * setControl. loadControl takes the GRADIENT sub-map from the control map. updateGradientPaint
 * turns that sub-map into a Paint sized to the view times scaleX and scaleY, and redoes it on
 * every size change. onDraw then paints the overlay after the image. setImageDrawable looks up the
 * configuration again to decide whether to blur.
 */
package com.obdefen.support.configurable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.common.text.StringUtils;
import com.obdefen.support.executor.TaskRunnerProvider;
import com.obdefen.support.loader.FadeImageLoader;
import com.obdefen.support.task.DynamicImageSource;
import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.NinePatchProvider;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.media.BitmapEffects;
import com.brarera.iqos.resources.ConfigurableStyleables;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableImageView extends AppCompatImageView
        implements ConfigurableElement, NinePatchProvider {
    private String section;
    private String controlName;
    private Map controlMap;
    private Map gradientMap;
    private int[] ninePatchData;
    private boolean synchronous = true;
    private boolean lazyLoad;
    private boolean reverseGradient;
    /**
     * When set, loadControl also applies configured background and padding to the parent view.
     */
    private boolean applyToParent = false;
    private boolean reversed = false;
    /**
     * Guards onLayout so automatic binding happens only once.
     */
    private boolean bound = false;

    /**
     * Factors on the gradient size; at the default 1 the gradient spans the whole view.
     */
    float scaleX = 1.0f;
    float scaleY = 1.0f;

    /**
     * Null whenever there is no gradient or the view has no size yet; onDraw then draws only the
     * image.
     */
    Paint overlayPaint;
    private Context context;

    public ConfigurableImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ConfigurableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    public ConfigurableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    private void updateGradientPaint() {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout, width and height are 0 and no paint is made; onSizeChanged
        // builds it later. Example: a 200x100 view with scaleY 0.5 gets a 200x50 gradient.
        if ((width > 0) && (height > 0) && gradientMap != null) {
            overlayPaint = BitmapEffects.createGradient(gradientMap, width * scaleX, height * scaleY);
        } else {
            overlayPaint = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayPaint != null) {
            if (reverseGradient) {
                // Skipped when scaleY is near zero. Otherwise the origin moves down by
                // height*(1-scaleY), for example by 75 when the height is 100 and scaleY is 0.25,
                // so the gradient starts lower; restore undoes the shift.
                if (scaleY > 0.001) {
                    canvas.save();
                    canvas.translate(0, getHeight() * (1.0f - scaleY));
                    canvas.drawPaint(overlayPaint);
                    canvas.restore();
                }
            } else {
                canvas.drawPaint(overlayPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateGradientPaint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Binds at the first layout that changed size or position, and only once; with lazyLoad
        // set, binding is left to callers.
        if (changed && !isInEditMode() && !lazyLoad && !bound) {
            bound = true;
            loadControl();
        }
    }

    /**
     * Uses the same index scheme as the other configurable views; only attributes present in the
     * XML are visited, so absent ones keep their field initializers.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ConfigurableImageView);
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 1:
                    controlName = typedArray.getString(attr);
                    break;
                case 5:
                    section = typedArray.getString(attr);
                    break;
                case 6:
                    synchronous = typedArray.getBoolean(attr, true);
                    break;
                case 3:
                    int resource = typedArray.getResourceId(attr, 0);
                    if (resource != 0) {
                        ninePatchData = getResources().getIntArray(resource);
                    }
                    break;
                case 2:
                    lazyLoad = typedArray.getBoolean(attr, false);
                    break;
                case 0:
                    reverseGradient = typedArray.getBoolean(attr, false);
                    break;
                case 4:
                    applyToParent = typedArray.getBoolean(attr, false);
                    break;
            }
        }
        typedArray.recycle();
    }

    public void setNinePatchData(int[] ninePatchData) {
        this.ninePatchData = ninePatchData;
    }

    public void loadControl() {
        // With neither a section nor a preset map there is nothing to look up, so the view stays
        // unbound.
        if (section == null && controlMap == null) {
            return;
        }

        if (controlMap == null) {
            // The map is found by section and control name, unlike the getControlMap lookup used
            // for the parent below.
            controlMap = ConfigManager.getInstance().getMap(section, controlName);
        }

        ConfigManager.getInstance().bindView(this, controlMap, getConfigParams());

        // A control without a gradient clears the one an earlier control set.
        gradientMap = null;
        if (controlMap != null) {
            Object grad = controlMap.get("GRADIENT");
            // Any non-Map GRADIENT value counts as no gradient.
            if (grad instanceof Map) {
                gradientMap = (Map) grad;
            }
        }
        updateGradientPaint();

        // The parent is cast to View, so this only works when the view sits inside a view parent.
        if (applyToParent) {
            Map configMap = ConfigManager.getInstance().getControlMap(getConfigParams());
            if (configMap != null) {
                ConfigManager.getInstance().applyBackgroundAndPadding((View) getParent(), configMap);
            }
        }
    }

    @Override
    public int[] getNinePatchData() {
        return ninePatchData;
    }

    @Override
    public void setSection(String section) {
        this.section = section;
        loadControl();
    }

    @Override
    public String getSection() {
        return section;
    }

    public String getmControlId() {
        return controlName;
    }

    public void setControl(String controlId) {
        // Setting the same name again does nothing; a new name drops the cached map so loadControl
        // fetches it again.
        if (!StringUtils.equal(controlName, controlId)) {
            controlName = controlId;
            controlMap = null;

            loadControl();
        }
    }

    /**
     * Only stores the map; it takes effect at the next loadControl.
     */
    public void setControlMap(Map m) {
        controlMap = m;
    }

    public void setDynamicImageSource(DynamicImageSource dynamicImageSource) {
        // A null source reapplies the configured style through applyImageStyle instead of loading an
        // image.
        if (dynamicImageSource != null) {
            FadeImageLoader pIL = new FadeImageLoader(this, dynamicImageSource);
            TaskRunnerProvider.getTaskRunner().execute(pIL);
        } else {
            Map configMap = ConfigManager.getInstance().getMap(section, controlName);
            ConfigManager.getInstance().applyImageStyle(this, configMap, true);
        }
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("controlId", controlName);
        map.put("section", section);
        map.put("synchronous", Boolean.toString(synchronous));

        return map;
    }

    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null) {
            this.reversed = reversed;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The configuration is looked up on every drawable change; without one, the drawable is
        // used as is.
        Map configMap = ConfigManager.getInstance().getMap(section, controlName);
        if (configMap == null) {
            super.setImageDrawable(drawable);
            return;
        }

        float blurRadius = 0.0f;
        // The radius is parsed from its string form, so 8 or "8" both give 8.0f; text that is not
        // numeric throws NumberFormatException.
        if (configMap.get("radius") != null) blurRadius = Float.parseFloat(configMap.get("radius").toString());

        // Only bitmap drawables with a positive radius are blurred, into a new BitmapDrawable; all
        // others pass through unchanged.
        if (drawable instanceof BitmapDrawable && blurRadius > 0.0f) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            Bitmap blurredBitmap = BitmapEffects.blur(context , bitmap, blurRadius);
            super.setImageDrawable(new BitmapDrawable(getResources(), blurredBitmap));
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
