package com.brarera.iqos.main.fragments.browser;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarera.iqos.main.fragments.contactus.ContactType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseWebClient extends WebViewClient {
    private static final String TAG = "com.brarera.iqos.main.fragments.ag.b";

    private Context context;

    public BaseWebClient(Context context) {
        this.context = context;
    }

    protected static boolean isHttpUrl(String url) {
        return url.startsWith("https://") || url.startsWith("http://");
    }

    // Opens intent, market and other non-http links in external apps
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected boolean handleUri(Uri uri) {

        try {
            Intent intent = null;
            String urlstr = uri.toString();
            if (urlstr.startsWith("intent://")) {
                intent = Intent.parseUri(urlstr, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else if (urlstr.startsWith("market://")) {
                intent = new Intent(Intent.ACTION_VIEW, uri);

                Pattern p = Pattern.compile("(?>market:\\/\\/details[?]id=)(.*)(?>[&].*)");
                Matcher matcher = p.matcher(urlstr);

                // When the package is already installed, the link is consumed and nothing is
                // launched.
                if (matcher.find() && ContactType.isPackageInstalled(matcher.group(1), context)) {
                    return true;
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (!urlstr.startsWith("https://") && !urlstr.startsWith("http://")) {
                intent = new Intent(Intent.ACTION_VIEW, uri);

                if (urlstr.contains("package=")) {
                    // Splits the URI on ';' and uses the first "package=" entry whose app is
                    // installed as the explicit target. If none is installed, the intent stays
                    // implicit.
                    for (String kv : urlstr.split(";")) {
                        if (kv.startsWith("package=")) {
                            String pkg = kv.replace("package=", "");

                            if (ContactType.isPackageInstalled(pkg, context)) {
                                intent.setPackage(pkg);
                                break;
                            }
                        }
                    }
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (ActivityNotFoundException ex) {
            // Returning true even when no app handles the intent keeps the WebView from trying to
            // load the non-web scheme itself.
            ex.printStackTrace();
            return true;
        } catch (Exception e) {
            // Any other failure, such as an unparsable intent URI, returns false so the WebView
            // handles the URL.
            e.printStackTrace();
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Short-circuits: web URLs return false so the WebView loads them itself, and handleUri
        // runs only for other schemes.
        return !isHttpUrl(request.getUrl().toString()) && handleUri(request.getUrl());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Uri uri = Uri.parse(url);
        return !isHttpUrl(url) && handleUri(uri);
    }
}
