/*
 * Feeds a ViewPager with one page per device, sorted, plus a final page for adding a device, so
 * the page count is the device count plus one. Each device page gets a DeviceItemHolder bound in a
 * DeviceItemRegistry, which attaches connection and plug callbacks, and destroying the page
 * unbinds it. Views are kept in cachedViews by position so onPageAction and refreshBattery can
 * animate the battery indicator of a page already on screen. updateItems replaces the data and,
 * when it changed, drops every holder and calls notifyDataSetChanged; the fragment's lifecycle
 * calls are passed on to the registry.
 */
package com.brarera.iqos.main.fragments.device.list;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableViewWithState;
import com.brarera.iqos.helpers.animation.Easings;
import com.brarera.iqos.main.fragments.device.list.item.DeviceItemHolder;
import com.brarera.iqos.main.fragments.device.list.item.DeviceItemRegistry;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceListAdapter extends PagerAdapter {

    /**
     * Receives the index of a tapped device page; the add page does not report here.
     */
    interface ItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Called when the image on the add page is tapped.
     */
    interface DataChangedListener {
        void onDataChanged();
    }

    /**
     * Called with initialPage the first time that page's view is created, and not again.
     */
    interface PageShownListener {
        void onPageShown(int position);
    }

    /**
     * Set and cleared within a single updateItems call; it only carries the comparison result to
     * the notify step.
     */
    private boolean dataChanged = false;
    private List<DeviceInfo> items;
    private LayoutInflater inflater;
    private ItemSelectedListener itemClickListener;
    private DataChangedListener fragment;
    private PageShownListener pageListener;
    /**
     * Stays true until the page at initialPage is instantiated, so pages created before it do not
     * consume the one-time listener call.
     */
    private boolean firstShow;
    private int initialPage;
    /**
     * Indexed by page position, with one slot per page including the add page; a slot is null
     * while its page is not instantiated. The list grows in updateItems but never shrinks.
     */
    private List<View> cachedViews;
    private DeviceItemRegistry holderRegistry;

    DeviceListAdapter(final List<DeviceInfo> items,
                      final int initialPage,
                      final LayoutInflater inflater,
                      final PageShownListener pageListener,
                      final ItemSelectedListener itemClickListener,
                      final DataChangedListener fragment) {
        // Copies the caller's list so the sort below does not reorder it; null gives an empty
        // list, leaving only the add page.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        Collections.sort(this.items);
        this.inflater = inflater;
        this.pageListener = pageListener;
        this.itemClickListener = itemClickListener;
        this.fragment = fragment;
        this.initialPage = initialPage;
        firstShow = true;
        // Filled with nulls so set(position, ...) in instantiateItem works for every page, e.g. 3
        // devices give 4 slots.
        cachedViews = Collections.synchronizedList(new ArrayList<>(this.items.size() + 1));

        for (int i = 0; i < this.items.size() + 1; i++) {
            cachedViews.add(null);
        }

        holderRegistry = new DeviceItemRegistry();
    }

    private void onItemClick(final int index, final View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemSelected(index);
        }
    }

    /**
     * Shows the indicator only for holders whose level is zero or more, fading alpha to 0.78 over
     * duration ms or setting it at once; every other case, including the add page where getItem
     * returns null, leaves it INVISIBLE. Visibility is set before the animator starts so the fade
     * can be seen.
     */
    private void animateBattery(final View view, final int position, final long duration, final boolean animate) {
        final DeviceInfo device = this.getItem(position);
        final ConfigurableViewWithState batteryView = view.findViewById(R.id.ic_battery);
        int visibility = View.INVISIBLE;
        ValueAnimator batteryAnimator = null;

        if (device != null) {
            // The battery level is the value passed to the battery view. The indicator shows only
            // for holders with a non-negative value.
            final int level = device.getBatteryLevel();
            if (level >= 0 && device.isHolder()) {
                batteryView.setValue(level);
                visibility = View.VISIBLE;

                if (animate) {
                    batteryAnimator = ObjectAnimator.ofFloat(batteryView, "alpha", 0.78f);
                    batteryAnimator.setInterpolator(Easings.easeInOutCubic());
                    batteryAnimator.setDuration(duration);
                } else {
                    batteryView.setAlpha(0.78f);
                }
            }
        }

        batteryView.setVisibility(visibility);

        if (batteryAnimator != null) {
            batteryAnimator.start();
        }
    }

    private void animateBatteryIfVisible(final View view, final int position, final boolean animate) {
        // The add page has no device battery to show.
        if (position == this.getCount() - 1) return;

        animateBattery(view, position, 400, animate);
    }

    /**
     * Fades alpha to 0 in 200 ms but leaves visibility as it is, so action 0 can fade the
     * indicator back in.
     */
    private void fadeOutBattery(final View view) {
        ValueAnimator batteryAnimator = ObjectAnimator.ofFloat(view.findViewById(R.id.ic_battery), "alpha", 0.0f);
        batteryAnimator.setInterpolator(Easings.easeInOutCubic());
        batteryAnimator.setDuration(200);
        batteryAnimator.start();
    }

    private void onAddClick(final View view) {
        fragment.onDataChanged();
    }

    /**
     * The last slot is never returned: with 2 devices the list has 3 slots and only positions 0
     * and 1 can yield a view.
     */
    private View getCachedView(final int position) {
        if (position < this.cachedViews.size() - 1) {
            return this.cachedViews.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        // The extra page is the add page, which is always last.
        return items.size() + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // A non-negative result keeps the page at that index; -2 is PagerAdapter.POSITION_NONE,
        // which makes ViewPager destroy and re-create the page after notifyDataSetChanged.
        if (this.items.indexOf(object) >= 0)
            return this.items.indexOf(object);
        // item no longer present
        return -2;
    }

    @Override
    public Object instantiateItem(final ViewGroup containerView, final int position) {
        final View view;

        // The add page gets a tag and a cache slot like device pages, but no holder and no battery
        // animation.
        if (position == this.getCount() - 1) {
            view = inflater.inflate(R.layout.item_device_list_add, containerView, false);
            view.findViewById(R.id.no_device_add_image).setOnClickListener(this::onAddClick);
            view.setTag(position);

            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);

            containerView.addView(view);
            this.cachedViews.set(position, view);
        } else {
            view = inflater.inflate(R.layout.item_device_pager, containerView, false);

            if (this.firstShow) {
                if (position == this.initialPage) {
                    this.firstShow = false;
                    if (this.pageListener != null) {
                        pageListener.onPageShown(position);
                    }
                }
            }

            view.setTag(position);

            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);

            containerView.addView(view);
            this.cachedViews.set(position, view);
            // Device pages fade the battery in over 1100 ms when created, longer than the 400 ms
            // used when a page is shown again.
            animateBattery(view, position, 1100, true);
            // bind first unbinds any holder for the same device, so re-creating a page does not
            // leave two sets of callbacks.
            this.holderRegistry.bind(new DeviceItemHolder(this.items.get(position), view));
            // position is captured per page, so the listener gets the index the page had when it
            // was created.
            view.setOnClickListener(v -> onItemClick(position, v));
        }

        return view;
    }

    // Action 0 shows the battery indicator, action 1 fades it out
    void onPageAction(final int action, final int position) {
        // Nothing happens for pages not currently instantiated, for the add page, or for action
        // codes other than 0 and 1.
        View view = this.getCachedView(position);

        if (view == null) return;

        if (position == this.getCount() - 1) return;

        switch (action) {
            case 0:
                this.animateBatteryIfVisible(view, position, true);
                break;
            case 1:
                this.fadeOutBattery(view);
                break;
        }
    }

    @Override
    public void destroyItem(final ViewGroup containerView, final int position, final Object object) {
        containerView.removeView((View) object);
        // Clearing the slot keeps onPageAction and refreshBattery off a removed view; for the add
        // page getItem returns null and unbind finds no holder.
        this.cachedViews.set(position, null);
        this.holderRegistry.unbind(getItem(position));
    }

    @Override
    public boolean isViewFromObject(final View v, final Object o) {
        return v == o;
    }

    boolean updateItems(final List<DeviceInfo> items) {
        // Order is ignored: [A, B] replaced by [B, A] counts as unchanged, since the sizes match
        // and every new item is already present; a null list always counts as changed.
        boolean dataDiffers = items == null || items.size() != this.items.size() || !this.items.containsAll(items);

        if (dataDiffers) {
            this.dataChanged = true;
        }

        // The list is replaced even when unchanged, so the adapter holds the new objects in sorted
        // order.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
            Collections.sort(this.items);
        }

        // Adds slots for any new pages; surplus slots from a longer list stay in place.
        while (this.cachedViews.size() < this.items.size() + 1) {
            this.cachedViews.add(null);
        }

        // Only a real change unregisters and drops every holder and calls notifyDataSetChanged(). The return value
        // tells the caller whether this happened.
        if (this.dataChanged) {
            this.holderRegistry.clearAll();
            notifyDataSetChanged();
        }

        this.dataChanged = false;
        return dataDiffers;
    }

    public DeviceInfo getItem(final int position) {
        // Returns null for the add page index, which equals items.size(), and for any out-of-range
        // position.
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    public void onResume() {
        // Re-attaches callbacks for the holders kept through onPause.
        this.holderRegistry.registerAll();
    }

    /**
     * Unlike onPageAction, sets the alpha at once without animating.
     */
    void refreshBattery(final int position) {
        View view = this.getCachedView(position);
        if (view == null) return;
        this.animateBatteryIfVisible(view, position, false);
    }

    public void onPause() {
        // Holders stay in the registry so onResume can register them again.
        this.holderRegistry.unregisterAll();
    }

    public void onDestroy() {
        if (this.holderRegistry != null) {
            // Reloads images and status of each holder; the registry is not emptied here.
            this.holderRegistry.refreshAll();
        }
    }

    public void onDetach() {
        // Unregisters and forgets every holder; pages get holders again only through
        // instantiateItem.
        this.holderRegistry.clearAll();
    }
}
