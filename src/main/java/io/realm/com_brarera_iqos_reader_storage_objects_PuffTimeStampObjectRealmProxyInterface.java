/*
 * The accessor pair through which the puffTimeStamp int field is read and set.
 */
package io.realm;

public interface com_brarera_iqos_reader_storage_objects_PuffTimeStampObjectRealmProxyInterface {
    public int realmGet$puffTimeStamp();
    public void realmSet$puffTimeStamp(int value);
}
