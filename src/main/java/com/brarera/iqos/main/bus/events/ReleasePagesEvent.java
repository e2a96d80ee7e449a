package com.brarera.iqos.main.bus.events;

/**
 * Posted on the app's event hub: Screens kept for a pending flow may be released.
 */
public class ReleasePagesEvent {
}
