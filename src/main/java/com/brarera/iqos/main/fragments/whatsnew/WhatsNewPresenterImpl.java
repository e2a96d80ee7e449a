/*
 * Fills the what's-new list from the WHATS_NEW_ITEMS setting; on done it records the shown version
 * and closes the screen.
 */
package com.brarera.iqos.main.fragments.whatsnew;

import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.JsonHelper;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.lang.reflect.Type;
import java.util.List;

@Instrumented
public class WhatsNewPresenterImpl extends BasePresenter<WhatsNewView> implements WhatsNewPresenter {

    WhatsNewPresenterImpl(WhatsNewView view) {
        super(view);
    }

    @Override
    public void loadItems() {
        Gson gson = JsonHelper.createGson();
        // The settings value is turned back into JSON and parsed again, converting whatever object
        // the config holds into typed WhatsNewItem instances.
        String data = JsonHelper.toJson(ConfigManager.getInstance().getSettingsValue("WHATS_NEW_ITEMS"));
        Type type = new TypeToken<List<WhatsNewItem>>(){}.getType();
        // Parsing goes through the New Relic Gson wrapper
        List<WhatsNewItem> items = (List<WhatsNewItem>) (!(gson instanceof Gson) ? gson.fromJson(data, type)
                : GsonInstrumentation.fromJson(gson, data, type));

        this.getView().getList().setAdapter(new WhatsNewAdapter(items));
    }

    @Override
    public void markAsSeen() {
        // The version arrives as a Double and is stored as an int by truncation: 3.0 becomes 3,
        // and 3.9 also becomes 3; when castTo gives null nothing is saved.
        Double version = ObjectUtils.castTo(ConfigManager.getInstance().getSettingsValue("WHATS_NEW_VERSION"), Double.class);
        if (version != null) {
            DeviceManager.getInstance().setLatestWhatsNewVersion(version.intValue());
        }

        FragmentActivity activity = this.currentActivity();
        // Navigation and toolbar are restored and the screen popped only under GlobalActivity;
        // under any other activity the version is saved but the screen stays.
        if (activity instanceof GlobalActivity) {
            GlobalActivity globalActivity = (GlobalActivity) activity;

            globalActivity.setNavigationEnabled(true);
            globalActivity.setToolbarVisible(true);
            this.currentFragmentManager().popBackStack();
        }
    }
}
