/*
 * Names the backend services and resolves each one to its base URL from ConfigManager's country
 * configuration, read fresh on each call. UPDATE returns ConfigManager's meta label instead, and
 * constants with no case, CONTENT among them, get null.
 */
package com.brarera.iqos.services;

import com.brarera.iqos.helpers.config.ConfigManager;

public enum ServiceType {
    AUTHENTICATION,
    CONSUMER,
    CONSUMPTION,
    CONTENT,
    MEDIA,
    LOCATION,
    UPDATE;

    public String getUrl() {
        ServiceUrls config = ConfigManager.getInstance().getCountryConfig();
        switch (this) {
            case AUTHENTICATION:
                return config.getAuthentication();
            case CONSUMER:
                return config.getConsumer();
            case CONSUMPTION:
                return config.getConsumption();
            case MEDIA:
                return config.getMedia();
            case LOCATION:
                return config.getLocation();
            case UPDATE:
                return ConfigManager.getInstance().getMetaLabel();
            default:
                return null;
        }
    }
}
