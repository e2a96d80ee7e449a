/*
 * Turns charger and holder status reports, battery levels and charging-state changes into Android
 * notifications, error-log records and analytics events. One instance, created by
 * getInstance(Context), holds a weak context, a main-thread handler, the last battery level per
 * charger, last-shown times per temperature popup and a nested tracker of charging states.
 * handleDeviceStatus fans each error list out to a handler per error enum. Each handler turns the
 * string into an enum constant, logs it once per error and serial through SettingsStore, and
 * routes it to a grouped connected-care notification or a plain message notification, depending on
 * the IS_GROUP_ERRORS feature. Texts come from ConfigManager with "#CHARGER_NAME#" and "#NAME#"
 * filled in before postNotification builds and posts them.
 */
package com.brarera.iqos.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.brarera.iqos.helpers.broadcastreceivers.DoNotShowNotificationBroadcastReceiver;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.reader.ReaderCodes.DeviceMode;
import com.brarera.iqos.reader.error.ChargerError;
import com.brarera.iqos.reader.error.DeviceError;
import com.brarera.iqos.reader.error.ErrorCode;
import com.brarera.iqos.reader.error.ErrorInfo;
import com.brarera.iqos.reader.error.HolderError;
import com.brarera.iqos.reader.error.ReaderError;
import com.brarera.iqos.reader.error.TemperatureState;
import com.brarera.iqos.reader.storage.StorageFlags;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.iqos.reader.storage.charger.ErrorStore;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.DeviceInfo.ProductType;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.objects.ErrorLogObject;
import com.brarera.iqos.reader.utils.DeviceManager;
import com.brarera.iqossdk.connection.Connection;
import com.brarera.iqossdk.connection.ConnectionState;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent.BatteryState;
import com.brarera.iqossdk.sdk.scp.status.parse.BatteryEvent.PinStatus;
import com.brarera.iqossdk.sdk.scp.status.parse.DeviceStatusParser;
import com.brarera.iqossdk.sdk.scp.report.ErrorCatalog;
import com.brarera.store.PMIAPPM05578.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.brarera.iqos.helpers.config.ObjectUtils.castTo;
import static com.brarera.iqos.helpers.config.ObjectUtils.toMap;

/**
 * Lazily created singleton; getInstance() without a context throws until getInstance(Context) has
 * run once.
 */
@SuppressWarnings({"WeakerAccess", "MagicNumber"})
public class NotificationHelper {
    // Also used as the notification tag in showNotification, together with the fixed id 0, so each
    // holder-charging notification replaces the one before it.
    public static final String TAG = NotificationHelper.class.getSimpleName();
    // Set by the first getInstance(Context) call; later calls return it and ignore the context
    // they pass.
    private static NotificationHelper instance;

    // Pairs a config text key with the short type string that is sent to analytics as
    // "notificationType". Most keys follow "NOTIFICATION_<n>", but N5, N7 and N9 carry the other
    // keys given in their constructors.
    public enum NotificationType {

        N1("NOTIFICATION_1", "N1"),

        N2("NOTIFICATION_2", "N2"),

        N3("NOTIFICATION_3", "N3"),

        N4("NOTIFICATION_4", "N4"),

        N5("AMBIENT_TEMPERATURE_TOO_LOW", "N5"),

        N6("NOTIFICATION_6", "N6"),

        N7("NO_BLUETOOTH_ALERT", "N7"),

        N8("NOTIFICATION_8", "N8"),

        N9("AMBIENT_TEMPERATURE_TOO_HIGH", "N9"),

        N13("NOTIFICATION_13", "N13"),

        N14("NOTIFICATION_14", "N14"),

        N15("NOTIFICATION_15", "N15"),

        N16("NOTIFICATION_16", "N16"),

        N17("NOTIFICATION_17", "N17");

        /**
         * Compared by fromKey; mapNotificationType uses it to turn a config key into the short
         * type.
         */
        private String notificationKey;
        /**
         * Short label returned by getType, for example "N14".
         */
        private String notificationType;

        NotificationType(final String notificationKey,
                         final String notificationType) {
            this.notificationKey = notificationKey;
            this.notificationType = notificationType;
        }

        /**
         * Linear scan over all constants that compares against notificationKey, not against the
         * short type. fromKey("NOTIFICATION_14") returns N14, fromKey("N14") returns null, and a
         * null argument throws NullPointerException from equals.
         */
        public static NotificationType fromKey(final String notificationKey) {
            for (final NotificationType notificationType : values()) {
                if (notificationKey.equals(notificationType.notificationKey)) {
                    return notificationType;
                }
            }
            return null;
        }

        public String getType() {
            return notificationType;
        }
    }

    // Held weakly, so get() can return null once the context has been collected; every intent and
    // builder below reads it at call time.
    private final WeakReference<Context> contextRef;
    // Lets scheduleGroupErrorNotification post its notification on the main thread whatever thread
    // calls it.
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // Last non-null battery level per charger, read by onBatteryLevelChanged to detect boundary
    // crossings; lookups depend on ChargerDevice equality.
    private Map<ChargerDevice, Integer> lastLevels = new ConcurrentHashMap<>();
    // Key is the temperature popup key plus the charger name, value is the epoch-millisecond time
    // it was last handled; read and written only by handleTemperatureState.
    private Map<String, Long> lastShownTimes = new HashMap<>();
    // One hour: 60 * 60 * 1000 = 3,600,000 ms between repeats of the same temperature popup for
    // the same charger.
    private int repeatIntervalMs = 60 * 60 * 1000;
    private ChargerStateTracker chargerStateTracker;

    // Channels are created only on API 26 and later, where NotificationChannel exists and the
    // builders' channel id has to be registered.
    private NotificationHelper(final Context context) {
        contextRef = new WeakReference<>(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels(context);
        }

        chargerStateTracker = new ChargerStateTracker();
    }

    // Intent to GlobalActivity carrying the device, a target section name ("CONNECTED_CARE",
    // "DEVICE_ERRORS" and so on) and a flag saying it was opened from a notification banner.
    private Intent buildDeviceIntent(final DeviceInfo device, final String from) {
        final Intent intent = new Intent(contextRef.get(), GlobalActivity.class);

        final Bundle b = new Bundle();
        b.putSerializable("device", device);
        b.putString("section", from);
        b.putBoolean("KEY_CAME_FROM_NOTIFICATION_BANNER", true);
        intent.putExtras(b);

        return intent;
    }

