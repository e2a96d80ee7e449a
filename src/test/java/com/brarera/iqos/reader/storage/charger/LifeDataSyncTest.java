/*
 * Covers three kinds of record the reader stores from device data: usage (experience) records,
 * holder life data and charger life data. Each is saved, checked for duplicates where a repeat is
 * rejected, collected as unsynchronised upload records, and then marked synchronised. After
 * marking, the next collection leaves the marked records out. setUp initialises and clears the
 * store before each test.
 */
package com.brarera.iqos.reader.storage.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarera.iqos.helpers.webservices.sync.payload.ChargerLifeRecord;
import com.brarera.iqos.helpers.webservices.sync.payload.ExperienceRecord;
import com.brarera.iqos.helpers.webservices.sync.payload.HolderLifeRecord;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import com.brarera.iqos.reader.storage.objects.HolderLifeDataObject;
import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;
import com.brarera.iqossdk.sdk.scp.status.Measurement;
import com.brarera.iqossdk.sdk.scp.status.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The device reader stores usage records and life data read from the device; the uploader collects what is not
 * synchronised yet and marks what the backend took.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeDataSyncTest {

    @Before
    public void setUp() {
        RealmHelper.init(RuntimeEnvironment.getApplication());
        RealmHelper.clearDB();
    }

    /**
     * Every save below gets a fresh charger with serial C1 and software revision 1.0.
     */
    private static ChargerDevice charger() {
        ChargerDevice charger = new ChargerDevice();
        charger.setDeviceSerialNumber("C1");
        charger.setSoftwareRevision("1.0");
        return charger;
    }

    @Test
    public void usageRecordIsStoredOnceCollectedAndMarkedSynchronised() {
        ExperienceDao dao = ExperienceDao.getInstance();
        ChargerDevice charger = charger();
        // The stored start heating time is this epoch plus the record's 3600 value: 1_600_000_000
        // + 3600 = 1_600_003_600.
        charger.setEpoch(1_600_000_000L);
        // Settings is only needed to build the measurement, and none of its values are checked.
        Settings settings = new Settings((short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0,
                true, false, 14, 0, 0, 0, 0);
        Measurement record = new Measurement((short) 1, true, 3600L, 5L, 320, (short) 12, (short) 1, 2, new int[]{3610, 3650}, true, settings);
        ExperienceRecord stored = dao.saveExperience(charger, record, null);
        assertEquals(1_600_003_600L, stored.getStartHeatingTime());
        // An experience whose start time is already stored is not stored again.
        assertNull(dao.saveExperience(charger, record, null));

        // The class argument selects which stored type is collected. The same call shape is used
        // for all three kinds in this file.
        List<ExperienceRecord> unsynced = dao.collectUnsyncedJson(ExperienceObject.class, "u", "1", false, "S", Collections.emptyList());
        assertEquals(1, unsynced.size());
        // The marking call's result is not checked here. The empty collection that follows is the
        // proof that marking worked.
        dao.markSynchronized(ExperienceObject.class, unsynced);
        assertTrue(dao.collectUnsyncedJson(ExperienceObject.class, "u", "1", false, "S", Collections.emptyList()).isEmpty());
    }

    @Test
    public void holderLifeDataIsStoredOnceCollectedAndMarkedSynchronised() {
        HolderLifeDataDao dao = HolderLifeDataDao.getInstance();
        HolderDevice holder = new HolderDevice("H1", 5);
        // The first reading of these four counters is accepted and returns true.
        assertTrue(dao.saveLifeData(new ScpOptions(3, 40L, 12, 900L), holder, charger()));
        // The same four counters again are a duplicate reading.
        assertFalse(dao.saveLifeData(new ScpOptions(3, 40L, 12, 900L), holder, charger()));

        List<HolderLifeRecord> unsynced = dao.collectUnsyncedJson(HolderLifeDataObject.class, "u", "1", false, "S", Collections.emptyList());
        assertEquals(1, unsynced.size());
        // Marking the collected holder records is expected to return true.
        assertTrue(dao.markSynchronized(HolderLifeDataObject.class, unsynced));
        assertTrue(dao.collectUnsyncedJson(HolderLifeDataObject.class, "u", "1", false, "S", Collections.emptyList()).isEmpty());
    }

    @Test
    public void chargerLifeDataIsStoredAndMarkedSynchronised() {
        ChargerLifeDataRepository repository = ChargerLifeDataRepository.getInstance();
        // Two readings with every value different are both accepted.
        assertTrue(repository.recordLifeData(statistics(1000L, 4, 30), charger()));
        assertTrue(repository.recordLifeData(statistics(1200L, 5, 31), charger()));

        List<ChargerLifeRecord> unsynced = repository.collectUnsyncedJson(ChargerLifeDataObject.class, "u", "1", false, "S", Collections.emptyList());
        assertEquals(2, unsynced.size());
        // Only the first collected record is passed in, so exactly one of the two stays
        // unsynchronised. Marking covers the passed records and no others.
        repository.markSynchronized(ChargerLifeDataObject.class, unsynced.subList(0, 1));
        assertEquals(1, repository.collectUnsyncedJson(ChargerLifeDataObject.class, "u", "1", false, "S", Collections.emptyList()).size());
    }

    /**
     * Each argument is returned by one getter: energy by getTimestamp, cleans by getCount and
     * recharges by getTotal.
     */
    private static ChargerStatistics statistics(long energy, int cleans, int recharges) {
        return new ChargerStatistics() {
            @Override
            public long getTimestamp() {
                return energy;
            }

            @Override
            public int getCount() {
                return cleans;
            }

            @Override
            public int getTotal() {
                return recharges;
            }
        };
    }
}
