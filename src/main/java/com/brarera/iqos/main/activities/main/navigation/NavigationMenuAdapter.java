/*
 * Serves the drawer menu rows, built once from the "BOTTOM_NAVIGATION_MENU" configuration. It uses
 * the raw value first; if that is missing, it uses the popup section and keeps only some of its
 * items. Each item is a copied map with the popup SETTINGS merged in, and some links are swapped
 * depending on a flag and the sign-in state. The adapter registers with LogRecordObserver so that
 * each inserted log record refreshes the rows on the main thread. This refresh swaps SIGN_IN and
 * PROFILE and updates the inbox count, and release must be called to unregister.
 */
package com.brarera.iqos.main.activities.main.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.annimon.stream.Stream;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.notifications.LogRecordObserver;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NavigationMenuAdapter extends BaseAdapter {
    /**
     * Two items are equal when their sectionLink values match, whatever their maps hold. This lets
     * a probe built with a null map find an item through equals, contains and indexOf.
     */
    public class NavigationItem {
        private String sectionLink;
        private Map map;

        public NavigationItem(String sectionLink, Map map) {
            this.map = map;
            this.sectionLink = sectionLink;
        }

        public NavigationItem(Map map) {
            this.map = map;
            this.sectionLink = (String) map.get("section_link");
        }

        public Map getMap() {
            return map;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            NavigationItem menuItem = (NavigationItem) o;

            return sectionLink != null ? sectionLink.equals(menuItem.sectionLink) : menuItem.sectionLink == null;
        }
    }

    private List<NavigationItem> items = new LinkedList<>();
    private LayoutInflater inflater;
    private ItemsChangeListener listener;

    /**
     * Only a real Boolean counts; null or any other type, such as the string "true", gives false.
     */
    private boolean toBoolean(Object object) {
        boolean result = false;

        if (object instanceof Boolean) {
            result = (Boolean) object;
        }

        return result;
    }

    public NavigationMenuAdapter(final Context context) {

        List<Object> listOfItems = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ConfigManager configManager = ConfigManager.getInstance();
        final Map menuData = ObjectUtils.castTo(configManager.getRawValue("BOTTOM_NAVIGATION_MENU"), Map.class);

        boolean isSimpleMenu = false;
        Map optionalMenuData = menuData;
        // With no raw menu value, the popup section is used and isSimpleMenu turns on the
        // visibility filter below.
        if (menuData == null) {
            isSimpleMenu = true;
            optionalMenuData = ObjectUtils.castTo(configManager.getPopupSection("BOTTOM_NAVIGATION_MENU"), Map.class);
        }

        if (optionalMenuData != null) {
            ArrayList configItems = ObjectUtils.castTo(optionalMenuData.get("ITEMS"), ArrayList.class);
            if (configItems != null) {
                listOfItems.addAll(configItems);
            }

            for (Object item : listOfItems) {
                // The item is copied into a new HashMap, so the puts below change this copy and
                // not the configuration's own map.
                Map<String, Object> tempItem = new HashMap<>(ObjectUtils.toMap(item));
                // This key is read before SETTINGS are merged, so the STORES and SIGN_IN checks
                // further down test the item's own link.
                Object sectionLinkKey = tempItem.get("section_link");

                // Fallback menu: only the device list, profile settings and items flagged visible are shown
                if (isSimpleMenu) {
                    Map<String, Object> simpleItems = configManager.getBottomNavigationItems();

                    // If there is no visibility map, the simple menu keeps every item.
                    if (simpleItems != null) {
                        Object visibilityObject = simpleItems.get(sectionLinkKey);

                        if (!"DEVICE_LIST".equals(sectionLinkKey) && !"PROFILE_SETTINGS".equals(sectionLinkKey) && !toBoolean(visibilityObject)) {
                            continue;
                        }
                    }
                }

                Map<String, Object> popupSection = ConfigManager.getInstance().getPopupSection("BOTTOM_NAVIGATION_MENU");
                if (popupSection != null) {
                    // SETTINGS entries are merged into every item and overwrite its own keys,
                    // section_link included, which NavigationItem reads when it is built.
                    Map<String, Object> popupStore = ObjectUtils.toMap(popupSection.get("SETTINGS"));

                    if (!popupStore.isEmpty()) {
                        tempItem.putAll(popupStore);
                    }
                }

                // Each item is given at most one of these swaps. A signed-in user sees PROFILE in
                // place of SIGN_IN, and notifyDataSetChanged keeps that swap current later on.
                if ("STORES".equals(sectionLinkKey) && configManager.isEnabledFlag("REPLACE_NAVIGATION_STORE")) {
                    sectionLinkKey = "STORE_LOCATOR";
                    tempItem.put("section_link", sectionLinkKey);
                } else if ("SIGN_IN".equals(sectionLinkKey) && SettingsStore.getInstance().hasAuthToken()) {
                    tempItem.put("text", "BOTTOM_NAVIGATION_MENU_PROFILE");
                    sectionLinkKey = "PROFILE";
                    tempItem.put("section_link", sectionLinkKey);
                }

                this.items.add(new NavigationItem(tempItem));
            }
        }

        listener = new ItemsChangeListener();
        LogRecordObserver.getInstance().addListener(listener);
    }

    /**
     * Ends the refreshes when the menu's activity is destroyed, so the observer lets go of both.
     */
    public void release() {
        LogRecordObserver.getInstance().removeListener(listener);
    }

    private class ItemsChangeListener implements LogRecordObserver.LogRecordListener {
        @Override
        public void onLogRecordInserted() {
            // The refresh is posted to the main looper, so the adapter update runs on the main
            // thread whatever thread sends the callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(NavigationMenuAdapter.this::notifyDataSetChanged);
        }
    }

    public NavigationItem getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Items have no stable ids, so the position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the title is reset from the item's map every time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_navigation_drawer_main, parent, false);
        }

        NavigationItem item = getMenuItem(position);
        ConfigurableTextView title = (ConfigurableTextView) convertView.findViewById(R.id.title);
        title.setMap(item.getMap());
        title.setClickable(false);

        // The inbox count uses unviewed contact errors, sorted in descending order with duplicates
        // removed. For example, three distinct errors give " (3)" as the format argument and none
        // gives "". If INBOX_MENU_TEXT is null, the map's own text stays.
        if (item.equals(new NavigationItem("INBOX", null))) {
            List unviewedErrors = ErrorLogRepository.getInstance().findUnviewedContactErrors();
            List orderedErrors = Stream.of(unviewedErrors).sorted(Collections.reverseOrder()).distinct().toList();

            String textInbox = ConfigManager.getInstance().getText("INBOX_MENU_TEXT");
            if (textInbox != null) {
                if (!orderedErrors.isEmpty()) {
                    textInbox = String.format(textInbox, " (" + orderedErrors.size() + ")");
                } else {
                    textInbox = String.format(textInbox, "");
                }

                title.setText(textInbox);
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        if (items != null) {
            NavigationItem signinString = new NavigationItem("SIGN_IN", null);
            NavigationItem profileString = new NavigationItem("PROFILE", null);

            // Only one branch runs per call: a SIGN_IN item becomes PROFILE once a token exists,
            // and otherwise a PROFILE item goes back to SIGN_IN once the token is gone.
            if (items.contains(signinString)) {
                if (SettingsStore.getInstance().hasAuthToken()) {
                    int index = items.indexOf(signinString);
                    // The item's map is edited in place, then rewrapped because sectionLink is
                    // fixed when a NavigationItem is built.
                    Map<String, Object> tempItem = items.get(index).getMap();
                    tempItem.put("text", "BOTTOM_NAVIGATION_MENU_PROFILE");
                    tempItem.put("section_link", "PROFILE");
                    items.set(index, new NavigationItem(tempItem));
                }

            } else if (items.contains(profileString)) {
                if (!SettingsStore.getInstance().hasAuthToken()) {
                    int index = items.indexOf(profileString);
                    Map<String, Object> tempItem = items.get(index).getMap();
                    tempItem.put("text", "BOTTOM_NAVIGATION_MENU_SIGN_IN");
                    tempItem.put("section_link", "SIGN_IN");
                    items.set(index, new NavigationItem(tempItem));
                }
            }
        }

        // The row views are only redrawn after the swap, so they pick up the new text and link.
        super.notifyDataSetChanged();
    }
}
