package com.brarera.iqos.main.events.models;

/**
 * Tracked on the event hub each time a step of a device's product-details or asset sync ends,
 * whether it succeeded or failed.
 */
public class EventModelF {
}
