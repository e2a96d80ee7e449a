/*
 * Animates a loading shimmer by sliding a repeating light-gray gradient across the canvas. The
 * gradient period is 1.5 times the canvas width; it is rebuilt, and the animation clock reset, on
 * the first draw and whenever the width changes. Each draw shifts it by elapsed time and requests
 * the next frame.
 */
package com.brarera.iqos.main.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ShimmerDrawable extends Drawable {

    private static final int BASE_COLOR = Color.parseColor("#FDFDFD");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#E7E9ED");

    private Paint paint;
    private long startTime;
    private int width;

    private void createShader() {
        Shader shader = new LinearGradient(
                0, 0, width * 1.5f, 0,
                new int[]{BASE_COLOR, HIGHLIGHT_COLOR, BASE_COLOR},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.REPEAT);

        paint = new Paint();
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        if (paint == null || width != canvas.getWidth()) {
            width = canvas.getWidth();
            createShader();
            startTime = System.currentTimeMillis();
        }

        long time = System.currentTimeMillis();
        // Moves one canvas width per 400 ms; e.g. width 400 after 1000 ms gives 1000, and the wrap
        // below removes one 600 px period, leaving 400.
        long offset = (time - startTime) * width / 400;
        float size = width * 1.5f;
        double times = Math.floor(offset / size);
        if (times >= 1) {
            offset = (long) (offset - times * size);
        }
        int saveCount = canvas.save();
        canvas.translate(offset, 0);
        canvas.drawPaint(paint);
        canvas.restoreToCount(saveCount);

        // Requesting a redraw from inside draw keeps the animation running frame after frame.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
