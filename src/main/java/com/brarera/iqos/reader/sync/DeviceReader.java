/*
 * Runs one read-and-store cycle against a connected charger as a chain of asynchronous driver
 * calls, each result callback setting `readState` and calling `readState()` again to start the
 * next step. A cycle reads and corrects the charger clock, then reads holder identity and software
 * versions, haptic mode, life data, usage records and error logs. It ends in
 * `READ_CHARGER_BATTERY`, which reconnects and schedules `start()` again after the configured poll
 * interval. Most failures either skip ahead to a later step or end the cycle early through
 * `scheduleRetry()`. Values from early steps feed later ones: `chargerEpoch` from the time read is
 * used for last-seen time and error-log saves, and the usage session and current index range are
 * shared by every record read.
 */
package com.brarera.iqos.reader.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.sync.payload.ExperienceRecord;
import com.brarera.iqos.notifications.NotificationHelper;
import com.brarera.iqos.reader.storage.StorageFlags;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.ChargerLifeDataRepository;
import com.brarera.iqos.reader.storage.charger.DailyStatsStore;
import com.brarera.iqos.reader.storage.charger.ErrorLogItemRepository;
import com.brarera.iqos.reader.storage.charger.ExperienceDao;
import com.brarera.iqos.reader.storage.charger.ExperienceIndexRangeDao;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.charger.HolderLifeDataDao;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DailyStats;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogPosition;
import com.brarera.iqos.reader.storage.device.ExperienceIndexRange;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqos.reader.utils.NtpClient;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.sdk.Callbacks;
import com.brarera.iqossdk.sdk.scp.model.Sample;
import com.brarera.iqossdk.sdk.scp.model.Range;
import com.brarera.iqossdk.sdk.scp.model.ScpPacket;
import com.brarera.iqossdk.sdk.scp.model.ChargerStatistics;
import com.brarera.iqossdk.sdk.scp.model.Record;
import com.brarera.iqossdk.sdk.scp.model.ScpOptions;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeList;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeRequest;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeResult;
import com.brarera.iqossdk.sdk.scp.status.attribute.ScpAttributeSet;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One reader drives one charger over one connection. `start()` begins a cycle, and
 * `cancelPending()` cancels the next scheduled one.
 */
public class DeviceReader {

    /**
     * Storage work that some callbacks post here runs on the main looper thread rather than on the
     * thread that delivered the driver callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the delayed `start()` calls queued by `scheduleRetry()`. Because it has a single
     * thread, queued restarts run one after another.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final String logTag = DeviceReader.class.getSimpleName();
    private final Connection connection;
    private final ChargerDevice device;
    /**
     * Index range of stored experiences being synced. It is first set from the range saved for the
     * usage session, then replaced by the first incomplete range once the current one is
     * overwritten.
     */
    private volatile ExperienceIndexRange currentRecord;
    /**
     * Usage-statistics session whose record index is set before each `readUsageRecord` call. It
     * must be set by `readHolderUsageStatistics` before `syncStoredRecords` runs.
     */
    private volatile Sample holderSession;
    private volatile long threadId = -1;
    /**
     * Next dump-record index to request from each error log. It is seeded from the latest stored
     * item, advanced after each saved record and reset to 0 when the resume check fails.
     */
    private int chargerErrorIndex = 0;
    private int holderErrorIndex = 0;
    private long lastSyncTime = -1;
    /**
     * Latest stored charger log position, compared only against the first record read in a pass.
     * It is cleared after that check, so later records are saved without comparison.
     */
    private volatile ErrorLogPosition chargerErrorLog = null;
    /**
     * Future of the restart queued by `scheduleRetry()`, kept so `cancelPending()` can cancel it.
     */
    private volatile ScheduledFuture pendingTask = null;
    private volatile ErrorLogPosition holderErrorLog = null;
    /**
     * Charger time from `readChargerTime`. It is subtracted when computing last-seen time and
     * passed with every stored error-log item.
     */
    private long chargerEpoch;
    /**
     * Step that `readState()` runs next. `start()` resets it to the clock read.
     */
    private DeviceReader.ReadState readState = DeviceReader.ReadState.READ_CHARGER_TIME;

