package com.brarera.iqossdk.sdk.scp.status.attribute;

/**
 * A device's identification: product and variant codes (which pick the DeviceType), its device
 * number and serial number. toString gives the serial number.
 */
public class ScpAttributeList {
    private final char productCode;
    private final char variantCode;
    private final long deviceNumber;
    private final String serialNumber;

    public ScpAttributeList(char productCode, char variantCode, long deviceNumber, String serialNumber) {
        this.productCode = productCode;
        this.variantCode = variantCode;
        this.deviceNumber = deviceNumber;
        this.serialNumber = serialNumber;
    }

    public char getProductCode() {
        return productCode;
    }

    public char getVariantCode() {
        return variantCode;
    }

    public long getDeviceNumber() {
        return deviceNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        return serialNumber;
    }
}
