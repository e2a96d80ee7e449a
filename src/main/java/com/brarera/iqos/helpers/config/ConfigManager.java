/*
 * Loads the app's JSON configuration into one shared ConfigManager and uses it to style views,
 * build dialogs and route clicks. The configuration comes from bundled or downloaded files: app
 * configuration, asset names, copy texts, styles, layouts, meta configuration and settings. init
 * runs the loaders in a fixed order. Later lookups such as getText, getDefaultValue and
 * getLocalizedMap read the fields those loaders fill, and prefer downloaded settings over the
 * bundled configuration where both exist. bindView picks a styler by view type; each styler
 * resolves style names through styles, image names through assetNames and text keys through
 * getText, and bindClickAction attaches handleClick to any map holding a link key.
 */
package com.brarera.iqos.helpers.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.views.CheckableConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableAutoCompleteText;
import com.obdefen.support.configurable.views.ConfigurableAutoCompleteTextView;
import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableDatePicker;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableLinearLayout;
import com.obdefen.support.configurable.views.ConfigurableListView;
import com.obdefen.support.configurable.views.ConfigurableSpinner;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.obdefen.support.configurable.views.MaskedImageView;
import com.obdefen.support.executor.TaskRunnerProvider;
import com.obdefen.support.loader.ConfigurableViewMaskLoader;
import com.obdefen.support.loader.EditTextStateLoader;
import com.obdefen.support.loader.FadeImageLoader;
import com.obdefen.support.loader.OverlayImageLoader;
import com.obdefen.support.loader.PressedStateLoader;
import com.obdefen.support.loader.TextDrawableEndLoader;
import com.obdefen.support.loader.TextViewStateLoader;
import com.obdefen.support.loader.ViewBackgroundStateLoader;
import com.obdefen.support.loader.ViewImageLoader;
import com.obdefen.support.loader.ViewStateLoader;
import com.obdefen.support.misc.BitmapCache;
import com.obdefen.support.misc.IoUtils;
import com.obdefen.support.misc.TemplateFiller;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.brarera.iqos.StoreKeys.StringResources;
import com.brarera.iqos.map.ImageResource;
import com.brarera.iqos.map.KeyValue;
import com.brarera.iqos.services.ServiceUrls;
import com.brarera.iqos.api.model.ExternalConsumerProfile;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.SectionNavigator;
import com.brarera.iqos.helpers.config.ConfigCache;
import com.brarera.iqos.helpers.config.model.AppConfig;
import com.brarera.iqos.helpers.config.model.AssetsConfig;
import com.brarera.iqos.helpers.config.model.ConfigSections;
import com.brarera.iqos.helpers.config.model.CopyTextConfig;
import com.brarera.iqos.helpers.config.model.LayoutConfig;
import com.brarera.iqos.helpers.config.model.LayoutsFileConfig;
import com.brarera.iqos.helpers.config.model.ServiceCredentials;
import com.brarera.iqos.helpers.config.model.SoftGateConfig;
import com.brarera.iqos.helpers.config.model.StylesConfig;
import com.brarera.iqos.helpers.config.model.TestConfig;
import com.brarera.iqos.helpers.config.model.TextStyle;
import com.brarera.iqos.helpers.lifecycle.ActivityContextHelper;
import com.brarera.iqos.helpers.download.ConnectivityReceiver;
import com.brarera.iqos.helpers.download.ContentWhiteList;
import com.brarera.iqos.helpers.locale.LocaleManager;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.links.fetch.SimpleRequest;
import com.brarera.iqos.helpers.navigation.Availability;
import com.brarera.iqos.helpers.navigation.NavigationListener;
import com.brarera.iqos.helpers.navigation.Navigator;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.AnimatedProgressFragment;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.logout.LogoutManager;
import com.brarera.iqos.helpers.popups.listeners.InputPopupListener;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;
import com.brarera.iqos.helpers.popups.listeners.NeutralClickListener;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.helpers.preferences.AppPreferences;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.ActivityErrorCallback;
import com.brarera.iqos.helpers.webservices.consumer.LoginTokenRequest;
import com.brarera.iqos.main.activities.GalleryActivity;
import com.brarera.iqos.main.activities.SimpleActivity;
import com.brarera.iqos.main.activities.debug.DebugSettings;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.adapters.ConfigurableSpinnerAdapter;
import com.brarera.iqos.main.adapters.StyledTextAdapter;
import com.brarera.iqos.main.adapters.media.MapMedia;
import com.brarera.iqos.main.adapters.media.Media;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.CustomEvent;
import com.brarera.iqos.main.analytics.errors.AnalyticsEvent;
import com.brarera.iqos.main.analytics.errors.ApplicationError;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.iqos.main.fragments.RadioSectionFragment;
import com.brarera.iqos.main.assets.ImageAsset;
import com.brarera.iqos.reader.sync.TimingConfig;
import com.brarera.iqos.reader.storage.StorageFlags;
import com.brarera.iqos.views.HeadlineView;
import com.brarera.iqos.views.spans.AlternateColorSpan;
import com.brarera.iqos.views.spans.CustomTypefaceSpan;
import com.brarera.store.PMIAPPM05578.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. All loaded maps live in instance fields, so
 * every screen sees the same configuration until init or reset reloads it.
 */
@Instrumented
public class ConfigManager {
    private static final String TAG = "d";

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static ConfigManager instance;
    /**
     * Bundled configuration.json model, null until loadConfiguration succeeds. Most lookups
     * dereference it without a null check, so init must have run before they are called.
     */
    private AppConfig config;

    /**
     * Downloaded settings.json model, null when the file is absent or after reset clears it. Where
     * present, its values win over the bundled config in lookups such as getDefaultValue,
     * getLocalizedMap, getSettingsMap and getSectionMap.
     */
    private ConfigSections settings;
    /**
     * Display density captured in init from the application context's display metrics.
     */
    private float density;
    /**
     * Maps the logical image names used in option maps (image, active_image, mask_image and so on)
     * to asset file paths. It is filled from the assets file named in the localized map.
     */
    private Map<String, String> assetNames;
    /**
     * Typefaces from the appfonts asset folder, keyed by file name without its extension; filled
     * by loadFonts.
     */
    private Map<String, Typeface> typefaces = new HashMap<>();
    /**
     * Localized texts keyed by copy-text key. loadCopyTextOverrides merges downloaded texts into
     * this same map, replacing bundled values key by key.
     */
    private Map<String, String> copyTexts;
    /**
     * Named text styles from styles.json, read by getStyle, applyStyleSpans, getTextColors and the
     * widget stylers.
     */
    private Map<String, TextStyle> styles;
    /**
     * Named layouts from layout.json, returned by getLayout.
     */
    private Map<String, LayoutConfig> layouts;
    /**
     * Cleared to null at the end of each init.
     */
    private String cachedLocale;
    /**
     * Glide request options that skip both the memory and the disk cache; used when
     * setImageWithFallback loads a drawable resource.
     */
    private RequestOptions glideOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    /**
     * Set to true by any loader that fails. Only loadConfiguration resets it to false, so that
     * loader must run first in each init pass or an earlier failure would be wiped out.
     */
    private boolean initFailed = false;
    /**
     * Service URLs of the market whose country code matches the user's selected country, chosen by
     * loadCountryConfig. When null, getCountryConfig falls back to the store credentials' URLs.
     */
    private ServiceUrls countryConfig;
    /**
     * Store credentials parsed from a string resource by loadStoreInfo; null when no matching
     * resource exists.
     */
    private ServiceCredentials storeInfo;
    /**
     * Model of the downloaded meta_configuration.json, holding markets, labels and force-update
     * texts. It is usable before a language is chosen.
     */
    private SoftGateConfig metaConfig;
    /**
     * Created on the first addHiddenKey call and dropped by resetHiddenKeys.
     */
    private Set<String> hiddenKeys;
    /**
     * The street spinner that bindSpinner registers in the street case; each later city selection
     * refills this spinner's adapter.
     */
    private ConfigurableSpinner spinner;

    /**
     * Timing and collection switches updated in place by applyRemoteSettings. It is final, so any
     * holder of getStorageSettings keeps seeing the current values after a reload.
     */
    private final TimingConfig storageSettings = new TimingConfig();

    /**
     * Private so that getInstance is the only way to get the object; nothing is loaded until init
     * runs.
     */
    private ConfigManager() {

    }

    /**
     * Maps a justification word to horizontal gravity. START and END follow layout direction, so
     * they mirror in right-to-left locales. Any other word gives null, which callers treat as
     * leaving the gravity unchanged.
     */
    private Integer toGravity(String justification) {
        if ("left".equals(justification)) {
            return Gravity.START;
        } else if ("right".equals(justification)) {
            return Gravity.END;
        } else if ("center".equals(justification)) {
            return Gravity.CENTER_HORIZONTAL;
        } else {
            return null;
        }
    }

    /**
     * Same mapping as toGravity, but to View text-alignment constants; null for anything other
     * than left, right or center.
     */
    private Integer toTextAlignment(String justification) {
        if ("left".equals(justification)) {
            return View.TEXT_ALIGNMENT_VIEW_START;
        } else if ("right".equals(justification)) {
            return View.TEXT_ALIGNMENT_VIEW_END;
        } else if ("center".equals(justification)) {
            return View.TEXT_ALIGNMENT_CENTER;
        } else {
            return null;
        }
    }

    /**
     * Appends four fixed utm_ query parameters to the URL and keeps any query it already has.
     * handleClick and openInAppBrowserFromMap call it only for the password reset link.
     */
    private static Uri withCampaignParams(String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("utm_medium", "app")
                .appendQueryParameter("utm_source", "deeplink")
                .appendQueryParameter("utm_campaign", "IQOS+Connect+App")
                .appendQueryParameter("utm_content", "Password+reset")
                .build();
    }

    /**
     * Copies remote defaults into storageSettings and the StorageFlags switch. It runs only when
     * isConfigReady is true, so a failed load leaves the previous values in place. Each DISABLE_
     * flag turns its feature off only when the value is the Boolean true; a missing value or a
     * string such as "true" leaves the feature on.
     */
    private void applyRemoteSettings() {
        if (isConfigReady()) {
            boolean disableErrorsCollection = Boolean.TRUE.equals(getInstance().getDefaultValue("DISABLE_ERRORS_COLLECTION"));
            boolean disableErrorsSending = Boolean.TRUE.equals(getInstance().getDefaultValue("DISABLE_ERRORS_SENDING"));
            boolean disableLifeData = Boolean.TRUE.equals(getInstance().getDefaultValue("DISABLE_LIFE_DATA_COLLECTION"));
            boolean disableConsumptionData = Boolean.TRUE.equals(getInstance().getDefaultValue("DISABLE_CONSUMPTION_DATA_COLLECTION"));
            storageSettings.setErrorLogEnabled(!disableErrorsCollection);
            StorageFlags.setActive(!disableErrorsSending);
            storageSettings.setLifeDataEnabled(!disableLifeData);
            storageSettings.setUsageStatsEnabled(!disableConsumptionData);

            // Minutes to milliseconds, applied only for values of one minute or more. For example
            // 2.5 becomes 2.5 * 60 * 1000 = 150000 ms, while 0.5 is ignored and keeps the current
            // interval.
            Double updateInterval = ObjectUtils.castTo(getInstance().getDefaultValue("BLE_UPDATE_INTERVAL"), Double.class);
            if (updateInterval != null && updateInterval >= 1) {
                storageSettings.setPollIntervalMs((long) (updateInterval * 60 * 1000));
            }

            // These two timeouts take any numeric value with no lower bound and are converted the
            // same way: 10 becomes 600000 ms. A missing or non-numeric value leaves the current
            // setting.
            Double ejected = ObjectUtils.castTo(getInstance().getDefaultValue("HOLDER_EJECTED_TIMEOUT_M"), Double.class);
            if (ejected != null) {
                storageSettings.setMaxAgeMs((long) (ejected * 60 * 1000));
            }
            Double charging = ObjectUtils.castTo(getInstance().getDefaultValue("HOLDER_CHARGING_TIMEOUT_M"), Double.class);
            if (charging != null) {
                storageSettings.setMaxIdleMs((long) (charging * 60 * 1000));
            }
            // Retry stays enabled unless the value is explicitly false, so a missing key counts as
            // enabled.
            storageSettings.setRetryEnabled(!Boolean.FALSE.equals(getInstance().getDefaultValue("HOLDER_CHARGED_NOTIFICATION_ENABLED")));
        }
    }

    /**
     * Returns a label saying whether the preferences select the embedded or the downloaded
     * configuration.
     */
    private String configSource() {
        return AppPreferences.getInstance().isUseEmbeddedConf() ? "embedded config" : "downloaded config";
    }

    /**
     * Hands the configuration's extra map to ConfigCache; config must already be loaded.
     */
    private void applyConfigIds() {
        ConfigCache.getInstance().load(config.getExtraMap());
    }

    /**
     * Localized prefix for service error messages, or an empty string when the configuration has
     * no SERVICE_ERROR_HEADER entry.
     */
    private String getServiceErrorHeader() {
        if (config.getLocalizationMap().containsKey("SERVICE_ERROR_HEADER")) {
            return getText(config.getLocalizationMap().get("SERVICE_ERROR_HEADER").toString());
        } else {
            return "";
        }
    }

    /**
     * Resource id of a drawable by name in the app package. It returns 0 when either argument is
     * null or no drawable has that name.
     */
    private int getDrawableId(Context ctx, String image) {
        if (ctx != null && image != null) {
            return ctx.getResources().getIdentifier(image, "drawable", ctx.getPackageName());
        }
        return 0;
    }

