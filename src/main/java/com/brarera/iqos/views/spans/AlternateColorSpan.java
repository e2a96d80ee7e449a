/*
 * Foreground color span that reports alternateColor instead of its constructor color while the
 * alternate flag is set, and paints the text with whichever color it reports.
 */
package com.brarera.iqos.views.spans;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlternateColorSpan extends ForegroundColorSpan {
    private boolean alternate;
    private int alternateColor;

    public AlternateColorSpan(int color) {
        super(color);
    }

    @Override
    public int getForegroundColor() {
        return alternate ? alternateColor : super.getForegroundColor();
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(getForegroundColor());
    }
}
