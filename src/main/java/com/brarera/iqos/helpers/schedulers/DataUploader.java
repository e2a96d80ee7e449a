/*
 * Periodically gathers unsynced device records from local stores and uploads them to the backend
 * in one payload. The records are error entries, experiences, holder and charger life data, and
 * charger and holder error logs. Each UploadTask run first checks settings, pending work and
 * connectivity. uploadData then builds the payload, asks the backend for an upload URL through
 * DeviceUsageUrlRequest, and hands the payload to DeviceDataUploadRequest with a
 * StorageSyncCallback that holds this instance. The skip, empty and failure paths call
 * finishUpload, which reports the outcome from the uploaded/httpError/error flags to analytics.
 * finishUpload then schedules the next run on a shared single-thread executor, so runs chain one
 * after another with a delay that grows after errors.
 */
package com.brarera.iqos.helpers.schedulers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarera.iqos.endpoints.ServiceUrl;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.consumer.TermsAndConditionsItem;
import com.brarera.iqos.helpers.webservices.urlrequest.DeviceUsageUrlRequest;
import com.brarera.iqos.helpers.webservices.sync.DeviceDataUploadRequest;
import com.brarera.iqos.helpers.webservices.sync.StorageSyncCallback;
import com.brarera.iqos.helpers.webservices.sync.payload.ClientMetadata;
import com.brarera.iqos.helpers.webservices.sync.payload.ErrorLogRecord;
import com.brarera.iqos.helpers.webservices.sync.payload.SyncPayload;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.DeviceUploadEvent;
import com.brarera.iqos.reader.storage.StorageFlags;
import com.brarera.iqos.reader.storage.charger.ChargerLifeDataRepository;
import com.brarera.iqos.reader.storage.charger.ErrorLogItemRepository;
import com.brarera.iqos.reader.storage.charger.ErrorStore;
import com.brarera.iqos.reader.storage.charger.ExperienceDao;
import com.brarera.iqos.reader.storage.charger.HolderLifeDataDao;
import com.brarera.iqos.reader.storage.objects.ChargerLifeDataObject;
import com.brarera.iqos.reader.storage.objects.ErrorObject;
import com.brarera.iqos.reader.storage.objects.ExperienceObject;
import com.brarera.iqos.reader.storage.objects.HolderLifeDataObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DataUploader {
    /**
     * Passed unchanged as the store argument of every collect call below.
     */
    private static final String STORE = "IQOS Connect 3.9.1 STORE";
    /**
     * Lower bound, in seconds, on the base interval; a configured interval below it is ignored.
     */
    private static Double minInterval = 10.0;
    /**
     * Static multiplier on the interval, so all instances share it. It is 1 after a clean run and
     * moves through 30, 60, 120, 240 after consecutive errors. The initial value of 30 means a
     * first error goes straight to 60.
     */
    private static Double backoffFactor = 30.0;

    /**
     * Created on first scheduling and reused, so upload runs from every instance execute one at a
     * time on one thread.
     */
    private static volatile ScheduledExecutorService executor;

    /**
     * Outcome flags of the current run, read by reportResult; setUploaded and the two synchronized
     * setters let the sync callback change them.
     */
    private boolean uploaded;
    private boolean httpError;
    private boolean error;

    /**
     * One upload attempt; each run ends up scheduling the next via finishUpload, which keeps the
     * chain alive.
     */
    private class UploadTask implements Runnable{
        @Override
        public void run() {
            // Cleared so an earlier run's result is not reported again unless this run sets it.
            uploaded = false;
            setHttpError(false);
            setError(false);

            // Skips when sending is disabled, no work is flagged, the device is offline or terms
            // still need accepting. The run still goes through finishUpload so a later run is
            // scheduled, with backoff reset to 1 since the flags were just cleared.
            if (!SettingsStore.getInstance().isDeviceDataSendingEnabled()
                    || !StorageFlags.hasPendingWork() || !ConnectivityReceiver.isConnected()
                    || SettingsStore.getInstance().needsTermsAcceptance()){
                finishUpload();
                return;
            }
            uploadData();
        }
    }

    private Context context;

    /**
     * The context is passed to both backend requests.
     */
    public DataUploader(Context context){
        this.context = context;
    }


    /**
     * Collects each data category whose storage flag is set, builds a SyncPayload from the
     * non-empty ones, and runs the two-step upload. A category that comes back empty clears its
     * flag, so later runs skip it until the flag is set again.
     */
    private void uploadData(){
        String consumerUuid = SettingsStore.getInstance().getConsumerUuid();

        final Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<TermsAndConditionsItem>>() {}.getType();
        // The accepted terms are stored as JSON; when it yields null, termsList stays empty and
        // the records are collected without terms entries.
        final List<TermsAndConditionsItem> storedTerms = gson.fromJson(SettingsStore.getInstance().getTermsAcceptVersion(), type);
        final List<ClientMetadata.TermsEntry> termsList = new ArrayList<>();
        if (null != storedTerms) {
            for (final TermsAndConditionsItem t : storedTerms) {
                final ClientMetadata.TermsEntry e = new ClientMetadata.TermsEntry();
                e.setCode(t.getCode());
                e.setVersion(t.getVersionNumber());
                termsList.add(e);
            }
        }

        // Becomes true as soon as any category returns at least one record.
        boolean hasDataToSend = false;
        List<ErrorLogRecord> chargerLogs = null;
        List<ErrorLogRecord> holderLogs = null;
        List chargerErrors = null;
        List experiences = null;
        List holderLifeData = null;
        List chargerLifeData = null;
        // Error entries and both error-log kinds also require errorLogEnabled in the storage
        // settings, and experiences require usageStatsEnabled. A null consumerUuid skips every
        // category.
        if (StorageFlags.isActive() && StorageFlags.isReady() && consumerUuid != null
                && ConfigManager.getInstance().getStorageSettings().errorLogEnabled){
            // Only a stored Boolean TRUE enables anonymization; a null or non-Boolean config value
            // counts as off.
            final boolean useDataAnonymization = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("ENABLE_DATA_ANONYMIZATION_ERRORS"));
            chargerErrors = ErrorStore.getInstance().collectUnsyncedJson(ErrorObject.class,consumerUuid,STORE,useDataAnonymization,ConfigManager.getInstance().getStoreName(), termsList);
            if (chargerErrors.size() != 0){
                hasDataToSend = true;
            }else{
                StorageFlags.setReady(false);
            }
        }
        if(StorageFlags.isBlocked() && consumerUuid != null
                && ConfigManager.getInstance().getStorageSettings().usageStatsEnabled){
            final boolean useDataAnonymization = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("ENABLE_DATA_ANONYMIZATION_EXPERIENCE"));
            experiences = ExperienceDao.getInstance().collectUnsyncedJson(ExperienceObject.class,consumerUuid,STORE,useDataAnonymization,ConfigManager.getInstance().getStoreName(), termsList);
            if (experiences.size() == 0){
                StorageFlags.setBlocked(false);
            }else{
                hasDataToSend = true;
            }
        }
        if (StorageFlags.isPending() && consumerUuid != null){
            final boolean useDataAnonymization = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("ENABLE_DATA_ANONYMIZATION_HOLDER_LIFE_DATA"));
            holderLifeData = HolderLifeDataDao.getInstance().collectUnsyncedJson(HolderLifeDataObject.class,consumerUuid,STORE,useDataAnonymization,ConfigManager.getInstance().getStoreName(), termsList);
            if (holderLifeData.size() == 0){
                StorageFlags.setPending(false);
            }else{
                hasDataToSend = true;
            }
        }
        if (StorageFlags.isPaused() && consumerUuid != null){
            final boolean useDataAnonymization = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("ENABLE_DATA_ANONYMIZATION_CHARGER_LIFE_DATA"));
            chargerLifeData = ChargerLifeDataRepository.getInstance().collectUnsyncedJson(ChargerLifeDataObject.class,consumerUuid,STORE,useDataAnonymization,ConfigManager.getInstance().getStoreName(), termsList);
            if (chargerLifeData.size() == 0){
                StorageFlags.setPaused(false);
            }else{
                hasDataToSend = true;
            }
        }
        // Charger and holder logs share one flag, which is cleared only when both lists are empty.
        if (StorageFlags.isActive() && StorageFlags.isDirty() && consumerUuid != null
                && ConfigManager.getInstance().getStorageSettings().errorLogEnabled){
            final boolean useDataAnonymization = Boolean.TRUE.equals(ConfigManager.getInstance().getDefaultValue("ENABLE_DATA_ANONYMIZATION_ERRORS"));
            chargerLogs = ErrorLogItemRepository.getInstance().collectUnsyncedChargerJson(consumerUuid,STORE,useDataAnonymization,ConfigManager.getInstance().getStoreName(), termsList);
            holderLogs = ErrorLogItemRepository.getInstance().collectUnsyncedHolderJson(consumerUuid,STORE,useDataAnonymization,ConfigManager.getInstance().getStoreName(), termsList);
            if (chargerLogs.size() == 0 && holderLogs.size() == 0){
                StorageFlags.setDirty(false);
            }else{
                hasDataToSend = true;
            }
        }
        // Nothing collected: the run ends without a request and without any reported event, since
        // no flag is set.
        if (!hasDataToSend){
            finishUpload();
            return;
        }
        // Categories that were not collected stay null in the payload.
        final SyncPayload syncPayload = new SyncPayload();
        syncPayload.setChargerErrors(chargerErrors);
        syncPayload.setExperiences(experiences);
        syncPayload.setHolderLifeData(holderLifeData);
        syncPayload.setChargerLifeData(chargerLifeData);
        syncPayload.setChargerErrorLogs(chargerLogs);
        syncPayload.setHolderErrorLogs(holderLogs);
        (new DeviceUsageUrlRequest(new BaseCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                super.onSuccess(response, statusCode);
                final Gson gson = new Gson();
                ServiceUrl url = gson.fromJson(response, ServiceUrl.class);
                // A missing or empty URL ends the run with no error flag set, so nothing is
                // reported and the next delay uses factor 1.
                if (url != null && url.getUrl() != null && ! url.getUrl().isEmpty()){
                    (new DeviceDataUploadRequest(url.getUrl(), syncPayload, new StorageSyncCallback(syncPayload,DataUploader.this), DataUploader.this.context)).execute();
                } else{
                    finishUpload();
                }
            }

            @Override
            public void onFailure(Exception serverError) {
                super.onFailure(serverError);
                // Setting the flag makes scheduleNext raise the backoff factor for the next run.
                setError(true);
                finishUpload(); // data will be resent on next run
            }

            @Override
            public void onErrorResponse(String errorResponse, int statusCode) {
                super.onErrorResponse(errorResponse, statusCode);
                setHttpError(true);
                finishUpload(); // data will be resent on next run
            }
        }, context)).execute();

    }

    /**
     * Picks a single status with priority HTTP error, then error, then uploaded; with no flag set,
     * no event is sent.
     */
    private void reportResult(){
        DeviceUploadEvent status = null;
        if (httpError){
            status = new DeviceUploadEvent(DeviceUploadEvent.UploadStatus.HTTP_ERROR);
        } else if (error){
            status = new DeviceUploadEvent(DeviceUploadEvent.UploadStatus.ERROR);
        } else if (uploaded){
            status = new DeviceUploadEvent(DeviceUploadEvent.UploadStatus.UPLOADED);
        }

        if (null != status) AnalyticsTracker.getInstance().trackEvent(status);
    }

    public void setUploaded(final boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * reportResult runs before scheduleNext because both read the same flags, which stay as they
     * are until the next run clears them.
     */
    public synchronized void finishUpload() {
        // called from different threads - synchronize on instance
        reportResult();
        scheduleNext();
    }

    /**
     * Each call queues exactly one new UploadTask bound to this instance.
     */
    public void scheduleNext(){
        Runnable task = new UploadTask();
        // When the configured value is null or below minInterval, the 10-second minimum is used
        // instead.
        Double interval = ObjectUtils.castTo(ConfigManager.getInstance().getDefaultValue("CONSUMPTION_SEND_DATA_INTERVAL") , Double.class);

        if (executor == null){
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // Example of consecutive errors starting from a clean run: 1 → 30 → 60 → 120 → 240. At 240
        // the next error falls outside 30..180 and wraps back to 30.
        backoffFactor = (httpError || error)
                ? (backoffFactor < 30.0 || backoffFactor > 180.0 ? 30.0 : backoffFactor * 2)
                : 1; // if there was an error - increase sending interval
        // Example: a configured 120 gives 120 s after a clean run, and 120 × 30 = 3600 s after a
        // first error. An unset value gives 10 s, or 10 × 240 = 2400 s at the top of the backoff
        // cycle.
        long intervalFinal = minInterval.longValue();
        if ((interval != null) && (interval >= minInterval))
        {
            intervalFinal = interval.longValue();
        }

        // The compound assignment multiplies as double and truncates back to long.
        intervalFinal *= backoffFactor;
        // 3600 seconds is one hour, the longest wait between runs.
        intervalFinal = intervalFinal > 60 * 60 ? 60 * 60 : intervalFinal; // limit the interval by maximum value
        executor.schedule(task,intervalFinal, TimeUnit.SECONDS);
    }

    // invoke by http error receiver
    public synchronized void setHttpError(final boolean httpError) {
        this.httpError = httpError;
    }


    /**
     * Synchronized on the instance, like setHttpError and finishUpload, since callbacks may call
     * them from other threads.
     */
    public synchronized void setError(final boolean error) {
        this.error = error;
    }
}
