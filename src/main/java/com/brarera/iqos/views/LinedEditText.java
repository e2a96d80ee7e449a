/*
 * An edit text that rules a horizontal line under every text row, with colors and an offset taken
 * from its control map. initialize reads the offset and widens the line spacing to match, and
 * onDraw paints the lines before the text so the text sits on top of them.
 */
package com.brarera.iqos.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.brarera.iqos.helpers.config.ConfigManager;

public class LinedEditText extends ConfigurableEditText {
    private Rect lineBounds = new Rect();
    private Paint linePaint;
    private int lineOffset;

    public LinedEditText(Context context) {
        super(context);
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        super.initialize();
        setHasErrors(false);

        Object offsetValue = controlMap.get("horizontal_line_base_offset");
        if (offsetValue instanceof String) {
            String stringOffset = (String) offsetValue;
            // Only plain digit strings count, so a sign or decimal point leaves lineOffset at 0;
            // "9" gives 9 times 2.2222, 19.9998, truncated to 19.
            if (stringOffset.matches("^\\d+$")) { //Number pattern
                lineOffset = (int) (Integer.valueOf(stringOffset) * 2.2222f);
                // A multiplier of 0 drops the font height, so each line becomes the old line
                // height plus the offset.
                setLineSpacing(getLineHeight() + lineOffset, 0f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int countedLines = getHeight() / getLineHeight();
        int actualLines = getLineCount();
        // Example: a height of 300 with a line height of 60 gives 5 ruled lines even when only 2
        // hold text.
        int linesCount = actualLines > countedLines ? actualLines : countedLines;
        int baseline = getLineBounds(0, lineBounds);

        for (int i = 0; i < linesCount; ++i) {
            canvas.drawLine(lineBounds.left, baseline + lineOffset, lineBounds.right, baseline + lineOffset, linePaint);
            baseline += getLineHeight();
        }

        super.onDraw(canvas);
    }

    public void setHasErrors(boolean hasErrors) {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(ConfigManager.getInstance().getDensity());

        // Each call builds a new Paint with a stroke width of one density unit; without a
        // configured color the paint keeps its default color.
        Integer color = ConfigManager.toColor(controlMap.get(hasErrors ? "horizontal_line_error_color" : "horizontal_line_color"));
        if (color != null)
            linePaint.setColor(color);
    }
}
