/*
 * Holds the per-service base URLs that ServiceType.getUrl reads; the constructor fills them from a
 * raw map, although the fields also carry Gson names.
 */
package com.brarera.iqos.services;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ServiceUrls {
    @SerializedName("authentication")
    String authentication;
    @SerializedName("consumer")
    String consumer;
    @SerializedName("consumption")
    String consumption;
    @SerializedName("media")
    String media;
    @SerializedName("location")
    String location;


    /**
     * Reads the nested "services" map; if it is missing or not a Map, all five URLs stay null.
     * Each value is cast to String, so a present non-string value throws ClassCastException, while
     * an absent key gives null.
     */
    public ServiceUrls(Map map) {
        Object rawConfig = map.get("services");
        if (rawConfig instanceof Map) {
            Map config = (Map) rawConfig;
            authentication = (String) config.get("authentication");
            consumer = (String) config.get("consumer");
            consumption = (String) config.get("consumption");
            media = (String) config.get("media");
            location = (String) config.get("location");
        }
    }

    public String getAuthentication() {
        return authentication;
    }


    public String getConsumer() {
        return consumer;
    }


    public String getConsumption() {
        return consumption;
    }

    public String getMedia() {
        return media;
    }

    public String getLocation() {
        return location;
    }
}