    public DeviceReader(Connection connection, ChargerDevice device) {
        this.connection = connection;
        this.device = device;
    }

    /**
     * Pulls status and holder from the stored record with the same serial number, so later steps
     * use persisted changes. Nothing changes when no stored record exists. The holder is replaced
     * whenever the current one is null or unequal, which can set it to null.
     */
    private void restoreDeviceState() {
        ChargerDevice chargerDevice = ChargerDeviceRepository.getInstance().getBySerialNumber(this.device.getSerialNumber());
        if (chargerDevice != null) {
            if (chargerDevice.getStatus() != this.device.getStatus()) {
                this.device.setStatus(chargerDevice.getStatus());
            }

            if (this.device.getHolderDevice() == null || !this.device.getHolderDevice().equals(chargerDevice.getHolderDevice())) {
                this.device.setHolderDevice(chargerDevice.getHolderDevice());
            }

        }
    }

    /**
     * Dispatches one step. Each step's callback sets `readState` and calls this method again, so a
     * whole cycle proceeds through nested callbacks rather than a loop.
     */
    private void readState() {
        switch (readState) {
            case READ_CHARGER_TIME:
                readChargerTime();
                break;
            case READ_CHARGER_EPOCH:
                readChargerEpoch();
                break;
            case WRITE_CHARGER_TIME:
                writeChargerTime();
                break;
            case READ_HOLDER_SERIAL_NUMBER:
                readHolderSerialNumber();
                break;
            case READ_HOLDER_SWI:
                readHolderSwi();
                break;
            case READ_CHARGER_SWI:
                readChargerSwi();
                break;
            case READ_HAPTIC:
                readHaptic();
                break;
            case READ_CHARGER_LIFE_DATA:
                readChargerLifeData();
                break;
            case READ_HOLDER_LIFE_DATA:
                readHolderLifeData();
                break;
            case READ_HOLDER_USAGE_STATISTICS:
                // Refresh first so the holder serial used for daily stats is current.
                restoreDeviceState();
                readHolderUsageStatistics();
                break;
            case READ_CHARGER_ERROR_LOG:
                // Resume from the latest stored charger log item. If none exists, the index keeps
                // its current value, 0 on the first cycle.
                this.chargerErrorLog = ErrorLogItemRepository.getInstance().findLatestChargerLogItem(device.getSerialNumber());
                if (this.chargerErrorLog != null) {
                    this.chargerErrorIndex = this.chargerErrorLog.getDumpRecordIndex();
                }

                restoreDeviceState();
                readChargerErrorLog();
                break;
            case READ_HOLDER_ERROR_LOG:
                // The holder counts as paired only when the protocol, its extended header and its
                // battery state are all present and the state is not `UNPLUGGED`. Any null along
                // that chain means unpaired.
                boolean isPaired = false;
                if (connection.getProtocol() != null && connection.getProtocol().getExtendedHeader() != null &&
                        connection.getProtocol().getExtendedHeader().getState() != null &&
                        connection.getProtocol().getExtendedHeader().getState() != BatteryEvent.BatteryState.UNPLUGGED) {
                    isPaired = true;
                    restoreDeviceState();
                }

                // Without a holder, pairing or holder serial, the holder log is skipped and the
                // cycle goes straight to its final step.
                if (device.getHolderDevice() == null || !isPaired || device.getHolderDevice().getSerialNumber() == null) {
                    this.readState = ReadState.READ_CHARGER_BATTERY;
                    readState();
                } else {
                    this.holderErrorLog = ErrorLogItemRepository.getInstance().findLatestHolderLogItem(device.getHolderDevice().getSerialNumber());
                    if (this.holderErrorLog != null) {
                        this.holderErrorIndex = this.holderErrorLog.getDumpRecordIndex();
                    }

                    readHolderErrorLog();
                }
                break;
            case READ_CHARGER_BATTERY:
                // Final step of a cycle: reconnects and queues the next `start()`.
                resetConnection();
        }

    }

