package com.brarera.iqos.helpers.webservices.sync.payload;

/**
 * A record that carries the id of its local database entry.
 */
public interface Identifiable {
    /**
     * This is the local database row id, copied from the stored object when the record is built.
     */
    int getId();
}
