package com.brarera.iqos.main.events.device;

/**
 * Posted on the app's event hub when a device was registered with the backend.
 */
public class DeviceAddedEvent {
}
