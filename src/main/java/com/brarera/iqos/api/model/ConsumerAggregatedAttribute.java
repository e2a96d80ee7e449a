/*
 * Holds one code and value pair that Gson fills from the JSON keys in the annotations.
 * ExternalConsumerProfile.getAttributeValue scans a list of these for the first matching code and
 * returns that element's value.
 */
package com.brarera.iqos.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class ConsumerAggregatedAttribute implements Serializable, Cloneable {

    @SerializedName("ConsumerAggregatedAttributeID")
    private Integer consumerAggregatedAttributeId;

    @SerializedName("AttributeCode")
    private String attributeCode;

    @SerializedName("Value")
    private String value;

    public String getAttributeCode() {
        return attributeCode;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