    // For callers that run after initialisation; it never creates the instance.
    public static NotificationHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NotificationHelper not initialized");
        }
        return instance;
    }

    // Only the first call's context is kept; it is held through a WeakReference.
    public static NotificationHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    // Builds and upserts an error-log record and returns the stored entry, or null. Callers pass
    // that result to dispatchErrorLog, which posts nothing for null. isCritical and isHolderError
    // are stored as given.
    @SuppressWarnings("unchecked")
    private ErrorLogEntry createErrorLog(final ErrorInfo error, final String messageKey, final ChargerDevice charger,
                                         final boolean isCritical, final boolean isHolderError) {

        // Errors whose reaction is NONE are never logged, and so never notified through
        // dispatchErrorLog either.
        if (DeviceMode.NONE.equals(error.getReactionType()))
            return null;

        final ErrorLogObject errorLog = new ErrorLogObject();

        errorLog.setViewed(false);
        errorLog.setDismissed(false);
        errorLog.setCritical(isCritical);
        errorLog.setChargerSerialNumber(charger.getSerialNumber());
        // The description key defaults to messageKey but takes POPUPS[messageKey].MESSAGE.text
        // when that exists. Example: messageKey "X" whose popup message text is "Y" gives "Y_LOG";
        // with no popup entry it gives "X_LOG". notifyErrorLog later strips "_LOG" to get the text
        // key back.
        String key = messageKey;
        final Map<String, Object> o = convertMap((Map<Object, Object>) getPopups().get(messageKey));
        if (o != null) {
            final Map<String, Object> obj = toMap(o.get("MESSAGE"));
            if (obj.containsKey("text")) {
                key = (String) obj.get("text");
            }
        }
        errorLog.setQureDr(error.getQureDr().name());
        errorLog.setErrorDescriptionKey(key + "_LOG");
        errorLog.setSoftwareRevision(charger.getSoftwareRevision());
        errorLog.setErrorGroupCode(error.getErrorCode().name());
        // The holder flag is set even when the charger has no holder attached; only the holder
        // number then stays unset.
        if (isHolderError) {
            final HolderDevice holder = charger.getHolderDevice();
            errorLog.setHolderError(true);
            if (holder != null) {
                errorLog.setHolderDeviceNumber(holder.getDeviceNumber());
            }
        }

        errorLog.setErrorKey(error.getKey());
        final DeviceMode reactionType = error.getReactionType();
        // An M4 reaction is logged as CONTACT
        errorLog.setReactionType(reactionType == DeviceMode.M4 ? DeviceMode.CONTACT.name() : reactionType.name());

        // Observers are told about a new record only when the repository returns an entry.
        final ErrorLogEntry log = ErrorLogRepository.getInstance().upsertError(errorLog);
        if (log != null) {
            LogRecordObserver.getInstance().notifyLogRecordInserted();
        }

        return log;
    }

    // Resolves the device through DeviceManager first, then falls back to "" when nothing resolves
    // or the name is null.
    private static String getChargerName(final DeviceInfo device) {
        return getChargerId(DeviceManager.getInstance().resolveDevice(device));
    }

    // Recursive copy that keeps only entries with String keys and converts nested maps the same
    // way; a null input gives an empty map. Example: {"A": {1: x, "B": y}, 2: z} becomes {"A":
    // {"B": y}}.
    @SuppressWarnings("unchecked")
    private Map<String, Object> convertMap(final Map<Object, Object> in) {
        final Map<String, Object> result = new HashMap<>();
        if (in != null) {
            for (final Map.Entry<Object, Object> entry : in.entrySet()) {
                final Object key = entry.getKey();
                Object value = entry.getValue();
                if (key instanceof String) {
                    if (value instanceof Map) {
                        value = convertMap(((Map) value));
                    }
                    result.put((String) key, value);
                }
            }
        }
        return result;
    }

    // notificationNumber 1 selects the NOTIFICATION_2 texts and help buttons (type N2), and 2
    // selects the NOTIFICATION_4 ones (type N4); onBatteryLevelChanged passes only these two
    // values. Nothing is sent while battery notifications are turned off in SettingsStore.
    private void sendBatteryNotification(final int notificationNumber,
                                         final DeviceInfo device) {
        if (SettingsStore.getInstance().isBatteryNotificationEnabled()) {
            String title = "";
            String message = "";
            String chargerName = getChargerName(device);
            Map<String, Object> actions = Collections.emptyMap();
            String notificationKey = null;
            NotificationType type;

            if (notificationNumber == 1) {
                title = ConfigManager.getInstance().getText("NOTIFICATION_2_TITLE");
                message = ConfigManager.getInstance().getText("NOTIFICATION_2_MESSAGE");
                actions = toMap(getHelpButtons().get("NOTIFICATION_2"));
                type = NotificationType.N2;
                notificationKey = type.getType();
            } else if (notificationNumber == 2) {
                title = ConfigManager.getInstance().getText("NOTIFICATION_4_TITLE");
                message = ConfigManager.getInstance().getText("NOTIFICATION_4_MESSAGE");
                actions = toMap(getHelpButtons().get("NOTIFICATION_4"));
                type = NotificationType.N4;
                notificationKey = type.getType();
            }

            // Null names and texts become "" so the placeholder replace calls below cannot throw.
            if (chargerName == null) {
                chargerName = "";
            }
            title = title == null ? "" : title;
            message = message == null ? "" : message;

            // Uses a bare GlobalActivity intent with no device or section extras, unlike the error
            // notifications.
            sendDeviceNotificationText(device, title.replace("#CHARGER_NAME#", chargerName),
                    message.replace("#CHARGER_NAME#", chargerName),
                    new Intent(contextRef.get(), GlobalActivity.class), actions, notificationKey);
        }
    }

    // Defaults isGroupNotification to false, so postNotification shows the text without the "name.
    // " prefix.
    private void sendDeviceNotificationText(final DeviceInfo device,
                                            final String title, final String text,
                                            final Intent intent, final Map actions,
                                            final String notificationKey) {
        sendDeviceNotificationText(device, title, text, intent, actions, notificationKey, false);
    }

    private void sendDeviceNotificationText(final DeviceInfo device,
                                            final String title, final String text,
                                            final Intent intent, final Map actions,
                                            final String notificationKey, final boolean isGroupNotification) {
        postNotification(device, title, text, intent, actions, contextRef.get(), notificationKey, isGroupNotification);
    }

    // Posts the holder-charging notifications. It uses the fixed tag TAG and id 0, so a newer one
    // replaces an older one, and it adds a "do not show again" action. That broadcast carries the
    // action string and the device address. Because the request code is always 0 with
    // FLAG_UPDATE_CURRENT, the extras of the latest call replace those of any earlier pending
    // broadcast.
    private void showNotification(final Context context, final DeviceInfo device,
                                  final String title, final String text, final String action, final NotificationType notificationType) {
        final String chargerName = getChargerName(device);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                "com.brarera.iqos.NOTIFICATION_CHANNEL_ID");
        final Intent intent = new Intent(context, GlobalActivity.class);
        intent.putExtra("EXTRA_CHARGER_DEVICE", device);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(GlobalActivity.class);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // refreshes its extras to this device.
        final PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent doNotShowIntent = new Intent(context, DoNotShowNotificationBroadcastReceiver.class);
        doNotShowIntent.putExtra("EXTRA_INITIAL_ACTION", action);
        doNotShowIntent.putExtra("address", device.getAddress());
        final PendingIntent doNotShowNotificationIntent = PendingIntent.getBroadcast(context, 0, doNotShowIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Action doNotShowAction = new NotificationCompat.Action(R.drawable.ic_stat_close,
                ConfigManager.getInstance().getText("DO_NOT_SHOW_AGAIN_NOTIFICATION_BUTTON"), doNotShowNotificationIntent);

        // setDefaults(3) combines DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2). The content and big
        // text both get the charger name prefix, for example "Kitchen. Your holder is charged".
        notificationBuilder
                .setSmallIcon(R.drawable.notification)
                .setTicker(title)
                .setLights(Color.BLUE, 300, 300)
                .setAutoCancel(true)
                .setDefaults(3)
                .setContentTitle(title)
                .setContentText(chargerName + ". " + text)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(chargerName + ". " + text))
                .addAction(doNotShowAction)
                .setContentIntent(pendingIntent);

        final Notification notification = notificationBuilder.build();

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(TAG, 0, notification);
        }

        // The analytics message falls back to the title only for an empty text; a null text is
        // sent as null.
        final Bundle bundle = new Bundle();
        bundle.putString("notificationType", notificationType.getType());
        bundle.putString("NotificationMessage", text != null && text.isEmpty() ? title : text);
        AnalyticsTracker.getInstance().logEvent("appNotification", bundle);
    }

    // Handles the holder temperature state from a status report. In-range and null states are
    // ignored. The other states are throttled per popup key and charger name to one per
    // repeatIntervalMs. Only too-high and too-low are logged and notified, and the intent section
    // depends on the IS_GROUP_ERRORS feature.
    private void handleTemperatureState(final TemperatureState tempState, final ChargerDevice device) {
        if (tempState == null || tempState == TemperatureState.AMBIENT_TEMPERATURE_IN_RANGE) {
            return;
        }

        final String popupKey = tempState.getPopupKey() + getChargerName(device);
        final Long lastShown = lastShownTimes.get(popupKey);
        // Same as now - lastShown < interval. Example: shown at 10:00, so a report at 10:30 is
        // skipped and one at 11:01 goes through.
        if (lastShown != null && System.currentTimeMillis() - repeatIntervalMs < lastShown) {
            return;
        }

        // The time is recorded before the state check and the notification setting, so a throttled
        // window starts even when nothing is posted.
        lastShownTimes.put(popupKey, System.currentTimeMillis());

        if (tempState == TemperatureState.AMBIENT_TEMPERATURE_TOO_HIGH || tempState == TemperatureState.AMBIENT_TEMPERATURE_TOO_LOW) {
            // Unlike the per-error handlers, this logs on every occurrence that passes the hourly
            // throttle, with no SettingsStore.shouldLog check.
            createErrorLog(tempState == TemperatureState.AMBIENT_TEMPERATURE_TOO_HIGH ? ReaderError.AMBIENT_TEMPERATURE_TOO_HIGH : ReaderError.AMBIENT_TEMPERATURE_TOO_LOW,
                    tempState.getPopupKey(), device, false, false);

            if (SettingsStore.getInstance().isErrorNotificationEnabled()) {

                final Map info = (Map) getPopups().get(tempState.getPopupKey());
                final Map<String, Object> message = toMap(info.get("MESSAGE"));
                final Map<String, Object> title = toMap(info.get("TITLE"));
                String text = null;
                String titleText = null;
                if (message.containsKey("text")) {
                    text = (String) message.get("text");
                }
                if (title.containsKey("text")) {
                    titleText = (String) title.get("text");
                }
                // The popup gives text keys, not texts: TITLE.text and MESSAGE.text are looked up
                // again in ConfigManager before "#CHARGER_NAME#" is filled in.
                String finalTitle = ConfigManager.getInstance().getText(titleText);
                finalTitle = finalTitle == null ? "" : finalTitle;

                finalTitle = finalTitle.replace("#CHARGER_NAME#", getChargerName(device));

                String notification = ConfigManager.getInstance().getText(text);
                notification = notification == null ? "" : notification;
                notification = notification.replace("#CHARGER_NAME#", getChargerName(device));

                final Map<String, Object> actions = toMap(getHelpButtons().get("NOTIFICATION_10"));

                // The type comes from tempState.toString(); it maps to N5 or N9 only when that
                // string equals those constants' keys.
                sendDeviceNotificationText(device, finalTitle, notification,
                        buildDeviceIntent(device, ConfigManager.getInstance().isFeatureEnabled("IS_GROUP_ERRORS") ?
                                "CONNECTED_CARE" : "DEVICE_ERRORS"),
                        actions, mapNotificationType(tempState.toString()));
            }
        }
    }

    // Treats the string as a DeviceError name. A record is created only the first time
    // SettingsStore.shouldLog accepts this error plus serial. A notification follows only when
    // this call created that record, because dispatchErrorLog ignores a null log. Any exception,
    // including IllegalArgumentException for an unknown name, ends the call without effect.
    private void handleErrorKey(final ChargerDevice device, final String error) {
        try {
            final DeviceError err = DeviceError.valueOf(error);
            ErrorLogEntry log = null;
            if (SettingsStore.getInstance().shouldLog(error + device.getSerialNumber())) {
                SettingsStore.getInstance().markLogged(error + device.getSerialNumber());
                log = createErrorLog(err, err.getName(), device, err.isRecoverable(), false);
            }
            if (SettingsStore.getInstance().isErrorNotificationEnabled()) {
                dispatchErrorLog(log, err.getName(), err.getTitleKey(), device, true);
            }
        } catch (final Exception ex) {
        }
    }

    // Forces display by passing shouldShowOnErrorsScreen true, bypassing the group throttle. The
    // text key is recovered from the stored description: "Y_LOG" gives "Y". String.replace removes
    // every "_LOG" in the key, not only a trailing one.
    private void notifyErrorLog(final ErrorLogEntry log, final String title) {
        sendErrorNotificationWithFlag(log, title, true, log.getErrorDescriptionKey().replace("_LOG", ""), true);
    }

    // Does nothing for a null log. With IS_GROUP_ERRORS on, it sends a connected-care notification
    // built from the log record; otherwise a plain message notification keyed by text and
    // throttled per serial.
    private void dispatchErrorLog(final ErrorLogEntry log, final String text,
                                  final String title, final ChargerDevice device, final boolean isGrouped) {
        if (log != null) {
            if (ConfigManager.getInstance().isFeatureEnabled("IS_GROUP_ERRORS")) {
                sendErrorNotification(log, title, isGrouped, text);
            } else {
                sendMessageNotification(text, title, device, isGrouped);
            }
        }
    }

    // Not forced: shown only when SettingsStore.shouldShowGroupNotification accepts this log.
    private void sendErrorNotification(final ErrorLogEntry errorLog,
                                       final String titleKey,
                                       final boolean isGroupedNotification,
                                       final String text) {
        sendErrorNotificationWithFlag(errorLog, titleKey, isGroupedNotification, text, false);
    }

    // When shown, the notification is first recorded in SettingsStore so its group throttle counts
    // it. The message template is chosen by holder versus charger, VESPUCCI product type and
    // reaction type: CONTACT picks the SECOND template, any other picks the FIRST. The one %s is
    // filled with the holder's code identify (or "") or the charger name.
    private void sendErrorNotificationWithFlag(final ErrorLogEntry errorLog,
                                               final String titleKey,
                                               final boolean isGroupedNotification,
                                               final String text,
                                               final boolean shouldShowOnErrorsScreen) {
        String title = ConfigManager.getInstance().getText(titleKey);

        final ChargerDevice charger = errorLog.getChargerDevice();

        if (SettingsStore.getInstance().shouldShowGroupNotification(errorLog) || shouldShowOnErrorsScreen) {
            SettingsStore.getInstance().recordGroupNotification(errorLog);
            String notification;
            if (errorLog.isHolderError()) {
                final HolderDevice holder = errorLog.getHolderDevice();
                notification = String.format(ConfigManager.getInstance().getText(
                        DeviceMode.CONTACT.equals(errorLog.getReactionType()) ?
                                "CONNECTED_CARE_HOLDER_SECOND_NOTIFICATION_MESSAGE" : "CONNECTED_CARE_HOLDER_FIRST_NOTIFICATION_MESSAGE"),
                        (holder != null && holder.getCodeIdentify() != null ? holder.getCodeIdentify() : ""));
            } else {
                if (charger.getProductType() == ProductType.VESPUCCI) {
                    notification = String.format(ConfigManager.getInstance().getText(
                            DeviceMode.CONTACT.equals(errorLog.getReactionType()) ?
                                    "CONNECTED_CARE_VESPUCCI_DEVICE_SECOND_NOTIFICATION_MESSAGE" : "CONNECTED_CARE_VESPUCCI_DEVICE_FIRST_NOTIFICATION_MESSAGE"),
                            charger.getName());
                } else {
                    notification = String.format(ConfigManager.getInstance().getText(
                            DeviceMode.CONTACT.equals(errorLog.getReactionType()) ?
                                    "CONNECTED_CARE_CHARGER_SECOND_NOTIFICATION_MESSAGE" : "CONNECTED_CARE_CHARGER_FIRST_NOTIFICATION_MESSAGE"),
                            charger.getName());
                }
            }

            // Both placeholders are replaced because titles in the config may use either form.
            title = title.replace("#NAME#", charger.getName()).replace("#CHARGER_NAME#", charger.getName());
            final Map actions = toMap(getHelpButtons().get(text));
            // Always posted with isGroupNotification false, because the charger name is already
            // formatted into the message; grouped calls open the CONNECTED_CARE section.
            sendDeviceNotificationText(
                    charger, title, notification,
                    isGroupedNotification ? buildDeviceIntent(charger,
                            "CONNECTED_CARE") : new Intent(contextRef.get(),
                            GlobalActivity.class),
                    actions, mapNotificationType(text), false);
        }
    }

    // Shared poster for the text notifications. It logs an analytics event first, then builds a
    // high-priority notification on the device channel with a fresh id from AppPreferences. It
    // links a back stack ending at the given intent and optionally adds a help button from the
    // BUTTON_HELP_BANNER entry of actions. The title is the notification tag, so title plus id
    // identifies the notification.
    private static void postNotification(final DeviceInfo device, final String title, final String text,
                                         final Intent intent,
                                         final Map actions,
                                         final Context ctx, final String notificationKey, final boolean isGroupNotification) {
        final Bundle bundle = new Bundle();
        final String chargerName = getChargerName(device);
        bundle.putString("notificationType", notificationKey);
        // The analytics message is the text, or the title when the text is empty, cut to its first
        // 99 characters when longer than 100. Example: a 150-character text is sent as 99
        // characters, while one of exactly 100 is sent whole. A null text stays null.
        String msg = text;
        if (msg != null) {
            msg = msg.isEmpty() ? title : text;
            if (msg.length() > 100) {
                msg = msg.substring(0, 99);
            }
        }
        bundle.putString("NotificationMessage", msg);
        AnalyticsTracker.getInstance().logEvent("appNotification", bundle);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, "com.brarera.iqos.NOTIFICATION_CHANNEL_ID")
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(isGroupNotification ? chargerName + ". " + text : text)
                .setLights(Color.GREEN, 300, 100)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(isGroupNotification ? chargerName + ". " + text : text));


        // 1 is PRIORITY_HIGH; the empty pattern gives no vibration timings.
        notificationBuilder.setPriority(1);
        final int id = AppPreferences.getInstance().nextNotificationId();
        notificationBuilder.setVibrate(new long[]{});

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addParentStack(GlobalActivity.class);
        stackBuilder.addNextIntent(intent);
        // The fresh id doubles as the request code, so one notification's PendingIntent does not
        // overwrite another's extras.
        final PendingIntent pending = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pending);

        // The content PendingIntent was taken before resultIntent is added below, so tapping the
        // body opens only the original stack. The help action gets the stack with resultIntent on
        // top and its own request code from a second nextNotificationId call.
        if (actions != null && !actions.isEmpty()) {
            final Map actionDetails = toMap(actions.get("BUTTON_HELP_BANNER"));
            final String button = castTo(actionDetails.get("text"), String.class);
            if (button != null && !button.isEmpty()) {
                final Intent resultIntent = new Intent(ctx, GlobalActivity.class);
                resultIntent.putExtra("BUTTON_HELP_BANNER", new HashMap(actionDetails));
                stackBuilder.addNextIntent(resultIntent);
                final PendingIntent pendingIntent = stackBuilder.getPendingIntent(AppPreferences.getInstance().nextNotificationId(),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.notification,
                        ConfigManager.getInstance().getText(button), pendingIntent));
            }
        }
        final NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = notificationBuilder.build();
        // Assignment replaces any flags the builder set with exactly show-lights and auto-cancel.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        if (notificationManager != null) {
            notificationManager.notify(title, id, notification);
        }
    }

    // Reacts only to the two not-connected pin statuses; a null event or pin status, and every
    // other status, is ignored.
    private void handlePinState(final BatteryEvent status, final ChargerDevice device) {
        if (status != null) {
            final PinStatus pinStatus = status.getPinStatus();
            if (pinStatus != null) {
                switch (pinStatus) {
                    case RX_PIN_NOT_CONNECTED:
                    case TX_PIN_NOT_CONNECTED:
                        final String key = pinStatus.getMessageKey();
                        if (SettingsStore.getInstance().isErrorNotificationEnabled()) {
                            dispatchErrorLog(null, key, pinStatus.getTitleKey(), device, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Plain, non-grouped path. The text key gets the "NOTIFICATION_MESSAGE_" prefix unless it
    // already contains "NOTIFICATION_MESSAGE": "FOO" becomes "NOTIFICATION_MESSAGE_FOO". Posting
    // is throttled by SettingsStore per text key and serial, for example
    // "NOTIFICATION_MESSAGE_FOO_SN123", and help buttons are looked up under the same text key.
    private void sendMessageNotification(final String text,
                                         final String title,
                                         final ChargerDevice device,
                                         final boolean isGroupedNotification) {
        final String textKey = text.contains("NOTIFICATION_MESSAGE") ? text : "NOTIFICATION_MESSAGE_" + text;
        String notificatioText = ConfigManager.getInstance().getText(textKey);
        notificatioText = notificatioText == null ? "" : notificatioText;
        String notificatioTitle = ConfigManager.getInstance().getText(title);
        notificatioTitle = notificatioTitle == null ? "" : notificatioTitle;
        final String notificationKey = textKey + "_" + device.getSerialNumber();
        if (SettingsStore.getInstance().isNotificationDue(notificationKey)) {
            SettingsStore.getInstance().markNotificationTime(notificationKey);
            final String chargerName = getChargerName(device);
            notificatioText = notificatioText.replace("#NAME#", chargerName).replace("#CHARGER_NAME#", chargerName);
            notificatioTitle = notificatioTitle.replace("#NAME#", chargerName)
                    .replace("#CHARGER_NAME#", chargerName);
            final Map actions = toMap(getHelpButtons().get(textKey));
            sendDeviceNotificationText(device, notificatioTitle, notificatioText,
                    isGroupedNotification ? buildDeviceIntent(device,
                            "DEVICE_ERRORS") : new Intent(contextRef.get(),
                            GlobalActivity.class),
                    actions, mapNotificationType(textKey));
        }
    }

    // Holder error lists: system-defect codes are filtered out, each remaining name goes to
    // handleHolderError, then the temperature state is handled. The temperature step runs only
    // when the list is non-empty, so a report with no holder errors never raises a temperature
    // notification.
    private void dispatchErrorList(final List<String> errors,
                                   final TemperatureState temperatureState,
                                   final ChargerDevice device) {
        if (errors != null && !errors.isEmpty()) {
            Stream.of(errors)
                    .filterNot(NotificationHelper::isSystemDefectCode)
                    .forEach(x -> {
                        handleHolderError(device, x);
                    });
            handleTemperatureState(temperatureState, device);
        }
    }

    // Warning lists are read as ErrorCode names through handleFlagError.
    private void dispatchSingleErrors(final List<String> errors, final ChargerDevice device) {
        if (errors != null && !errors.isEmpty()) {
            Stream.of(errors)
                    .forEach(x -> {
                        handleFlagError(device, x);
                    });
        }
    }

    // True when any error, warning or fault list is non-empty or the status flags are positive;
    // handleDeviceStatus saves a report only then.
    private boolean hasPendingData(final DeviceStatusParser parser) {
        return parser.getChargerErrors().size() > 0 ||
                (parser.getStatusFlags() != null && parser.getStatusFlags() > 0) ||
                parser.getHolderErrors().size() > 0 ||
                parser.getHolderAuxErrors().size() > 0 ||
                parser.getSystemErrors().size() > 0 ||
                parser.getSystemFaults().size() > 0 ||
                parser.getHolderWarnings().size() > 0 ||
                parser.getHolderAuxWarnings().size() > 0;
    }

    // CONTACT entries always count. For other entries the age in milliseconds is compared with
    // expiresMins, which the caller passes already converted to milliseconds. Example: a 420,000
    // ms window keeps an entry made 5 minutes ago (300,000 ms) and drops one made 8 minutes ago.
    private static boolean isRecent(final Double expiresMins, final ErrorLogEntry l) {
        final DeviceMode reactionType = l.getReactionType();
        if (DeviceMode.CONTACT == reactionType) {
            return true;
        }
        return System.currentTimeMillis() - l.getCreationTimeStamp() < expiresMins;
    }

    // Uses the device's own name without resolving it through DeviceManager; null device or name
    // gives "".
    private static String getChargerId(final DeviceInfo dev) {
        return dev != null && dev.getName() != null ? dev.getName() : "";
    }

    // Known config keys become their short type; anything else passes through unchanged.
    // "NOTIFICATION_14" gives "N14", while "NOTIFICATION_MESSAGE_FOO" stays as it is.
    private String mapNotificationType(final String text) {
        final NotificationType notificationType = NotificationType.fromKey(text);
        return notificationType != null ? notificationType.getType() : text;
    }

    // Config popups section, keyed by popup key; createErrorLog and handleTemperatureState read
    // MESSAGE and TITLE maps from it.
    private Map<String, Object> getPopups() {
        return toMap(ConfigManager.getInstance().getPopupSection("POPUPS"));
    }

    // Registers two channels: the device channel that every builder in this class posts to, with
    // blue light and vibration, and a push channel with green light and no vibration. Creating a
    // channel whose id already exists does not reset the user's settings for it, so running this
    // on every initialisation is harmless.
    @TargetApi(value = Build.VERSION_CODES.O)
    private static void createChannels(final Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        final NotificationChannel channel = new NotificationChannel("com.brarera.iqos.NOTIFICATION_CHANNEL_ID",
                context.getString(R.string.device_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);

        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(true);

        notificationManager.createNotificationChannel(channel);

        final NotificationChannel pushChannel = new NotificationChannel("com.brarera.iqos.PUSH_NOTIFICATION_CHANNEL_ID",
                context.getString(R.string.push_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);

        pushChannel.enableLights(true);
        pushChannel.setLightColor(Color.GREEN);
        pushChannel.enableVibration(false);

        notificationManager.createNotificationChannel(pushChannel);
    }

    // Treats the string as a ChargerError name. For HOLDER_2_4_PLUS and ORDINARY_2_4_SMT products
    // the generic self-test failure is swapped for its 2.4 variant before logging. The shouldLog
    // key still uses the original string. Any exception ends the call without effect.
    private void handleChargerError(final ChargerDevice device, final String error) {
        try {
            ChargerError err = ChargerError.valueOf(error);
            ErrorLogEntry log = null;
            if ((device.getProductType() == ProductType.HOLDER_2_4_PLUS || device.getProductType() == ProductType.ORDINARY_2_4_SMT) &&
                    err == ChargerError.CHARGER_ERROR_SELF_TEST_FAILURE) {
                err = ChargerError.CHARGER_ERROR_SELF_TEST_FAILURE_2_4;
            }
            if (SettingsStore.getInstance().shouldLog(error + device.getSerialNumber())) {
                SettingsStore.getInstance().markLogged(error + device.getSerialNumber());
                log = createErrorLog(err, err.getMessageKey(), device, err.isDefect(), false);
            }
            if (SettingsStore.getInstance().isErrorNotificationEnabled()) {
                dispatchErrorLog(log, err.getMessageKey(), err.getTitleKey(), device, true);
            }
        } catch (final Exception ex) {
        }
    }

    // Each charger error name is handled on its own, in list order.
    private void dispatchChargerErrors(final List<String> errors, final ChargerDevice device) {
        if (errors != null && !errors.isEmpty()) {
            Stream.of(errors).forEach(x -> {
                handleChargerError(device, x);
            });
        }
    }

    // Config help-button section, keyed by the same text keys the notifications use; each value
    // may hold a BUTTON_HELP_BANNER entry.
    private Map<String, Object> getHelpButtons() {
        return toMap(ConfigManager.getInstance().getPopupSection("HELP_BUTTONS_FOR_POPUPS"));
    }

    // Treats the string as a ReaderError name and logs it as a holder error whose critical flag
    // comes from isAlertedFor on the serial. A null device does nothing. Only
    // IllegalArgumentException from an unknown name is absorbed; other exceptions reach the
    // caller.
    private void handleDeviceError(final ChargerDevice device, final String error) {
        try {
            final ReaderError err = ReaderError.valueOf(error);
            ErrorLogEntry log = null;
            if (device != null) {
                if (SettingsStore.getInstance().shouldLog(error + device.getSerialNumber())) {
                    SettingsStore.getInstance().markLogged(error + device.getSerialNumber());
                    log = createErrorLog(err, err.getNotificationKey(), device,
                            err.isAlertedFor(device.getSerialNumber()), true);
                }
                if (SettingsStore.getInstance().isErrorNotificationEnabled()) {
                    dispatchErrorLog(log, err.getNotificationKey(), err.getTitleKey(), device, true);
                }
            }
        } catch (final IllegalArgumentException ex) {
        }
    }

    // Storage-error alert with the NOTIFICATION_14 texts and type N14, opening the DEVICE_ERRORS
    // section. Only "#NAME#" in the title is replaced; the message is passed as the config returns
    // it.
    private void sendDeviceNotification(final DeviceInfo device) {
        final String title = ConfigManager.getInstance().getText("NOTIFICATION_14_TITLE");
        final Map actions = toMap(getHelpButtons().get("NOTIFICATION_14"));
        String chargerName = getChargerId(device);
        sendDeviceNotificationText(device,
                title == null ? "" : title.replace("#NAME#", chargerName),
                ConfigManager.getInstance().getText("NOTIFICATION_14_MESSAGE"),
                buildDeviceIntent(device, "DEVICE_ERRORS"),
                actions, NotificationType.N14.getType());
    }

    // System error and fault lists are read as ReaderError names.
    private void dispatchHolderErrors(final List<String> errors, final ChargerDevice dev) {
        if (errors != null && !errors.isEmpty()) {
            Stream.of(errors).forEach(x -> {
                handleDeviceError(dev, x);
            });
        }
    }

    // Decides which holder error names dispatchErrorList skips. With IS_GROUP_ERRORS on, only the
    // two system-defect codes are skipped. With it off, battery temperature out of range and
    // identification failure are skipped as well.
    private static boolean isSystemDefectCode(final String error) {
        if (ConfigManager.getInstance().isFeatureEnabled("IS_GROUP_ERRORS")) {
            return (HolderError.HOLDER_ERROR_HOLDER_SYSTEM_DEFECT.name()).equals(error) ||
                    (HolderError.HOLDER_ERROR_SYSTEM_DEFECT.name()).equals(error);
        }
        return (HolderError.HOLDER_ERROR_HOLDER_SYSTEM_DEFECT.name()).equals(error) ||
                (HolderError.HOLDER_ERROR_HOLDER_BATTERY_TEMP_OUTSIDE_RANGE.name()).equals(error) ||
                (HolderError.HOLDER_ERROR_HOLDER_IDENTIFICATION_FAILURE.name()).equals(error) ||
                (HolderError.HOLDER_ERROR_SYSTEM_DEFECT.name()).equals(error);
    }

    // Treats the string as a HolderError name, critical when it is a system defect, and logs a
    // warning on any failure instead of absorbing it silently.
    private void handleHolderError(final ChargerDevice device, final String error) {
        try {
            final HolderError err = HolderError.valueOf(error);
            ErrorLogEntry log = null;
            if (SettingsStore.getInstance().shouldLog(error + device.getSerialNumber())) {
                SettingsStore.getInstance().markLogged(error + device.getSerialNumber());
                log = createErrorLog(err, err.getMessageKey(), device, err.isSystemDefect(), true);
            }
            if (SettingsStore.getInstance().isErrorNotificationEnabled()) {
                dispatchErrorLog(log, err.getMessageKey(), err.getTitleKey(), device, true);
            }
        } catch (final Exception ex) {
            Log.w(TAG, "Holder error handling failed: " + error, ex);
        }
    }

    // Despite the name, each string is handled as a DeviceError name by handleErrorKey.
    private void dispatchTemperatureErrors(final List<String> errors, final ChargerDevice dev) {
        if (errors != null && !errors.isEmpty()) {
            Stream.of(errors)
                    .forEach(x -> {
                        handleErrorKey(dev, x);
                    });
        }
    }

    // Treats the string as an ErrorCode name, always non-critical and marked as a holder error;
    // unknown names are ignored.
    private void handleFlagError(final ChargerDevice device, final String error) {
        ErrorLogEntry log = null;
        try {
            final ErrorCode err = ErrorCode.valueOf(error);
            if (SettingsStore.getInstance().shouldLog(error + device.getSerialNumber())) {
                SettingsStore.getInstance().markLogged(error + device.getSerialNumber());
                log = createErrorLog(err, err.getPopupKey(), device, false, true);
            }
            if (SettingsStore.getInstance().isErrorNotificationEnabled()) {
                dispatchErrorLog(log, err.getPopupKey(), err.getTitleKey(), device, true);
            }

        } catch (final IllegalArgumentException ex) {
        }
    }

    // Under IS_GROUP_ERRORS and the error-notification setting, picks one recent holder error for
    // the device and posts it on the main thread with a holder or charger title. The interval
    // setting is in minutes and defaults to 7: 7 * 60000 = 420,000 ms, and a value of 2.5 gives
    // 150,000 ms. The entries are sorted by their natural order, filtered by isRecent and
    // de-duplicated, and the first is kept.
    public void scheduleGroupErrorNotification(final long deviceId) {
        if (ConfigManager.getInstance().isFeatureEnabled("IS_GROUP_ERRORS")) {
            if (SettingsStore.getInstance().isErrorNotificationEnabled()) {
                final Double confVal = castTo(
                        ConfigManager.getInstance().getDefaultValue("BLE_GROUP_REPEAT_INTERVAL_M"),
                        Double.class);
                final Double groupIntervalMs = (confVal == null ? 7D : confVal) * 60000D;
                final Optional<ErrorLogEntry> log = Stream.
                        of(ErrorLogRepository.getInstance().findHolderErrors(deviceId))
                        .sorted()
                        .filter(err -> isRecent(groupIntervalMs, err))
                        .distinct().findFirst();
                if (!log.isEmpty()) {
                    final ErrorLogEntry entry = log.get();
                    final String title = entry.isHolderError() ? "NOTIFICATION_11_12_HOLDER_TITLE" :
                            "NOTIFICATION_11_12_TITLE";
                    // Goes through notifyErrorLog, so the group throttle is bypassed and the
                    // notification is always shown.
                    mainHandler.post(() -> notifyErrorLog(entry, title));
                }
            }
        }
    }

    // Opens GlobalActivity at the LAST_KNOWN_LOCATION section with the device as title and no help
    // actions; the launcher flags bring an existing task forward rather than stacking a new one.
    public void showLastKnownLocation(final ChargerDevice device) {
        final Context context = contextRef.get();
        final Intent intent = new Intent(context, GlobalActivity.class);
        Bundle extras = new Bundle();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        extras.putSerializable("device", device);
        extras.putString("section", "LAST_KNOWN_LOCATION");
        intent.putExtras(extras);
        sendDeviceNotificationText(device, device.getName(),
                ConfigManager.getInstance().getText("NOTIFICATION_LAST_KNOWN_LOCATION_TEXT"),
                intent, null, "LAST_KNOWN_LOCATION");
    }

    // Active errors and self-test results are both handled as DeviceError names, then the catalog
    // is stored. The storage flag is set only when the store reports a save.
    public void handleDeviceEvents(final ChargerDevice device, final ErrorCatalog errors) {
        dispatchTemperatureErrors(errors.getActiveErrors(), device);
        dispatchTemperatureErrors(errors.getActiveSelfTests(), device);
        if (ErrorStore.getInstance().saveErrorStatus(errors, device)) {
            StorageFlags.setReady(true);
        }
    }

    public void onBatteryLevelChanged(final ChargerDevice charger, final Integer batteryLevel) {
        // Read before the store below, so the comparison sees the previous reading, or null for
        // the first one.
        final Integer lastLevel = lastLevels.get(charger);
        // A null reading returns before the store, so the last known level is kept for the next
        // comparison.
        if (batteryLevel == null) {
            return;
        }

        lastLevels.put(charger, batteryLevel);
        final int boundaryOne = 21;
        final int boundaryTwo = 5;
        // A notification fires when the level crosses a boundary, not on every low reading: the
        // previous level must be at or above the boundary, or unknown. Example: 25 then 20 sends the
        // first warning (N2 texts); a following 19 sends nothing; 6 then 4 sends the second (N4
        // texts). The below-5 check comes first, so a drop from 30 to 3 sends only the second
        // warning.
        if (batteryLevel < boundaryTwo && (lastLevel == null || lastLevel >= boundaryTwo)) {
            sendBatteryNotification(2, charger);
        } else if (batteryLevel < boundaryOne && (lastLevel == null || lastLevel >= boundaryOne)) {
            sendBatteryNotification(1, charger);
        }
    }

    // Forwards only when the device, status, extended header and battery state are all present, so
    // the tracker never sees a null state.
    public void onConnectionState(final Connection connection, final DeviceStatusParser status,
                                  final ChargerDevice device) {
        if (device != null && status != null && status.getExtendedHeader() != null
                && status.getExtendedHeader().getBatteryState() != null)
            chargerStateTracker.updateChargerState(connection, device, status.getExtendedHeader().getBatteryState());
    }

    // Main entry for a parsed status report. The device is looked up again by address, and nothing
    // happens unless that lookup succeeds and error logging is enabled in storage settings.
    // Charger errors and pin state are handled first. Next come holder and auxiliary holder
    // errors, each with its own temperature code (null read as 0), then warnings, system errors
    // and faults. Last, the report is saved when it is valid and carries data.
    public void handleDeviceStatus(final DeviceStatusParser status, final ChargerDevice device) {

        final ChargerDevice internalDevice = DeviceManager.getInstance().findCharger(device.getAddress());

        if (internalDevice != null && ConfigManager.getInstance().getStorageSettings().errorLogEnabled) {
            dispatchChargerErrors(status.getChargerErrors(), internalDevice);
            handlePinState(status.getExtendedHeader(), internalDevice);
        }

        if (internalDevice != null && ConfigManager.getInstance().getStorageSettings().errorLogEnabled) {
            dispatchErrorList(status.getHolderErrors(),
                    TemperatureState.fromCode(status.getHolderTemperatureCode() == null ? 0 : status.getHolderTemperatureCode()),
                    internalDevice);
            dispatchErrorList(status.getHolderAuxErrors(),
                    TemperatureState.fromCode(status.getSecondaryTemperatureCode() != null ? status.getSecondaryTemperatureCode() : 0),
                    internalDevice);
            dispatchSingleErrors(status.getHolderWarnings(), internalDevice);
            dispatchSingleErrors(status.getHolderAuxWarnings(), internalDevice);
            dispatchHolderErrors(status.getSystemErrors(), internalDevice);
            dispatchHolderErrors(status.getSystemFaults(), internalDevice);
        }

        // Short-circuit order matters: saveErrorReport runs only after the other checks pass, and
        // the storage flag is set only when it returns true.
        if (internalDevice != null && status != null && status.isValid() && hasPendingData(status) &&
                ConfigManager.getInstance().getStorageSettings().errorLogEnabled &&
                ErrorStore.getInstance().saveErrorReport(status, internalDevice)) {
            StorageFlags.setReady(true);
        }
    }

    // Sends the N14 storage alert when the stored error count for this charger reaches the
    // configured limit and the charger is known. The limit defaults to 0 when not configured, so
    // any count qualifies. Example: with a limit of 3, a count of 2 sends nothing and 3 sends the
    // alert. This method does not throttle repeats.
    public void checkStorageErrors(final String chargerSerial) {
        if (chargerSerial != null) {
            final Double confVal = castTo(
                    ConfigManager.getInstance().getDefaultValue("CORRUPTED_STORAGE_ERRORS_LIMIT"),
                    Double.class);
            final double errorsLimit = confVal == null ? 0D : confVal;
            if (ErrorStore.getInstance().countChargerErrors(chargerSerial) >= errorsLimit) {
                final ChargerDevice cd =
                        ChargerDeviceRepository.getInstance().findBySerialNumber(chargerSerial);
                if (cd != null && SettingsStore.getInstance().isErrorNotificationEnabled()) {
                    sendDeviceNotification(cd);
                }
            }
        }
    }

    // Holder-charged notifications share type N17 and the action string "ACTION_HOLDER_CHARGED";
    // all of them depend on the holder-charged setting.
    public void notifyHolderCharged(final ChargerDevice charger) {
        if (SettingsStore.getInstance().isHolderChargedNotificationEnabled()) {
            showNotification(contextRef.get(), charger,
                    ConfigManager.getInstance().getText("HOLDER_IS_CHARGED_NOTIFICATION_TITLE"),
                    ConfigManager.getInstance().getText("HOLDER_IS_CHARGED_NOTIFICATION_TEXT"),
                    "ACTION_HOLDER_CHARGED", NotificationType.N17);
        }
    }

    // Same channel, tag and id as the other holder notifications, so it replaces whichever of them
    // is showing.
    public void notifyHolderChargedOneExperience(final ChargerDevice charger) {
        if (SettingsStore.getInstance().isHolderChargedNotificationEnabled()) {
            showNotification(contextRef.get(), charger,
                    ConfigManager.getInstance().getText("HOLDER_IS_CHARGED_FOR_ONE_EXPERIENCE_NOTIFICATION_TITLE"),
                    ConfigManager.getInstance().getText("HOLDER_IS_CHARGED_FOR_ONE_EXPERIENCE_NOTIFICATION_TEXT"),
                    "ACTION_HOLDER_CHARGED", NotificationType.N17);
        }
    }

    // Uses the two-experience texts; the "do not show again" action carries the same action string
    // as the other charged notifications.
    public void notifyHolderChargedTwoExperiences(final ChargerDevice charger) {
        if (SettingsStore.getInstance().isHolderChargedNotificationEnabled()) {
            showNotification(contextRef.get(), charger,
                    ConfigManager.getInstance().getText("HOLDER_IS_CHARGED_FOR_TWO_EXPERIENCE_NOTIFICATION_TITLE"),
                    ConfigManager.getInstance().getText("HOLDER_IS_CHARGED_FOR_TWO_EXPERIENCE_NOTIFICATION_TEXT"),
                    "ACTION_HOLDER_CHARGED", NotificationType.N17);
        }
    }

    // Governed by the charging-problem setting instead of the charged setting, with type N15.
    public void notifyHolderEjectedTimeout(final ChargerDevice charger) {
        if (SettingsStore.getInstance().isHolderChargingProblemNotificationEnabled()) {
            showNotification(contextRef.get(), charger,
                    ConfigManager.getInstance().getText("HOLDER_EJECTED_TIMEOUT_NOTIFICATION_TITLE"),
                    ConfigManager.getInstance().getText("HOLDER_EJECTED_TIMEOUT_NOTIFICATION_TEXT"),
                    "ACTION_HOLDER_EJECTED_TIMEOUT", NotificationType.N15);
        }
    }

    // Charging-problem setting, type N16 and its own action string for the "do not show again"
    // receiver.
    public void notifyHolderNotCharging(final ChargerDevice charger) {
        if (SettingsStore.getInstance().isHolderChargingProblemNotificationEnabled()) {
            showNotification(contextRef.get(), charger,
                    ConfigManager.getInstance().getText("HOLDER_NOT_CHARGING_NOTIFICATION_TITLE"),
                    ConfigManager.getInstance().getText("HOLDER_NOT_CHARGING_NOTIFICATION_TEXT"),
                    "ACTION_HOLDER_CHARGING_TIMEOUT", NotificationType.N16);
        }
    }

    // Remembers the last battery state per charger and one HolderStateNotifier per charger, and
    // turns state changes into scheduling and cancelling calls on that notifier. VESPUCCI chargers
    // are skipped entirely.
    private class ChargerStateTracker {
        /**
         * Cleared for a charger on disconnect, so the first state after reconnecting counts as a
         * change.
         */
        private Map<ChargerDevice, BatteryState> chargerStates = new ConcurrentHashMap<>();
        /**
         * Created on first use and kept across disconnects; only stopped, never removed.
         */
        private Map<ChargerDevice, HolderStateNotifier> notificationTypeByCharger = new ConcurrentHashMap<>();

        /**
         * While connected, it acts only when the state differs from the stored one. Example:
         * CHARGING schedules the second notification and starts monitoring; a later CHARGED
         * cancels it and calls notifyStateChanged, because the previous state was CHARGING.
         * UNPLUGGED schedules the first notification only after a known, non-unplugged state, so
         * it does nothing as the first report after connecting. Disconnecting cancels both, stops
         * the notifier and forgets the state.
         */
        void updateChargerState(final Connection connection,
                                final ChargerDevice charger,
                                final BatteryState state) {
            if (charger.getProductType() != ProductType.VESPUCCI) {
                HolderStateNotifier notificationType = notificationTypeByCharger.get(charger);
                if (notificationType == null) {
                    notificationType = new HolderStateNotifier(charger);
                    notificationTypeByCharger.put(charger, notificationType);
                }

                if (charger.getConnectionState() != ConnectionState.STATE_DISCONNECTED) {
                    if (chargerStates.get(charger) == null || chargerStates.get(charger) != state) {
                        // The new state is handed to the notifier before the switch, so its
                        // scheduling calls see it.
                        notificationType.setChargerState(state);
                        switch (state) {
                            case CHARGING:
                                notificationType.cancelFirstNotification(charger);
                                notificationType.scheduleSecondNotification(charger);
                                notificationType.startMonitoring(connection);
                                break;
                            case CHARGED:
                            case READY_TO_USE:
                                if (BatteryState.CHARGING.equals(chargerStates.get(charger))) {
                                    notificationType.cancelSecondNotification(charger);
                                    notificationType.notifyStateChanged(charger);
                                }
                                // Runs for CHARGED and READY_TO_USE whatever the previous state
                                // was.
                                notificationType.cancelFirstNotification(charger);
                                break;
                            case UNPLUGGED:
                                if (chargerStates.get(charger) != null &&
                                        !BatteryState.UNPLUGGED.equals(chargerStates.get(charger))) {
                                    notificationType.scheduleFirstNotification(charger);
                                }
                                if (BatteryState.CHARGING.equals(chargerStates.get(charger))) {
                                    notificationType.cancelSecondNotification(charger);
                                }
                                break;
                        }
                        // States with no case still update the notifier and the stored state.
                        chargerStates.put(charger, state);
                    }

                } else {
                    notificationType.cancelSecondNotification(charger);
                    notificationType.cancelFirstNotification(charger);
                    notificationType.stop();
                    chargerStates.remove(charger);
                }
            }
        }
    }
}
