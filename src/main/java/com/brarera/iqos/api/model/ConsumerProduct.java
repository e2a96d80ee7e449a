/*
 * Gson fills a registered product record from JSON, including a nested ProductMaterial object that
 * is decoded through that class's own annotations. Read access exists only for the codentify,
 * product, parent, serial, name and material fields, and the rest travel in the record without
 * accessors. Unlike the other consumer models here, it is neither Serializable nor Cloneable.
 */
package com.brarera.iqos.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConsumerProduct {

    /**
     * This is a primitive int, so a missing ConsumerProductID deserializes as 0, while the boxed
     * Boolean flags below stay null when absent.
     */
    @SerializedName("ConsumerProductID")
    private int consumerProductId;

    @SerializedName("ConsumerID")
    private String consumerId;

    @SerializedName("ProductKey")
    private String productKey;

    @SerializedName("IsActive")
    private Boolean active;

    @SerializedName("ApplicationCode")
    private String applicationCode;

    @SerializedName("CodentifyID")
    private String codentifyId;

    @SerializedName("ProductID")
    private String productId;

    @SerializedName("RegisteredOn")
    private String registeredOn;

    @SerializedName("PurchasedOn")
    private String purchasedOn;

    @SerializedName("IsBLEDevice")
    private Boolean bleDevice;

    @SerializedName("ParentProductID")
    private String parentProductId;

    @SerializedName("DeviceSerialNumber")
    private String deviceSerialNumber;

    @SerializedName("DeviceType")
    private String deviceType;

    @SerializedName("ParentCodentifyID")
    private String parentCodentifyId;

    @SerializedName("ProductName")
    private String productName;

    @SerializedName("Status")
    private String status;

    @SerializedName("StatusMessage")
    private String statusMessage;

    @SerializedName("PairingStatus")
    private String pairingStatus;

    @SerializedName("RegistrationChannel")
    private String registrationChannel;

    @SerializedName("Material")
    private ProductMaterial material;

    /**
     * The element type is Object, so Gson leaves each attribute in its generic JSON form (maps,
     * lists, strings, doubles) rather than a typed model.
     */
    @SerializedName("ConsumerProductAttributes")
    private List<Object> consumerProductAttributes;

    public String getCodentifyId() {
        return codentifyId;
    }

    public String getProductId() {
        return productId;
    }

    public String getParentProductId() {
        return parentProductId;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getParentCodentifyId() {
        return parentCodentifyId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Returns null when the JSON carried no Material object.
     */
    public ProductMaterial getMaterial() {
        return material;
    }
}
