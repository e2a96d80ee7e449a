package com.brarera.iqos.main.events.device;

/**
 * Posted on the event hub when a charger registered to the account is added as a pending device.
 */
public class DeviceAddedEvent {
}
