/*
 * Gives Realm the accessor pairs for a stored error record that links to a ChargerObject and a
 * HolderObject. The record also holds its own revision strings, a timestamp, error codes and a
 * sync flag. Realm's proxy implements the pairs so values move to and from the stored row.
 */
package io.realm;

import com.brarera.iqos.reader.storage.objects.ChargerObject;
import com.brarera.iqos.reader.storage.objects.HolderObject;

public interface com_brarera_iqos_reader_storage_objects_ErrorObjectRealmProxyInterface {

    public int realmGet$id();
    public void realmSet$id(int value);
    /**
     * This is a link field: reading it returns the linked object, and it can be null when nothing
     * is linked.
     */
    public ChargerObject realmGet$chargerObject();
    public void realmSet$chargerObject(ChargerObject value);
    public HolderObject realmGet$holderObject();
    public void realmSet$holderObject(HolderObject value);
    public String realmGet$softwareRevision();
    public void realmSet$softwareRevision(String value);
    public String realmGet$holderSoftwareRevision();
    public void realmSet$holderSoftwareRevision(String value);
    public long realmGet$creationTimeStamp();
    public void realmSet$creationTimeStamp(long value);
    /**
     * Charger and holder system errors are long, while holder error and warning are int, so the
     * codes have different widths.
     */
    public long realmGet$chargerError();
    public void realmSet$chargerError(long value);
    public int realmGet$holderOneError();
    public void realmSet$holderOneError(int value);
    public int realmGet$holderOneWarning();
    public void realmSet$holderOneWarning(int value);
    public long realmGet$holderOneSystemError();
    public void realmSet$holderOneSystemError(long value);
    public boolean realmGet$isSynchronized();
    public void realmSet$isSynchronized(boolean value);
}
