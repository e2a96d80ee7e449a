/*
 * Produces blurred copies of bitmaps with RenderScript and builds Paint objects whose shader is a
 * linear gradient described by a map. blur shrinks the image before blurring it, and
 * createGradientPaint sizes a gradient to the screen by handing the display size to
 * createGradient.
 */
package com.brarera.iqos.helpers.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;

import com.brarera.iqos.helpers.config.ObjectUtils;

import java.util.List;
import java.util.Map;

public class BitmapEffects {
    @TargetApi(18)
    public static Bitmap blur(Context ctx, Bitmap image, float radius) {
        // Working on a 40% copy leaves 16% of the pixels to blur.
        float scale = 0.4F;

        int width;
        int height;
        // ScriptIntrinsicBlur accepts radii only up to 25, so a larger radius is emulated by
        // shrinking further, each unit over 25 taking 0.1 off the scale. Radius 27 on a 500 px
        // wide image gives 0.2, so 100 px; radius 29 or more gives 0 or less, and Math.max keeps 1
        // px.
        if (radius > 25F) {
            width = Math.max(1, Math.round(image.getWidth() * (scale - (radius - 25F) / 10F)));
            height = Math.max(1, Math.round(image.getHeight() * (scale - (radius - 25F) / 10F)));

            radius = 25F;
        } else {
            width = Math.round(image.getWidth() * scale);
            height = Math.round(image.getHeight() * scale);
        }
        // The result keeps these reduced dimensions and is not scaled back to the input size.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap outputBitmap = inputBitmap.createBitmap(inputBitmap);

        RenderScript renderScript = RenderScript.create(ctx);

        // U8_4 means four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);

        // The blur runs from tmpIn into tmpOut; copyTo then brings the pixels back into
        // outputBitmap.
        theIntrinsic.forEach(tmpOut);

        tmpOut.copyTo(outputBitmap);

        // A RenderScript context is created and destroyed on every call, so nothing is held
        // between calls.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();


        return outputBitmap;
    }

    public static Paint createGradientPaint(Context ctx, Map gradient) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return createGradient(gradient, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Returns null unless the map holds all of angle, COLORS and POSITIONS. angle must be a Double
     * in degrees, and LinearGradient needs as many positions as colors.
     */
    public static Paint createGradient(Map gradient, float width, float height) {
        if (gradient.containsKey("angle") && gradient.containsKey("COLORS") && gradient.containsKey("POSITIONS")) {
            List<String> colors = ObjectUtils.toList(gradient.get("COLORS"), String.class);
            List<Double> positions = ObjectUtils.toList(gradient.get("POSITIONS"), Double.class);

            float[] positionArray = new float[positions.size()];
            int colorArray[] = new int[colors.size()];

            for (int i = 0; i < colors.size(); i++) {
                colorArray[i] = Color.parseColor(colors.get(i));

            }
            for (int i = 0; i < positions.size(); i++) {
                positionArray[i] = positions.get(i).floatValue();
            }

            double angleRadians = Math.toRadians((Double) gradient.get("angle"));

            float startY;
            float startX = 0f;
            float endY;
            float endX;

            // The line always starts at the bottom-left corner; angles steeper than the diagonal
            // end on the top edge, others on the right edge. For 1080 by 1920 the diagonal is
            // about 60.6 degrees: 45 degrees ends at (1080, 840), and 90 degrees ends near (0, 0),
            // a vertical gradient.
            if (angleRadians > Math.atan(height / width)) {
                startY = height;
                endX = (float) Math.min(height / Math.tan(angleRadians), width);
                endY = 0;
            } else {
                startY = height;
                endX = width;
                endY = (float) Math.max(height - width * Math.tan(angleRadians), 0);
            }


            LinearGradient lg = new LinearGradient(startX, startY, endX, endY, colorArray, positionArray, Shader.TileMode.CLAMP);

            Paint paint = new Paint();
            paint.setShader(lg);
            return paint;
        }

        return null;

    }
}
