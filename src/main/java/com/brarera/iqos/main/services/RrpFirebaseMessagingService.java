/*
 * Turns incoming Firebase data messages into system notifications. Every received message goes to
 * handleMessage, which fills one notification builder from the title and body fields. The
 * ActionTypeCode field then picks what a tap opens: a browser view of a link, a Chrome view of an
 * address resolved by a login-token request, or GlobalActivity with extras naming a section or an
 * in-app browser page. showNotification parses the send timestamp and wraps the intent in a
 * parent-stacked PendingIntent. It then stores a JSON record of the notification in AppPreferences
 * and posts it. A token refresh re-registers the device through SettingsStore.
 */
package com.brarera.iqos.main.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.consumer.DeepLinkCallback;
import com.brarera.iqos.helpers.webservices.consumer.LoginTokenRequest;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.contactus.ContactType;
import com.brarera.store.PMIAPPM05578.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@Instrumented
public class RrpFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = RrpFirebaseMessagingService.class.getSimpleName();
    /**
     * SimpleDateFormat is not thread-safe, so every parse is synchronized on this shared instance.
     * The pattern has no zone field, so timestamps are read in the device's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    /**
     * Messages whose data map is empty produce no notification. The builder and intent are final
     * because the sso_link callback fills and posts them later, after this method has returned.
     */
    private void handleMessage(RemoteMessage message) {
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.brarera.iqos.PUSH_NOTIFICATION_CHANNEL_ID");
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String actionLink;
        String actionTypeCode;
        if (message.getData().size() > 0) {
            Map<String, String> msgData = message.getData();
            final String sendTs = msgData.get("SendTS");
            String notificationTitle = msgData.get("NotificationTitle");
            String notificationBody = msgData.get("NotificationBody");

            mBuilder
                    .setSmallIcon(R.drawable.notification)
                    .setTicker(notificationTitle)
                    .setLights(Color.BLUE, 300, 300)
                    .setAutoCancel(true)
                    .setDefaults(3)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationBody)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(notificationTitle)
                            .bigText(notificationBody));

            Context context;
            actionTypeCode = msgData.get("ActionTypeCode");
            // A switch on a null String throws NullPointerException, so a missing code becomes "".
            // That matches no case and falls to the plain GlobalActivity launch below with no
            // extras.
            actionTypeCode = actionTypeCode == null ? "" : actionTypeCode;
            switch (actionTypeCode) {
                case "sso_link":
                    // With no auth token, or without Chrome installed, this type posts nothing.
                    // Otherwise the notification is posted only from onCampaignUrl, after
                    // LoginTokenRequest resolves the link, so no campaign URL means no
                    // notification.
                    if (!SettingsStore.getInstance().hasAuthToken()) {
                        return;
                    }
                    context = getApplicationContext();
                    if (context != null) {
                        if (!ContactType.isPackageInstalled("com.android.chrome", context)) {
                            return;
                        }
                        actionLink = msgData.get("ActionLink");
                        final Context fContext = context;
                        new LoginTokenRequest(actionLink, new DeepLinkCallback() {
                            @Override
                            protected void onCampaignUrl(String url) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(buildUri(url));
                                intent.setPackage("com.android.chrome");
                                showNotification(sendTs, intent, mBuilder);
                            }
                        }, fContext).execute();
                    }
                    // Returning here keeps the GlobalActivity notification below from being posted
                    // as well.
                    return;
                case "url":
                    context = getApplicationContext();
                    actionLink = msgData.get("ActionLink");
                    if (context != null && actionLink != null) {
                        String targetUrl = actionLink.startsWith("http") ? actionLink : "http://" + actionLink;
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(targetUrl));
                        showNotification(sendTs, intent, mBuilder);
                        return;
                    }

                    // A url message with no ActionLink posts nothing.
                    return;
                case "sso_link_in_app":
                    if (!SettingsStore.getInstance().hasAuthToken()) {
                        return;
                    }
                    // There is no break, so this falls through into url_in_app: an SSO in-app link
                    // gets the same browser extras plus the is.sso.link flag.
                    intent.putExtra("is.sso.link", true);
                case "url_in_app":
                    intent.putExtra("section", "BROWSER_WEB_VIEW");
                    intent.putExtra("extra.url", msgData.get("ActionLink"));
                    intent.putExtra("extra.back.visible", false);
                    break;
                case "section_link":
                    // For section_link, the ActionLink value itself is passed as the section name
                    // to open.
                    intent.putExtra("section", msgData.get("ActionLink"));
                    break;
            }

            // The in-app, section and unknown-code paths all end here, opening GlobalActivity with
            // whatever extras were added above.
            intent.setClass(this, GlobalActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            showNotification(sendTs, intent, mBuilder);
        }
    }

    /**
     * Posts nothing when sendTs is null or does not parse. One id from AppPreferences serves as
     * both the PendingIntent request code and the notify id, so notifications with different ids
     * keep separate PendingIntents, and FLAG_UPDATE_CURRENT does not replace the extras of earlier
     * ones.
     */
    public void showNotification(String sendTs, Intent intent, NotificationCompat.Builder mBuilder) {
        if (sendTs != null) {
            Date notifyDate = null;
            try {
                synchronized (DATE_FORMAT) {
                    notifyDate = DATE_FORMAT.parse(sendTs);
                }
            } catch (ParseException ignored) {
            }

            if (notifyDate != null) {
                final int notificationId = AppPreferences.getInstance().nextNotificationId();
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // Places GlobalActivity's declared parent activities beneath the target intent, so
                // Back after a tap goes through them instead of leaving the app.
                stackBuilder.addParentStack(GlobalActivity.class);
                stackBuilder.addNextIntent(intent); // Adds the Intent to the top of the stack
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                Notification notification = mBuilder.build();
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                NotificationRecord notificationRecord = new NotificationRecord(notificationId, notifyDate, TAG);
                // The record is saved before posting, so it is stored even when the
                // NotificationManager is unavailable and nothing is shown.
                AppPreferences.getInstance().addShowedNotification(new Gson().toJson(notificationRecord));
                if (notificationManager != null) {
                    // The pair of TAG and id identifies this notification for any later update or
                    // cancel.
                    notificationManager.notify(TAG, notificationId, notification);
                }
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleMessage(message);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A new Firebase token means the device must be registered again with the stored settings.
        SettingsStore.getInstance().registerDevice();
    }

    /**
     * JSON record of a posted notification, appended to the shown-notifications list in
     * AppPreferences. The SerializedName keys fix the field names in that JSON.
     */
    public static class NotificationRecord {
        @SerializedName("id")
        private int id;

        @SerializedName("notificationDate")
        private Date notificationDate;

        @SerializedName("tag")
        private String tag;

        NotificationRecord(int id, Date notificationDate, String tag) {
            this.id = id;
            this.notificationDate = notificationDate;
            this.tag = tag;
        }

        public int getId() {
            return id;
        }

        public Date getNotificationDate() {
            return notificationDate;
        }

        public String getTag() {
            return tag;
        }
    }
}
