/*
 * Holds the application, host, device and terms details that each record type carries under its
 * Metadata key, with every field mapped to a JSON key by @SerializedName. It is filled only
 * through setters and has no getters. The string fields and the terms list stay null until they
 * are set. The four times are primitive longs, so they default to zero when their setter is never
 * called.
 */
package com.brarera.iqos.helpers.webservices.sync.payload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Application, host and device metadata attached to each uploaded record.
 */
public class ClientMetadata
{
    @SerializedName("ApplicationCode")
    private String applicationCode;

    @SerializedName("DeviceFirmware")
    private String deviceFirmware;

    @SerializedName("HolderFirmware")
    private String holderFirmware;

    @SerializedName("ApplicationVersion")
    private String applicationVersion;

    @SerializedName("ApplicationHostOS")
    private String applicationHostOs;

    @SerializedName("ApplicationHostOSModel")
    private String applicationHostOsModel;

    @SerializedName("ApplicationHostOSManufacturer")
    private String applicationHostOsManufacturer;

    @SerializedName("DeviceConnection")
    private String deviceConnection;

    @SerializedName("ChargerClockTime")
    private long chargerClockTime;

    @SerializedName("ChargerEpochTime")
    private long chargerEpochTime;

    @SerializedName("HolderClockTime")
    private long holderClockTime;

    @SerializedName("HolderEpochTime")
    private long holderEpochTime;

    /**
     * Left null when setTermsAndConditions is never called or is only called with null.
     */
    @SerializedName("TermsAndConditions")
    private List<TermsEntry> termsAndConditions;

    public void setChargerClockTime(long chargerClockTime) { this.chargerClockTime = chargerClockTime; }

    public void setApplicationCode(String applicationCode) { this.applicationCode = applicationCode; }

    /**
     * Stores a copy in a new ArrayList, so later adds or removes on the caller's list do not
     * change this object; the TermsEntry objects themselves are shared. A null argument is ignored
     * and leaves any earlier list in place rather than clearing it.
     */
    public void setTermsAndConditions(List<TermsEntry> termsAndConditions) {
        if(termsAndConditions!=null){
            this.termsAndConditions = new ArrayList<>(termsAndConditions);
        }

    }

    public void setChargerEpochTime(long chargerEpochTime) { this.chargerEpochTime = chargerEpochTime; }

    public void setDeviceFirmware(String deviceFirmware) { this.deviceFirmware = deviceFirmware; }

    public void setHolderClockTime(long holderClockTime) { this.holderClockTime = holderClockTime; }

    public void setHolderFirmware(String holderFirmware) { this.holderFirmware = holderFirmware; }

    public void setHolderEpochTime(long holderEpochTime) { this.holderEpochTime = holderEpochTime; }

    public void setApplicationVersion(String applicationVersion) { this.applicationVersion = applicationVersion; }

    public void setApplicationHostOs(String applicationHostOs) { this.applicationHostOs = applicationHostOs; }

    public void setApplicationHostOsModel(String applicationHostOsModel) { this.applicationHostOsModel = applicationHostOsModel; }

    public void setApplicationHostOsManufacturer(String applicationHostOsManufacturer) { this.applicationHostOsManufacturer = applicationHostOsManufacturer; }

    public void setDeviceConnection(String deviceConnection) { this.deviceConnection = deviceConnection; }

    /**
     * One terms entry, serialized as a Code and Version pair inside the TermsAndConditions list.
     */
    public static class TermsEntry {
        @SerializedName("Code")
        private String code;

        /**
         * version is a boxed Integer, so it stays null until setVersion is called, unlike the
         * primitive times of the outer class, which default to zero.
         */
        @SerializedName("Version")
        private Integer version;

        public void setVersion(Integer version) { this.version = version; }

        public void setCode(String code) { this.code = code; }
    }
}
