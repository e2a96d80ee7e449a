/*
 * Presenter of the errors screen. It reads a charger's log entries from ErrorLogRepository, sorts
 * them in reverse natural order, keeps one entry per description key and feeds the result to an
 * ErrorsAdapter it owns. A row tap navigates by key and marks every entry with that key viewed, a
 * long press opens a copy popup, a swipe dismisses every entry with the row's key, and the toolbar
 * menu marks all read or opens contact. Between onStart and onStop it listens to LogRecordObserver
 * and reloads the list on each record.
 */
package com.brarera.iqos.main.fragments.device.errors;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.notifications.LogRecordObserver;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.error.LogKeys;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ErrorsPresenterImpl extends BasePresenter<ErrorsView> implements ErrorsPresenter, ErrorItemListener {

    /**
     * Replaced on each showErrors call and null until a device is set, which the lifecycle and
     * swipe code check for.
     */
    private ErrorListAdapter adapter;
    /**
     * Converted from the DeviceInfo passed to setDevice; its serial number selects which
     * repository entries are loaded.
     */
    private ChargerDevice device;
    /**
     * Once goBack has run, later goBack calls do nothing; onBack calls the base method directly
     * and is not affected.
     */
    private boolean exitHandled = false;

    ErrorsPresenterImpl(ErrorsView view) {
        super(view);
    }

    @Override
    public void onStart() {
        // Registration depends on the device, so setDevice, which onCreateView calls, must come
        // before onStart for updates to arrive.
        if (device != null) {
            LogRecordObserver.getInstance().addListener(deviceListener);
        }
        if (adapter != null) {
            adapter.onStart();
        }
    }

    @Override
    public void onItemLongClick(final int position, final View view) {
        final LinearLayoutManager lm = (LinearLayoutManager) getView().getErrorsRecyclerView().getLayoutManager();
        // The popup appears only when position lies between the first and last visible positions inclusive. Otherwise
        // the long click shows nothing.
        if (lm != null && (position >= lm.findFirstVisibleItemPosition() && position <= lm.findLastVisibleItemPosition())) {


            // The position is captured for the copy action, so it refers to the row that was
            // long-pressed when the popup opened.
            final PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.START, 0, R.style.PopupMenu);
            popupMenu.inflate(R.menu.error_context_menu);
            popupMenu.getMenu().getItem(0).setTitle(ConfigManager.getInstance().getString("CONTEXT_MENU_ITEM_COPY"));
            popupMenu.setOnMenuItemClickListener(item -> copyErrorToClipboard(position, item));
            popupMenu.show();

            // On API 23 and above, a single scroll-change listener is set on the list and replaces
            // any earlier one, so repeated long presses do not pile up listeners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getView().getErrorsRecyclerView().setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> dismissPopup(popupMenu, v, scrollX, scrollY, oldScrollX, oldScrollY));
            } else {
                // Older versions add a scroll listener that dismisses the popup on any scroll
                // state change. It is removed when the popup closes, so each popup's listener
                // lives only as long as the popup.
                final RecyclerView errorsRecyclerView = getView().getErrorsRecyclerView();
                final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        popupMenu.dismiss();
                    }
                };
                errorsRecyclerView.addOnScrollListener(scrollListener);
                popupMenu.setOnDismissListener(menu -> errorsRecyclerView.removeOnScrollListener(scrollListener));
            }
        }
    }

    private static void dismissPopup(PopupMenu popupMenu, View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        popupMenu.dismiss();
    }

    private boolean copyErrorToClipboard(final int position, final MenuItem item) {
        final Activity activity = currentActivity();
        if (adapter != null && activity != null) {
            final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            final ConfigManager configManager = ConfigManager.getInstance();
            final ErrorLogEntry errorLogEntry = adapter.getItem(position);

            if (clipboard != null && errorLogEntry != null) {
                // The clip holds the localized description text, not the key. Nothing is copied
                // when the clipboard service or the entry at that position is missing.
                final ClipData clip = ClipData.newPlainText(configManager.getString("CLIPBOARD_LABEL"), configManager.getString(errorLogEntry.getErrorDescriptionKey()));

                clipboard.setPrimaryClip(clip);
            }
        }

        // Returns true even when nothing was copied, so the menu click is always treated as
        // handled.
        return true;
    }

    @Override
    public void showMenu(View v) {
        final PopupMenu popupMenu = new PopupMenu(currentActivity(), v);
        popupMenu.inflate(R.menu.error_menu);

        // Titles and handlers are set by item id; an item with any other id keeps its menu
        // resource title and gets no handler.
        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            switch (popupMenu.getMenu().getItem(i).getItemId()) {
                case R.id.action_mark_all: {
                    popupMenu.getMenu().getItem(i).setTitle(ConfigManager.getInstance().getString("NOTIFICATION_MARK_ALL_READ"));
                    popupMenu.getMenu().getItem(i).setOnMenuItemClickListener(this::onMarkAllReadClick);
                    break;
                }
                case R.id.action_contact_us: {
                    popupMenu.getMenu().getItem(i).setTitle(ConfigManager.getInstance().getString("NOTIFICATION_CONTACT_US"));
                    popupMenu.getMenu().getItem(i).setOnMenuItemClickListener(this::onContactUsClick);
                    break;
                }
            }
        }
        popupMenu.show();
    }

    @Override
    public void onItemClick(final ErrorLogEntry entry) {
        handleErrorClick(entry);
    }

    @Override
    public void setDevice(final DeviceInfo device) {
        // A null device means none was passed or it is not a known device; the presenter then asks
        // for the device list screen instead of loading errors.
        if (device != null) {
            this.device = ObjectUtils.castTo(device, ChargerDevice.class);
            showErrors();
        } else {
            sendSimpleEvent("DEVICE_LIST");
        }
    }

    @Override
    public void onStop() {
        if (device != null) {
            LogRecordObserver.getInstance().removeListener(deviceListener);
        }
        if (adapter != null) {
            adapter.onStop();
        }
    }

    @Override
    public void onBack() {
        super.goBack();
    }

    @Override
    public void goBack() {
        if (!exitHandled) {
            super.goBack();
        }
        exitHandled = true;
    }

    /**
     * Each call creates a new adapter. With no rows, the adapter is not attached, and
     * refreshAdapter attaches it later when rows appear.
     */
    public void showErrors() {
        adapter = new ErrorsAdapter(new ArrayList<>(loadErrors()), this, device);
        if (adapter.getItemCount() > 0) {
            getView().getErrorsRecyclerView().setAdapter(adapter);
            getView().getErrorsRecyclerView().setVisibility(View.VISIBLE);
            getView().getEmptyView().setVisibility(View.GONE);
            // The swipe helper is attached only together with the adapter, here or in
            // refreshAdapter, so an empty list has no swipe handling.
            new ItemTouchHelper(swipeCallback).attachToRecyclerView(getView().getErrorsRecyclerView());
        } else {
            getView().getErrorsRecyclerView().setVisibility(View.GONE);
            getView().getEmptyView().setVisibility(View.VISIBLE);
        }
    }

    private void handleErrorClick(final ErrorLogEntry entry) {
        String errorKey = entry.getErrorDescriptionKey();

        // Keys listed in LogKeys lead back to the device screen; any other key opens contact.
        if (LogKeys.logKeys.contains(errorKey)) {
            if (getView().getArguments() != null && getView().getArguments().getBoolean("KEY_CAME_FROM_NOTIFICATION_BANNER", false)) {
                // pops the whole back stack (inclusive)
                currentFragmentManager().popBackStack(null, 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                sendEvent("DEVICE_LIST", null, bundle);
            } else {
                goBack();
            }

        } else {
            sendSimpleEvent("CONTACT_US");
        }


        // Marks every stored entry that shares the tapped key, because the list shows only one row
        // per key; e.g. three entries with key K all become viewed after one tap.
        com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findChargerErrors(device.getSerialNumber()))
                .filter((com.annimon.stream.function.Predicate<ErrorLogEntry>) searched -> matchesErrorKey(entry, searched))
                .forEach(ErrorsPresenterImpl::markErrorViewed);
    }

    private boolean onContactUsClick(final MenuItem item) {
        sendSimpleEvent("CONTACT_US");
        return true;
    }

    private boolean onMarkAllReadClick(final MenuItem item) {
        markAllRead();

        return true;
    }

    private static boolean matchesErrorKey(final ErrorLogEntry master, final ErrorLogEntry target) {
        return master.getErrorDescriptionKey().equals(target.getErrorDescriptionKey());
    }

    private static void markErrorViewed(final ErrorLogEntry errorLogEntry) {
        errorLogEntry.setViewed(true);
        ErrorLogRepository.getInstance().markEntryViewed(errorLogEntry);
    }

    /**
     * Reloads the rows into the existing adapter. If the reload is empty, visibility is left as it
     * was.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.replaceItems(loadErrors());
            if (adapter.getItemCount() > 0) {
                if (getView().getErrorsRecyclerView().getAdapter() != adapter) {
                    getView().getErrorsRecyclerView().setAdapter(adapter);
                    new ItemTouchHelper(swipeCallback).attachToRecyclerView(getView().getErrorsRecyclerView());
                }
                getView().getErrorsRecyclerView().setVisibility(View.VISIBLE);
                getView().getEmptyView().setVisibility(View.GONE);
            }
        }
    }

    private void markAllRead() {
        final List<ErrorLogEntry> entries = ErrorLogRepository.getInstance().findChargerErrors(device.getSerialNumber());

        // The reversed sort only changes the order in which entries are marked; every entry is
        // marked either way.
        Collections.sort(entries, Collections.reverseOrder());

        for (final ErrorLogEntry entry : entries) {
            entry.setViewed(true);
            ErrorLogRepository.getInstance().markEntryViewed(entry);
        }

        refreshAdapter();
    }

    /**
     * Sorting happens before deduplication, so for each key the first entry in reverse natural
     * order is kept; e.g. sorted entries e1, e2, e3 with keys K1, K1, K2 give [e1, e3].
     */
    private List<ErrorLogEntry> loadErrors() {
        return com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findChargerErrors(device.getSerialNumber()))
                .sorted(Collections.reverseOrder())
                .distinctBy((com.annimon.stream.function.Function<ErrorLogEntry, String>) ErrorLogEntry::getErrorDescriptionKey)
                .toList();
    }


    private void observeDeviceChanges() {
        // Posted through runOnUi because the refresh touches the adapter and views.
        runOnUi(this::refreshAdapter);
    }

    /**
     * Held in a field so the exact instance added in onStart is the one removed in onStop; a fresh
     * method reference would not match.
     */
    private final LogRecordObserver.LogRecordListener deviceListener = this::observeDeviceChanges;

    /**
     * Drag flags of 0 disable moving; rows can be swiped left or right.
     */
    private final ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
            final int index = viewHolder.getAdapterPosition();
            // With no adapter, or a holder that has no position, the swipe is left unhandled.
            if (adapter == null || index == RecyclerView.NO_POSITION) {
                return;
            }
            final ErrorLogEntry errorLogEntry = adapter.getItem(index);
            if (errorLogEntry != null) {
                // Every stored entry that shares the swiped row's key is dismissed by record id,
                // matching the one-row-per-key list, before the row itself is removed.
                com.annimon.stream.Stream.of(ErrorLogRepository.getInstance().findChargerErrors(device.getSerialNumber()))
                        .filter((com.annimon.stream.function.Predicate<ErrorLogEntry>) search -> matchesErrorKey(errorLogEntry, search))
                        .forEach(this::dismissEntry);
                adapter.removeItem(index);
                // The empty view is shown here because refreshAdapter does not switch views when
                // the list becomes empty.
                if (adapter.getItemCount() == 0) {
                    getView().getErrorsRecyclerView().setVisibility(View.GONE);
                    getView().getEmptyView().setVisibility(View.VISIBLE);
                }
            }
        }

        private void dismissEntry(final ErrorLogEntry errorLogEntry) {
            ErrorLogRepository.getInstance().dismissById(errorLogEntry.getRecordId());
        }
    };
}
