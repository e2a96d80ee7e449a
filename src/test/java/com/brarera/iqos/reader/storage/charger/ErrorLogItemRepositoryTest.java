/*
 * Feeds synthetic SCP packets into the error-log item repository for a charger with serial C1 and
 * epoch 1000. The tests check which items are stored, which one counts as the newest charger item,
 * and what the upload collectors return. Each test clears the store through the shared helper
 * before building its charger.
 */
package com.brarera.iqos.reader.storage.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarera.iqos.helpers.webservices.sync.payload.ErrorLogRecord;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.google.gson.Gson;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The device reader's error-log dumps: stored once per time, the newest charger position found for the next
 * read, and collected for upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogItemRepositoryTest {

    /**
     * Only the dump record index and the time offset vary between tests. Every other packet field
     * is fixed.
     */
    private static ScpPacket packet(int recordIndex, long timeOffset) {
        return new ScpPacket(recordIndex, timeOffset, 1, 0x21, 0, 0L, false, false);
    }

    /**
     * With epoch 1000, a packet offset of 40 becomes timestamp 1040 in the stored item.
     */
    private static ChargerDevice emptyStoreAndCharger() {
        RealmHelper.init(RuntimeEnvironment.getApplication());
        RealmHelper.clearDB();
        ChargerDevice charger = new ChargerDevice();
        charger.setDeviceSerialNumber("C1");
        charger.setEpoch(1000L);
        return charger;
    }

    @Test
    public void newestChargerLogItemIsFoundAndDuplicatesAreSkipped() {
        ChargerDevice charger = emptyStoreAndCharger();
        ErrorLogItemRepository repository = ErrorLogItemRepository.getInstance();

        assertTrue(repository.saveChargerLogItem(packet(7, 25), charger, 1000L));
        assertTrue(repository.saveChargerLogItem(packet(9, 40), charger, 1000L));
        assertTrue(repository.saveChargerLogItem(packet(8, 30), charger, 1000L));
        // Passing true stores this packet as a holder item. That is why index 20 at offset 50 is
        // neither the newest charger item nor one of the collected charger records.
        assertTrue(repository.saveLogItem(packet(20, 50), charger, true, 1000L));
        // same time again, and a packet without a time
        assertFalse(repository.saveChargerLogItem(packet(10, 40), charger, 1000L));
        assertFalse(repository.saveChargerLogItem(packet(11, 0), charger, 1000L));

        // The newest item does not follow insertion order: index 8 was saved last, yet index 9
        // with time 1000 + 40 = 1040 is returned.
        assertEquals(9, repository.findLatestChargerLogItem("C1").getDumpRecordIndex());
        assertEquals(1040L, repository.findLatestChargerLogItem("C1").getTimestamp());
        // Only the three accepted charger items are collected. The two rejected packets and the
        // holder item are not.
        assertEquals(3, repository.collectUnsyncedChargerJson("C1", "g", false, "u", Collections.emptyList()).size());
    }

    @Test
    public void anAnonymisedHolderLogCarriesTheHoldersAnonymousSerial() {
        ChargerDevice charger = emptyStoreAndCharger();
        // The holder H1 is attached before saving, so the holder log has a holder serial to
        // anonymise.
        charger.setHolderDevice(new HolderDevice("H1", 5));
        ErrorLogItemRepository repository = ErrorLogItemRepository.getInstance();
        assertTrue(repository.saveLogItem(packet(3, 25), charger, true, 1000L));

        // The third argument, true, is the case under test. The field is read through Gson's JSON
        // tree, so the check applies to the serialised HolderSerialNumber, not to a getter.
        ErrorLogRecord record = repository.collectUnsyncedHolderJson("C1", "g", true, "u", Collections.emptyList()).get(0);
        // the same anonymous serial as the holder's experience and life records carry
        assertEquals(DeviceManager.getInstance().getOrCreateHolderUuid("H1"),
                new Gson().toJsonTree(record).getAsJsonObject().get("HolderSerialNumber").getAsString());
    }
}
