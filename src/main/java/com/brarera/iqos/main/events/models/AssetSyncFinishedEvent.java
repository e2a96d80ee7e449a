package com.brarera.iqos.main.events.models;

/**
 * Posted on the app's event hub when the product assets sync ends.
 */
public class AssetSyncFinishedEvent {
}
