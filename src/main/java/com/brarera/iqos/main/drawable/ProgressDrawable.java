/*
 * Draws a progress indicator as a ring arc, a centered percentage, or both, over a faint gray
 * fill. setStyle picks the mode from the config's indicator type, and nothing is drawn until a
 * recognized type arrives. Ring bounds and text size are derived from the canvas size and density
 * on the first draw, and setProgress triggers a redraw.
 */
package com.brarera.iqos.main.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.brarera.iqos.helpers.config.model.TestConfig;

public class ProgressDrawable extends Drawable {
    private final float density;
    private final Paint textPaint;
    private final Paint ringPaint;

    private int progress;
    private RectF arcBounds;

    private boolean showText;
    private boolean showWheel;

    public ProgressDrawable(Resources resources) {
        this.density = resources.getDisplayMetrics().density;

        this.textPaint = new Paint();
        this.textPaint.setColor(0xAA666666);
        this.textPaint.setTextSize(20 * density);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.ringPaint = new Paint();
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(5 * density);
        this.ringPaint.setColor(0xAA666666);
    }

    private void computeArcBounds(int centerX, int centerY, int minSize) {
        // Scalable size = 30% of the smaller side
        float size = minSize * 0.3f;
        // The radius is 30% of the smaller side, capped at 50 dp. Example:
        // minSize 100, density 2 gives a radius of 30 px.
        size = Math.min(size, 50f * density);
        arcBounds = new RectF(centerX - size, centerY - size, centerX + size, centerY + size);
        // Text size follows the same rule: 20 dp, or 30% of the smaller side if that is less.
        textPaint.setTextSize(Math.min(20 * density, minSize * 0.3f));
    }

    /**
     * Expects 0 to 100, with no clamping: the sweep is progress times 3.6 degrees, so 100 is a
     * full circle.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public void setStyle(TestConfig config) {
        if (config == null || config.getIndicatorType() == null) {
            return;
        }
        switch (config.getIndicatorType()) {
            case "wheel":
                showText = false;
                showWheel = true;
                break;
            case "percentage":
                showText = true;
                showWheel = false;
                break;
            case "percentage_wheel":
                showText = true;
                showWheel = true;
                break;
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!showText && !showWheel) {
            return;
        }

        canvas.drawColor(0x22AAAAAA);
        int x = canvas.getWidth() / 2;
        int y = canvas.getHeight() / 2;

        // Computed only once; later draws reuse these bounds even if the canvas size changes.
        if (arcBounds == null) {
            computeArcBounds(x, y, Math.min(canvas.getWidth(), canvas.getHeight()));
        }

        if (showWheel) {
            // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a 90 degree
            // quarter ring.
            canvas.drawArc(arcBounds, -90, progress * 3.6f, false, ringPaint);
        }

        if (showText) {
            // ascent is negative, so this is the offset from the baseline to the glyphs' middle;
            // e.g. ascent -30 and descent 8 give -11, moving y down 11.
            float s = (textPaint.descent() + textPaint.ascent())/2;
            // Center the text vertically on y.
            y -= s;

            canvas.drawText(progress + "%", x, y, textPaint);
        }
    }

    /**
     * Alpha and color filter reach only the text; the ring and background keep their colors.
     */
    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
