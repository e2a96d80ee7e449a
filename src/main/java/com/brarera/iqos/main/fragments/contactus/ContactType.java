/*
 * Lists the supported contact channels. Each constant holds the app package it may open, whether a
 * chooser is used, and the text key for its not-installed toast. createIntent builds the launch
 * Intent for a ContactItem. PHONE, EMAIL and URL build dial, mailto and web intents directly.
 * VIBER and WHATSAPP build app-specific intents only when their app is installed. Every case that
 * produced nothing falls through to a shared step that opens the link in the channel's app
 * package, or else the browser link. fromName maps configured names to constants, and
 * isPackageInstalled asks the PackageManager.
 */
package com.brarera.iqos.main.fragments.contactus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.brarera.iqos.helpers.config.ConfigManager;

public enum ContactType {

    /**
     * Columns are package name, activity class name, app-check flag, chooser flag and
     * not-installed text key. Only the three channels without a package use the chooser.
     */
    PHONE(null, null, false, true,  null),
    EMAIL(null, null, false, true, null),
    URL(null, null, false, true, null),
    VIBER("com.viber.voip", "", true, false, "VIBER_NOT_INSTALLED_TEXT"),
    WHATSAPP("com.whatsapp", "com.whatsapp.Conversation", true, false, "WHATSAPP_NOT_INSTALLED_TEXT"),
    TELEGRAM("org.telegram.messenger", "", true, false, "TELEGRAM_NOT_INSTALLED_TEXT"),
    FACEBOOK("com.facebook.katana", "", true, false, "FACEBOOK_NOT_INSTALLED_TEXT"),
    TWITTER("com.twitter.android", "", true, false, "TWITTER_NOT_INSTALLED_TEXT"),
    INSTAGRAM("com.instagram.android", "", true, false, "INSTAGRAM_NOT_INSTALLED_TEXT"),
    KAKAOTALK("com.kakao.talk", "", true, false, "KAKAOTALK_NOT_INSTALLED_TEXT");

    private String packageName;
    private String className;
    private boolean isNeedToCheckApplication;
    private boolean isNeedChooser;
    private String notInstalledMessageKey;

    ContactType(String packageName, String className, boolean isNeedToCheckApplication,
                boolean isNeedChooser, String notInstalledMessageKey) {
        this.packageName = packageName;
        this.className = className;
        this.isNeedToCheckApplication = isNeedToCheckApplication;
        this.isNeedChooser = isNeedChooser;
        this.notInstalledMessageKey = notInstalledMessageKey;
    }

    public static Intent createIntent(final ContactItem item, final Context context) {

        final ContactType type = item.getType();
        final String targetUrl = item.getTargetUrl();
        final String browserUrl = item.getBrowserUrl();
        Intent result = null;
        switch (type) {
            case PHONE:
                if (targetUrl != null) {
                    result = new Intent(Intent.ACTION_DIAL);
                    // A target of "+123" becomes "tel:+123". ACTION_DIAL only fills the number
                    // into the dialer and does not place the call.
                    result.setData(Uri.parse("tel:" + targetUrl));
                }
                break;
            case EMAIL:
                if (targetUrl != null) {
                    result = new Intent(Intent.ACTION_SENDTO);
                    result.setData(Uri.parse("mailto:" + targetUrl));
                }
                break;
            case URL:
                if (targetUrl != null) {
                    Uri uri = Uri.parse(targetUrl);
                    // Four utm_ parameters are appended after any query the link already has.
                    // appendQueryParameter percent-encodes the values, so each '+' in the campaign
                    // value is sent as %2B.
                    Uri uriWithParams = uri.buildUpon().appendQueryParameter("utm_medium", "app")
                            .appendQueryParameter("utm_source", "deeplink")
                            .appendQueryParameter("utm_campaign", "IQOS+Connect+App")
                            .appendQueryParameter("utm_content", "Contact")
                            .build();
                    result = new Intent(Intent.ACTION_VIEW, uriWithParams);
                }
                break;
            case VIBER:
            case WHATSAPP:
                // Both the installed app and a link are required. Otherwise the not-installed
                // toast is shown here, the result stays null, and the fallback below runs.
                if (isPackageInstalled(type.getPackageName(), context) && targetUrl != null) {
                    if (type == WHATSAPP) {
                        result = new Intent(Intent.ACTION_MAIN);
                        result.setComponent(new ComponentName(type.getPackageName(), type.getClassName()));
                        result.putExtra("jid", String.format("%s@%s", targetUrl.replace("+", ""), "s.whatsapp.net"));
                    }
                    else if (type == VIBER) {
                        result = new Intent(Intent.ACTION_VIEW);
                        result.addCategory("android.intent.category.DEFAULT");
                        result.setData(Uri.parse(targetUrl));
                    }
                } else {
                    Toast.makeText(context, ConfigManager.getInstance().getText(type.getNotInstalledMessageKey()), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
        // Only a null result goes on to the fallback. That happens when a link is missing, when
        // Viber or WhatsApp is not installed, or for channels such as TELEGRAM that have no case
        // above.
        if (result != null) {
            return result;
        }
        // Open the link in the matching app, or fall back to the browser link
        if (isPackageInstalled(type.getPackageName(), context) && targetUrl != null) {
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            result.setPackage(type.getPackageName());
        } else {
            // For example, TELEGRAM not installed but with a browser link returns a browser intent
            // and also shows the Telegram not-installed toast.
            if (browserUrl != null) {
                result = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            }
            // The toast is shown even when a browser link was found, and the result stays null
            // when there is none. Viber and WhatsApp have already shown it in their case.
            if (type != VIBER && type != WHATSAPP) {
                Toast.makeText(context, ConfigManager.getInstance().getText(type.getNotInstalledMessageKey()), Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    public static ContactType fromName(final String name) {
        // Matches the constant name exactly and is case-sensitive, so callers upper-case the name
        // first. An unknown name gives null.
        for(ContactType type : ContactType.values()) {
            if(type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isPackageInstalled(final String packageName, final Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // Catching Exception makes that, or any other failure, return false.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * ContactPresenterImpl reads this to decide whether to wrap the intent in a chooser. It is
     * true only for PHONE, EMAIL and URL.
     */
    public boolean needsChooser() {
        return isNeedChooser;
    }

    public String getNotInstalledMessageKey() {
        return notInstalledMessageKey;
    }
}
