package com.brarera.iqos.main.bus.events;

/**
 * Posted on the app's event hub: A device reported a version with what's-new pages.
 */
public class WhatsNewVersionEvent {
}
