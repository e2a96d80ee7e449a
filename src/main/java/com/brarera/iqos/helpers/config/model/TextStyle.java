/*
 * Gson model of one text style's attributes, plus static scale settings shared by every style. The
 * scale ratio is SCALE_BASE divided by the private designScale. Because SCALE_BASE is public and
 * non-final, code elsewhere can change it, and the ratio changes for every caller.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;

public class TextStyle {

    @SerializedName("font")
    private String font;

    @SerializedName("size")
    private String size;

    @SerializedName("color")
    private String color;

    @SerializedName("bold")
    private boolean bold;

    @SerializedName("italic")
    private boolean italic;

    @SerializedName("underline")
    private boolean underline;

    @SerializedName("spacing")
    private int spacing;

    @SerializedName("lineSpacing")
    private float lineSpacing;

    @SerializedName("letterSpacing")
    private float letterSpacing;

    @SerializedName("line")
    private int line;

    private static double designScale = 4.85;
    private static double designScaleLarge = 17.23561134873512;
    private static double designScaleMax = 6.348812650323055;

    public static double SCALE_DEFAULT = 1;
    public static double SCALE_LARGE = designScaleLarge;
    public static double SCALE_MAX = designScaleMax;
    public static double SCALE_BASE = designScale;

    /**
     * SCALE_BASE starts equal to designScale, so the ratio is 1.0 until SCALE_BASE is reassigned.
     */
    public static double getScaleFactor() {
        return SCALE_BASE / designScale;
    }

    /**
     * Ratios below 1 are softened by a square root and ratios of 1 or more are returned unchanged.
     * Example: if SCALE_BASE is set to a quarter of designScale, the ratio 0.25 becomes 0.5.
     */
    public static double getSqrtScaleFactor() {
        double scale = SCALE_BASE / designScale;
        return scale < 1 ? Math.sqrt(scale) : scale;
    }

    private float scale = 0;


    public String getFont() {
        return font;
    }

    /**
     * The JSON size is a string that is parsed and halved, so "28" gives 14.0f. A null or
     * non-integer size throws NumberFormatException.
     */
    public float getSize() {
        int fontSize = Integer.parseInt(this.size);
        return fontSize * 0.5f;
    }

    public String getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }
}