    /**
     * The dp value is cast to int before conversion, so fractions are dropped. For example, 1.5 dp
     * is treated as 1 dp, which gives 2 px at density 2.
     */
    public static int dpToPx(View view, double dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) dp,
                view.getResources().getDisplayMetrics());
    }

    /**
     * Reads a static int field by name through reflection. Any failure, including a missing field,
     * returns 0. For a static field the argument passed to getInt is ignored.
     */
    public static int getResourceId(String pVariableName, Class<?> pClass) {
        try {
            Field idField = pClass.getDeclaredField(pVariableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds a colour list from {normal, active, disabled}. ColorStateList takes the first state
     * set that matches, so disabled comes first and the empty set, the default, comes last. A
     * two-element array reuses the active colour for disabled: {A, B} becomes {A, B, B}. The array
     * must hold at least two colours.
     */
    public static ColorStateList buildColorStates(int[] colors) {
        if (colors.length < 3 && colors.length > 1) {
            colors = new int[]{colors[0], colors[1], colors[1]};
        }
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_activated},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        colors[2],
                        colors[1],
                        colors[1],
                        colors[1],
                        colors[1],
                        colors[0]
                }
        );
    }

    /**
     * Accepts a Double as is, or a String that parses as a double. Anything else, including an
     * Integer or an unparsable string, gives the default. For example "2.5" gives 2.5 and "abc"
     * gives defaultValue.
     */
    public static Double toDouble(Object value, double defaultValue) {
        Double result = defaultValue;
        if (value instanceof Double) {
            result = (Double) value;
        } else if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value));
            } catch (NumberFormatException ignored) {

            }
        }
        return result;
    }

    /**
     * Parses a colour string with or without its leading hash, so "FF0000" and "#FF0000" give the
     * same colour. Non-strings and unparsable values give null.
     */
    public static Integer toColor(Object color) {
        if (color instanceof String) {
            String colorStr = ((String) color);
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            try {
                return Color.parseColor(colorStr);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the map's color entry through toColor; null when it is missing or invalid.
     */
    public static Integer getColor(Map map) {
        return toColor(map.get("color"));
    }

    /**
     * Treats the entry under key as a map from language codes to strings and returns the string
     * for the current language, or null.
     */
    public static String getLocalizedValue(Map source, String key) {
        return getLocalizedLink(ObjectUtils.toMap(source.get(key)));
    }

    /**
     * Hides the soft keyboard for the given window token. A null activity or a missing input
     * service does nothing.
     */
    public static void hideKeyboard(Activity activity, IBinder iBinder) {
        if (activity != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    /**
     * Only an activity that implements Navigator can navigate; any other activity is ignored
     * without error.
     */
    public static void navigate(Activity activity, String section, Bundle bundle, String configSection) {
        if (activity instanceof Navigator) {
            ((Navigator) activity).navigateWithCallback(section, bundle, configSection, null);
        }
    }

    public static void navigateWithTitle(Activity activity, String section, String configSection) {
        navigate(activity, section, null, configSection);
    }

    /**
     * setBackground exists from API 16; older devices use the deprecated setter.
     */
    public static void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Maps the configured input_type name to InputType flags. null, default and unknown names
     * leave the view's current input type, because -1 marks "no match".
     */
    private void applyInputType(EditText editText, String inputType) {
        if (inputType != null && !inputType.equals("default")) {
            int type = -1;
            if (inputType.equals("numeric")) {
                type = InputType.TYPE_CLASS_NUMBER;
            } else if (inputType.equals("phone")) {
                type = InputType.TYPE_CLASS_PHONE;
            } else if (inputType.equals("email")) {
                // For email, suggestions are turned off as well, so the keyboard does not
                // autocorrect addresses.
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            } else if (inputType.equals("default_capitalized")) {
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            }
            if (type != -1) {
                editText.setInputType(type);
            }
        }
    }

    /**
     * Hides a control whose options are missing or invisible. When both section and controlId are
     * known, it reports them so missing configuration shows up in debug logs.
     */
    public static void hideControl(ConfigurableElement element, Map<String, String> options) {
        String section = options.get("section");
        String name = options.get("controlId");
        if (section != null && name != null) {
            DebugLogger.reportMissingControl(section, name);
        }
        if (element instanceof View) {
            View view = ((View) element);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Both the mask and the overlay load on the task runner, even when immediate is set. Each
     * missing asset name is reported on its own.
     */
    private void applyMaskAndOverlay(MaskedImageView view, Map styles, boolean immediate) {
        String maskImageName = (String) styles.get("mask_image");
        String maskImage = assetNames.get(maskImageName);
        if (maskImage != null) {
            TaskRunnerProvider.getTaskRunner().submit(new ConfigurableViewMaskLoader(view, maskImage));
        } else {
            DebugLogger.reportMissingAsset(maskImageName, null, view);
        }

        String overlayImage = assetNames.get(styles.get("overlay_image"));
        if (overlayImage != null) {
            TaskRunnerProvider.getTaskRunner().submit(new OverlayImageLoader(view, overlayImage));
        } else {
            DebugLogger.reportMissingAsset((String) styles.get("overlay_image"), null, view);
        }
    }

    /**
     * Fills the registered street spinner from the city selected in spinner; values maps each city
     * to its list of streets. The street spinner is stored only when immediate is true, which the
     * street case of applySpinnerAdapter passes. The city case passes false from its selection
     * listener. Until a street spinner has been registered, the fill step is skipped.
     */
    private void bindSpinner(final ConfigurableSpinner spinner, Map<String, List<String>> values,
                             Activity context, boolean immediate, Map styles) {
        if (this.spinner != null) {
            String field = spinner.getValue();
            if (field != null) {
                List<String> keys = values.get(field);
                if (context != null && keys != null) {
                    ArrayAdapter<String> dataAdapter = new StyledTextAdapter(context, android.R.layout.simple_spinner_item, keys, styles);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    this.spinner.setAdapter(dataAdapter);
                    // Preselects the active consumer's saved address when a profile exists.
                    ExternalConsumerProfile profile = com.brarera.iqos.helpers.download.ConfigStore.getInstance().getActiveConsumer();
                    if (profile != null) {
                        this.spinner.setValue(profile.getAddress());
                    }
                }
            }
        }
        if (immediate) {
            this.spinner = spinner;
        }
    }

    /**
     * Loads configuration.json from the assets or the downloaded file. It is the only loader that
     * clears initFailed, so init runs it first. Any failure is recorded with ConfigTracker and
     * Crashlytics and leaves config at its previous value.
     */
    private void loadConfiguration(Gson gson, Context context) {
        initFailed = false;
        InputStream reader = null;
        try {
            reader = ConfigStore.getInstance().openAssetOrFile(context, "configuration.json", false);
            InputStreamReader streamReader = new InputStreamReader(reader);
            if (!(gson instanceof Gson)) {
                config = gson.fromJson(streamReader, AppConfig.class);
            } else {
                config = GsonInstrumentation.fromJson(gson, streamReader, AppConfig.class);
            }
        } catch (Exception err) {
            initFailed = true;
            ConfigTracker.getInstance().addAdded("Failed to init configuration.json: " + err.getMessage());
            Crashlytics.logException(err);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Shared stock-dialog handler: notifies the listener if there is one, then always dismisses
     * the dialog.
     */
    private static void onNegativeClick(NegativeClickListener finalListener, DialogInterface dialogInterface, int i) {
        if (finalListener != null) {
            finalListener.negativeClick();
        }
        dialogInterface.dismiss();
    }

    /**
     * Wires the popup's button slots. With a controlId, an extra button comes from
     * POPUP_EXTRA_BUTTON_SETTINGS for that control. If there is none and the FAQ menu item is on,
     * it comes from the popup's BUTTON_HELP_POPUP entry instead. visible false drops it, and
     * position picks the over, other or under slot. The BUTTONS list then fills the negative,
     * positive and other slots.
     */
    private void bindPopupButtons(final NegativeClickListener finalListener, Map buttons, final View content, final Dialog dialog, String controlId) {
        if (controlId != null) {
            Map<String, Object> extraButton = ObjectUtils.toMap(getNestedValue("POPUP_EXTRA_BUTTON_SETTINGS", controlId));
            if (extraButton.isEmpty() && isNestedTrue("BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE", "FAQ")) {
                extraButton = ObjectUtils.toMap(buttons.get("BUTTON_HELP_POPUP"));
            }
            if (!extraButton.isEmpty()) {
                Boolean extraButtonVisibility = ObjectUtils.castTo(extraButton.get("visible"), Boolean.class);
                if (extraButtonVisibility != null && !extraButtonVisibility) {
                    extraButton = null;
                }
            }
            if (extraButton != null) {
                String extraButtonPosition = ObjectUtils.castTo(extraButton.get("position"), String.class);
                if (extraButtonPosition != null) {
                    View extraButtonView = null;
                    switch (extraButtonPosition) {
                        case "over":
                            extraButtonView = content.findViewById(R.id.button_over);
                            break;
                        case "other":
                            extraButtonView = content.findViewById(R.id.other);
                            break;
                        case "under":
                            extraButtonView = content.findViewById(R.id.button_under);
                            break;
                    }
                    if (extraButtonView != null) {
                        // Stores the dialog in the view's tag so bindClickAction can dismiss it
                        // before running the button's link.
                        extraButtonView.setTag(dialog);
                        // With a style, the button entry styles the view directly. Without one,
                        // the shared POPUP_EXTRA_SETTINGS map styles it and only the text comes
                        // from the entry.
                        String style = ObjectUtils.castTo(extraButton.get("style"), String.class);
                        if (style != null) {
                            applyTextAndImage(((TextView) extraButtonView), extraButton);
                        } else {
                            Map extraButtonSettings = ObjectUtils.castTo(getPopupSection("POPUPS").get("POPUP_EXTRA_SETTINGS"), Map.class);
                            if (extraButtonSettings != null) {
                                ((ConfigurableTextView) extraButtonView).setMap(extraButtonSettings);
                            }
                            String text = ObjectUtils.castTo(extraButton.get("text"), String.class);
                            if (text != null) {
                                ((ConfigurableTextView) extraButtonView).setTextSaveStyle(getText(text));
                            }
                        }
                        bindClickAction(extraButtonView, extraButton);
                        extraButtonView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The cases fall through: three buttons fill other, positive and negative; two fill
        // positive and negative; one fills negative only. For [No, Later, Yes], negative shows No,
        // other shows Later and positive shows Yes. For [No, Yes], positive shows Yes.
        ArrayList<Map> options = (ArrayList<Map>) buttons.get("BUTTONS");
        if (options != null) {
            switch (options.size()) {
                case 3:
                    applyTextAndImage(((TextView) content.findViewById(R.id.other)), options.get(1));
                    content.findViewById(R.id.other).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.other).setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick() {
                            // Only a NeutralClickListener is told about the middle button; the
                            // dialog closes either way.
                            if (finalListener != null && finalListener instanceof NeutralClickListener) {
                                ((NeutralClickListener) finalListener).onNeutralClick();
                            }
                            dialog.dismiss();
                        }
                    });
                case 2:
                    content.findViewById(R.id.positive).setVisibility(View.VISIBLE);
                    applyTextAndImage(((TextView) content.findViewById(R.id.positive)), options.get(options.size() == 2 ? 1 : 2));
                    content.findViewById(R.id.positive).setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick() {
                            // An InputPopupListener gets the text field through onSecondInput
                            // instead of a plain positive callback.
                            if (finalListener != null) {
                                if (finalListener instanceof PositiveClickListener) {
                                    ((PositiveClickListener) finalListener).onPositiveClick();
                                } else if (finalListener instanceof InputPopupListener) {
                                    ((InputPopupListener) finalListener).onSecondInput(((EditText) content.findViewById(R.id.text_input)));
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                case 1:
                    applyTextAndImage(((TextView) content.findViewById(R.id.negative)), options.get(0));
                    content.findViewById(R.id.negative).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.negative).setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick() {
                            // An InputPopupListener gets the field through onFirstInput; any other
                            // listener gets negativeClick.
                            if (finalListener != null) {
                                if (finalListener instanceof InputPopupListener) {
                                    ((InputPopupListener) finalListener).onFirstInput(((EditText) content.findViewById(R.id.text_input)));
                                } else {
                                    finalListener.negativeClick();
                                }
                            }
                            dialog.dismiss();
                        }
                    });
            }
        }
    }

    /**
     * Opens the in-app browser with no title key and the back button hidden.
     */
    private static void openInAppBrowser(String url, Activity activity) {
        openBrowserWithBundle(url, null, false, activity, null);
    }

    /**
     * Runs named actions from configuration. LOG_OUT shows LOG_OUT_CONFIRM_POPUP when that popup
     * is configured, and otherwise logs out at once through the same listener. back triggers the
     * activity's back handling; any other name does nothing. The popup path needs a
     * FragmentActivity.
     */
    public static void handleAction(String action, Activity activity, Bundle args) {
        if ("LOG_OUT".equals(action)) {
            LogoutManager listener = new LogoutManager(activity);
            if (getInstance().isPopupMissing("LOG_OUT_CONFIRM_POPUP")) {
                listener.onPositiveClick();
            } else {
                MessagePopupFragment popup = MessagePopupFragment.createWithKey("LOG_OUT_CONFIRM_POPUP", false);
                popup.setListener(listener);
                popup.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
            }
        } else if ("back".equals(action)) {
            activity.onBackPressed();
        }
    }

    /**
     * Login-gated opening in the external browser, with no extra arguments.
     */
    private static void openUrlAfterLogin(String link, FragmentActivity activity) {
        openUrlWithLogin(link, activity, null, false);
    }

    /**
     * Opens a link that needs the user's session; test builds and unregistered users get nothing.
     * Without an auth token it routes to SIGN_IN, storing the link under sso_link_in_app or
     * sso_link together with SCREEN_AFTER_SIGN_IN so sign-in can continue to it. With a token it
     * shows a progress popup and requests a login token for the link. The reply's personalized
     * campaign URL is the one actually opened.
     */
    public static void openUrlWithLogin(String link, final FragmentActivity activity, final Bundle args, final boolean inApp) {
        if (!BuildFlags.isTestMode() && !SettingsStore.getInstance().isUnregisteredUser()) {
            if (!SettingsStore.getInstance().hasAuthToken()) {
                SectionNavigator navigator = new SectionNavigator(activity.getSupportFragmentManager());
                Bundle signInBundle = new Bundle();
                String key;
                if (inApp) {
                    signInBundle.putString("SCREEN_AFTER_SIGN_IN", "BROWSER_WEB_VIEW");
                    key = "sso_link_in_app";
                } else {
                    signInBundle.putString("SCREEN_AFTER_SIGN_IN", "url_in_brws");
                    key = "sso_link";
                }
                signInBundle.putString(key, link);
                navigator.navigateTo("SIGN_IN", signInBundle, null, true, null);
            } else {
                final AnimatedProgressFragment progress = AnimatedProgressFragment.createProgress("");
                if (activity != null) {
                    progress.showPopup(activity);
                    new LoginTokenRequest(link, new ActivityErrorCallback(progress, null, activity) {
                        @Override
                        public void onSuccess(String result, int code) {
                            super.onSuccess(result, code);
                            progress.dismissPopup();
                            // The trailing Z is quoted, so it is matched as a literal letter
                            // rather than parsed as a zone. The formatter is set to UTC, so the
                            // time is read as UTC.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // A missing ExpiryDate or CampaignUrlPersonal makes getString throw;
                            // the catch swallows it, so nothing opens.
                            try {
                                JSONObject json = JSONObjectInstrumentation.init(result);
                                String date = json.getString("ExpiryDate");
                                Date expiryDate = null;
                                if (date != null) {
                                    expiryDate = sdf.parse(date);
                                }
                                // The URL opens when there is no expiry, when the expiry is still
                                // in the future, or when it lies before the epoch. Only a past
                                // date after the epoch blocks it.
                                if (expiryDate == null || new Date().before(expiryDate) || new Date(0).after(expiryDate)) {
                                    String campaignUrl = json.getString("CampaignUrlPersonal");
                                    if (campaignUrl != null && !campaignUrl.isEmpty()) {
                                        // Posted to the main looper so the navigation runs on the
                                        // UI thread, whatever thread delivers the reply.
                                        new Handler(Looper.getMainLooper()).post(() -> openCampaignUrl(campaignUrl, inApp, activity, args));
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }, activity).execute();
                }
            }
        }
    }

    private static void openCampaignUrl(String url, boolean inApp, FragmentActivity activity, Bundle args) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (inApp) {
            openAction(url, activity, args);
        } else {
            openUrl(url, activity);
        }
    }

    private void applyClickableLinks(String text, Spannable spannable, List infoButtons,
                                     final int counter) {
        // Recursion stops when the list, the markers or the map-typed entries run out.
        if (infoButtons.size() - 1 >= counter) {
            int start = text.indexOf("@link");
            if (start == -1) {
                return;
            }
            text = text.replaceFirst("@link", "");
            int end = text.indexOf("@link");
            if (end == -1) {
                return;
            }
            text = text.replaceFirst("@link", "");
            Map options = ObjectUtils.castTo(infoButtons.get(counter), Map.class);
            if (options == null) {
                return;
            }
            final String section = ObjectUtils.castTo(options.get("section_link"), String.class);
            final String phone = ObjectUtils.castTo(options.get("phone"), String.class);
            final String key = ObjectUtils.castTo(options.get("key"), String.class);
            final String intentAction = ObjectUtils.castTo(options.get("custom_intent"), String.class);
            ClickableSpan cs = null;
            // An entry picks one action in priority order: section_link navigation, then a phone
            // number, then a system settings intent.
            if (section != null) {
                cs = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The view's context may be a wrapper; it is unwrapped so Navigator is
                        // found on the hosting activity.
                        Context activity = unwrapActivity(view.getContext());
                        Bundle arg = new Bundle();
                        arg.putString("key", key);
                        if (activity instanceof Navigator) {
                            ((Navigator) activity).navigateWithCallback(section, arg, null, null);
                        }
                    }
                };
            } else if (phone != null) {
                cs = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Context activity = unwrapActivity(view.getContext());
                        Uri number = Uri.parse("tel:" + phone);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        // Opens a chooser titled with CHOOSE_APPLICATION_TEXT rather than dialing
                        // directly.
                        activity.startActivity(Intent.createChooser(callIntent, getInstance().getText("CHOOSE_APPLICATION_TEXT")));
                    }
                };
            } else {
                // Settings intents are wired only on API 26 and above. An entry with no usable
                // action gets no span but still uses up its pair of markers.
                if (intentAction != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cs = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            Context context;
                            switch (intentAction) {
                                case Settings.ACTION_APP_NOTIFICATION_SETTINGS:
                                    context = unwrapActivity(view.getContext());
                                    intent = new Intent(intentAction);
                                    // NEW_TASK lets the intent start even when unwrapping ends at
                                    // a non-activity context.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                    break;
                                case Settings.ACTION_APPLICATION_DETAILS_SETTINGS:
                                    context = unwrapActivity(view.getContext());
                                    intent = new Intent(intentAction,
                                            Uri.parse("package:" + context.getPackageName()));
                                    break;
                                // Any other intent action does nothing when clicked.
                                default:
                                    return;
                            }
                            context.startActivity(intent);
                        }
                    };
                }
            }
            if (cs != null) {
                spannable.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            applyClickableLinks(text, spannable, infoButtons, counter + 1);
        }
    }

    private static void openBrowser(String url, String localizationKey, boolean back, Activity activity) {
        openBrowserWithBundle(url, localizationKey, back, activity, null);
    }

    /**
     * Opens BROWSER_WEB_VIEW through navigate with the URL, title key and back-button flag. The
     * caller's args are copied last, so they can override those three values. A null URL does
     * nothing.
     */
    private static void openBrowserWithBundle(String url, String localizationKey, boolean back, Activity activity, Bundle args) {
        if (url != null) {
            Bundle browserArgs = new Bundle();
            browserArgs.putString("extra.url", url);
            browserArgs.putString("extra.title.key", localizationKey);
            browserArgs.putBoolean("extra.back.visible", back);
            if (args != null) {
                browserArgs.putAll(args);
            }
            navigate(activity, "BROWSER_WEB_VIEW", browserArgs, null);
        }
    }

    /**
     * Static click router for maps outside a bound view. section_link wins; otherwise the first
     * key present, in the order checked, decides. Plain and localized URLs open externally, in-app
     * keys open the in-app browser, and action runs handleAction. Only sso_link and
     * LOCALIZED_SSO_LINK reach the login-gated opener at the end.
     */
    public static void handleLinkMap(Map infoItem, FragmentActivity activity) {
        if (infoItem != null) {
            String url = null;
            if (infoItem.containsKey("section_link")) {
                navigateWithTitle(activity, (String) infoItem.get("section_link"), (String) infoItem.get("config_section"));
            } else {
                if (infoItem.containsKey("LOCALIZED_URL")) {
                    url = getLocalizedValue(infoItem, "LOCALIZED_URL");
                    if (url == null) {
                        return;
                    }
                    openUrl(url, activity);
                    return;
                } else if (infoItem.containsKey("url")) {
                    url = (String) infoItem.get("url");
                    openUrl(url, activity);
                    return;
                } else if (infoItem.containsKey("sso_link")) {
                    url = ObjectUtils.castTo(infoItem.get("sso_link"), String.class);
                    if (url == null) {
                        return;
                    }
                } else if (infoItem.containsKey("action")) {
                    handleAction(((String) infoItem.get("action")), (Activity) activity, null);
                    return;
                } else if (infoItem.containsKey("url_in_app")) {
                    url = ObjectUtils.castTo(infoItem.get("url_in_app"), String.class);
                    openInAppBrowser(url, (Activity) activity);
                    return;
                } else if (infoItem.containsKey("LOCALIZED_URL_IN_APP")) {
                    url = getLocalizedValue(infoItem, "LOCALIZED_URL_IN_APP");
                    openInAppBrowser(url, (Activity) activity);
                    return;
                } else if (infoItem.containsKey("IN_APP_BRWS")) {
                    handleInAppBrowser((Map) infoItem.get("IN_APP_BRWS"));
                    return;
                } else if (infoItem.containsKey("LOCALIZED_SSO_LINK")) {
                    url = getLocalizedValue(infoItem, "LOCALIZED_SSO_LINK");
                    if (url == null) {
                        return;
                    }
                } else {
                    return;
                }
                openUrlAfterLogin(url, activity);
            }
        }
    }

    /**
     * Uses url_in_app, or the configured store URL named by market_url when it is absent. The back
     * button shows unless back_visible is explicitly false, and text becomes the title key. The
     * password reset variant adds the campaign parameters.
     */
    private static void openInAppBrowserFromMap(Map inAppMap, boolean isPasswordReset) {
        String url = (String) inAppMap.get("url_in_app");
        String marketUrl = (String) inAppMap.get("market_url");
        String storeUrl = ConfigManager.getInstance().getStoreUrl(marketUrl);
        if (url == null) {
            url = storeUrl;
        }
        String title = (String) inAppMap.get("text");
        boolean back = !Boolean.FALSE.equals(inAppMap.get("back_visible"));
        openBrowser(isPasswordReset ? withCampaignParams(url).toString() : url, title, back, ActivityContextHelper.getActivity());
    }

    /**
     * Decides whether bindClickAction attaches a listener at all, so a key that handleClick
     * understands must also be listed here to be reachable from a bound view. sub_section_link
     * counts only when the context is a NavigationListener, the same condition handleClick checks.
     */
    public static boolean hasLink(Map options, Context activity) {
        return options.get("section_link") != null ||
                options.get("sub_section_link") != null && activity instanceof NavigationListener ||
                options.get("url") != null || options.get("LOCALIZED_URL") != null ||
                options.get("url_in_app") != null || options.get("LOCALIZED_URL_IN_APP") != null ||
                options.get("IN_APP_BRWS") != null ||
                options.get("phone") != null ||
                options.get("video_url") != null || options.get("video_guid") != null ||
                options.get("LOCALIZED_VIDEO_GUID") != null || options.get("LOCALIZED_VIDEO_URL") != null ||
                options.get("email") != null || options.get("text_popup") != null ||
                options.get("action") != null ||
                options.get("sso_link") != null || options.get("LOCALIZED_SSO_LINK") != null ||
                options.get("configurable_url") != null;
    }

    /**
     * Like buildColorStates, plus a checked state that shares the active colour. {A, B} expands to
     * {A, B, B}; the array needs at least two entries.
     */
    public static ColorStateList buildColorStatesChecked(int[] colors) {
        if (colors.length < 3 && colors.length > 1) {
            colors = new int[]{colors[0], colors[1], colors[1]};
        }
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_activated},
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        colors[2],
                        colors[1],
                        colors[1],
                        colors[1],
                        colors[1],
                        colors[1],
                        colors[0]
                }
        );
    }

    /**
     * Creates the instance on the first call; it holds no data until init runs.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Loads the asset-name map from the file named by assets_file in the localized map, so config
     * and the locale must be ready first. Calling keySet makes a null asset map throw inside the
     * try, where it is logged and initFailed is set.
     */
    private void loadAssetNames(Gson gson, Context ctx) {
        configSource();
        InputStream reader = null;
        String assetsName = "";
        try {
            assetsName = getLocalizedMap().get("assets_file").toString();
            reader = ConfigStore.getInstance().openAssetOrFile(ctx, assetsName, false);
            InputStreamReader streamReader = new InputStreamReader(reader);
            assetNames = (!(gson instanceof Gson) ? gson.fromJson(streamReader, AssetsConfig.class) :
                    GsonInstrumentation.fromJson(gson, streamReader, AssetsConfig.class)).getAssets();
            assetNames.keySet();
        } catch (Exception err) {
            initFailed = true;
            ConfigTracker.getInstance().addAdded("Failed to init " + assetsName + ": " + err.getMessage());
            Crashlytics.logException(err);
            DebugLogger.toastIfDebug("" + err.getMessage(), Toast.LENGTH_LONG, ctx);
            err.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        // Additional asset files are only parsed to validate them.
        for (String file : config.getAssetFiles(assetsName)) {
            try {
                reader = ConfigStore.getInstance().openAssetOrFile(ctx, file, false);
                InputStreamReader streamReader = new InputStreamReader(reader);
                Map assets = (!(gson instanceof Gson) ? gson.fromJson(streamReader, AssetsConfig.class) :
                        GsonInstrumentation.fromJson(gson, streamReader, AssetsConfig.class)).getAssets();
                // Touching the keys and values makes a file without an assets map fail here and be
                // reported.
                assets.keySet();
                assets.values();
            } catch (Exception err) {
                ConfigTracker.getInstance().addAdded("Failed to validate " + file + ": " + err.getMessage());
                Crashlytics.logException(err);
                DebugLogger.toastIfDebug("" + err.getMessage(), Toast.LENGTH_LONG, ctx);
                initFailed = true;
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Notifies only a PositiveClickListener, then always dismisses.
     */
    private static void onPositiveClick(NegativeClickListener finalListener, DialogInterface dialogInterface, int i) {
        if (finalListener != null && finalListener instanceof PositiveClickListener) {
            ((PositiveClickListener) finalListener).onPositiveClick();
        }
        dialogInterface.dismiss();
    }

    public static void openUrl(String link, Context context) {
        if (Patterns.WEB_URL.matcher(link).matches() && !link.startsWith("http")) {
            link = "http://" + link;
        }
        Uri linkUri = Uri.parse(link);
        String path = linkUri.getPath();

        if (BuildFlags.isTestMode() && path != null && path.endsWith(".mp4")) {
            // cleanFileName removes spaces and brackets and the extension: "My Clip (1).mp4"
            // becomes "myclip1", the raw resource name that is looked up.
            String videoName = cleanFileName(linkUri.getLastPathSegment());
            if (getRawResourceId(videoName, context) > 0) {
                ImageResource resource = new ImageResource();
                resource.setName(link);
                getInstance().openGallery(resource, ((Activity) context), getCurrentScreenUrl(context));
                return;
            }
        }

        if (ConnectivityReceiver.isConnected()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (path != null && path.endsWith(".mp4")) {
                    intent.setDataAndType(linkUri, "video/*");
                } else if (path != null && path.endsWith(".pdf")) {
                    intent.setDataAndType(linkUri, "application/pdf");
                } else {
                    intent.setData(linkUri);
                }
                context.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                showNoAppToast(context);
                AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(ApplicationError.NO_APPLICATION_FOUND));
            }
        } else {
            PopupManager.showOfflineScenarios(ActivityContextHelper.getActivity());
        }
    }

    /**
     * Only a Boolean true counts; null and strings such as "true" give false.
     */
    private boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return false;
        }
    }

    /**
     * 0 when no raw resource has that name.
     */
    public static int getRawResourceId(String pVariableName, Context context) {
        return context.getResources().getIdentifier(pVariableName, "raw", context.getPackageName());
    }

    /**
     * Builds a dialog from the custom pop_up layout. Control settings come from the section and
     * controlId in popup, or from popup itself when there is no control map. An explicit titleText
     * or messageText replaces the configured text. Otherwise MESSAGE text is localized and its
     * placeholders are filled from args. Buttons are bound after create so their handlers can
     * dismiss the dialog.
     */
    private Dialog createPopupDialog(Context context, final NegativeClickListener finalListener, Map<String, String> popup, Map<String, String> args, String titleText, String messageText) {
        Map locale = getControlMap(popup);
        if (locale == null) {
            locale = popup;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final ConfigurableLinearLayout content = (ConfigurableLinearLayout) View.inflate(context, R.layout.pop_up, null);
        builder.setView(content);

        final ConfigurableTextView title = (ConfigurableTextView) content.findViewById(R.id.title);
        final ConfigurableTextView description = (ConfigurableTextView) content.findViewById(R.id.description);
        if (locale.containsKey("TITLE")) {
            title.setMap(((Map) locale.get("TITLE")));
        }
        if (titleText != null) {
            title.setTextSaveStyle(titleText);
        }
        // The MESSAGE map styles the description without setting its text, so messageText is not
        // overwritten.
        if (messageText != null) {
            description.setMapWithoutSetUp((Map) locale.get("MESSAGE"));
            description.setTextSaveStyle(messageText);
        } else {
            if (locale.containsKey("MESSAGE")) {
                description.setMapWithoutSetUp(((Map) locale.get("MESSAGE")));
                String message = ((String) ((Map) locale.get("MESSAGE")).get("text"));
                if (message != null) {
                    message = getText(message);
                    if (args != null && message != null) {
                        message = TemplateFiller.fillTemplate(message, args);
                    }
                }
                description.setTextSaveStyle(message);
            }
        }
        if (locale.containsKey("BACKGROUND")) {
            content.setMap((Map) locale.get("BACKGROUND"));
        }

        final AlertDialog dialog = builder.create();
        bindPopupButtons(finalListener, locale, content, dialog, popup.get("controlId"));

        return dialog;
    }

    /**
     * Adds an invalid state (not R.attr.Valid) with a fourth colour. Short arrays expand: {A, B}
     * becomes {A, B, B, A} and {A, B, C} becomes {A, B, C, A}, so the invalid colour defaults to
     * normal. Disabled takes colour 2, invalid colour 3, the interactive states colour 1 and the
     * default colour 0.
     */
    public static ColorStateList buildColorStatesFull(int[] colors) {
        if (colors.length < 3 && colors.length > 1) {
            colors = new int[]{colors[0], colors[1], colors[1], colors[0]};
        } else if (colors.length < 4 && colors.length > 1) {
            colors = new int[]{colors[0], colors[1], colors[2], colors[0]};
        }
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-R.attr.Valid},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_activated},
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{
                        colors[2],
                        colors[3],
                        colors[1],
                        colors[1],
                        colors[1],
                        colors[1],
                        colors[1],
                        colors[0]
                }
        );
    }

    /**
     * Runs the background state loader on the calling thread; immediate is not consulted.
     */
    private void applyBackgroundEffect(View button, Map<ViewStateLoader.ViewState, String> imageAssets, boolean immediate) {
        ViewBackgroundStateLoader imageLoader = new ViewBackgroundStateLoader(button, imageAssets);
        imageLoader.run();
    }

    /**
     * Hidden web views are removed from layout. With a url, JavaScript is enabled and a plain
     * WebViewClient keeps navigation inside the view. Placeholders in parameters are replaced:
     * $app_name with the app label, $app_version with the version name, $lang with the current
     * language or DEFAULT_LOCALIZATION. The page loads url followed by parameters, with optional
     * headers. Without a url, the map's text is localized and shown as HTML.
     */
    private void bindWebView(ConfigurableElement control, Map options) {
        if (!isVisible(options)) {
            ((View) control).setVisibility(View.GONE);
            return;
        }
        WebView webView = ((WebView) control);
        if (options.containsKey("url")) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            String url = ((String) options.get("url"));
            String params = ((String) options.get("parameters"));
            if (params == null) {
                params = "";
            } else {
                if (params.contains("$app_name")) {
                    // The dollar sign is escaped because replaceAll takes a regular expression.
                    params = params.replaceAll("\\$app_name", getAppName(webView.getContext()));
                }
                if (params.contains("$app_version")) {
                    try {
                        Context ctx = webView.getContext();
                        // If the package is not found, $app_version stays in the parameters.
                        params = params.replaceAll("\\$app_version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
                if (params.contains("$lang")) {
                    String language = LocaleManager.getInstance().getCurrentLanguage();
                    if (language == null) {
                        language = (String) getInstance().getDefaultValue("DEFAULT_LOCALIZATION");
                    }
                    if (language != null) {
                        params = params.replaceAll("\\$lang", language);
                    }
                }
            }
            Object header = options.get("headers");
            Map headers = null;
            if (header instanceof Map) {
                try {
                    headers = ((Map) header);
                } catch (ClassCastException ignored) {

                }
            }
            webView.loadUrl(url + params, headers);
        } else {
            webView.loadData(getText(getTextFromMap(options)), "text/html; charset=utf-8", null);
        }
    }

    /**
     * Loads the localized copy-text file named by copytext_file, checks that the other copy-text
     * files parse, then loads styles.json and layout.json. Each step fails on its own: the error
     * is logged, initFailed is set and the next step still runs.
     */
    private void loadCopyTexts(Gson gson, Context ctx) {
        InputStream is = null;
        configSource();
        String copyTextName = "";
        try {
            // The file name comes from the localized map, so the locale must be set up before this
            // runs.
            copyTextName = getLocalizedMap().get("copytext_file").toString();
            is = ConfigStore.getInstance().openAssetOrFile(ctx, copyTextName, false);
            InputStreamReader reader = new InputStreamReader(is);
            copyTexts = (!(gson instanceof Gson) ? gson.fromJson(reader, CopyTextConfig.class) :
                    GsonInstrumentation.fromJson(gson, reader, CopyTextConfig.class)).getTexts();
        } catch (Exception err) {
            ConfigTracker.getInstance().addAdded("Failed to init " + copyTextName + ": " + err.getMessage());
            Crashlytics.logException(err);
            DebugLogger.toastIfDebug("" + err.getMessage(), Toast.LENGTH_LONG, ctx);
            initFailed = true;
            err.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }
        // Additional copy text files are only parsed to validate them.
        for (String file : config.getOtherCopytextFiles(copyTextName)) {
            try {
                is = ConfigStore.getInstance().openAssetOrFile(ctx, file, false);
                InputStreamReader reader = new InputStreamReader(is);
                CopyTextConfig copyTextConfig = (!(gson instanceof Gson) ? gson.fromJson(reader, CopyTextConfig.class) :
                        GsonInstrumentation.fromJson(gson, reader, CopyTextConfig.class));
                // Reading the keys makes a file without a texts map fail and be reported.
                copyTextConfig.getTexts().keySet();
            } catch (Exception err) {
                ConfigTracker.getInstance().addAdded("Failed to validate " + file + ": " + err.getMessage());
                Crashlytics.logException(err);
                DebugLogger.toastIfDebug("" + err.getMessage(), Toast.LENGTH_LONG, ctx);
                initFailed = true;
            } finally {
                IoUtils.closeQuietly(is);
            }
        }

        // Style names in option maps resolve through the map loaded here.
        try {
            is = ConfigStore.getInstance().openAssetOrFile(ctx, "styles.json", false);
            InputStreamReader reader = new InputStreamReader(is);
            styles = (!(gson instanceof Gson) ? gson.fromJson(reader, StylesConfig.class) :
                    GsonInstrumentation.fromJson(gson, reader, StylesConfig.class)).getStyles();
        } catch (Exception err) {
            ConfigTracker.getInstance().addAdded("Failed to init styles.json: " + err.getMessage());
            Crashlytics.logException(err);
            DebugLogger.toastIfDebug("" + err.getMessage(), Toast.LENGTH_LONG, ctx);
            initFailed = true;
        } finally {
            IoUtils.closeQuietly(is);
        }

        // Named layouts, read back through getLayout.
        try {
            is = ConfigStore.getInstance().openAssetOrFile(ctx, "layout.json", false);
            InputStreamReader reader = new InputStreamReader(is);
            layouts = (!(gson instanceof Gson) ? gson.fromJson(reader, LayoutsFileConfig.class) :
                    GsonInstrumentation.fromJson(gson, reader, LayoutsFileConfig.class)).getLayouts();
        } catch (Exception err) {
            ConfigTracker.getInstance().addAdded("Failed to init layout.json: " + err.getMessage());
            Crashlytics.logException(err);
            DebugLogger.toastIfDebug("" + err.getMessage(), Toast.LENGTH_LONG, ctx);
            initFailed = true;
        } finally {
            IoUtils.closeQuietly(is);
        }

    }

    /**
     * Notifies only a NeutralClickListener, then always dismisses.
     */
    private static void onNeutralClick(NegativeClickListener finalListener, DialogInterface dialogInterface, int i) {
        if (finalListener != null && finalListener instanceof NeutralClickListener) {
            ((NeutralClickListener) finalListener).onNeutralClick();
        }
        dialogInterface.dismiss();
    }

    /**
     * Opens the in-app browser with the caller's args, no title key and the back button hidden.
     */
    private static void openAction(String url, Activity activity, Bundle args) {
        openBrowserWithBundle(url, null, false, activity, args);
    }

    /**
     * When the manifest label is not a resource (labelRes is 0), the label comes from the package
     * manager, falling back to "unknown". Otherwise the label string resource is read.
     */
    public static String getAppName(Context ctx) {
        int labelRes = getAppLabelRes(ctx);
        if (labelRes == 0) {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return (String) (appInfo != null ? pm.getApplicationLabel(appInfo) : "unknown");
        } else {
            return ctx.getString(labelRes);
        }
    }

    /**
     * Runs the pressed-state background loader on the calling thread; immediate is not consulted.
     */
    private void applyBackgroundAnimation(View button, Map<ViewStateLoader.ViewState, String> imageAssets, boolean immediate) {
        PressedStateLoader imageLoader = new PressedStateLoader(button, imageAssets);
        imageLoader.run();
    }

    /**
     * Sets letter spacing on API 21 and above and extra line spacing on API 16 and above, keeping
     * the current line-spacing multiplier.
     */
    private void applySpacing(TextView textView, Map options) {
        if (options != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setLetterSpacing(getLetterSpacing(options));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setLineSpacing(getLineSpacing(options), textView.getLineSpacingMultiplier());
            }
        }
    }

    /**
     * Reads version.json from the assets when the embedded configuration is in use, otherwise from
     * the downloaded config file, and gives it to ConfigTracker as the source. A failure is logged
     * as a removed entry and does not set initFailed.
     */
    private void loadVersionInfo(Gson gson, Context applicationContext) {
        InputStream reader = null;
        try {
            if (AppPreferences.getInstance().isUseEmbeddedConf()) {
                reader = ConfigStore.getInstance().openAssetOrFile(applicationContext, "version.json", false);
            } else {
                reader = new FileInputStream(ConfigStore.getInstance().getConfigFile(applicationContext, "version.json", false));
            }
            InputStreamReader streamReader = new InputStreamReader(reader);
            KeyValue keyValue = (!(gson instanceof Gson) ? gson.fromJson(streamReader, KeyValue.class) :
                    GsonInstrumentation.fromJson(gson, streamReader, KeyValue.class));
            ConfigTracker.getInstance().setSource(keyValue);
        } catch (Exception err) {
            ConfigTracker.getInstance().addRemoved("Failed to init version.json: " + err.getMessage());
            err.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    public static int getAppLabelRes(Context ctx) {
        return ctx.getApplicationInfo().labelRes;
    }

    /**
     * Removes spaces and round brackets, keeps the part before the first dot and lower-cases it.
     */
    public static String cleanFileName(String fileName) {
        fileName = fileName.replaceAll("[ ()]", "");
        String[] arr = fileName.split("\\.");
        return arr[0].toLowerCase();
    }

    /**
     * The entry for the current language code, or null when it is missing or not a string; map
     * itself must not be null.
     */
    public static String getLocalizedLink(Map map) {
        return ObjectUtils.castTo(map.get(LocaleManager.getInstance().getCurrentLanguage()), String.class);
    }

    public static void showNoAppToast(Context context) {
        Toast.makeText(context, "No activity found to handle this action.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers each file in the appfonts asset folder under its name without .ttf or .otf. A file
     * named Default is registered under the DefaultFontName string instead. Bold variants are
     * found by name: Sans-Bold.ttf becomes the key Sans-Bold, which applyHtmlText looks for when a
     * style with font Sans is bold.
     */
    private void loadFonts(Context context) {
        try {
            String[] fonts = context.getAssets().list("appfonts");
            for (String fontName : fonts) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "appfonts" + File.separator + fontName);
                fontName = fontName.replace(".ttf", "");
                fontName = fontName.replace(".otf", "");
                if (fontName.equals("Default")) {
                    fontName = context.getString(R.string.DefaultFontName);
                }
                typefaces.put(fontName, typeface);
            }
            System.out.println();
        } catch (IOException e) {
            DebugLogger.toastIfDebug("" + e.getMessage(), Toast.LENGTH_LONG, context);
            e.printStackTrace();
        }
    }

    /**
     * Walks down ContextWrapper base contexts until it finds an Activity, and returns the original
     * context when there is none. This lets a view's theme-wrapped context reach its hosting
     * activity.
     */
    private Context unwrapActivity(Context ctx) {
        Context current = ctx;
        while (!(current instanceof Activity) && current instanceof ContextWrapper) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (current instanceof Activity) {
            return (Activity) current;
        }
        return ctx;
    }

    /**
     * Screen name of the BaseFragment in the holder container. It is null for non-activities or
     * other fragments, and any Activity passed in must be a FragmentActivity.
     */
    private static String getCurrentScreenUrl(Context context) {
        if (context instanceof Activity) {
            Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.holder);
            if (fragment instanceof BaseFragment) {
                return ((BaseFragment) fragment).getScreenName();
            }
        }
        return null;
    }

    /**
     * Opens the in-app browser from an IN_APP_BRWS map without campaign parameters.
     */
    private static void handleInAppBrowser(Map inAppMap) {
        openInAppBrowserFromMap(inAppMap, false);
    }

    /**
     * The style's letter spacing scaled by 0.0312, so 32 gives 0.9984. Null options or an unknown
     * style give 0.
     */
    private float getLetterSpacing(Map options) {
        if (options == null) {
            return 0;
        }
        TextStyle style = getStyle(((String) options.get("style")));
        if (style == null) {
            return 0;
        }
        return style.getLetterSpacing() * 0.0312f;
    }

    /**
     * Same scaling for the extra line spacing passed to setLineSpacing: 16 gives 0.4992. Null
     * options or an unknown style give 0.
     */
    private float getLineSpacing(Map options) {
        if (options == null) {
            return 0;
        }
        TextStyle style = getStyle(((String) options.get("style")));
        if (style == null) {
            return 0;
        }
        return style.getLineSpacing() * 0.0312f;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Reads only the downloaded settings' values map; null before settings load.
     */
    public Object getSettingsValue(String key) {
        if (settings != null) {
            Map values = settings.getValues();
            if (values != null) {
                return values.get(key);
            }
        }
        return null;
    }

    /**
     * Downloaded navigation items when present, otherwise the bundled
     * BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE section.
     */
    public Map getBottomNavigationItems() {
        if (settings != null && settings.getBottomNavigationItems() != null) {
            return settings.getBottomNavigationItems();
        }
        return getPopupSection("BOTTOM_NAVIGATION_MENU_ITEM_PRESENCE");
    }

    /**
     * Retail builds report every feature as enabled. Other builds read the feature value, which
     * counts only when it is the Boolean true.
     */
    public boolean isFeatureEnabled(String key) {
        if (BuildFlags.isRetail()) {
            return true;
        }
        return isTrue(getFeatureValue(key));
    }

    public Object getFeatureValue(String key) {
        if (settings != null && settings.getFeatures() != null) {
            return settings.getFeatures().get(key);
        }
        return null;
    }

    /**
     * Never null: an empty map is returned when settings or their flags are missing.
     */
    public Map<String, Boolean> getFeatureFlags() {
        if (settings != null && settings.getFeatureFlags() != null) {
            return settings.getFeatureFlags();
        } else {
            return Collections.emptyMap();
        }
    }

    public boolean hasMetaConfig() {
        return metaConfig != null;
    }

    /**
     * The ITEMS list of the settings menu, or an empty list when any level is missing or of the
     * wrong type.
     */
    public List getMenuItems() {
        if (settings != null) {
            Map menu = ObjectUtils.castTo(settings.getMenu(), Map.class);
            if (menu != null && menu.containsKey("ITEMS")) {
                List items = ObjectUtils.castTo(menu.get("ITEMS"), List.class);
                if (items != null) {
                    return items;
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * The downloaded settings' CONTACT_US_ITEMS, or an empty list.
     */
    public List getContactUsItems() {
        // castTo yields null for a value of the wrong type, which also leads to the empty list.
        List items = settings != null ? ObjectUtils.castTo(settings.getContactUsItems(), List.class) : null;
        return items != null ? items : Collections.emptyList();
    }

    /**
     * The FEEDBACK_TOPICS list from the settings feedback map, or an empty list when any level is
     * missing.
     */
    public List getFeedbackTopics() {
        if (settings != null) {
            Map feedback = settings.getFeedback();
            if (feedback != null) {
                List topics = ObjectUtils.castTo(feedback.get("FEEDBACK_TOPICS"), List.class);
                if (topics != null) {
                    return topics;
                }
            }
        }
        return Collections.emptyList();
    }

    public SoftGateConfig getMetaConfig() {
        return metaConfig;
    }

    public TimingConfig getStorageSettings() {
        return storageSettings;
    }

    /**
     * With a percentage, a share of the screen height: 40 on a 1920 px screen gives 768 px.
     * Without one, the hw_height dimension. Without a context, 0.
     */
    public int getDialogHeight(Context context, Double percentage) {
        if (context != null) {
            if (percentage != null) {
                return (int) (context.getResources().getDisplayMetrics().heightPixels * percentage / 100);
            } else {
                return ((int) context.getResources().getDimension(R.dimen.hw_height));
            }
        } else {
            return 0;
        }
    }

    /**
     * Delegates with no template overrides, title or message.
     */
    public Dialog createDialog(Context context, NegativeClickListener finalListener, final Map<String, String> dialogContent) {
        return createDialogWithOverrides(context, finalListener, dialogContent, ((Map<String, String>) null));
    }

    /**
     * Builds the edit-device dialog. DEVICE_NAME styles the input, and argument is set after
     * setMap so the current name replaces any configured text. Buttons are bound after create so
     * their handlers can dismiss the dialog.
     */
    public Dialog createEditDeviceDialog(final Context activity, final NegativeClickListener finalListener, final Map<String, String> content, String argument) {
        Map locale = getControlMap(content);
        if (locale == null) {
            locale = content;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ConfigurableLinearLayout view = (ConfigurableLinearLayout) View.inflate(activity, R.layout.edit_device_dialog_layout, null);
        builder.setView(view);
        ConfigurableTextView title = (ConfigurableTextView) view.findViewById(R.id.title);
        ConfigurableEditText text = (ConfigurableEditText) view.findViewById(R.id.text_input);
        if (locale.containsKey("DEVICE_NAME")) {
            text.setMap((Map) locale.get("DEVICE_NAME"));
            if (argument != null) {
                text.setText(argument);
            }
        }
        if (locale.containsKey("TITLE")) {
            title.setMap((Map) locale.get("TITLE"));
        }

        final AlertDialog dialog = builder.create();
        bindPopupButtons(finalListener, locale, view, dialog, content.get("controlId"));

        return dialog;
    }

    public Dialog createDialogWithOverrides(Context activity, NegativeClickListener finalListener, final Map<String, String> dialogContent, final Map<String, String> overrides) {
        return createDialogForConfig(activity, finalListener, dialogContent, overrides,
                null, null);
    }

    /**
     * Builds a stock AlertDialog from the control map's text. A given messageKey is shown as is,
     * with no lookup, and titleKey is used literally as the title. Otherwise the map's text is
     * localized and filled from overrides. Buttons come from the map's options list through
     * setupDialogButtons.
     */
    @Deprecated
    public Dialog createLegacyDialog(Context activity, NegativeClickListener finalListener, final Map<String, String> dialogContent, final Map<String, String> overrides,
                                     String titleKey, String messageKey) {
        Map locale = getControlMap(dialogContent);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String message;
        if (messageKey == null) {
            messageKey = getTextFromMap(locale);
            message = getText(messageKey);
            if (overrides != null && message != null) {
                message = TemplateFiller.fillTemplate(message, overrides);
            }
        } else {
            message = messageKey;
        }

        if (titleKey != null) {
            builder.setTitle(titleKey);
        }

        builder.setMessage(createSpannable(message, locale));
        setupDialogButtons(finalListener, locale, builder);

        return builder.create();
    }

    /**
     * contentNull is passed on as the determinate flag of buildProgressDialog.
     */
    public Dialog createProgressDialog(Context context, boolean contentNull) {
        return buildProgressDialog(context, contentNull);
    }

    /**
     * Builds the update prompt from the meta configuration, so it works before settings load.
     * Texts come from the meta force-update entries for the device language, falling back to en.
     * When settings exist, getText is tried first. Because getText returns the key itself when a
     * text is missing, a result equal to the key means "use the meta text". Returns null when
     * there is no meta configuration or no map for that language.
     */
    public Dialog createForceUpdateDialog(Context context, boolean forced, NegativeClickListener finalListener) {
        String yesText = null;
        if (metaConfig != null) {
            HashMap<String, Object> settings = this.metaConfig.getForceUpdateTexts();
            if (settings != null) {
                String defaultLang = LocaleManager.getInstance().getLocale().getLanguage();
                if (!settings.containsKey(defaultLang)) {
                    defaultLang = "en";
                }
                Object o = settings.get(defaultLang);
                if (o instanceof Map) {
                    Map localizationMap = (Map) o;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final ConfigurableLinearLayout content = (ConfigurableLinearLayout)
                            View.inflate(context, R.layout.pop_up, null);
                    final ConfigurableTextView title = (ConfigurableTextView) content.findViewById(R.id.title);
                    final ConfigurableTextView message = (ConfigurableTextView) content.findViewById(R.id.description);

                    String titleText = null;
                    if (this.settings != null) {
                        titleText = ConfigManager.getInstance().getText("FORCE_UPDATE_TITLE");
                    }
                    if (titleText != null && !"FORCE_UPDATE_TITLE".equals(titleText)) {
                        HashMap<String, Object> titleMap = new HashMap<>();
                        titleMap.put("text", titleText);
                        titleMap.put("style", "POPUP_TITLE_DARK");
                        title.setMap(titleMap);
                    } else if (localizationMap.containsKey("FORCE_UPDATE_TITLE")) {
                        HashMap<String, Object> titleMap = new HashMap<>();
                        titleMap.put("text", (String) localizationMap.get("FORCE_UPDATE_TITLE"));
                        titleMap.put("style", "POPUP_TITLE_DARK");
                        title.setMap(titleMap);
                    }

                    HashMap<String, Object> messageMap = new HashMap<>();
                    String messageText = null;
                    if (this.settings != null) {
                        messageText = ConfigManager.getInstance().getText("FORCE_UPDATE_MESSAGE");
                    }
                    if (messageText != null && !"FORCE_UPDATE_MESSAGE".equals(messageText)) {
                        messageMap.put("text", messageText);
                    } else if (localizationMap.containsKey("FORCE_UPDATE_MESSAGE")) {
                        messageMap.put("text", (String) localizationMap.get("FORCE_UPDATE_MESSAGE"));
                    }
                    messageMap.put("style", "POPUP_TITLE_DARK");
                    message.setMap(messageMap);

                    builder.setView(content);
                    final AlertDialog dialog = builder.create();

                    ArrayList<Map> buttons = new ArrayList<>();
                    // The No button is offered only when the update is optional, a BUTTON_NO text
                    // exists and the listener can take a positive click. bindPopupButtons then
                    // maps [No, Yes] to the negative and positive slots. With just [Yes], the
                    // single button sits in the negative slot and triggers negativeClick.
                    if (!forced && localizationMap.containsKey("BUTTON_NO") && finalListener instanceof PositiveClickListener) {
                        HashMap<String, Object> noButton = new HashMap<>();
                        String noText = null;
                        if (this.settings != null) {
                            noText = ConfigManager.getInstance().getText("BUTTON_NO");
                        }
                        if (noText != null && !"BUTTON_NO".equals(noText)) {
                            noButton.put("text", noText);
                        } else {
                            noButton.put("text", (String) localizationMap.get("BUTTON_NO"));
                        }
                        noButton.put("style", "CLICKABLE_TEXT_BLUE");
                        buttons.add(noButton);
                    }

                    HashMap<String, Object> yesButton = new HashMap<>();
                    if (this.settings != null) {
                        yesText = ConfigManager.getInstance().getText("BUTTON_YES");
                    }
                    if (yesText != null && !"BUTTON_YES".equals(yesText)) {
                        yesButton.put("text", yesText);
                    } else {
                        yesButton.put("text", (String) localizationMap.get("BUTTON_YES"));
                    }
                    yesButton.put("style", "CLICKABLE_TEXT_BLUE");
                    buttons.add(yesButton);
                    HashMap<String, Object> buttonsMap = new HashMap<>();
                    buttonsMap.put("BUTTONS", buttons);
                    bindPopupButtons(finalListener, buttonsMap, content, dialog, null);
                    return dialog;
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached bitmap, or decodes the asset and caches it under the same key. Read
     * errors are swallowed, which leaves a drawable without a bitmap.
     */
    protected Drawable loadDrawable(String imageKey, Context ctx) {
        InputStream reader = null;
        Bitmap bm = null;
        try {
            bm = BitmapCache.getInstance().getBitmap(imageKey);
            if (bm == null) {
                reader = ConfigStore.getInstance().openAsset(ctx, imageKey);
                bm = BitmapFactoryInstrumentation.decodeStream(reader);
                BitmapCache.getInstance().putBitmap(imageKey, bm);
            }
        } catch (IOException | NullPointerException e) {

        } finally {
            IoUtils.closeQuietly(reader);
        }
        return new BitmapDrawable(ctx.getResources(), bm);
    }

    /**
     * Applies style spans, the style's colour and its typeface over the whole text. Options
     * without a known style return the spannable unchanged, and an unparsable colour is skipped.
     */
    public Spannable applyTextStyle(final Spannable spannable, Map options) {
        if (options == null) {
            return new SpannableString("getPopupTextSpannable map empty");
        }
        String styleName = (String) options.get("style");
        if (styleName != null) {
            TextStyle style = getStyle(styleName);
            if (style != null) {
                Spannable result = applyStyleSpans(styleName, spannable);
                try {
                    result.setSpan(new AlternateColorSpan(Color.parseColor(style.getColor())), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException ignored) {
                }
                Typeface typeface = typefaces.get(style.getFont());
                if (typeface != null) {
                    result.setSpan(new CustomTypefaceSpan(typeface), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return result;
            }
        }
        return spannable;
    }

    /**
     * Renders displey_technology as HTML in the named style. Line breaks become <br /> first,
     * because HTML parsing collapses raw newlines. All parsed spans are removed, the base style
     * spans applied, and the parsed spans put back at their positions, with links turned into
     * clickable spans. The TextView gets the style's typeface (a name-Bold font for bold styles)
     * and size. Its colour is set only when asView is true.
     */
    public Spannable applyHtmlText(final TextView textView, String styleName, String displey_technology, boolean asView) {

        if (displey_technology == null) {
            displey_technology = "";
        }
        displey_technology = displey_technology.replaceAll("\r\n", "<br />").replaceAll("\n", "<br />");
        Spanned html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml(displey_technology, Html.FROM_HTML_MODE_LEGACY);
        } else {
            html = Html.fromHtml(displey_technology);
        }
        Object[] spans = html.getSpans(0, html.length(), Object.class);
        Spannable newSpannable = new SpannableString(html);

        for (Object span : spans) {
            newSpannable.removeSpan(span);
        }

        Spannable result = applyStyleSpans(styleName, newSpannable);

        for (Object span : spans) {
            int start = html.getSpanStart(span);
            int end = html.getSpanEnd(span);
            if (span instanceof URLSpan) {
                String linkUrl = ((URLSpan) span).getURL();
                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        FragmentActivity activity = ActivityContextHelper.getActivity();
                        if (activity != null) {
                            if (linkUrl.startsWith("screen://")) {
                                String[] args = linkUrl.substring("screen://".length()).split("&");
                                String sectionLink = null;
                                String configSection = null;
                                for (String arg : args) {
                                    String key = arg.split("=")[0];
                                    switch (key) {
                                        case "sectionLink":
                                            sectionLink = arg.split("=")[1].replaceAll("\"", "");
                                            break;
                                        case "configSection":
                                            configSection = arg.split("=")[1].replaceAll("\"", "");
                                            break;
                                    }
                                }
                                if (getPopupSection(sectionLink) != null && (configSection == null || getPopupSection(configSection) != null)) {
                                    navigateWithTitle(activity, sectionLink, configSection);
                                }
                            } else if (linkUrl.startsWith("action://")) {
                                handleAction(linkUrl.substring("action://".length()), (Activity) activity, null);
                            } else {
                                openUrl(linkUrl, activity);
                            }
                        }
                    }
                };
                result.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Clickable spans receive taps only with LinkMovementMethod set on the view.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                result.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        TextStyle style = styles.get(styleName);
        if (style == null) {
            DebugLogger.reportMissingStyle(styleName);
            return result;
        }
        String fontName = style.getFont();
        if (style.isBold() && typefaces.containsKey(fontName + "-Bold")) {
            fontName = fontName + "-Bold";
        }
        if (typefaces.get(fontName) != null) {
            textView.setTypeface(typefaces.get(fontName));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getSize());

        if (asView) {
            String color = style.getColor();
            if (color != null) {
                textView.setTextColor(Color.parseColor(color));
            }
        }
        return result;
    }

    /**
     * Whole-text spans for bold, italic, underline and an absolute size in dp. An unknown style is
     * reported and the text comes back unchanged.
     */
    public Spannable applyStyleSpans(String styleName, Spannable spannable) {
        TextStyle style = styles.get(styleName);
        if (style != null) {
            if (style.isBold()) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (style.isItalic()) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (style.isUnderline()) {
                spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spannable.setSpan(new AbsoluteSizeSpan((int) style.getSize(), true), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            DebugLogger.reportMissingStyle(styleName);
        }
        return spannable;
    }

    /**
     * Adds a paragraph alignment span derived from justification; null options leave the text
     * unaligned.
     */
    public SpannableString applyAlignment(SpannableString spannable, Map options) {
        if (options != null) {
            Layout.Alignment alignment = getAlignment(options);
            spannable.setSpan(new AlignmentSpan.Standard(alignment), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public SpannableString createAlignedHtml(String displey_technology, Map options) {
        Spanned html = Html.fromHtml(displey_technology == null ? "" : displey_technology);
        SpannableString result = new SpannableString(html);
        return applyAlignment(result, options);
    }

    /**
     * Looks up object inside a section of the downloaded settings; null when any argument or the
     * settings are missing.
     */
    public Object getNestedValue(Object section, Object object) {
        if (section == null || object == null || settings == null) {
            return null;
        }
        Map popupSection = settings.getSection(section);
        if (popupSection != null) {
            return popupSection.get(object);
        } else {
            return null;
        }
    }

    /**
     * arg names the config section whose POPUPS map is searched for controlId. The value found is
     * a popup key; null comes back when that popup is not configured, so callers fall back to a
     * default.
     */
    public String getPopupText(String controlId, String arg) {
        Map popupSectionCatch = getPopupSection(arg);
        if (popupSectionCatch != null) {
            LinkedTreeMap<String, String> popupsContatch = (LinkedTreeMap<String, String>) popupSectionCatch.get("POPUPS");
            if (popupsContatch != null) {
                String text = popupsContatch.get(controlId);
                if (isPopupMissing(text)) {
                    return null;
                } else {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Wraps each map in the config list as MapMedia; an unknown key gives an empty list.
     */
    public ArrayList<Media> getGalleryItems(String key, boolean fullscreen) {
        ArrayList<Map> mediaList = config.getArrayList(key);
        if (mediaList == null) {
            return new ArrayList();
        }
        ArrayList<Media> result = new ArrayList<>();
        for (Map map : mediaList) {
            result.add(new MapMedia(map, fullscreen));
        }
        return result;
    }

    /**
     * Copies the key set, so assetNames itself is not changed.
     */
    public Set<String> getImageKeysExcluding(Set<String> usedKeys) {
        Set<String> allKeys = new HashSet<>(assetNames.keySet());
        allKeys.removeAll(usedKeys);
        return allKeys;
    }

    public void resetHiddenKeys() {
        hiddenKeys = null;
    }

    /**
     * Loads everything in a fixed order: configuration (which clears initFailed), package and
     * store info, meta configuration, locale, then asset names and copy texts (both read the
     * localized map), fonts, config ids, downloaded settings, remote switches and version info.
     * loadSettings applies the remote switches itself when a settings file exists; the later call
     * covers the case without one, using config defaults. Any exception is logged and rethrown.
     */
    public void init(Context applicationContext) {
        applicationContext = applicationContext.getApplicationContext();
        ConfigTracker.getInstance().clearRemoved();
        ConfigTracker.getInstance().setSource(null);
        density = applicationContext.getResources().getDisplayMetrics().density;
        try {
            Gson gson = new Gson();
            loadConfiguration(gson, applicationContext);
            loadPackageConfig(applicationContext);
            loadMetaConfig();
            LocaleManager.getInstance().init(applicationContext);
            loadAssetNames(gson, applicationContext);
            loadCopyTexts(gson, applicationContext);
            loadFonts(applicationContext);
            applyConfigIds();
            loadSettings();
            applyRemoteSettings();
            loadVersionInfo(gson, applicationContext);
            ContentWhiteList.clearInstance();
        } catch (Exception e) {
            ConfigTracker.getInstance().addAdded("Failed to init configuration: " + e.getMessage());
            Crashlytics.logException(e);
            throw e;
        }
        cachedLocale = null;
    }

    /**
     * Central click dispatcher for configured maps. It first sends analytics (ga_ fields as an
     * event bundle, GA_EVENT as a custom event), then acts on the first link key present in the
     * order below. Branches that only build an intent carry on: a configurable_url or a
     * current-language sub-map can replace the map, and its url-style keys are checked and return
     * first. The built intent starts only if none of them match.
     */
    public void handleClick(final Context context, Map map, Bundle extras) {
        if (map.get("ga_action") != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Category", (String) map.get("ga_category"));
            bundle.putString("Action", (String) map.get("ga_action"));
            bundle.putString("Label", (String) map.get("ga_label"));
            if (map.get("ga_value") != null) {
                // JSON numbers arrive as Double, so 3.7 is logged as 3.
                bundle.putInt("Value", ((int) ((double) ((Double) map.get("ga_value")))));
            }
            AnalyticsTracker.getInstance().logEvent("event", bundle);
        }

        Object customAnalEvent = map.get("GA_EVENT");
        if (customAnalEvent instanceof Map) {
            Map<String, Object> events = ObjectUtils.toMap(customAnalEvent);
            CustomEvent event = new CustomEvent(events);
            if (event.isValid()) {
                AnalyticsTracker.getInstance().trackEvent(event);
            }
        }

        Intent intent = null;
        if (map.get("phone") != null) {
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + map.get("phone")));
        } else if (map.get("email") != null) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + map.get("email")));
        } else if (map.get("text_popup") != null) {
            // text_popup shows a toast naming the popup and stops here.
            Toast.makeText(context, "pressed " + map.get("text_popup"), Toast.LENGTH_LONG).show();
            return;
        } else if (map.get("section_link") != null) {
            String sectionName = (String) map.get("config_section");
            String configKey = (String) map.get("key");
            // Navigator activities navigate in place with key, ARGS_CONFIG_MAP as JSON,
            // ARG_SECTION and any extras. Other contexts start SimpleActivity with the section
            // instead.
            if (context instanceof Navigator) {

                Bundle arg = new Bundle();
                arg.putString("key", configKey);
                Map<String, Object> configArgs = ObjectUtils.toMap(map.get("ARGS_CONFIG_MAP"));
                if (!configArgs.isEmpty()) {
                    arg.putString("ARGS_CONFIG_MAP", JsonUtils.toJson(configArgs));
                }
                String section = ObjectUtils.castTo(map.get("ARG_SECTION"), String.class);
                if (section != null) {
                    arg.putString("ARG_SECTION", section);
                }
                if (extras != null) {
                    arg.putAll(extras);
                }
                ((Navigator) context).navigateWithCallback(map.get("section_link").toString(), arg, sectionName, null);
                return;
            }
            intent = new Intent(context, SimpleActivity.class);
            intent.putExtra("section_link", map.get("section_link").toString());
            intent.putExtra("config_section", sectionName);
        } else if (map.get("sub_section_link") != null && context instanceof NavigationListener) {
            // With validation set to true, an Availability context must allow navigation; if it
            // refuses, nothing happens.
            if (Boolean.TRUE.equals(map.get("validation")) && context instanceof Availability) {
                Availability availability = (Availability) context;
                if (availability.canNavigate()) {
                    String section = (String) map.get("config_section");
                    ((NavigationListener) context).onNavigated(map.get("sub_section_link").toString(), null, section);
                }
                return;
            }
            String section = (String) map.get("config_section");
            ((NavigationListener) context).onNavigated(map.get("sub_section_link").toString(), null, section);
            return;
        } else if (map.get("LOCALIZED_URL") instanceof Map) {
            String linkUrl = getLocalizedValue(map, "LOCALIZED_URL");
            if (linkUrl == null) {
                return;
            }
            openUrl(linkUrl, context);
            return;
        } else if (map.get("LOCALIZED_VIDEO_URL") instanceof Map) {
            // Video links need connectivity, except in test builds.
            if (!ConnectivityReceiver.isConnected() && !BuildFlags.isTestMode()) {
                PopupManager.showOfflineScenarios(ActivityContextHelper.getActivity());
                return;
            }
            intent = new Intent(context, GalleryActivity.class);
            String url = getLocalizedValue(map, "LOCALIZED_VIDEO_URL");
            if (url == null) {
                return;
            }
            intent.putExtra("video_url", url);
        } else if (map.get("LOCALIZED_URL_IN_APP") instanceof Map) {
            String url = getLocalizedValue(map, "LOCALIZED_URL_IN_APP");
            openAction(url, ActivityContextHelper.getActivity(), extras);
            return;
        } else if (map.get("video_url") instanceof String) {
            if (!ConnectivityReceiver.isConnected() && !BuildFlags.isTestMode()) {
                PopupManager.showOfflineScenarios(ActivityContextHelper.getActivity());
                return;
            }
            intent = new Intent(context, GalleryActivity.class);
            String url = (String) map.get("video_url");
            intent.putExtra("video_url", url);
        } else if (map.get("LOCALIZED_VIDEO_GUID") instanceof Map) {
            if (!ConnectivityReceiver.isConnected() && !BuildFlags.isTestMode()) {
                PopupManager.showOfflineScenarios(ActivityContextHelper.getActivity());
                return;
            }
            String link = getLocalizedValue(map, "LOCALIZED_VIDEO_GUID");
            if (link == null) {
                return;
            }
            openGalleryForLink(link, ((Activity) context), getCurrentScreenUrl(context));
            return;
        } else if (map.get("video_guid") instanceof String) {
            if (!ConnectivityReceiver.isConnected() && !BuildFlags.isTestMode()) {
                PopupManager.showOfflineScenarios(ActivityContextHelper.getActivity());
                return;
            }
            openGalleryForLink(((String) map.get("video_guid")), ((Activity) context), getCurrentScreenUrl(context));
            return;
        } else if (map.get("action") != null) {
            handleAction(((String) map.get("action")), ((Activity) context), null);
            return;
        } else if (map.get("LOCALIZED_SSO_LINK") != null) {
            String linkValue = getLocalizedValue(map, "LOCALIZED_SSO_LINK");
            if (linkValue != null) {
                openUrlWithLogin(linkValue, ((FragmentActivity) context), extras, false);
            }
            return;
        } else if (map.get("LOCALIZED_SSO_LINK_IN_APP") != null) {
            String linkValue = getLocalizedValue(map, "LOCALIZED_SSO_LINK_IN_APP");
            if (linkValue != null) {
                openUrlWithLogin(linkValue, ((FragmentActivity) context), extras, true);
            }
            return;
        }

        Map nestedMap = null;
        boolean passwordReset = false;
        // configurable_url names a downloaded URL entry. Its store map, language-specific when
        // available, becomes the map that is read, and its type goes to the browser in extras. The
        // password reset entry gets campaign parameters.
        if (map.containsKey("configurable_url")) {
            String configurableUrl = ObjectUtils.castTo(map.get("configurable_url"), String.class);

            Map settings = null;
            if (this.settings != null) {
                settings = ObjectUtils.castTo(this.settings.getConfigurableUrl(configurableUrl), Map.class);
            }
            nestedMap = ObjectUtils.castTo(getStoreMap(configurableUrl), Map.class);
            passwordReset = "PROFILE_PASSWORD_RESET_URL".equals(configurableUrl);
            if (extras == null) {
                extras = new Bundle();
            }
            if (settings != null) {
                extras.putString("type", ObjectUtils.castTo(settings.get("type"), String.class));
            }
        }

        // A sub-map for the current language takes precedence, even over the configurable URL map.
        if (map.containsKey(SettingsStore.getInstance().getLanguage())) {
            nestedMap = ObjectUtils.toMap(map.get(SettingsStore.getInstance().getLanguage()));
        }
        if (nestedMap != null) {
            map = nestedMap;
        }
        if (map.get("url_in_app") instanceof String) {
            String url = (String) map.get("url_in_app");
            openAction(passwordReset ? withCampaignParams(url).toString() : url,
                    ActivityContextHelper.getActivity(), extras);
            return;
        } else if (map.get("url") instanceof String) {
            String url = (String) map.get("url");
            openUrl(passwordReset ? withCampaignParams(url).toString() : url, context);
            return;
        } else if (map.get("IN_APP_BRWS") instanceof Map) {
            openInAppBrowserFromMap(((Map) map.get("IN_APP_BRWS")), passwordReset);
            return;
        } else if (map.get("sso_link") != null) {
            String linkValue = ObjectUtils.castTo(map.get("sso_link"), String.class);
            if (linkValue != null) {
                openUrlWithLogin(linkValue, ((FragmentActivity) context), extras, false);
            }
            return;
        } else if (map.get("sso_link_in_app") != null) {
            String inAppLinkValue = ObjectUtils.castTo(map.get("sso_link_in_app"), String.class);
            if (inAppLinkValue != null) {
                openUrlWithLogin(inAppLinkValue, ((FragmentActivity) context), extras, true);
            }
            return;
        }
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(ApplicationError.NO_APPLICATION_FOUND));
                anf.printStackTrace();
                // For a failed dial on GlobalActivity, a not_valid_phone_app popup is looked up in
                // the current tab's section. Without one, a toast shows.
                String phoneNotValidText = null;
                if (Intent.ACTION_DIAL.equals(intent.getAction()) && context instanceof GlobalActivity) {
                    BaseFragment fragment = (BaseFragment) ((GlobalActivity) context).getSupportFragmentManager().findFragmentById(R.id.holder);
                    if (fragment instanceof RadioSectionFragment) {
                        BaseFragment f = ((RadioSectionFragment) fragment).getCurrentFragment();
                        if (f != null) {
                            phoneNotValidText = f.getScreenName();
                        }
                    }
                    phoneNotValidText = getPopupText("not_valid_phone_app", phoneNotValidText);
                }
                if (phoneNotValidText == null) {
                    showNoAppToast(context);
                } else {
                    MessagePopupFragment dialog = MessagePopupFragment.createWithKey(phoneNotValidText, false);
                    dialog.showPopup(((Activity) context));
                }
            }
        }
    }

    /**
     * Sets a background colour, adding the hash when it is missing; an invalid value makes
     * parseColor throw.
     */
    public void handleView(View view, String value) {
        if (value != null) {
            if (!value.startsWith("#")) {
                value = "#" + value;
            }
            view.setBackgroundColor(Color.parseColor(value));
        }
    }

    /**
     * Immediate loads run on the calling thread; otherwise the loader goes to the shared task
     * runner.
     */
    public void setBackgroundImage(final View button, String name, boolean immediate) {
        if (immediate) {
            new ViewImageLoader(button, name).run();
        } else {
            TaskRunnerProvider.getTaskRunner().submit(new ViewImageLoader(button, name));
        }
    }

    /**
     * color sets the background, and size sets equal padding in dp on all four sides; size must be
     * a Double.
     */
    public void applyBackgroundAndPadding(View parent, Map options) {
        if (options.containsKey("color")) {
            parent.setBackgroundColor(Color.parseColor(((String) options.get("color"))));
        }
        if (options.containsKey("size")) {
            double size = ((Double) options.get("size"));
            int dynamicSize = dpToPx(parent, size);
            parent.setPadding(dynamicSize, dynamicSize, dynamicSize, dynamicSize);
        }
    }

    /**
     * An asset background image takes priority; color applies only when the image name is not an
     * asset. Clicks are bound either way, and invisible views are removed from layout.
     */
    public void applyViewStyle(View view, Map options, boolean immediate) {
        if (isVisible(options)) {
            String nameResource = ((String) options.get("image"));
            String backgroundResource = assetNames.get(nameResource);
            if (backgroundResource != null) {
                setBackgroundImage(view, backgroundResource, immediate);
            } else {
                String color = (String) options.get("color");
                if (color != null) {
                    if (!color.startsWith("#")) {
                        color = "#" + color;
                    }
                    view.setBackgroundColor(Color.parseColor(color));
                }
            }
            bindClickAction(view, options);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Styler for checkable buttons. It sets text through applyConfiguredText, left and right
     * drawables for the normal and active states, a pressed-state background, click routing, state
     * colours and a plain hint.
     */
    public void applyButtonStyle(Button button, Map options, boolean immediate) {
        applyConfiguredText(button, options);
        Map<ViewStateLoader.ViewState, String> imageAssets = new HashMap<>();
        imageAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(options.get("active_image")));
        imageAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(options.get("image")));
        imageAssets.put(ViewStateLoader.ViewState.DISABLED, assetNames.get(options.get("disabled_image")));
        Map<ViewStateLoader.ViewState, String> imageLeftAssets = new HashMap<>();
        imageLeftAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(options.get("left_image")));
        imageLeftAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(options.get("active_left_image")));
        Map<ViewStateLoader.ViewState, String> imageRightAssets = new HashMap<>();
        imageRightAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(options.get("right_image")));
        imageRightAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(options.get("active_right_image")));
        new TextViewStateLoader(button, imageLeftAssets).run();
        new TextDrawableEndLoader(button, imageRightAssets).run();

        applyBackgroundAnimation(button, imageAssets, immediate);

        bindClickAction(button, options);

        // Colours for the normal, active and disabled states, taken from the style fields.
        int[] colors = getTextColors(options);
        ColorStateList colorStates = buildColorStates(colors);
        button.setTextColor(colorStates);

        // The hint is watermark_text drawn at half the text colour's alpha, so 255 becomes 127. A
        // right justification prefixes the Unicode right-to-left mark, so the hint lays out right
        // to left.
        String text = getText((String) options.get("watermark_text"));

        if (text != null) {
            boolean rightToLeft = "right".equals(getJustification(options));
            if (rightToLeft) {
                text = "\u200f" + text;
            }
            int textColor = button.getCurrentTextColor();
            button.setHintTextColor(Color.argb(Color.alpha(textColor) / 2, Color.red(textColor),
                    Color.green(textColor), Color.blue(textColor)));
            button.setHint(text);
        }

    }

    /**
     * Resolves the logical name through assetNames and fades the image in, either synchronously or
     * on the task runner.
     */
    public void setImage(ImageView view, String name, boolean immediate) {
        String image = assetNames.get(name);
        if (immediate) {
            new FadeImageLoader(view, image).run();
        } else {
            TaskRunnerProvider.getTaskRunner().submit(new FadeImageLoader(view, image));
        }
    }

    /**
     * Passes the logical name, not the resolved path, because setImageWithFallback resolves it
     * itself and may use a drawable resource instead. Without an asset, the map's color fills the
     * background.
     */
    public void applyImageStyle(ImageView view, Map options, boolean immediate) {
        if (isVisible(options)) {
            String imageName = (String) options.get("image");
            String image = assetNames.get(imageName);
            if (image != null) {
                setImageWithFallback(view, imageName, immediate);
            } else {
                Integer color = getColor(options);
                if (color != null) {
                    view.setBackgroundColor(color);
                }
            }
            bindClickAction(view, options);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * An unknown justification word leaves the gravity unchanged.
     */
    public void setGravity(final LinearLayout view, String justification) {
        if (justification != null) {
            Integer gravity = toGravity(justification);
            if (gravity != null) {
                view.setGravity(gravity);
            }
        }
    }

    /**
     * Keeps the vertical gravity bits and replaces the horizontal part: CENTER_VERTICAL|START with
     * center becomes CENTER_VERTICAL|CENTER_HORIZONTAL. On API 17 and above the text alignment is
     * set as well.
     */
    protected void applyGravity(final TextView view, String justification) {
        if (justification != null) {
            int verticalGravity = Integer.valueOf(view.getGravity()) & Gravity.VERTICAL_GRAVITY_MASK;
            Integer gravity = toGravity(justification);
            if (gravity != null) {
                view.setGravity(verticalGravity | gravity);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Integer alignment = toTextAlignment(justification);
                if (alignment != null) {
                    view.setTextAlignment(alignment);
                }
            }
        }
    }

    /**
     * Looks up localizationKey through getText and styles it; a null key leaves the view with null
     * text.
     */
    public void setStyledText(TextView textView, String localizationKey, String style) {
        Spannable text = createStyledText(textView, style, localizationKey);
        textView.setText(text);
    }

    public void applyTextViewStyle(final TextView view, final Map options) {
        String text = getTextFromMap(options);
        String styleName = (String) options.get("style");
        List infoButtons;
        String str;
        if (options.containsKey("CLICKABLE_TEXT")
                && (infoButtons = ObjectUtils.castTo(options.get("CLICKABLE_TEXT"), List.class)) != null
                && !infoButtons.isEmpty() && (str = getText(text)) != null) {
            Spannable spannable = createStyledSpannable(view, styleName, str.replaceAll("@link", ""));
            applyClickableLinks(Html.fromHtml(str).toString(), spannable, infoButtons, 0);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(spannable);
        } else {
            setStyledText(view, text, styleName);
        }
        int[] color = getTextColors(options);
        ColorStateList colorStateList = buildColorStatesChecked(color);
        view.setTextColor(colorStateList);

        applySpacing(view, options);
        applyTextStyles(options, view);
        Object bgColor = options.get("bg_color");
        if (bgColor instanceof String) {
            String colorStr = (String) bgColor;
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            try {
                view.setBackgroundColor(Color.parseColor(colorStr));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for configurable views. For visible options the view becomes visible and one
     * styler is chosen by type. The first matching instanceof wins, so a subtype must be tested
     * before its supertype: checkable before plain button, masked image before image.
     * parameters.synchronous selects immediate loading. Null or invisible options hide the view
     * and report it.
     */
    public void bindView(ConfigurableElement control, Map options, Map<String, String> parameters) {
        if (options != null && isVisible(options)) {
            ((View) control).setVisibility(View.VISIBLE);
            boolean immediate = parameters != null && Boolean.parseBoolean(parameters.get("synchronous"));
            if (control.getConfigParams() != null) {
                if (control.getConfigParams().get("section") != null) {
                    Map<String, Object> section = getPopupSection((String) control.getConfigParams().get("section"));
                    control.setReversed((Boolean) section.get("isReversed"));
                }
            }
            // The options' isReversed is applied after the section's, so it replaces the section
            // value.
            control.setReversed((Boolean) options.get("isReversed"));
            if (control instanceof ConfigurableSpinner) {
                applySpinnerStyle(((ConfigurableSpinner) control), options, immediate);
            } else if (control instanceof WebView) {
                bindWebView(control, options);
            } else if (control instanceof ConfigurableDatePicker) {
                applyConfigurableStyle((ConfigurableDatePicker) control, options, immediate);
            } else if (control instanceof CheckableConfigurableButton) {
                applyButtonStyle(((ConfigurableButton) control), options, immediate);
            } else if (control instanceof ConfigurableButton) {
                applyButtonStyles((ConfigurableButton) control, options, immediate);
            } else if (control instanceof ConfigurableTextView) {
                applyConfiguredText((ConfigurableTextView) control, options);
            } else if (control instanceof MaskedImageView) {
                applyMaskAndOverlay((MaskedImageView) control, options, immediate);
            } else if (control instanceof ConfigurableImageView) {
                applyImageStyle((ConfigurableImageView) control, options, immediate);
            } else if (control instanceof ConfigurableEditText) {
                applyEditTextStyle((ConfigurableEditText) control, options, immediate);
            } else if (control instanceof ViewGroup) {
                applyViewStyle((View) control, options, immediate);
            } else if (control instanceof ConfigurableAutoCompleteText) {
                applyFieldStyle((ConfigurableAutoCompleteText) control, options, immediate);
            } else if (control instanceof ConfigurableAutoCompleteTextView) {
                applyAutoCompleteStyle((ConfigurableAutoCompleteTextView) control, options, immediate);
            }
        } else {
            ((View) control).setVisibility(View.GONE);
            hideControl(control, parameters);
        }
    }

    /**
     * Autocomplete styler: text, size from the style, colours including an invalid colour,
     * optional zero side padding and a styled hint. The hint goes on a parent TextInputLayout when
     * there is one, so the floating label shows it. watermark_text_color replaces the default
     * half-alpha hint colour.
     */
    public void applyAutoCompleteStyle(ConfigurableAutoCompleteTextView autoCompleteTextView, Map options, boolean immediate) {
        applyTextAndImage(autoCompleteTextView, options);
        if (options.get("style") != null) {
            String styleName = (String) options.get("style");
            if (!styles.containsKey(styleName)) {
                DebugLogger.reportMissingStyle(styleName);
            } else {
                autoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, styles.get(styleName).getSize());
            }
        }

        Map<ViewStateLoader.ViewState, String> imageAssets = new HashMap<>();
        imageAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(options.get("active_image")));
        imageAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(options.get("image")));
        imageAssets.put(ViewStateLoader.ViewState.DISABLED, assetNames.get(options.get("disabled_image")));
        imageAssets.put(ViewStateLoader.ViewState.INVALID, assetNames.get(options.get("invalid_image")));

        ColorStateList colorStates = buildColorStatesFull(getColorStatesWithInvalid(options));
        autoCompleteTextView.setTextColor(colorStates);
        if (Boolean.TRUE.equals(options.get("no_padding"))) {
            autoCompleteTextView.setPadding(0, autoCompleteTextView.getPaddingTop(), 0, autoCompleteTextView.getPaddingBottom());
        }
        String watermarkText = getText((String) options.get("watermark_text"));

        if (watermarkText != null) {
            boolean rightToLeft = "right".equals(getJustification(options));
            if (rightToLeft) {
                watermarkText = "\u200f" + watermarkText;
            }
            Spannable styledSpannable = createStyledSpannable(autoCompleteTextView, (String) options.get("style"), watermarkText);
            int textColor = autoCompleteTextView.getCurrentTextColor();
            if (autoCompleteTextView.getParent() instanceof TextInputLayout) {
                ((TextInputLayout) autoCompleteTextView.getParent()).setHint(styledSpannable);
            } else {
                autoCompleteTextView.setHint(styledSpannable);
            }
            String color = (String) options.get("watermark_text_color");
            if (color != null && !color.isEmpty()) {
                autoCompleteTextView.setHintTextColor(Color.parseColor(color));
            } else {
                autoCompleteTextView.setHintTextColor(Color.argb(Color.alpha(textColor) / 2, Color.red(textColor),
                        Color.green(textColor), Color.blue(textColor)));
            }
        }
    }

    /**
     * Edit-text styler. It applies text and image, input type, size from the style, validation
     * (invalid border colour, regexp, mandatory), state background images, readonly as disabled,
     * colours including invalid, optional zero side padding and the hint. As with autocomplete,
     * the hint goes on a parent TextInputLayout when present.
     */
    public void applyEditTextStyle(ConfigurableEditText editText, Map options, boolean immediate) {
        applyTextAndImage(editText, options);

        applyInputType(editText, (String) options.get("input_type"));

        if (options.get("style") != null) {
            String styleName = (String) options.get("style");
            if (!styles.containsKey(styleName)) {
                DebugLogger.reportMissingStyle(styleName);
            } else {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, styles.get(styleName).getSize());
            }
        }

        if (options.containsKey("invalid_value_border_color")) {
            editText.setInvalidColor((String) options.get("invalid_value_border_color"));
        }
        editText.setValidationRegexp((String) options.get("validation_regexp"));
        if (options.containsKey("mandatory")) {
            editText.setIsMandatory((Boolean) options.get("mandatory"));
        }
        Map<ViewStateLoader.ViewState, String> imageAssets = new HashMap<>();
        imageAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(options.get("active_image")));
        imageAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(options.get("image")));
        imageAssets.put(ViewStateLoader.ViewState.DISABLED, assetNames.get(options.get("disabled_image")));
        imageAssets.put(ViewStateLoader.ViewState.INVALID, assetNames.get(options.get("invalid_image")));
        EditTextStateLoader imageLoader = new EditTextStateLoader(editText, imageAssets);
        imageLoader.run();

        // readonly must be a Boolean; true disables the field.
        if (options.containsKey("readonly")) {
            editText.setEnabled(!((Boolean) options.get("readonly")));
        }

        ColorStateList colorStates = buildColorStatesFull(getColorStatesWithInvalid(options));
        editText.setTextColor(colorStates);
        if (Boolean.TRUE.equals(options.get("no_padding"))) {
            editText.setPadding(0, editText.getPaddingTop(), 0, editText.getPaddingBottom());
        }
        String watermarkText = getText((String) options.get("watermark_text"));

        if (watermarkText != null) {
            boolean rightToLeft = "right".equals(getJustification(options));
            if (rightToLeft) {
                watermarkText = "\u200f" + watermarkText;
            }
            Spannable styledSpannable = createStyledSpannable(editText, (String) options.get("style"), watermarkText);
            if (editText.getParent() instanceof TextInputLayout) {
                ((TextInputLayout) editText.getParent()).setHint(styledSpannable);
            } else {
                editText.setHint(styledSpannable);
            }
            String color = (String) options.get("watermark_text_color");
            int textColor = editText.getCurrentTextColor();
            if (color != null && !color.isEmpty()) {
                editText.setHintTextColor(Color.parseColor(color));
            } else {
                editText.setHintTextColor(Color.argb(Color.alpha(textColor) / 2, Color.red(textColor),
                        Color.green(textColor), Color.blue(textColor)));
            }
        }
    }

    public void applyListStyle(ConfigurableListView view, Map<String, String> options) {
        Map locale = getControlMap(options);
        if (locale != null) {
            Map<ViewStateLoader.ViewState, String> imageAssets = new HashMap<>();
            imageAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(locale.get("active_image")));
            imageAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(locale.get("image")));
        }
    }

    /**
     * Field styler like applyEditTextStyle, without input type or padding handling; level is
     * passed on to the field.
     */
    public void applyFieldStyle(ConfigurableAutoCompleteText field, Map options, boolean immediate) {
        if (!isVisible(options)) {
            field.setVisibility(View.GONE);
            return;
        }
        applyTextAndImage(field, options);
        if (options.get("style") != null) {
            String styleName = (String) options.get("style");
            if (!styles.containsKey(styleName)) {
                DebugLogger.reportMissingStyle(styleName);
            } else {
                field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, styles.get(styleName).getSize());
            }
        }
        String watermarkText = getText(((String) options.get("watermark_text")));
        if (watermarkText != null) {
            boolean rightToLeft = "right".equals(getJustification(options));
            if (rightToLeft) {
                watermarkText = "\u200f" + watermarkText;
            }
            Spannable styledSpannable = createStyledSpannable(field, (String) options.get("style"), watermarkText);
            field.setHint(styledSpannable);
        }

        if (options.containsKey("invalid_value_border_color")) {
            field.setInvalidColor(((String) options.get("invalid_value_border_color")));
        }
        field.setValidationRegexp((String) options.get("validation_regexp"));
        if (options.containsKey("mandatory")) {
            field.setIsMandatory((Boolean) options.get("mandatory"));
        }
        Map<ViewStateLoader.ViewState, String> imageAssets = new HashMap<>();
        imageAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(options.get("active_image")));
        imageAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(options.get("image")));
        imageAssets.put(ViewStateLoader.ViewState.DISABLED, assetNames.get(options.get("disabled_image")));
        imageAssets.put(ViewStateLoader.ViewState.INVALID, assetNames.get(options.get("invalid_image")));
        EditTextStateLoader imageLoader = new EditTextStateLoader(field, imageAssets);
        imageLoader.run();

        if (options.containsKey("readonly")) {
            field.setEnabled(!((Boolean) options.get("readonly")));
        }

        ColorStateList colorStates = buildColorStatesFull(getColorStatesWithInvalid(options));
        field.setTextColor(colorStates);
        field.setLevel((String) options.get("level"));
    }

    /**
     * Date pickers are styled as buttons and can also be marked mandatory.
     */
    public void applyConfigurableStyle(ConfigurableDatePicker datePicker, Map options, boolean immediate) {
        applyButtonStyles(datePicker, options, immediate);
        if (options.containsKey("mandatory")) {
            datePicker.setIsMandatory((Boolean) options.get("mandatory"));
        }
    }

    /**
     * Always uses the combo type, with the consumer profile option list named in
     * consumer_profile_options.
     */
    public void applySpinnerStyle(ConfigurableSpinner spinner, Map options, boolean synchronous) {
        applySpinnerAdapter(spinner, options, synchronous, config.getConsumerProfileOptions((String) options.get("consumer_profile_options")), "combo");
    }

    /**
     * Fills a spinner by type. combo uses ConfigurableSpinnerAdapter over a list of maps, plus an
     * optional popup background from image_items or color_items. chooser expects a map from city
     * to streets: the city spinner lists the sorted cities and refills the street spinner on each
     * selection, and the street spinner registers itself through bindSpinner. Validation,
     * mandatory, readonly and the state background then apply to both types.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applySpinnerAdapter(final ConfigurableSpinner spinner, final Map styles, final boolean synchronous, Object spinnerData, String type) {
        if (!isVisible(styles)) {
            spinner.setVisibility(View.GONE);
            return;
        }
        switch (type) {
            case "combo":
                ArrayList<Map> items = (ArrayList<Map>) spinnerData;
                ConfigurableSpinnerAdapter adapter = new ConfigurableSpinnerAdapter(spinner.getContext(), R.layout.choose_location_item, items, styles);
                spinner.setAdapter(adapter);
                // When the adapter has a watermark, selecting position items.size(), just past the
                // last configured item, makes the watermark the initial selection.
                if (adapter.hasWatermark()) {
                    spinner.setSelection(items.size());
                }
                try {
                    Drawable drawable = null;
                    if (styles.containsKey("image_items")) {
                        drawable = loadDrawable(assetNames.get(styles.get("image_items")), spinner.getContext());
                    } else if (styles.containsKey("color_items")) {
                        drawable = new ColorDrawable(Color.parseColor(((String) styles.get("color_items"))));
                    } else {
                        // With neither key, this break leaves the combo case without setting a
                        // popup background.
                        break;
                    }
                    spinner.setPopupBackgroundDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "chooser":
                final Map<String, List<String>> values = (Map<String, List<String>>) spinnerData;
                String dataType = (String) styles.get("data_type");
                final Activity context = ActivityContextHelper.getActivity();
                switch (dataType) {
                    case "city":
                        Set<String> keys = values.keySet();
                        if (context != null && keys != null) {
                            ArrayList<String> cities = new ArrayList<>(keys);
                            Collections.sort(cities);
                            ArrayAdapter<String> cityDataAdapter = new StyledTextAdapter(context, android.R.layout.simple_spinner_item, cities, styles);
                            cityDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(cityDataAdapter);
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    bindSpinner(spinner, values, context, false, styles);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                        break;
                    case "street":
                        bindSpinner(spinner, values, context, true, styles);
                        break;
                }
                break;
        }

        Map<ViewStateLoader.ViewState, String> imageAssets = new HashMap<>();
        imageAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(styles.get("active_image")));
        imageAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(styles.get("image")));
        imageAssets.put(ViewStateLoader.ViewState.DISABLED, assetNames.get(styles.get("disabled_image")));

        spinner.setValidationRegexp((String) styles.get("validation_regexp"));
        if (styles.containsKey("mandatory")) {
            spinner.setIsMandatory((Boolean) styles.get("mandatory"));
        }
        // Enabled unless readonly is exactly the Boolean true.
        spinner.setEnabled(!Boolean.TRUE.equals(styles.get("readonly")));
        applyBackgroundEffect(spinner, imageAssets, synchronous);
    }

    /**
     * Merges the downloaded copy-text file for the current language over copyTexts, so its keys
     * replace bundled ones. It needs copyTexts, settings and a chosen language, and language keys
     * match ignoring case. A missing file is skipped; read errors are printed and ignored.
     */
    public void loadCopyTextOverrides(Gson gson) {
        if (copyTexts != null && settings != null && SettingsStore.getInstance().getLanguage() != null) {
            Map languageMap = settings.getLanguages();
            for (String languageKey : (Set<String>) languageMap.keySet()) {
                Map<String, Object> language = ObjectUtils.toMap(languageMap.get(languageKey));
                String currentLanguage = SettingsStore.getInstance().getLanguage();
                if (currentLanguage != null && currentLanguage.equalsIgnoreCase(languageKey)) {
                    String name = ObjectUtils.castTo(language.get("copytext_file"), String.class);
                    if (name != null) {
                        FileInputStream stream = null;
                        try {
                            File copyTextFile = new File(com.brarera.iqos.helpers.download.ConfigStore.getInstance().getFile("configuration/downloaded/").getAbsolutePath(), com.brarera.iqos.helpers.download.ConfigStore.getPackageDir() + name);
                            if (copyTextFile.exists()) {
                                stream = new FileInputStream(copyTextFile);
                                InputStreamReader streamReader = new InputStreamReader(stream);
                                HashMap<String, String> texts = (!(gson instanceof Gson) ? gson.fromJson(streamReader, CopyTextConfig.class) :
                                        GsonInstrumentation.fromJson(gson, streamReader, CopyTextConfig.class)).getTexts();
                                if (currentLanguage.equalsIgnoreCase(languageKey)) {
                                    copyTexts.putAll(texts);
                                }
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        } finally {
                            IoUtils.closeQuietly(stream);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the store credentials from a string resource found by looking up storeKey in
     * StringResources through reflection. STORE without such a field falls back to the PRD
     * resource. storeInfo is cleared first, so an unknown key leaves it null.
     */
    public void loadStoreInfo(Gson gson, String storeKey, Context ctx) {
        this.storeInfo = null;
        if (storeKey != null) {
            int storeId = ctx.getResources().getIdentifier(storeKey, "string", ctx.getPackageName());
            int selectedStoreId = ctx.getResources().getIdentifier("PRD", "string", ctx.getPackageName());

            int storeId2 = getResourceId(storeKey, StringResources.class);
            int selectedStoreId2 = getResourceId("PRD", StringResources.class);
            if (storeId2 == 0 && "STORE".equals(storeKey)) {
                storeId2 = R.string.PRD;
            }
            if (storeId2 > 0) {
                String store = ctx.getResources().getString(storeId2);
                this.storeInfo = (!(gson instanceof Gson) ? gson.fromJson(store, ServiceCredentials.class) :
                        GsonInstrumentation.fromJson(gson, store, ServiceCredentials.class));
                if (BuildFlags.isRnd()) {
                    this.storeInfo.setClientSecret("YOUR_CLIENT_SECRET_RND");
                } else {
                    this.storeInfo.setClientSecret("YOUR_CLIENT_SECRET");
                }
            }
            if (storeId2 == 0) {
                storeId2 = getResourceId(storeKey, StringResources.class);
                selectedStoreId2 = getResourceId("PRD", StringResources.class);
            }

            String pkgName = ctx.getPackageName();
            storeId = ctx.getResources().getIdentifier(storeKey, "string", pkgName);
            selectedStoreId = ctx.getResources().getIdentifier("PRD", "string", pkgName);
            try {
                int location = StringResources.class.getField(storeKey).getInt(null);
                selectedStoreId = StringResources.class.getField("PRD").getInt(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        ctx.getResources().getString(R.string.PRD);
    }

    /**
     * Adds stock AlertDialog buttons from the options list. The cases fall through as in
     * bindPopupButtons: three options give neutral (index 1), positive (index 2) and negative
     * (index 0); two give positive (1) and negative (0). A null content or list adds no buttons.
     */
    @Deprecated
    public void setupDialogButtons(NegativeClickListener finalListener, final Map content, AlertDialog.Builder builder) {
        ArrayList<Map> options;
        if (content == null) {
            options = new ArrayList<Map>();
        } else {
            options = (ArrayList<Map>) content.get("options");
            if (options == null) {
                options = new ArrayList<Map>();
            }
        }
        switch (options.size()) {
            case 3:
                builder.setNeutralButton(createSpannableText(options.get(1)), (dialogInterface, i) -> onNeutralClick(finalListener, dialogInterface, i));
            case 2:
                int posOption = 1;
                if (options.size() != 2) {
                    posOption = 2;
                }
                builder.setPositiveButton(createSpannableText(options.get(posOption)), (dialogInterface, i) -> onPositiveClick(finalListener, dialogInterface, i));
            case 1:
                builder.setNegativeButton(createSpannableText(options.get(0)), (dialogInterface, i) -> onNegativeClick(finalListener, dialogInterface, i));
            default:
                break;
        }
    }

    /**
     * Starts GalleryActivity for a result with request code 9124, passing the media as the
     * gallery_source extra.
     */
    public void openGallery(Media media, Activity activity, String screen) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("gallery_source", media);
        activity.startActivityForResult(intent, 9124);
    }

    public void addHiddenKey(String s) {
        if (hiddenKeys == null) {
            hiddenKeys = new HashSet<>();
        }
        hiddenKeys.add(s);
    }

    /**
     * Wraps the link in a SimpleRequest so it can be passed to openGallery as media.
     */
    public void openGalleryForLink(String link, Activity activity, String screen) {
        openGallery(new SimpleRequest(link), activity, screen);
    }

    /**
     * Applies the same justification to each view; null options do nothing.
     */
    public void applyTextStyles(Map options, TextView... views) {
        if (options != null) {
            String justification = getJustification(options);
            for (TextView textView: views) {
                applyGravity(textView, justification);
            }
        }
    }

    /**
     * A top-level text in the control map selects the legacy stock dialog; otherwise the custom
     * pop_up layout is used.
     */
    public Dialog createDialogForConfig(Context activity, NegativeClickListener finalListener, final Map<String, String> dialogContent, final Map<String, String> overrides, String title, String message) {
        if (getTextFromMap(getControlMap(dialogContent)) != null) {
            return createLegacyDialog(activity, finalListener, dialogContent, overrides, title, message);
        } else {
            return createPopupDialog(activity, finalListener, dialogContent, overrides, title, message);
        }
    }

    /**
     * A dialog the user cannot cancel, showing a circular progress drawable that is either
     * determinate or indeterminate.
     */
    public Dialog buildProgressDialog(Context context, boolean determinate) {
        View progressView = View.inflate(context, R.layout.alert_dialog, null);
        View progressBar = progressView.findViewById(R.id.progress_bar);
        progressBar.setBackgroundResource(determinate ? R.drawable.progress_bar_determinate_circle : R.drawable.progress_bar_indeterminate_circle);

        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(progressView);
        dialog.setCancelable(false);

        return dialog;
    }

    public Spannable createStyledSpannable(TextView view, String styleName, String newString) {
        return applyHtmlText(view, styleName, newString, false);
    }

    /**
     * Parses the text as HTML, aligns it by justification, then applies the style.
     */
    public Spannable createSpannable(String form, Map options) {
        Spannable html = createAlignedHtml(form, options);
        return applyTextStyle(html, options);
    }

    public Object getConfigValue(String section, String key) {
        return config.getValue(section, key);
    }

    /**
     * A null key gives null, and so does a key that is present with a null value.
     */
    public String getStringOrLogMissing(Map<String, String> dataMap, String key) {
        String result;
        if (key != null) {
            if (!dataMap.containsKey(key)) {
                DebugLogger.reportMissingText(key);
                // A missing key is shown as the key itself.
                result = key;
            } else {
                result = dataMap.get(key);
            }
        } else {
            result = null;
        }
        return result;
    }

    public Set<String> getStyleKeysExcluding(Set<String> usedKeys) {
        Set<String> allKeys = new HashSet<>(styles.keySet());
        allKeys.removeAll(usedKeys);
        return allKeys;
    }

    /**
     * Loads copy texts and asset names only if they are still missing, then reapplies the
     * downloaded overrides. Exceptions that escape the loaders are sent to Crashlytics and not
     * thrown.
     */
    public void reloadConfig(Context context) {
        if (context == null) {
            return;
        }
        ConfigTracker.getInstance().clearRemoved();
        Gson gson = new GsonBuilder().create();

        try {
            if (copyTexts == null) {
                loadCopyTexts(gson, context);
            }

            if (assetNames == null) {
                loadAssetNames(gson, context);
            }

            loadCopyTextOverrides(gson);
        } catch (Exception err) {
            Crashlytics.logException(err);
        }
    }

    /**
     * Attaches a throttled listener only when the map has a link key. A confirm_popup or
     * text_popup key first shows that popup, and its positive button runs handleClick. Otherwise
     * any dialog stored in the view's tag is dismissed and handleClick runs at once. The activity
     * is unwrapped once here and reused on every click.
     */
    public void bindClickAction(final View view, final Map map) {
        final Context activity = unwrapActivity(view.getContext());
        if (hasLink(map, activity)) {
            final PositiveClickListener finalListener = new PositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    handleClick(activity, map, null);
                }

                @Override
                public void negativeClick() {

                }
            };
            view.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick() {
                    String message = null;
                    if (map.get("confirm_popup") != null) {
                        message = ((String) map.get("confirm_popup"));
                    } else if (map.get("text_popup") != null) {
                        message = map.get("text_popup").toString();
                    } else {
                        if (view.getTag() instanceof Dialog) {
                            ((Dialog) view.getTag()).dismiss();
                        }

                        finalListener.onPositiveClick();
                        return;
                    }
                    MessagePopupFragment dialog = MessagePopupFragment.createWithKey(message, false);
                    dialog.setListener(finalListener);
                    dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Styles a headline view: separator and optional background image, title and description text,
     * colours and justification. Without a style colour, {DKGRAY, TRANSPARENT} expands to {DKGRAY,
     * TRANSPARENT, TRANSPARENT}, so text is dark grey normally and transparent when pressed,
     * checked or disabled. With a colour, every state uses it. A null description hides that view.
     */
    public void applyHeadlineStyle(View view, Map options, boolean asBackground) {
        TextView title = (TextView) view.findViewById(R.id.headlineText);
        TextView description = (TextView) view.findViewById(R.id.headlineContent);
        ImageView separator = (ImageView) view.findViewById(R.id.separator);

        ConfigurableImageView background = (ConfigurableImageView) view.findViewById(R.id.headlineBackground);
        if (view instanceof HeadlineView) {
            background.setNinePatchData(((HeadlineView) view).getNinePatchData());
        }
        ConfigManager config = getInstance();
        config.setImageWithFallback(separator, (String) options.get("separator_image"), false);
        if (asBackground) {
            config.setImageWithFallback(background, (String) options.get("image"), false);
        }

        String text = getTextFromMap(options);
        String style = (String) options.get("style");
        setStyledText(title, text, style);

        Object description_technology = options.get("description");
        if (description_technology == null) {
            description.setVisibility(View.GONE);
        } else {
            String descriptionStyle = (String) options.get("description_style");
            setStyledText(description, (String) description_technology, descriptionStyle);
        }

        TextStyle titleStyle = styles.get(options.get("style"));
        int[] colors = new int[]{Color.DKGRAY, Color.TRANSPARENT};
        if (titleStyle != null && titleStyle.getColor() != null) {
            colors[0] = Color.parseColor(titleStyle.getColor());
            colors[1] = colors[0];
        }
        ColorStateList colorStates = buildColorStatesChecked(colors);
        title.setTextColor(colorStates);

        int[] checkedColors = new int[]{Color.DKGRAY, Color.TRANSPARENT};
        TextStyle bodyStyle = styles.get(options.get("description_style"));
        if (bodyStyle != null && bodyStyle.getColor() != null) {
            checkedColors[0] = Color.parseColor(bodyStyle.getColor());
            checkedColors[1] = checkedColors[0];
        }
        ColorStateList checkedColorStates = buildColorStatesChecked(checkedColors);
        description.setTextColor(checkedColorStates);
        applyTextStyles(options, title, description);
    }

    /**
     * Main button styler, like applyButtonStyle with these differences: only side images that
     * exist are passed, so side loaders run only when there is something to load. The background
     * uses the state loader, mandatory applies to a ConfigurableButton, and the hint is styled.
     */
    public void applyButtonStyles(Button button, Map options, boolean immediate) {
        applyConfiguredText(button, options);
        Map<ViewStateLoader.ViewState, String> imageAssets = new HashMap<>();
        imageAssets.put(ViewStateLoader.ViewState.ACTIVE, assetNames.get(options.get("active_image")));
        imageAssets.put(ViewStateLoader.ViewState.NORMAL, assetNames.get(options.get("image")));
        imageAssets.put(ViewStateLoader.ViewState.DISABLED, assetNames.get(options.get("disabled_image")));
        Map<ViewStateLoader.ViewState, String> imageLeftAssets = new HashMap<>();
        String leftImage = assetNames.get(options.get("left_image"));
        if (leftImage != null) {
            imageLeftAssets.put(ViewStateLoader.ViewState.NORMAL, leftImage);
        }
        String activeLeftImage = assetNames.get(options.get("active_left_image"));
        if (activeLeftImage != null) {
            imageLeftAssets.put(ViewStateLoader.ViewState.ACTIVE, activeLeftImage);
        }
        Map<ViewStateLoader.ViewState, String> imageRightAssets = new HashMap<>();
        String rightNormalImage = assetNames.get(options.get("right_image"));
        if (rightNormalImage != null) {
            imageRightAssets.put(ViewStateLoader.ViewState.NORMAL, rightNormalImage);
        }
        String rightActiveImage = assetNames.get(options.get("active_right_image"));
        if (rightActiveImage != null) {
            imageRightAssets.put(ViewStateLoader.ViewState.ACTIVE, rightActiveImage);
        }

        if (!imageLeftAssets.isEmpty()) {
            new TextViewStateLoader(button, imageLeftAssets).run();
        }
        if (!imageRightAssets.isEmpty()) {
            new TextDrawableEndLoader(button, imageRightAssets).run();
        }

        applyBackgroundEffect(button, imageAssets, immediate);

        bindClickAction(button, options);
        if (options.containsKey("mandatory")) {
            if (button instanceof ConfigurableButton) {
                ((ConfigurableButton) button).setIsMandatory((Boolean) options.get("mandatory"));
            }
        }

        String text = getText((String) options.get("watermark_text"));
        if (text != null) {
            boolean rightToLeft = "right".equals(getJustification(options));
            if (rightToLeft) {
                text = "\u200f" + text;
            }
            Spannable styledSpannable = createStyledSpannable(button, (String) options.get("style"), text);
            int textColor = button.getCurrentTextColor();
            button.setHintTextColor(Color.argb(Color.alpha(textColor) / 2, Color.red(textColor),
                    Color.green(textColor), Color.blue(textColor)));
            button.setHint(styledSpannable);
        }
        if (Boolean.TRUE.equals(options.get("no_padding"))) {
            button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
        }
    }

    /**
     * In RnD builds the name is first mapped through ImageAsset to a drawable resource and loaded
     * with Glide, skipping caches. If no drawable matches, or in other builds, the asset file is
     * faded in.
     */
    public void setImageWithFallback(final ImageView imageView, String name, boolean immediate) {
        if (BuildFlags.isRnd()) {
            FragmentActivity ctx = ActivityContextHelper.getActivity();
            if (ctx != null) {
                String imageRes = ImageAsset.valueOf(name).getImage();
                int image = getDrawableId(ctx, imageRes == null ? name : imageRes);
                if (image != 0) {
                    Glide.with(ActivityContextHelper.getActivity()).load(Integer.valueOf(image)).apply(glideOptions).into(imageView);
                    return;
                }
            }
        }
        String image = assetNames.get(name);
        if (immediate) {
            new FadeImageLoader(imageView, image).run();
        } else {
            TaskRunnerProvider.getTaskRunner().submit(new FadeImageLoader(imageView, image));
        }
    }

    /**
     * A hidden map removes the view; a visible one gets styling and click routing.
     */
    public void applyConfiguredText(TextView textView, Map map) {
        if (isVisible(map)) {
            applyTextViewStyle(textView, map);
            bindClickAction(textView, map);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the control map from the section and controlId in bundle, then binds. The same
     * bundle supplies the synchronous flag.
     */
    public void bindViewWithLayout(ConfigurableElement control, Map<String, String> bundle) {
        Map options = getControlMap(bundle);
        bindView(control, options, bundle);
    }

    public boolean isNestedTrue(Object section, Object object) {
        return isTrue(getNestedValue(section, object));
    }

    public boolean hasImage(String name) {
        return assetNames.containsKey(name);
    }

    /**
     * Appends the invalid_style colour to the three text colours, or repeats the normal colour.
     * With no invalid style, {A, B, C} becomes {A, B, C, A}, ready for buildColorStatesFull.
     */
    public int[] getColorStatesWithInvalid(Map options) {
        int[] textColors = getTextColors(options);
        int[] colors = new int[textColors.length + 1];
        System.arraycopy(textColors, 0, colors, 0, textColors.length);
        TextStyle style = styles.get(options.get("invalid_style"));
        if (style != null && style.getColor() != null) {
            colors[textColors.length] = Color.parseColor(style.getColor());
        } else {
            colors[textColors.length] = colors[0];
        }
        return colors;
    }

    public Spannable createStyledText(TextView view, String styleName, String localizationKey) {
        String text = getText(localizationKey);
        if (text != null) {
            return createStyledSpannable(view, styleName, text);
        }
        return null;
    }

    public Map getMap(String section, String name) {
        return (Map) getConfigValue(section, name);
    }

    public Set<String> getCopyTextKeysExcluding(Set<String> usedKeys) {
        Set<String> allKeys = new HashSet<>(copyTexts.keySet());
        allKeys.removeAll(usedKeys);
        return allKeys;
    }

    /**
     * A debug-settings environment overrides the one named in the manifest meta-data. The chosen
     * name selects the store resource in loadStoreInfo; without a name, no store info is loaded.
     */
    public void loadPackageConfig(Context ctx) {
        String metaKey = null;
        DebugSettings settings = DebugSettings.loadSettings();
        if (settings != null && settings.getEnvironment() != null) {
            metaKey = settings.getEnvironment();
        } else {
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                metaKey = bundle.getString("com.brarera.configuration");
            } catch (PackageManager.NameNotFoundException e) {
                DebugLogger.toastIfDebug("" + e.getMessage(), Toast.LENGTH_LONG, ctx);
                e.printStackTrace();
            }
        }
        if (metaKey != null) {
            Gson gson = new Gson();
            loadStoreInfo(gson, metaKey, ctx);
        }
    }

    /**
     * Styles the text and, when an image key is present, loads its asset as the view background on
     * the calling thread.
     */
    public void applyTextAndImage(TextView title, Map options) {
        if (isVisible(options)) {
            applyTextViewStyle(title, options);
            if (options.containsKey("image")) {
                new ViewImageLoader(title, getImage(((String) options.get("image")))).run();
            }
        } else {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the configuration, asset names and copy texts are all loaded and no loader
     * has reported a failure since the last loadConfiguration.
     */
    public boolean isConfigReady() {
        return this.config != null && assetNames != null && copyTexts != null && !initFailed;
    }

    public boolean hasStyle(String name) {
        return styles.containsKey(name);
    }

    /**
     * Returns {normal, active, disabled}. All three start dark grey; the base style colour fills
     * all three, then active_style and disabled_style override their own slots. With a red base
     * and a blue active style only, the result is {red, blue, red}.
     */
    public int[] getTextColors(Map options) {
        TextStyle style = styles.get(options.get("style"));
        TextStyle activeStyle = styles.get(options.get("active_style"));
        TextStyle disabledStyle = styles.get(options.get("disabled_style"));
        int[] textColors = new int[]{Color.DKGRAY, Color.DKGRAY, Color.DKGRAY};
        if (style != null && style.getColor() != null) {
            textColors[0] = Color.parseColor(style.getColor());
            textColors[1] = textColors[0];
            textColors[2] = textColors[0];
        }
        if (activeStyle != null && activeStyle.getColor() != null) {
            textColors[1] = Color.parseColor(activeStyle.getColor());
        }
        if (disabledStyle != null && disabledStyle.getColor() != null) {
            textColors[2] = Color.parseColor(disabledStyle.getColor());
        }
        return textColors;
    }

    public Object getSectionValue(String sectionName, String valueName) {
        if (settings != null) {
            Map section = settings.getSection(sectionName);
            if (section != null) {
                return section.get(valueName);
            } else {
                return null;
            }
        }
        return null;
    }

    protected String getJustification(Map options) {
        return ((String) options.get("justification"));
    }

    /**
     * Reads the downloaded settings.json from the package folder under configuration/downloaded/.
     * A missing file or any error returns false and keeps the previous settings. On success,
     * copy-text overrides and remote switches are applied at once.
     */
    public boolean loadSettings() {
        Gson gson = new Gson();
        FileInputStream is = null;
        try {
            File settingsFile = new File(com.brarera.iqos.helpers.download.ConfigStore.getInstance().getFile("configuration/downloaded/").getAbsolutePath(), com.brarera.iqos.helpers.download.ConfigStore.getPackageDir() + "settings.json");
            if (settingsFile.exists()) {
                is = new FileInputStream(settingsFile);
                InputStreamReader reader = new InputStreamReader(is);
                settings = (!(gson instanceof Gson) ? gson.fromJson(reader, ConfigSections.class) :
                        GsonInstrumentation.fromJson(gson, reader, ConfigSections.class));
                loadCopyTextOverrides(gson);
                applyRemoteSettings();
            } else {
                return false;
            }
        } catch (Exception err) {
            return false;
        } finally {
            IoUtils.closeQuietly(is);
        }
        return true;
    }

    public boolean hasCopyText(String name) {
        return copyTexts.containsKey(name);
    }

    /**
     * right maps to ALIGN_OPPOSITE and center to ALIGN_CENTER; everything else, null included,
     * maps to ALIGN_NORMAL.
     */
    protected Layout.Alignment toAlignment(String justification) {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if (justification != null) {
            if ("right".equals(justification)) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            } else if ("center".equals(justification)) {
                alignment = Layout.Alignment.ALIGN_CENTER;
            }
        }
        return alignment;
    }

    protected Layout.Alignment getAlignment(Map options) {
        String justification = getJustification(options);
        return toAlignment(justification);
    }

    /**
     * Picks the market entry whose country_iso_code matches the selected country, ignoring case;
     * the first match wins. It needs metaConfig and a selected country; otherwise countryConfig
     * keeps its value.
     */
    public void loadCountryConfig() {
        if (metaConfig != null && SettingsStore.getInstance().getSelectedCountryIso() != null) {
            countryConfig = null;
            List sites = ObjectUtils.castTo(metaConfig.getMarkets(), List.class);
            if (sites != null) {
                for (Object uncastedSite: sites) {
                    if (uncastedSite instanceof Map) {
                        Map site = ((Map) uncastedSite);
                        if (SettingsStore.getInstance().getSelectedCountryIso().equalsIgnoreCase(((String) site.get("country_iso_code")))) {
                            countryConfig = new ServiceUrls(site);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads meta_configuration.json from the download folder, then picks the country config. Only
     * IOException is caught here; a parse exception reaches the caller, which init logs and
     * rethrows.
     */
    public boolean loadMetaConfig() {
        Gson gson = new Gson();
        FileInputStream reader = null;
        try {
            File metaFile = new File(com.brarera.iqos.helpers.download.ConfigStore.getInstance().getFile("configuration/downloaded/").getAbsolutePath(), "meta_configuration.json");
            if (metaFile.exists()) {
                reader = new FileInputStream(metaFile);
                InputStreamReader streamReader = new InputStreamReader(reader);
                metaConfig = (!(gson instanceof Gson) ? gson.fromJson(streamReader, SoftGateConfig.class) :
                        GsonInstrumentation.fromJson(gson, streamReader, SoftGateConfig.class));
                loadCountryConfig();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Reads the control entry for section and controlId from the bundled config and reports an
     * entry that is missing. If either identifier is missing, it returns null.
     */
    public Object getControlValue(Map<String, String> options) {
        String section = options.get("section");
        String controlId = options.get("controlId");
        if (section != null && controlId != null) {
            Object result = getConfigValue(section, controlId);
            if (result == null) {
                DebugLogger.reportMissingControl(section, controlId);
            }
            return result;
        }
        return null;
    }

    /**
     * Resolves a text key. Before a language is chosen, it tries the meta labels for the device
     * language, then an Android string resource of that name. Otherwise, or when neither matches,
     * copyTexts is used. A missing key comes back as the key itself, and a null key as null.
     */
    public String getText(String key) {
        if (SettingsStore.getInstance().getLanguage() == null) {
            if (metaConfig != null) {
                Map labels = metaConfig.getLabels();
                if (labels != null) {
                    Object localeLabels = labels.get(LocaleManager.getInstance().getLocale().getLanguage());
                    if (localeLabels instanceof Map) {
                        Map tmp = (Map) localeLabels;
                        if (tmp.containsKey(key)) {
                            return (String) tmp.get(key);
                        }
                    }
                }
            }
            try {
                Activity activity = ActivityContextHelper.getActivity();
                if (activity != null) {
                    int id = activity.getResources().getIdentifier(key, "string", "com.brarera.store.PMIAPPM05578");
                    if (id != 0) {
                        return activity.getString(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getStringOrLogMissing(copyTexts, key);
    }

    public Map<String, Object> getSettingsMap() {
        if (settings != null) {
            return settings.getLanguages();
        } else {
            return config.getLanguages();
        }
    }

    /**
     * Clears cached bitmaps and the settings, then reruns init; unlike init, errors are logged and
     * not thrown.
     */
    public void reset(Context context) {
        BitmapCache.getInstance().clear();
        try {
            settings = null;
            init(context);
        } catch (Exception err) {
            DebugLogger.logException(err);
        }
    }

    /**
     * A non-null downloaded default wins; otherwise the bundled localization map supplies the
     * value.
     */
    public Object getDefaultValue(String name) {
        if (settings != null && settings.getDefaults() != null) {
            Object local = settings.getDefaults().get(name);
            if (local != null) {
                return local;
            }
        }
        if (config != null && config.getLocalizationMap() != null) {
            return config.getLocalizationMap().get(name);
        }
        return null;
    }

    public String getMetaLabel() {
        if (metaConfig != null) {
            return metaConfig.getLabel();
        }
        return null;
    }

    public Map getControlMap(final Map<String, String> options) {
        return ((Map) getControlValue(options));
    }

    /**
     * Clamped to at least 10, with any fraction dropped first: 5.7 gives 10 and 250 gives 250.
     * Without a numeric value, the result is 100.
     */
    public int getMaxRecordsPerRequest() {
        Double key = ObjectUtils.castTo(getDefaultValue("CONSUMPTION_MAX_RECORDS_PER_REQUEST"), Double.class);
        if (key != null) {
            return Math.max(key.intValue(), 10);
        } else {
            return 100;
        }
    }

    /**
     * Prefixes the service error header. A known code is mapped through the error messages and
     * getText; an unknown code is appended as is.
     */
    public String getErrorMessage(String arg) {
        String serviceErrorHeader = getServiceErrorHeader();
        if (config.getErrorMessages().containsKey(arg)) {
            return serviceErrorHeader + getText(config.getErrorMessages().get(arg).toString());
        } else {
            return serviceErrorHeader + arg;
        }
    }

    /**
     * Visible unless visible is explicitly false; a null map counts as hidden.
     */
    public boolean isVisible(Map options) {
        return options != null && !Boolean.FALSE.equals(options.get("visible"));
    }

    public Spannable createSpannableText(Map localization) {
        String text = getTextFromMap(localization);
        Spannable spannable = new SpannableString(getText(text));
        return applyTextStyle(spannable, localization);
    }

    /**
     * Like getSettingsMap, but returns null when neither source is loaded.
     */
    public HashMap<String, Object> getSettingsData() {
        if (settings != null) {
            return settings.getLanguages();
        } else if (config != null) {
            return config.getLanguages();
        }
        return null;
    }

    public boolean isReversedSection(String sectionName) {
        return isReversed(getPopupSection(sectionName));
    }

    public TestConfig getConfigRoot() {
        return config.getRoot();
    }

    /**
     * A null map gives null; the text entry must be a string.
     */
    public String getTextFromMap(Map map) {
        if (map == null) {
            return null;
        } else {
            return (String) map.get("text");
        }
    }

    public ArrayList<Map> getSectionList(String section) {
        return config.getArrayList(section);
    }

    public TextStyle getStyle(String name) {
        return styles.get(name);
    }

    public List getMetaList() {
        if (metaConfig != null && metaConfig.getMarkets() instanceof List) {
            return (List) metaConfig.getMarkets();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Click listener that ignores a click on a view made within 1500 ms of the previous one.
     */
    public abstract static class ThrottledClickListener implements View.OnClickListener {
        private final long debounceMillis = 1500;

        /**
         * Time of the latest click on each view, whether or not it ran; weak keys let views be
         * garbage-collected. Because ignored clicks also update the time, steady tapping keeps the
         * gate shut: clicks at 0, 1000 and 2000 ms run only the first.
         */
        private Map<View, Long> lastClickTimes = new WeakHashMap<>();

        @Override
        public void onClick(final View v) {
            Long lastClickTime = lastClickTimes.get(v);
            long currentClickTime = System.currentTimeMillis();
            lastClickTimes.put(v, currentClickTime);

            // The first click on a view always runs.
            if (lastClickTime == null || (currentClickTime - lastClickTime > debounceMillis)) {
                onThrottledClick();
            }
        }

        public abstract void onThrottledClick();
    }

    public boolean isReversed(Map options) {
        return options != null && Boolean.TRUE.equals(options.get("isReversed"));
    }

    /**
     * The layouts are loaded by loadCopyTexts, which must have run first.
     */
    public LayoutConfig getLayout(String name) {
        return layouts.get(name);
    }

    /**
     * Falls back to a fixed market name when DEFAULT_MARKET is missing or not a string.
     */
    public String getDefaultMarket() {
        String marketName = ObjectUtils.castTo(getDefaultValue("DEFAULT_MARKET"), String.class);
        if (marketName == null) {
            marketName = "PMI";
        }
        return marketName;
    }

    public String getImage(String name) {
        return assetNames.get(name);
    }

    /**
     * Settings localization for the current language when available, otherwise the bundled
     * DEFAULT_LOCALIZATION entry. The asset and copy-text file names are read from here.
     */
    public Map getLocalizedMap() {
        Map localizationMap = null;
        if (settings != null) {
            localizationMap = settings.getLocalization(LocaleManager.getInstance().getCurrentLanguage());
        }
        if (localizationMap == null) {
            localizationMap = config.getLocalization(config.getLocalizationMap().get("DEFAULT_LOCALIZATION").toString());
        }
        return localizationMap;
    }

    public ArrayList<Map> getSettingsList(String sectionName) {
        return settings.getList(sectionName);
    }

    public Map getDefaultLocale() {
        return config.getLocalization(config.getLocalizationMap().get("DEFAULT_LOCALIZATION").toString());
    }

    public String getLocaleCode() {
        Map map = getLocalizedMap();
        if (map != null) {
            return ObjectUtils.castTo(map.get("23_locale"), String.class);
        } else {
            return null;
        }
    }

    public Map<String, Object> getPopupSection(String section) {
        return config.getSection(section);
    }

    public Set<String> getSectionNames() {
        return config.getSectionNames();
    }

    /**
     * True when the bundled POPUPS section has no entry for name; handleAction and getPopupText
     * use it to skip popups that are not configured.
     */
    public boolean isPopupMissing(String name) {
        return getConfigValue("POPUPS", name) == null;
    }

    /**
     * STORES_URLS falls back to STORES when settings lack it. A map value is resolved by the
     * current language, a string is used as is, and anything else gives null. Without settings, a
     * fixed fallback URL is returned.
     */
    public String getStoreUrl(String name) {
        if (settings != null) {
            if ("STORES_URLS".equals(name) && settings.getConfigurableUrl(name) == null) {
                name = "STORES";
            }
            Object urls = settings.getConfigurableUrl(name);
            if (urls instanceof Map) {
                return getLocalizedLink(((Map) urls));
            } else if (urls instanceof String) {
                return (String) urls;
            } else {
                return null;
            }
        } else {
            return "https://www.google.com/";
        }
    }

    public Set<String> getCopyTextKeys() {
        return config.getLocalizations().keySet();
    }

    /**
     * The selected market's URLs, or the store credentials' URLs when no market matched; in that
     * case storeInfo must be loaded.
     */
    public ServiceUrls getCountryConfig() {
        if (countryConfig != null) {
            return countryConfig;
        } else {
            return storeInfo.getServiceUrls();
        }
    }

    /**
     * Same STORES fallback as getStoreUrl, but returns the map itself, or its sub-map for the
     * chosen language.
     */
    public Map getStoreMap(String name) {
        if (settings != null) {
            if ("STORES_URLS".equals(name) && settings.getConfigurableUrl(name) == null) {
                name = "STORES";
            }
            Object urls = settings.getConfigurableUrl(name);
            if (urls instanceof Map) {
                Map temp = ((Map) urls);
                if (temp.containsKey(SettingsStore.getInstance().getLanguage())) {
                    return ObjectUtils.castTo(temp.get(SettingsStore.getInstance().getLanguage()), Map.class);
                } else {
                    return temp;
                }
            }
        }
        return null;
    }

    public String getStoreName() {
        return storeInfo.getName();
    }

    /**
     * Settings must be loaded; the entry comes back only when it is a map.
     */
    public Map getSettingsMapFor(String name) {
        return ObjectUtils.castTo(settings.getConfigurableUrl(name), Map.class);
    }

    public String getStoreId() {
        return storeInfo.getId();
    }

    /**
     * The downloaded section when a name and settings exist, otherwise the bundled section.
     */
    public Map getSectionMap(String name) {
        if (name != null && settings != null) {
            return settings.getSectionMap(name);
        } else {
            return ConfigManager.getInstance().getPopupSection(name);
        }
    }

    public String getStoreCode() {
        return storeInfo.getCode();
    }

    /**
     * Reads the settings options map; only a Boolean true counts.
     */
    public boolean isEnabledFlag(String flagKey) {
        return isTrue(getOptionValue(flagKey));
    }

    public ServiceCredentials getStoreConfig() {
        return storeInfo;
    }

    public Object getOptionValue(String flagKey) {
        if (settings != null && settings.getOptions() != null) {
            return settings.getOptions().get(flagKey);
        } else {
            return null;
        }
    }

    public boolean isStoreEnabled() {
        ServiceCredentials storeConfig = this.storeInfo;
        return false;
    }

    /**
     * Retail builds report every toggle as on; other builds need a Boolean true in the toggles
     * map.
     */
    public boolean isFeatureOn(String flagKey) {
        if (BuildFlags.isRetail()) {
            return true;
        }
        return isTrue(getSettingsItem(flagKey));
    }

    public int getVersionCode() {
        return 0;
    }

    public Object getSettingsItem(String name) {
        if (settings != null && settings.getToggles() != null) {
            return settings.getToggles().get(name);
        }
        return null;
    }

    /**
     * A whole downloaded settings section, or null before settings load.
     */
    public Object getRawValue(String name) {
        if (settings != null) {
            return settings.getSection(name);
        } else {
            return null;
        }
    }

    /**
     * The debug environment when set, otherwise STORE, the key loadStoreInfo maps to the PRD
     * resource.
     */
    public String getDebugOrDefaultStore() {
        DebugSettings settings = DebugSettings.loadSettings();
        if (settings != null && settings.getEnvironment() != null) {
            return settings.getEnvironment();
        }
        return "STORE";
    }

    /*
     * Other names the screens call these lookups and stylers by.
     */

    public String getString(String key) {
        return getText(key);
    }

    /**
     * Reads a default through getDefaultValue; true only for a Boolean true.
     */
    public boolean getBoolean(String key) {
        return isTrue(getDefaultValue(key));
    }

    public Object getProperty(String name) {
        return getDefaultValue(name);
    }

    public static String getLocalizedUrl(Map map) {
        return getLocalizedLink(map);
    }

    public LayoutConfig getLayoutModel(String name) {
        return getLayout(name);
    }

    /**
     * Converts the consumer profile options to a list of maps.
     */
    public List<Map> getOptions(String name) {
        return (List) ObjectUtils.toMapList(config.getConsumerProfileOptions(name));
    }

    public void setupTextView(TextView textView, Map map) {
        applyConfiguredText(textView, map);
    }

    public void styleTextView(TextView textView, Map map) {
        applyTextAndImage(textView, map);
    }

    public void setupImageView(ImageView imageView, Map map, boolean immediate) {
        applyImageStyle(imageView, map, immediate);
    }

    public void setupButton(Button button, Map map, boolean immediate) {
        applyButtonStyles(button, map, immediate);
    }
}