    /**
     * Reads the charger error log one record per call, starting at `chargerErrorIndex` and calling
     * itself after each record until the driver marks one as last. If a stored position exists,
     * the first record must match its timestamp and dump index. For example, with a stored index
     * of 7, a matching record 7 is saved and reading goes on from 8. A mismatch resets the index
     * to 0 and rereads the whole log without comparison.
     */
    private void readChargerErrorLog() {
        if (ConfigManager.getInstance().getStorageSettings().errorLogEnabled) {
            connection.getDriver().readChargerErrorLog(new Callbacks.ErrorLogCallback() {
                @Override
                public void onError() {
                    // A failed read still moves on to the holder log.
                    readState = ReadState.READ_HOLDER_ERROR_LOG;
                    readState();
                }

                @Override
                public void onResult(ScpPacket record) {
                    ErrorLogPosition lastLog = getChargerErrorLog();
                    if (lastLog == null || lastLog.getTimestamp() == record.getTimestamp() && lastLog.getDumpRecordIndex() == record.getDumpRecordIndex()) {
                        // The dirty flag is set only when the repository reports a save.
                        if (ErrorLogItemRepository.getInstance().saveChargerLogItem(record, device, chargerEpoch)) {
                            StorageFlags.setDirty(true);
                        }

                        setChargerErrorLog((ErrorLogPosition) null);

                        if (record.isLast()) {
                            readState = ReadState.READ_HOLDER_ERROR_LOG;
                            readState();
                            return;
                        }

                        ++chargerErrorIndex;
                    } else {
                        chargerErrorIndex = 0;
                        // Clearing the position makes the reread from 0 save every record.
                        setChargerErrorLog((ErrorLogPosition) null);
                    }

                    readChargerErrorLog();
                }
            }, chargerErrorIndex);
        } else {
            // With error logging off, the cycle ends here and the holder log and final step are
            // not run.
            scheduleRetry();
        }

    }

    /**
     * Same resume-and-walk scheme as the charger log, using `holderErrorIndex` and
     * `holderErrorLog`. Items are saved through `saveLogItem` with `true`, and the end or a
     * failure leads to `READ_CHARGER_BATTERY`.
     */
    private void readHolderErrorLog() {
        if (ConfigManager.getInstance().getStorageSettings().errorLogEnabled) {
            connection.getDriver().readHolderErrorLog(new Callbacks.ErrorLogCallback() {
                @Override
                public void onError() {
                    readState = ReadState.READ_CHARGER_BATTERY;
                    readState();
                }

                @Override
                public void onResult(ScpPacket record) {
                    ErrorLogPosition lastLog = getHolderErrorLog();
                    if (lastLog == null || lastLog.getTimestamp() == record.getTimestamp() && lastLog.getDumpRecordIndex() == record.getDumpRecordIndex()) {
                        if (ErrorLogItemRepository.getInstance().saveLogItem(record, device, true, chargerEpoch)) {
                            StorageFlags.setDirty(true);
                        }

                        setHolderErrorLog((ErrorLogPosition) null);

                        if (record.isLast()) {
                            readState = ReadState.READ_CHARGER_BATTERY;
                            readState();
                            return;
                        }

                        ++holderErrorIndex;
                    } else {
                        holderErrorIndex = 0;
                        setHolderErrorLog((ErrorLogPosition) null);
                    }

                    readHolderErrorLog();
                }
            }, holderErrorIndex);
        }
    }

    /**
     * Reconnects, then queues `start()` after `pollIntervalMs`.
     */
    private void resetConnection() {
        connection.connect();
        scheduleRetry();
    }

