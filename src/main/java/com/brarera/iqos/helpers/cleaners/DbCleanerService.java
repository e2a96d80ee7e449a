/*
 * Purges stored records older than five days. For each non-null intent it computes one cutoff, now
 * minus five days, and passes it with the record class to the deleteBefore call of the holder life
 * data, charger life data, experience and error stores in turn. A null intent leaves every store
 * untouched.
 */
package com.brarera.iqos.helpers.cleaners;

import android.app.IntentService;
import android.content.Intent;

import com.brarera.iqos.reader.storage.charger.ChargerLifeDataRepository;
import com.brarera.iqos.reader.storage.charger.ErrorStore;
import com.brarera.iqos.reader.storage.charger.ExperienceDao;
import com.brarera.iqos.reader.storage.charger.HolderLifeDataDao;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.storage.objects.ErrorObject;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import com.brarera.iqos.reader.storage.objects.HolderLifeDataObject;

import java.util.Date;

import org.joda.time.DateTime;

public class DbCleanerService extends IntentService {

    public DbCleanerService() {
        super("DbCleanerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // One cutoff is shared, so all four stores are trimmed to the same instant.
            Date minus = new DateTime().minusDays(5).toDate();
            HolderLifeDataDao.getInstance().deleteBefore(HolderLifeDataObject.class, minus);
            ChargerLifeDataRepository.getInstance().deleteBefore(ChargerLifeDataObject.class, minus);
            ExperienceDao.getInstance().deleteBefore(ExperienceObject.class, minus);
            ErrorStore.getInstance().deleteBefore(ErrorObject.class, minus);
        }
    }
}
