/*
 * Gson fills material descriptors from the nested Material JSON object of a ConsumerProduct. The
 * getters expose fields under other names: getSuffix returns the color, getPrefix the group,
 * getModel the model number and getSeries the brand family. Name, description, model and version
 * have no accessor.
 */
package com.brarera.iqos.api.model;

import com.google.gson.annotations.SerializedName;

public class ProductMaterial {

    @SerializedName("MaterialName")
    private String materialName;

    @SerializedName("MaterialDescription")
    private String materialDescription;

    @SerializedName("MaterialColor")
    private String materialColor;

    @SerializedName("MaterialModel")
    private String materialModel;

    @SerializedName("MaterialGroup")
    private String materialGroup;

    @SerializedName("MaterialModelNumber")
    private String materialModelNumber;

    @SerializedName("MaterialBrandFamily")
    private String materialBrandFamily;

    @SerializedName("MaterialVersion")
    private String materialVersion;

    public String getSuffix() {
        return materialColor;
    }

    public String getPrefix() {
        return materialGroup;
    }

    public String getModel() {
        return materialModelNumber;
    }

    public String getSeries() {
        return materialBrandFamily;
    }
}
