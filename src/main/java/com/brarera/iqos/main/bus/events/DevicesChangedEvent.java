package com.brarera.iqos.main.bus.events;

/**
 * Posted on the app's event hub: The list of stored devices changed.
 */
public class DevicesChangedEvent {
}
