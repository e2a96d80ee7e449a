package com.brarera.iqos.reader.storage.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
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

    private static ScpPacket packet(int recordIndex, long timeOffset) {
        return new ScpPacket(recordIndex, timeOffset, 1, 0x21, 0, 0L, false, false);
    }

    @Test
    public void newestChargerLogItemIsFoundAndDuplicatesAreSkipped() {
        RealmHelper.init(RuntimeEnvironment.getApplication());
        RealmHelper.clearDB();
        ChargerDevice charger = new ChargerDevice();
        charger.setDeviceSerialNumber("C1");
        charger.setEpoch(1000L);
        ErrorLogItemRepository repository = ErrorLogItemRepository.getInstance();

        assertTrue(repository.saveChargerLogItem(packet(7, 25), charger, 1000L));
        assertTrue(repository.saveChargerLogItem(packet(9, 40), charger, 1000L));
        assertTrue(repository.saveChargerLogItem(packet(8, 30), charger, 1000L));
        assertTrue(repository.saveLogItem(packet(20, 50), charger, true, 1000L));
        // same time again, and a packet without a time
        assertFalse(repository.saveChargerLogItem(packet(10, 40), charger, 1000L));
        assertFalse(repository.saveChargerLogItem(packet(11, 0), charger, 1000L));

        assertEquals(9, repository.findLatestChargerLogItem("C1").getDumpRecordIndex());
        assertEquals(1040L, repository.findLatestChargerLogItem("C1").getTimestamp());
        assertEquals(3, repository.collectUnsyncedChargerJson("C1", "g", false, "u", Collections.emptyList()).size());
    }
}