    /**
     * Reads holder life data after refreshing the device. A result marks the holder as paired and
     * sets the pending flag to the save's result. Result and failure both continue to usage
     * statistics when enabled, otherwise to the charger error log.
     */
    private void readHolderLifeData() {
        restoreDeviceState();
        connection.getDriver().readHolderLifeData(new Callbacks.HolderLifeDataCallback() {
            @Override
            public void onError() {
                readState = shouldReadUsage() ? ReadState.READ_HOLDER_USAGE_STATISTICS : ReadState.READ_CHARGER_ERROR_LOG;
                readState();
            }

            @Override
            public void onResult(ScpOptions record) {
                markRecordDone(device.getHolderDevice());
                StorageFlags.setPending(HolderLifeDataDao.getInstance().saveLifeData(record, device.getHolderDevice(), device));
                readState = shouldReadUsage() ? ReadState.READ_HOLDER_USAGE_STATISTICS : ReadState.READ_CHARGER_ERROR_LOG;
                readState();
            }
        });
    }

    /**
     * Products other than `VESPUCCI` continue to holder life data. `VESPUCCI` skips it and goes to
     * usage statistics or the charger error log, whether the read succeeds or fails.
     */
    private void readChargerLifeData() {
        restoreDeviceState();
        connection.getDriver().readChargerLifeData(new Callbacks.ChargerLifeDataCallback() {
            @Override
            public void onError() {
                if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
                    readState = ReadState.READ_HOLDER_LIFE_DATA;
                } else {
                    readState = shouldReadUsage() ? ReadState.READ_HOLDER_USAGE_STATISTICS : ReadState.READ_CHARGER_ERROR_LOG;
                }

                readState();
            }

            @Override
            public void onResult(ChargerStatistics record) {
                // The paused flag takes whatever `recordLifeData` returns.
                StorageFlags.setPaused(ChargerLifeDataRepository.getInstance().recordLifeData(record, device));
                if (device.getProductType() != DeviceInfo.ProductType.VESPUCCI) {
                    readState = ReadState.READ_HOLDER_LIFE_DATA;
                } else {
                    readState = shouldReadUsage() ? ReadState.READ_HOLDER_USAGE_STATISTICS : ReadState.READ_CHARGER_ERROR_LOG;
                }

                readState();
            }
        });
    }

    /**
     * Reads the holder haptic setting. A result marks the holder as paired and stores the haptic
     * flag. Either outcome goes next to life data if enabled, else to usage statistics if enabled.
     * Otherwise the cycle ends with a retry, and the error logs are not read that cycle.
     */
    private void readHaptic() {
        connection.getDriver().readHaptic(new Callbacks.HapticCallback() {
            @Override
            public void onError() {
                if (ConfigManager.getInstance().getStorageSettings().lifeDataEnabled) {
                    readState = ReadState.READ_CHARGER_LIFE_DATA;
                    readState();
                } else if (shouldReadUsage()) {
                    readState = ReadState.READ_HOLDER_USAGE_STATISTICS;
                    readState();
                } else {
                    scheduleRetry();
                }

            }

            @Override
            public void onResult(Range record) {
                markRecordDone(device.getHolderDevice());
                updateChargerStatus(record);
                if (ConfigManager.getInstance().getStorageSettings().lifeDataEnabled) {
                    readState = ReadState.READ_CHARGER_LIFE_DATA;
                    readState();
                } else if (shouldReadUsage()) {
                    readState = ReadState.READ_HOLDER_USAGE_STATISTICS;
                    readState();
                } else {
                    scheduleRetry();
                }

            }
        });
    }

    /**
     * Writes the `lastSyncTime` computed in `readChargerEpoch`, so this step must follow it. On
     * success, products other than `VESPUCCI` read the holder serial next, while `VESPUCCI` skips
     * the holder steps. A failure ends the cycle.
     */
    private void writeChargerTime() {
        connection.getDriver().writeChargerTime(this.device.getLastSyncTime(), new Callbacks.CleaningStatusCallback() {
            @Override
            public void onError() {
                scheduleRetry();
            }

            @Override
            public void onSuccess() {
                readState = device.getProductType() != DeviceInfo.ProductType.VESPUCCI ? ReadState.READ_HOLDER_SERIAL_NUMBER : ReadState.READ_CHARGER_SWI;
                readState();
            }
        });
    }

    /**
     * First step of every cycle. It stores the charger's time in `chargerEpoch`, and a failure
     * ends the cycle.
     */
    private void readChargerTime() {
        connection.getDriver().readChargerTime(new Callbacks.ChargerTimeCallback() {
            @Override
            public void onError() {
                scheduleRetry();
            }

            @Override
            public void onResult(ScpAttributeResult record) {
                chargerEpoch = record.getTime();
                readState = DeviceReader.ReadState.READ_CHARGER_EPOCH;
                readState();
            }
        });
    }

    /**
     * Turns the charger's reported date into an epoch and derives the clock values that
     * `writeChargerTime` and later steps use.
     */
    private void readChargerEpoch() {
        connection.getDriver().readChargerEpoch(new Callbacks.ChargerEpochCallback() {
            @Override
            public void onError() {
                scheduleRetry();
            }

            @Override
            public void onResult(ScpAttributeRequest record) {
                NtpClient ntpClient = new NtpClient();
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.clear();
                // The record's month is 1-based while `Calendar` months are 0-based, so month 1
                // becomes `Calendar` month 0. The time is midnight UTC after `clear()`.
                calendar.set(record.getYear(), record.getMonth() - 1, record.getDay(), 0, 0, 0);
                Long epoch = device.getEpoch();
                // The epoch in seconds is persisted only when it is missing or has changed. The
                // save is posted to the main handler.
                if (epoch == null || epoch != calendar.getTimeInMillis() / 1000L) {
                    device.setEpoch(calendar.getTimeInMillis() / 1000L);
                    mainHandler.post(this::saveChargerState);
                }
                long now;
                // When the NTP sync succeeds within the 1000 ms argument, the corrected time is
                // advanced by the realtime elapsed since the sync. Otherwise the system clock is
                // used.
                if (ntpClient.syncWithGoogle(1000)) {
                    now = ntpClient.getCorrectedTime() + SystemClock.elapsedRealtime() - ntpClient.getElapsedAtSync();
                } else {
                    now = System.currentTimeMillis();
                }
                long rtcEpoch = calendar.getTimeInMillis();
                // Seconds from the reported date to now. Subtracting `chargerEpoch` gives how far
                // the charger clock lags. For example, 10,000 s minus 5,000 s stores 5,000, while
                // a gap of 3,000 s, being at most 3600, is stored as 0.
                long epochSyncTime = (now - rtcEpoch) / 1000L;
                long lastSeenTime = epochSyncTime - chargerEpoch;
                if (lastSeenTime > 3600L) {
                    device.setLastSeenTime(lastSeenTime);
                } else {
                    device.setLastSeenTime(0L);
                }

                device.setLastSyncTime(epochSyncTime);
                readState = ReadState.WRITE_CHARGER_TIME;
                readState();
            }

            // Persists the new epoch and recalculates stored experience start times. The blocked
            // flag is set when the recalculation reports a change.
            private void saveChargerState() {
                DeviceManager.getInstance().saveChargerEpoch(device);
                if (ExperienceDao.getInstance().recalculateStartTimes(device)) {
                    StorageFlags.setBlocked(true);
                }

            }
        });
    }

    /**
     * Updates the charger software revision when it is empty or differs from the reported one, and
     * persists it on the main handler. It then reads haptic. A failure ends the cycle.
     */
    private void readChargerSwi() {
        connection.getDriver().readChargerSwi(new Callbacks.SoftwareVersionCallback() {
            @Override
            public void onError() {
                scheduleRetry();
            }

            @Override
            public void onResult(ScpAttributeSet record) {
                if (device.getSoftwareRevision() == null || device.getSoftwareRevision().isEmpty() || !device.getSoftwareRevision().equals(record.toString())) {
                    device.setSoftwareRevision(record.toString());
                    mainHandler.post(this::persistSoftwareRevision);
                }

                readState = DeviceReader.ReadState.READ_HAPTIC;
                readState();
            }

            private void persistSoftwareRevision() {
                ChargerDeviceRepository.getInstance().updateSoftwareRevisionOf(device);
            }
        });
    }

    /**
     * Queues `start()` after `pollIntervalMs` from the storage settings and keeps the future so it
     * can be cancelled.
     */
    private void scheduleRetry() {
        setPendingTask(scheduler.schedule(this::start, ConfigManager.getInstance().getStorageSettings().pollIntervalMs, TimeUnit.MILLISECONDS));
    }

    /**
     * On a result, attaches the holder and then reads its software version. A failure skips the
     * holder version and goes to the charger version.
     */
    private void readHolderSerialNumber() {
        connection.getDriver().readHolderSerialNumber(new Callbacks.HolderSerialNumberCallback() {
            @Override
            public void onError() {
                readState = ReadState.READ_CHARGER_SWI;
                readState();
            }

            @Override
            public void onResult(ScpAttributeList record) {
                saveHolderRecord(record);
                readState = DeviceReader.ReadState.READ_HOLDER_SWI;
                readState();
            }
        });
    }

    /**
     * Updates and saves the holder revision directly on the callback thread when a holder exists
     * and its revision is empty or different. Every outcome continues to the charger version.
     */
    private void readHolderSwi() {
        connection.getDriver().readHolderSwi(new Callbacks.SoftwareVersionCallback() {
            @Override
            public void onError() {
                readState = DeviceReader.ReadState.READ_CHARGER_SWI;
                readState();
            }

            @Override
            public void onResult(ScpAttributeSet record) {
                HolderDevice holderDevice = device.getHolderDevice();
                if (holderDevice != null && (holderDevice.getSoftwareRevision() == null || holderDevice.getSoftwareRevision().isEmpty() || !holderDevice.getSoftwareRevision().equals(record.toString()))) {
                    holderDevice.setSoftwareRevision(record.toString());
                    HolderDeviceDao.getInstance().updateSoftwareRevision(holderDevice);
                }

                readState = DeviceReader.ReadState.READ_CHARGER_SWI;
                readState();
            }
        });
    }

    /**
     * Saves the index range for the reported session and keeps the session for the record reads
     * that follow. When the charger serial is known, it updates the stored total experiences.
     * Records are synced only if the new range is not overwritten and usage reading is enabled;
     * otherwise the charger error log follows. A failure ends the cycle.
     */
    private void readHolderUsageStatistics() {
        connection.getDriver().readUsageStatistics(new Callbacks.UsageStatisticsCallback() {
            @Override
            public void onError() {
                scheduleRetry();
            }

            @Override
            public void onResult(Sample session) {
                setCurrentRecord(ExperienceIndexRangeDao.getInstance().saveRange(device, session));
                setHolderSession(session);
                ExperienceIndexRange er = getCurrentRecord();
                if (device.getSerialNumber() != null) {
                    if (device.getHolderDevice() != null && device.getHolderDevice().getSerialNumber() != null) {
                        DailyStatsStore.getInstance().getDailyStats(session.getTotalExperiences(), device.getSerialNumber(), device.getHolderDevice().getSerialNumber());
                    }

                    DailyStatsStore.getInstance().updateTotalExperiences(device.getSerialNumber(), session.getTotalExperiences());
                }

                if (!er.isOverwritten() && shouldReadUsage()) {
                    syncStoredRecords();
                } else {
                    readState = DeviceReader.ReadState.READ_CHARGER_ERROR_LOG;
                    readState();
                }

            }
        });
    }

    /**
     * Both the configured usage flag and the user's data-sending setting must be on.
     */
    private boolean shouldReadUsage() {
        return ConfigManager.getInstance().getStorageSettings().usageStatsEnabled && SettingsStore.getInstance().isDeviceDataSendingEnabled();
    }

    /**
     * Syncs stored usage records one at a time: it picks the index, reads the record, saves it if
     * non-empty, updates the checked count, confirms it, then calls itself again. An overwritten
     * range is marked completed and replaced by the first incomplete range for this charger. When
     * there are none, or the first unread index is -1, syncing stops and the charger error log
     * follows. Devices that are not holders end the cycle instead.
     */
    private void syncStoredRecords() {
        if (!device.isHolder()) {
            scheduleRetry();
        } else {
            int index;
            if (getCurrentRecord().isOverwritten()) {
                ExperienceIndexRangeDao.getInstance().markCompleted(getCurrentRecord());
                List<ExperienceIndexRange> er = ExperienceIndexRangeDao.getInstance().getIncompleteRanges(device.getSerialNumber());
                if (er.isEmpty()) {
                    index = -1;
                } else {
                    setCurrentRecord(er.get(0));
                    index = getCurrentRecord().getFirstUnreadIndex();
                }
            } else {
                index = getCurrentRecord().getFirstUnreadIndex();
            }

            if (index != -1) {
                // The index must be set on the session before the read, because the read takes
                // that session.
                sendHolderCommand(index);
                connection.getDriver().readUsageRecord(getHolderSession(), new Callbacks.UsageRecordCallback() {
                    @Override
                    public void onError() {
                        scheduleRetry();
                    }

                    @Override
                    public void onResult(Record record) {
                        if (!record.isEmpty()) {
                            // Empty records are not saved but are still counted and confirmed.
                            // Saving runs on the main handler.
                            mainHandler.post(() -> saveExperienceRecord(record));
                        }

                        // The checked count is updated for every record read, empty or not, before
                        // the confirmation is sent.
                        ExperienceIndexRangeDao.getInstance().updateCheckedCount(getCurrentRecord());
                        Sample session = getHolderSession();
                        connection.getDriver().confirmUsageRecord(session, new Callbacks.UsageRecordConfirmCallback() {
                            @Override
                            public void onError() {
                                scheduleRetry();
                            }

                            @Override
                            public void onResult(Sample session) {
                                syncStoredRecords();
                            }
                        });
                    }

                    // A record failure triggers the storage-error check for this charger and ends
                    // the cycle.
                    @Override
                    public void onFailure(Record record) {
                        NotificationHelper.getInstance().checkStorageErrors(device.getSerialNumber());
                        scheduleRetry();
                    }

                    // Only a non-null saved experience updates the daily totals and sets the
                    // blocked flag.
                    private void saveExperienceRecord(Record record) {
                        ExperienceRecord er = ExperienceDao.getInstance().saveExperience(device, record, getCurrentRecord());
                        if (er != null) {
                            saveDailyUsage(er);
                            StorageFlags.setBlocked(true);
                        }

                    }
                });
            } else {
                readState = ReadState.READ_CHARGER_ERROR_LOG;
                readState();
            }

        }
    }

    /**
     * Marks and persists the holder as paired only the first time. A null holder is ignored.
     */
    private void markRecordDone(HolderDevice holderDevice) {
        if (holderDevice != null && !holderDevice.wasPaired()) {
            holderDevice.setPaired(true);
            HolderDeviceDao.getInstance().updateWasPaired(holderDevice);
        }

    }

    /**
     * Reuses the stored holder with the same device number, or creates one from the record's
     * string form and number. It then marks it paired, attaches it and registers the charger.
     */
    private void saveHolderRecord(ScpAttributeList record) {
        HolderDevice holderDevice = HolderDeviceDao.getInstance().findByDeviceNumber(record.getDeviceNumber());
        if (holderDevice == null) {
            holderDevice = new HolderDevice(record.toString(), record.getDeviceNumber());
        }

        markRecordDone(holderDevice);
        device.setHolderDevice(holderDevice);
        DeviceManager.getInstance().registerCharger(device);
    }

    /**
     * Adds one experience to the daily stats for the experience's start time, charger and holder.
     * A new entry is created when none exists. The start time is stored in seconds and multiplied
     * by 1000 for the lookup. For example, an entry with 3 experiences and 40 puffs plus a 12-puff
     * record becomes 4 and 52.
     */
    private void saveDailyUsage(ExperienceRecord er) {
        long epoch = er.getStartHeatingTime() * 1000L;
        String holderSerial = er.getHolderSerialNumber();
        DailyStatsStore dailyStatsStore = DailyStatsStore.getInstance();
        DailyStats dailyStats = dailyStatsStore.getDailyStats(epoch, device.getSerialNumber(), holderSerial);
        if (dailyStats == null) {
            dailyStats = new DailyStats();
            dailyStats.setDate(epoch);
            dailyStats.setChargerSerialNumber(device.getSerialNumber());
            dailyStats.setHolderSerialNumber(holderSerial);
        }

        dailyStats.setDailyExperiencesCount(dailyStats.getDailyExperiencesCount() + 1);
        dailyStats.setDailyPuffCount(dailyStats.getDailyPuffCount() + er.getPuffCount());
        dailyStatsStore.saveDailyStats(dailyStats);
    }

    /**
     * Sets the holder haptic flag on only when the reported mode equals 3. It does nothing without
     * a holder.
     */
    private void updateChargerStatus(Range range) {
        HolderDevice holderDevice = device.getHolderDevice();
        if (holderDevice != null) {
            holderDevice.setHaptic(range.getMode() == 3);
            DeviceManager.getInstance().saveHolderHaptic(holderDevice);
        }

    }

    /**
     * These accessors synchronize on the reader, in addition to the fields being volatile.
     */
    private synchronized Sample getHolderSession() {
        return holderSession;
    }

    private synchronized void setHolderSession(Sample session) {
        holderSession = session;
    }

    /**
     * Requires `holderSession` to have been set by the usage-statistics step.
     */
    private synchronized void sendHolderCommand(int index) {
        holderSession.setRecordIndex(index);
    }

    private synchronized ExperienceIndexRange getCurrentRecord() {
        return currentRecord;
    }

    private synchronized void setCurrentRecord(ExperienceIndexRange currentRecord) {
        this.currentRecord = currentRecord;
    }

    /**
     * Cancels the queued restart with interruption. It acts only on the stored future.
     */
    public void cancelPending() {
        ScheduledFuture task = getPendingTask();
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }

    }

    public synchronized void setChargerErrorLog(ErrorLogPosition chargerErrorLog) {
        this.chargerErrorLog = chargerErrorLog;
    }

    protected synchronized void setPendingTask(ScheduledFuture pendingTask) {
        this.pendingTask = pendingTask;
    }

    /**
     * Runs only for holder devices. Otherwise nothing is read and nothing is queued, so no further
     * cycles follow.
     */
    public void start() {
        if (this.device.isHolder()) {
            this.threadId = Thread.currentThread().getId();
            this.readState = DeviceReader.ReadState.READ_CHARGER_TIME;
            this.readState();
        }
    }

    public synchronized void setHolderErrorLog(ErrorLogPosition holderErrorLog) {
        this.holderErrorLog = holderErrorLog;
    }

    public synchronized ErrorLogPosition getChargerErrorLog() {
        return this.chargerErrorLog;
    }

    public synchronized ErrorLogPosition getHolderErrorLog() {
        return this.holderErrorLog;
    }

    protected synchronized ScheduledFuture getPendingTask() {
        return this.pendingTask;
    }

    /**
     * The order of the constants does not set the run order. Each step's callback chooses the next
     * state.
     */
    private enum ReadState {
        READ_CHARGER_TIME,
        READ_CHARGER_EPOCH,
        WRITE_CHARGER_TIME,
        READ_HOLDER_SERIAL_NUMBER,
        READ_CHARGER_SWI,
        READ_HOLDER_SWI,
        READ_HAPTIC,
        READ_CHARGED_VIBRATION_PROFILE,
        READ_CHARGER_LIFE_DATA,
        READ_HOLDER_LIFE_DATA,
        READ_HOLDER_USAGE_STATISTICS,
        READ_CHARGER_ERROR_LOG,
        READ_HOLDER_ERROR_LOG,
        READ_CHARGER_BATTERY
    }
}
