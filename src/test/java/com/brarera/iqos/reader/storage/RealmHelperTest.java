/*
 * Runs the storage helpers inside a Robolectric application. Each test starts from an initialised,
 * encrypted and cleared store. The tests cover compaction against open instances, next-id
 * allocation, and the static storage flags that signal pending work.
 */
package com.brarera.iqos.reader.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brarera.iqos.helpers.schedulers.RealmCompactionScheduler;
import com.brarera.iqos.reader.storage.objects.ErrorLogObject;
import com.brarera.iqos.reader.utils.DeviceManager;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The storage start (init, encryptRealm), the compaction and the id allocation every
 * repository uses.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmHelperTest {

    /**
     * Runs before every test. The store is cleared each time, so no test depends on rows left by
     * another.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceManager.getInstance().setContext(app);
        RealmHelper.init(app);
        RealmHelper.setUserName(null);
        RealmHelper.encryptRealm(app);
        RealmHelper.clearDB();
    }

    @Test
    public void realmIsCompactedOnlyWhenNoInstanceIsOpen() {
        // A scheduled compaction job does not stop a direct compaction from succeeding while no
        // instance is open.
        RealmCompactionScheduler.schedule();
        assertTrue(RealmHelper.compactRealm());
        // Holding one instance open is what makes the second compaction report false.
        Realm open = new RealmHelper().realm;
        try {
            assertFalse(RealmHelper.compactRealm());
        } finally {
            open.close();
        }
        // After the close, the global instance count is back to zero, so the test leaves no open
        // instance behind.
        assertEquals(0, RealmHelper.getGlobalInstancesCount());
    }

    @Test
    public void nextIdFollowsTheHighestStoredId() {
        Realm realm = new RealmHelper().realm;
        try {
            // With no stored rows, the first id handed out is 0.
            assertEquals(0, RealmHelper.getIdNumber(ErrorLogObject.class, realm));
            realm.executeTransaction(r -> {
                // Ids are inserted out of order and with gaps. The next id is the highest plus one
                // (4 + 1 = 5), not the row count 3 and not the first free id 1.
                for (int id : new int[]{4, 0, 2}) {
                    ErrorLogObject log = new ErrorLogObject();
                    log.setId(id);
                    r.copyToRealm(log);
                }
            });
            assertEquals(5, RealmHelper.getIdNumber(ErrorLogObject.class, realm));
        } finally {
            realm.close();
        }
    }

    @Test
    public void storageFlagsReportPendingWorkWhileAnyIsSetOrReaderIsReadyAndActive() {
        // With every flag cleared except ready and active, work is reported from those two alone.
        // Dropping active removes it, and setting blocked on its own brings it back.
        StorageFlags.setPending(false);
        StorageFlags.setPaused(false);
        StorageFlags.setBlocked(false);
        StorageFlags.setDirty(false);
        StorageFlags.setReady(true);
        StorageFlags.setActive(true);
        assertTrue(StorageFlags.hasPendingWork());
        StorageFlags.setActive(false);
        assertFalse(StorageFlags.hasPendingWork());
        StorageFlags.setBlocked(true);
        assertTrue(StorageFlags.hasPendingWork());
        // Active is switched back on before leaving, while blocked stays set.
        StorageFlags.setActive(true);
    }
}
