package com.brarera.iqos.main.bus.events;

/**
 * Posted on the app's event hub: The holder's product assets are stored.
 */
public class HolderAssetsLoadedEvent {
}
