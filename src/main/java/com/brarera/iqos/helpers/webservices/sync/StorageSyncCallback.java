/*
 * Upload callback for a storage sync. On success it marks each record list of the sent SyncPayload
 * as synchronized in that list's own store, then passes control to SyncCallback, which updates and
 * releases the upload scheduler. Failure and error responses use the inherited handling, so no
 * record is marked in those cases.
 */
package com.brarera.iqos.helpers.webservices.sync;

import com.brarera.iqos.helpers.schedulers.DataUploader;
import com.brarera.iqos.helpers.webservices.sync.payload.SyncPayload;
import com.brarera.iqos.reader.storage.charger.ChargerLifeDataRepository;
import com.brarera.iqos.reader.storage.charger.ErrorLogItemRepository;
import com.brarera.iqos.reader.storage.charger.ErrorStore;
import com.brarera.iqos.reader.storage.charger.ExperienceDao;
import com.brarera.iqos.reader.storage.charger.HolderLifeDataDao;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.storage.objects.ErrorLogItemObject;
import com.brarera.iqos.reader.storage.objects.ErrorObject;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import com.brarera.iqos.reader.storage.objects.HolderLifeDataObject;

public class StorageSyncCallback extends SyncCallback {
    /**
     * The payload that was uploaded, not the server reply; the onSuccess parameter with the same
     * name is the reply.
     */
    private SyncPayload response;

    public StorageSyncCallback(SyncPayload response, DataUploader scheduler) {
        super(scheduler);
        this.response = response;
    }

    @Override
    public void onSuccess(String response, int responseCode) {
        // Marking happens before super.onSuccess, so the scheduler is told the upload finished
        // only after the stores are updated.
        ErrorStore.getInstance().markSynchronized(ErrorObject.class, this.response.getChargerErrors());
        ExperienceDao.getInstance().markSynchronized(ExperienceObject.class, this.response.getExperiences());
        HolderLifeDataDao.getInstance().markSynchronized(HolderLifeDataObject.class, this.response.getHolderLifeData());
        ChargerLifeDataRepository.getInstance().markSynchronized(ChargerLifeDataObject.class, this.response.getChargerLifeData());
        // Charger and holder error logs share one repository and one object type, so it is called
        // twice, once for each list.
        ErrorLogItemRepository.getInstance().markSynchronized(ErrorLogItemObject.class, this.response.getChargerErrorLogs());
        ErrorLogItemRepository.getInstance().markSynchronized(ErrorLogItemObject.class, this.response.getHolderErrorLogs());

        super.onSuccess(response, responseCode);
    }
}
