package com.brarera.iqos.main.bus.events;

/**
 * Posted on the app's event hub: The what's-new pages were closed.
 */
public class WhatsNewClosedEvent {
}
