/*
 * Uses the device manager as the entry point for the device records it keeps in Realm. These are
 * chargers with their attached holder, holders on their own, and pending chargers. setUp
 * initialises the store, gives the manager its context and clears the data, so every test starts
 * empty.
 */
package com.brarera.iqos.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo.RegistrationStatus;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The device records DeviceManager keeps in Realm.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerStorageTest {
    /**
     * The singleton manager is shared across tests. Only the cleared store keeps them apart.
     */
    private final DeviceManager manager = DeviceManager.getInstance();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        RealmHelper.init(app);
        manager.setContext(app);
        RealmHelper.clearDB();
    }

    /**
     * Builds a named charger with the given status. It carries an unregistered holder named Pen,
     * whose serial is "H" plus the charger serial.
     */
    private static ChargerDevice charger(String address, String serial, RegistrationStatus status) {
        ChargerDevice charger = new ChargerDevice();
        charger.setAddress(address);
        charger.setDeviceSerialNumber(serial);
        charger.setName("Mine");
        charger.setStatus(status);
        HolderDevice holder = new HolderDevice("H" + serial, 42);
        holder.setStatus(RegistrationStatus.UNREGISTERED);
        holder.setName("Pen");
        charger.setHolderDevice(holder);
        return charger;
    }

    @Test
    public void chargerIsAddedRenamedAndForgotten() {
        ChargerDevice charger = charger("00:11:22:33:44:55", "C1", RegistrationStatus.REGISTERED);
        // Adding a charger stores its holder as well, which is why the holder list holds Pen
        // straight afterwards.
        assertTrue(manager.addCharger(charger));
        assertEquals("Pen", manager.getHolders().get(0).getName());

        charger.setName("Renamed");
        // renameCharger takes the whole charger carrying its new name. The re-read list still
        // holds a single charger, and its holder keeps device number 42.
        assertTrue(manager.renameCharger(charger));
        List<ChargerDevice> chargers = manager.getChargers();
        assertEquals(1, chargers.size());
        assertEquals("Renamed", chargers.get(0).getName());
        assertEquals(42, chargers.get(0).getHolderDevice().getDeviceNumber());

        // A registered charger that is forgotten waits as a pending charger.
        manager.forgetCharger(chargers.get(0));
        // Forgetting empties the charger count, and the same serial C1 appears as the first
        // pending charger.
        assertEquals(0, manager.getChargerCount());
        assertEquals("C1", manager.getPendingChargers().get(0).getSerialNumber());
    }

    @Test
    public void holderNameIsSaved() {
        ChargerDevice charger = charger("00:11:22:33:44:66", "C2", RegistrationStatus.REGISTERED);
        manager.addCharger(charger);
        // The holder is read back from storage, renamed and saved. The next read returns the new
        // name.
        HolderDevice holder = manager.getHolders().get(0);
        holder.setName("Blue");
        manager.saveHolder(holder);
        assertEquals("Blue", manager.getHolders().get(0).getName());
    }

    @Test
    public void pendingChargerIsSavedRenamedAndCleared() {
        PendingChargerDevice pending = new PendingChargerDevice("P1", 7);
        pending.setName("Old");
        manager.queuePendingCharger(pending);
        // The pending charger is renamed by its serial number, replacing Old with New.
        manager.renamePendingCharger("P1", "New");
        assertEquals("New", manager.getPendingChargers().get(0).getName());

        // Deleting through the pending repository by serial leaves the manager's pending list
        // empty, so both read the same stored records.
        PendingChargerRepository.getInstance().deleteBySerialNumber("P1");
        assertTrue(manager.getPendingChargers().isEmpty());
    }
}
