/*
 * Drives the error-log repository with hand-built error objects. The tests check listing per
 * charger and per holder, dismissal by record id, viewed marking, and how a repeated error is
 * merged into its open record instead of adding a row. setUp initialises the store, gives the
 * device manager its context and clears the data, so each test starts empty.
 */
package com.brarera.iqos.reader.storage.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brarera.iqos.reader.ReaderCodes;
import com.brarera.iqos.reader.storage.RealmHelper;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.storage.objects.ErrorLogObject;
import com.brarera.iqos.reader.utils.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The error list's data: error logs stored per charger, listed, dismissed and marked viewed.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogRepositoryTest {
    /**
     * One repository instance serves every test. Isolation comes from setUp clearing the store,
     * not from a fresh repository.
     */
    private final ErrorLogRepository repository = ErrorLogRepository.getInstance();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        RealmHelper.init(app);
        DeviceManager.getInstance().setContext(app);
        RealmHelper.clearDB();
    }

    /**
     * The key doubles as the description key. The group code is always B006, and the reaction type
     * is the mode's name, so only charger, key and mode vary between logs.
     */
    private static ErrorLogObject log(String charger, String key, ReaderCodes.DeviceMode mode) {
        ErrorLogObject log = new ErrorLogObject();
        log.setChargerSerialNumber(charger);
        log.setErrorKey(key);
        log.setErrorDescriptionKey(key);
        log.setErrorGroupCode(ReaderCodes.ErrorCode.B006.name());
        log.setReactionType(mode.name());
        return log;
    }

    @Test
    public void errorsAreListedPerChargerDismissedAndViewed() {
        // C2 reuses C1's key E_ONE. Listing is per charger, so C1 still shows exactly two errors.
        repository.upsertError(log("C1", "E_ONE", ReaderCodes.DeviceMode.M2));
        repository.upsertError(log("C1", "E_TWO", ReaderCodes.DeviceMode.M3));
        repository.upsertError(log("C2", "E_ONE", ReaderCodes.DeviceMode.M2));

        List<ErrorLogEntry> errors = repository.findChargerErrors("C1");
        assertEquals(2, errors.size());

        // Dismissing uses the record id taken from the listed entry, and the next listing has one
        // error fewer.
        assertTrue(repository.dismissById(errors.get(0).getRecordId()));
        List<ErrorLogEntry> left = repository.findChargerErrors("C1");
        assertEquals(1, left.size());

        ErrorLogEntry entry = left.get(0);
        // The viewed flag is set on the entry before markEntryViewed is called. Afterwards C1 has
        // no unviewed errors, while C2's untouched error still counts.
        entry.setViewed(true);
        assertTrue(repository.markEntryViewed(entry));
        assertTrue(repository.findUnviewedByCharger("C1").isEmpty());
        assertEquals(1, repository.findUnviewedByCharger("C2").size());
    }

    @Test
    public void repeatedErrorUpdatesTheOpenRecordUntilItAsksForContact() {
        repository.upsertError(log("C1", "E_ONE", ReaderCodes.DeviceMode.M2));
        // The group time is recent, so a repeat within the interval escalates to CONTACT.
        DeviceManager.getInstance().setErrorGroupTime("C1", "E_ONE", System.currentTimeMillis());
        ErrorLogEntry repeated = repository.upsertError(log("C1", "E_ONE", ReaderCodes.DeviceMode.M2));

        // The repeat returns the same open record with its reaction raised from M2 to CONTACT, and
        // no second row is added.
        assertEquals(ReaderCodes.DeviceMode.CONTACT, repeated.getReactionType());
        assertEquals(1, repository.findChargerErrors("C1").size());
        // Once the record asks for contact, a further repeat of the same error returns null
        // instead of a record.
        assertNull(repository.upsertError(log("C1", "E_ONE", ReaderCodes.DeviceMode.M2)));
    }

    @Test
    public void holderErrorsLeaveOutNoneReactionsAndOtherHolders() {
        ErrorLogObject shown = log("C1", "H_ONE", ReaderCodes.DeviceMode.M2);
        shown.setHolderError(true);
        shown.setHolderDeviceNumber(9);
        ErrorLogObject silent = log("C1", "H_TWO", ReaderCodes.DeviceMode.NONE);
        silent.setHolderError(true);
        silent.setHolderDeviceNumber(9);
        ErrorLogObject other = log("C1", "H_ONE", ReaderCodes.DeviceMode.M2);
        other.setHolderError(true);
        other.setHolderDeviceNumber(10);
        repository.upsertError(shown);
        repository.upsertError(silent);
        repository.upsertError(other);

        // Holder 9 has two errors. The one with reaction NONE is left out, and holder 10's error
        // with the same key H_ONE is also excluded, so one entry remains.
        List<ErrorLogEntry> errors = repository.findHolderErrors(9);
        assertEquals(1, errors.size());
        assertEquals("H_ONE", errors.get(0).getErrorKey());
    }
}
