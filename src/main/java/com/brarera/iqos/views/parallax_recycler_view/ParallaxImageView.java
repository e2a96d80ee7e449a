/*
 * Image view that scales its drawable and shifts it vertically through the image matrix, using
 * bounds supplied by a BoundsProvider to produce a parallax offset. Layout, measure, size-change
 * and image-setting callbacks call ensureScaled or updateParallax. These read four bounds, compute
 * a scale from the view size and the drawable, then derive a vertical translation from either a
 * single parallaxRatio or per-segment speed factors. updateMatrix applies the scale and
 * translation, with optional horizontal alignment and vertical clamping. XML attributes and a
 * shared scale factor set ratios, heights and margins, and onAttachedToWindow scales the layout
 * params by that factor once.
 */
package com.brarera.iqos.views.parallax_recycler_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdefen.support.loader.FadeImageLoader;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.model.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParallaxImageView extends AppCompatImageView {
    private final float defaultRatio = 1.2f;
    private float offsetY;
    private float marginX = 0;
    boolean laidOut;
    double scaleFactor;
    private List<Float> speedFactors;
    /**
     * Defaults to 1.2; it is multiplied by scaleFactor only when XML attributes are present.
     */
    private float parallaxRatio = defaultRatio;
    private float extraHeight = 200;
    /**
     * -1 means no fixed height; a positive value fixes the image height, and the scale becomes
     * fixedHeight divided by the intrinsic height.
     */
    private float fixedHeight = -1;
    private boolean defaultEnabled = true;
    private boolean scaleHeight = defaultEnabled;
    /**
     * Stays true until updateParallax succeeds once; after that ensureScaled does nothing, so
     * later updates come from onSizeChanged or direct updateParallax calls.
     */
    private boolean needsLayout = true;
    /**
     * Filled by getValues from the provider; -1 until the first successful read.
     */
    private int boundsLeft = -1;
    private int boundsTop = -1;
    private int boundsWidth = -1;
    private int boundsHeight = -1;
    private float scale;
    private float offsetX;
    private BoundsProvider listener;
    private boolean alignRight;
    private boolean alignLeft;
    private float overflowWidth;
    private boolean scaleToFit;
    private boolean clampTop;
    private boolean clampBottom;

    public ParallaxImageView(Context context) {
        super(context);

        scaleFactor = 1.0;

        initAttributes(context, null);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scaleFactor = 1.0;

        initAttributes(context, attrs);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scaleFactor = 1.0;

        initAttributes(context, attrs);
    }

    private void updateMatrix(float transY, float scale) {

        // setScale replaces the whole matrix, clearing its translation, unless scale is exactly 1;
        // the old translation is then read back and subtracted, so the net Y ends at transY -
        // offsetY instead of piling up across calls.
        Matrix matrix = getImageMatrix();

        if (scale != 1.0f) {
            matrix.setScale(scale, scale);
        }

        float[] v = new float[9];
        matrix.getValues(v);
        float oldy = v[Matrix.MTRANS_Y];
        float oldx = v[Matrix.MTRANS_X];
        // Alignment substitutes half of overflowWidth for the read-back X, so the existing X is
        // shifted by that amount rather than cancelled.
        if (alignRight) {
            oldx = overflowWidth / 2;
        }
        if (alignLeft) {
            oldx = -overflowWidth / 2;
        }

        float oOffY = offsetY;

        // If the vertical step would be negative, the step is zeroed.
        if (clampTop) {
            if (transY - oldy - offsetY < 0) {
                transY = 0;
                oldy = 0;
                oOffY = 0;
            }
        }
        if (clampBottom) {
            // If the step exceeds getHeight() - fixedHeight, that value is used instead; for
            // example, height 300 with fixedHeight 400 caps the step at -100.
            if (transY - oldy - offsetY > getHeight() - fixedHeight) {
                transY = getHeight() - fixedHeight;
                oldy = 0;
                oOffY = 0;
            }
        }
        matrix.postTranslate(offsetX - oldx - marginX, transY - oldy - oOffY);

        setImageMatrix(matrix);

        invalidate();
    }

    private void readStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ConfigurableButton);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            a.getIndex(i);
        }
        a.recycle();
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        readStyle(context, attrs);
        // Replaces the 1.0 set in the constructors; this factor scales the ratio, the dimensions
        // and, later, the layout params.
        scaleFactor = TextStyle.getSqrtScaleFactor();
        setScaleType(ScaleType.MATRIX);

        // Without XML attributes the field defaults remain: ratio 1.2 unscaled, extraHeight 200 px
        // and no fixed height.
        if (attrs == null)
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, ConfigurableStyleables.ParallaxImageView, 0, 0);
        parallaxRatio = a.getFloat(10, defaultRatio);
        parallaxRatio *= scaleFactor;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The 80 dp default is converted to pixels and, unlike the other dimensions here, is not
        // multiplied by scaleFactor.
        extraHeight = a.getDimension(3, (dm.density * 80));

        fixedHeight = (float) (a.getDimension(6, -1) * scaleFactor);
        offsetY = (float) (a.getDimension(12, 0.0f) * scaleFactor);

        marginX = (float) (a.getDimension(5, 0.0f) * scaleFactor);

        scaleHeight = a.getBoolean(2, defaultEnabled);
        alignRight = a.getBoolean(0, false);
        alignLeft = a.getBoolean(1, false);
        scaleToFit = a.getBoolean(4, false);
        clampBottom = a.getBoolean(8, false);
        clampTop = a.getBoolean(9, false);

        // Comma-separated floats such as "0.5,1,1.5" become three factors; an entry that is not a
        // number makes Float.valueOf throw NumberFormatException.
        String speedsString = a.getString(11);
        if (speedsString != null && speedsString.length() > 0) {
            String[] sp = speedsString.split(",");
            speedFactors = new ArrayList<>();
            for (String s : sp) {
                speedFactors.add(Float.valueOf(s));
            }
        }

        a.recycle();
    }

    /**
     * Returns whether the parallax has been applied; it retries only while the previous attempts
     * have failed.
     */
    private boolean ensureScaled() {
        if (needsLayout) {
            needsLayout = !updateParallax();
        }
        return !needsLayout;
    }

    private void applyParallax() {
        // Example: boundsHeight 400, boundsWidth 800 and boundsTop 200 give middle = 600 - 200 =
        // 400, so the single-ratio offset is 0.5 times imageHeight, parallaxRatio and scaleFactor.
        float middle = (boundsHeight + boundsWidth) / 2.0f - boundsTop;
        float imageHeight;
        if (fixedHeight > 0) {
            imageHeight = fixedHeight;
            // With a fixed height, computeScale is called only to update scale, offsetX and
            // overflowWidth.
            computeScale();
        } else {
            imageHeight = getDrawable().getIntrinsicHeight();
            if (scaleHeight) {
                imageHeight *= computeScale();
            }
        }
        imageHeight = imageHeight - boundsLeft - offsetY;
        float spoOffsetY = 0;
        if (speedFactors == null || speedFactors.isEmpty()) {
            spoOffsetY = (middle / boundsWidth) * imageHeight * parallaxRatio * (float) (scaleFactor);
        } else {
            float offset = 0;
            // The range boundsHeight + boundsWidth is split into one equal segment per factor;
            // whole segments below middle add at their own factor and the remainder at the current
            // one, and the last factor repeats past the end. Example: two factors over 1200 give
            // segments of 600, so middle 900 adds 600 at the first factor and 300 at the second.
            float segmentHeight = (boundsHeight + boundsWidth) / (float) speedFactors.size();
            int i = 0;
            float segment = 0;
            while (segment + segmentHeight < middle) {
                offset += (segmentHeight / boundsWidth) * imageHeight * speedFactors.get(i);
                if (i < speedFactors.size() - 1)
                    i++;
                segment += segmentHeight;
            }
            if (i >= speedFactors.size()) {
                i = speedFactors.size() - 1;
            }
            spoOffsetY = offset + (((middle - segment) / boundsWidth) * imageHeight * speedFactors.get(i));
        }
        // a positive ratio shifts the image up by half of its travel range
        updateMatrix(parallaxRatio > 0 ? spoOffsetY / 2 - imageHeight / 2 : spoOffsetY / 2, scale);
    }

    private float computeScale() {
        // Without a fixed height the image height is set to the padded view height plus
        // extraHeight, leaving room to travel; scaleToFit widens it to the padded width if gaps
        // remain. Example: view 300x200, image 100x100 and extraHeight 200 give scale 4, 400 px
        // wide, offsetX = -50.
        int pl = getWidth() - getPaddingLeft() - getPaddingRight();
        int ph = getHeight() - getPaddingTop() - getPaddingBottom();
        int iw = getDrawable().getIntrinsicWidth();
        int ih = getDrawable().getIntrinsicHeight();
        if (fixedHeight < 0) {
            scale = (ph + extraHeight) / ih;
            if (scaleToFit && (pl - (iw * scale)) > 0) {
                scale = (float) ((double) pl / (double) iw);
            }
        } else {
            scale = fixedHeight / ih;
        }
        if (alignLeft || alignRight) {
            // Negative when the scaled image is wider than the padded view; it is computed only
            // when an alignment flag is set.
            overflowWidth = pl - (iw * scale);
        }
        offsetX = ((pl - (iw * scale)) / 2);
        return scale;
    }

    private boolean getValues() {
        // The provider's array is read in the order left, top, width, height; null leaves the
        // previous bounds and reports failure.
        int[] values = getListener().getBounds();
        if (values == null) return false;
        boundsLeft = values[0];
        boundsTop = values[1];
        boundsWidth = values[2];
        boundsHeight = values[3];
        return true;
    }

    /**
     * Returns false when there is no drawable, provider or bounds, so ensureScaled tries again on
     * the next layout, measure or image change.
     */
    public synchronized boolean updateParallax() {
        if (getDrawable() == null) {
            return false;
        }
        if (getListener() != null) {
            if (getValues()) {
                applyParallax();
                invalidate();
                return true;
            }
        }
        return false;

    }

    public BoundsProvider getListener() {
        return this.listener;
    }

    public void setListener(BoundsProvider listener) {
        this.listener = listener;
    }

    public void setParallaxRatio(float ratio) {
        this.parallaxRatio = ratio;
    }

    public float getScale() {
        return scale;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // laidOut makes the scaling happen once, so reattaching does not multiply the sizes again;
        // only positive sizes are scaled, which leaves the negative match-parent and wrap-content
        // constants as they are.
        if (laidOut) return;
        laidOut = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height > 0) {
            params.height = (int) (params.height * scaleFactor);
        }
        if (params.width > 0) {
            params.width = (int) (params.width * scaleFactor);
        }
        // Margins are scaled only for RelativeLayout and LinearLayout params.
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams v = (RelativeLayout.LayoutParams) params;
            v.setMargins((int) (v.leftMargin * scaleFactor), (int) (v.topMargin * scaleFactor), (int) (v.rightMargin * scaleFactor), (int) (v.bottomMargin * scaleFactor));
        }
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams v = (LinearLayout.LayoutParams) params;
            v.setMargins((int) (v.leftMargin * scaleFactor), (int) (v.topMargin * scaleFactor), (int) (v.rightMargin * scaleFactor), (int) (v.bottomMargin * scaleFactor));
        }
        setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ensureScaled();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureScaled();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Calls updateParallax directly, bypassing needsLayout, so every size change recomputes
        // the matrix.
        updateParallax();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        ensureScaled();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ensureScaled();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        ensureScaled();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        ensureScaled();
    }

    public void setMap(Map map) {
        // Looks up the map's "image" entry through ConfigManager and runs a FadeImageLoader
        // targeting this view on the calling thread.
        String image = (String) map.get("image");
        FadeImageLoader loader = new FadeImageLoader(this, ConfigManager.getInstance().getImage(image));
        loader.run();
    }

    /**
     * getBounds must return at least four ints (left, top, width, height) or null while they are
     * not available.
     */
    public interface BoundsProvider {
        int[] getBounds();
    }

}
