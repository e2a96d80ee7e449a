/*
 * Checks the cleaner service against stored life data. It saves holder and charger records and
 * flags some as synchronised by collecting and then marking them. It then runs the service with
 * the Joda clock moved forward and counts what is left. Synchronised records survive at four days
 * and are gone at six, while the unsynchronised holder record stays.
 */
package com.brarera.iqos.helpers.cleaners;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brarera.iqos.helpers.webservices.sync.payload.HolderLifeRecord;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.charger.ChargerLifeDataRepository;
import com.brarera.iqos.reader.storage.charger.HolderLifeDataDao;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.storage.objects.HolderLifeDataObject;
import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;

import io.realm.Realm;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The daily cleaner deletes synchronised records older than five days and keeps the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class DbCleanerServiceTest {

    @After
    public void tearDown() {
        // runCleanerDaysLater fixes the Joda clock, and resetting it here keeps later tests on
        // system time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static long count(Class<? extends io.realm.RealmModel> type) {
        // A fresh Realm is opened for each count and closed in finally, so no instance stays open
        // between calls.
        Realm realm = new RealmHelper().realm;
        try {
            return realm.where(type).count();
        } finally {
            realm.close();
        }
    }

    private static void runCleanerDaysLater(int days) {
        // The offset is taken from the real current time on each call, not added to an earlier
        // fixed time, so calling with 4 and then 6 ends at six days ahead, not ten.
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days));
        Intent intent = new Intent();
        // Calling onHandleIntent directly on the created service runs the cleanup synchronously on
        // the test thread, so the counts right after it already see its effect.
        Robolectric.buildIntentService(DbCleanerService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void synchronisedRecordsOlderThanFiveDaysAreDeleted() {
        RealmHelper.init(RuntimeEnvironment.getApplication());
        RealmHelper.clearDB();
        ChargerDevice charger = new ChargerDevice();
        charger.setDeviceSerialNumber("C1");
        HolderDevice holder = new HolderDevice("H1", 5);
        HolderLifeDataDao holderDao = HolderLifeDataDao.getInstance();
        holderDao.saveLifeData(new ScpOptions(1, 10L, 2, 20L), holder, charger);
        // Collecting the unsynchronised rows and passing the result to markSynchronized is what
        // flags this first holder record as synchronised.
        List<HolderLifeRecord> sent = holderDao.collectUnsyncedJson(HolderLifeDataObject.class, "u", "1", false, "S", Collections.emptyList());
        holderDao.markSynchronized(HolderLifeDataObject.class, sent);
        // not synchronised yet, so kept at any age
        holderDao.saveLifeData(new ScpOptions(2, 11L, 3, 21L), holder, charger);
        ChargerLifeDataRepository chargerRepository = ChargerLifeDataRepository.getInstance();
        // The charger record is built from the fixed statistics below and is flagged synchronised
        // by the same collect-then-mark step.
        chargerRepository.recordLifeData(statistics(), charger);
        chargerRepository.markSynchronized(ChargerLifeDataObject.class,
                chargerRepository.collectUnsyncedJson(ChargerLifeDataObject.class, "u", "1", false, "S", Collections.emptyList()));

        // At four days nothing is old enough, so both holder records and the charger record
        // remain.
        runCleanerDaysLater(4);
        assertEquals(2, count(HolderLifeDataObject.class));
        assertEquals(1, count(ChargerLifeDataObject.class));

        // At six days the two synchronised records are removed: holders go from 2 to 1 and
        // chargers from 1 to 0.
        runCleanerDaysLater(6);
        assertEquals(1, count(HolderLifeDataObject.class));
        assertEquals(0, count(ChargerLifeDataObject.class));
    }

    private static ChargerStatistics statistics() {
        // Fixed values for the charger record: timestamp 500, count 1, total 2.
        return new ChargerStatistics() {
            @Override
            public long getTimestamp() {
                return 500L;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public int getTotal() {
                return 2;
            }
        };
    }
}
