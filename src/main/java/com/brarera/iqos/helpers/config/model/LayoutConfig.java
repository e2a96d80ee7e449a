/*
 * Holds one layout's four paddings as Gson reads them from the layout JSON; boxed Integer fields
 * keep an absent key apart from a padding of zero.
 */
package com.brarera.iqos.helpers.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * One layout's paddings in dp; a missing one is null.
 */
public class LayoutConfig {

    @SerializedName("padding_left")
    private Integer paddingLeft;

    @SerializedName("padding_top")
    private Integer paddingTop;

    @SerializedName("padding_right")
    private Integer paddingRight;

    @SerializedName("padding_bottom")
    private Integer paddingBottom;

    /**
     * Unboxing a null result into an int throws NullPointerException, so check it first, as with
     * the other three getters.
     */
    public Integer getPaddingLeft() {
        return paddingLeft;
    }

    public Integer getPaddingTop() {
        return paddingTop;
    }

    public Integer getPaddingRight() {
        return paddingRight;
    }

    public Integer getPaddingBottom() {
        return paddingBottom;
    }
}
