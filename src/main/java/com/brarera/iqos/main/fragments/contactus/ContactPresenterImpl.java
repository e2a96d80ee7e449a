/*
 * Builds the contact list from configuration and handles taps on it. populateContacts turns each
 * configured entry into a ContactItem and installs a new ContactAdapter on the view's
 * RecyclerView, with itself as the listener. It must therefore run only after the view has created
 * that RecyclerView. A tap logs an analytics event, asks ContactType.createIntent for an Intent
 * and starts it, through a chooser for types that ask for one. If no app can take the intent, a
 * not-available toast is shown.
 */
package com.brarera.iqos.main.fragments.contactus;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactPresenterImpl extends BasePresenter<ContactView> implements ContactListener, ContactPresenter {

    private ContactAdapter adapter;

    public ContactPresenterImpl(final ContactView view) {
        super(view);
    }

    @Override
    public void loadContacts() {
        populateContacts();
    }

    @Override
    public void onContactSelected(final ContactItem contact) {

        // With no current activity nothing is launched, but the analytics event is still logged.
        final Activity activity = currentActivity();
        AnalyticsTracker.getInstance().logEvent("customerCareContactClick", null);
        if (activity != null) {
            final Intent intent = ContactType.createIntent(contact, activity);

            // createIntent returns null when it found no usable link or app; in that case any
            // toast has already been shown by createIntent.
            if (intent != null) {
                // startActivity throws ActivityNotFoundException when no app handles the intent.
                // Catching Exception turns that failure into the not-available toast instead of a
                // crash.
                try {
                    if (contact.getType().needsChooser()) {
                        activity.startActivity(Intent.createChooser(intent, ConfigManager.getInstance().getText("CHOOSE_APPLICATION_TEXT")));
                    } else {
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, ConfigManager.getInstance().getText("CONTACT_NOT_AVAILABLE_TEXT"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void release() {
        super.goBack();
    }

    public void populateContacts() {
        final ConfigManager configManager = ConfigManager.getInstance();
        final List<?> configList = configManager.getContactUsItems();

        final List<ContactItem> contacts = new ArrayList<>();
        for (Object object : configList) {
            // Config entries are parsed JSON objects held as Gson LinkedTreeMaps. An entry that
            // does not come back as a map is skipped by the null check below.
            LinkedTreeMap treeMap = ObjectUtils.castTo(object, LinkedTreeMap.class);
            if (treeMap != null) {
                String type = ObjectUtils.castTo(treeMap.get("type"), String.class);
                final String title = ConfigManager.getInstance().getText(ObjectUtils.castTo(treeMap.get("title"), String.class));
                final String inAppUrl = ObjectUtils.castTo(treeMap.get("inapp"), String.class);
                final String browserUrl = ObjectUtils.castTo(treeMap.get("browser"), String.class);
                if (type != null) {
                    // Upper-casing with Locale.ROOT lets a configured "viber" match VIBER on every
                    // device. Under a Turkish locale, for example, "viber" would become "VİBER"
                    // and fail to match. Entries whose type is missing or unknown are dropped.
                    ContactType contactType = ContactType.fromName(type.toUpperCase(Locale.ROOT));
                    if (contactType != null) {
                        ContactItem item = new ContactItem(title, inAppUrl, browserUrl, contactType);
                        contacts.add(item);
                    }
                }
            }
        }
        // A new adapter is made on each call, so loading the contacts again replaces the whole
        // list.
        adapter = new ContactAdapter(contacts, this);
        getView().getRecyclerView().setAdapter(adapter);
    }
}
