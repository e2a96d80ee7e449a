/*
 * Supplies a ViewPager with one page per device key string, picking each page's picture and name
 * style from the key. Live page views are kept in an array by position so package code can read
 * them back. A tap on a page other than the current one scrolls to it instead of reaching the
 * listener.
 */
package com.brarera.iqos.main.fragments.devicechooser;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.store.PMIAPPM05578.R;

import java.util.List;

public class CarouselAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private List<String>   items;
    private ViewPager      pager;
    /**
     * True only until the first instantiateItem call; that first page is drawn highlighted and
     * every later one is dimmed.
     */
    private boolean        firstItem   = true;
    /**
     * Sized once to the list length; a slot holds a view between instantiateItem and destroyItem
     * and is null otherwise.
     */
    private View[]         itemViews;
    private PageClickListener listener;

    public interface PageClickListener {
        void onPageClicked(String item);
    }

    public CarouselAdapter(ViewPager pager, List<String> items, LayoutInflater inflater,
                           PageClickListener listener) {
        this.inflater = inflater;
        this.listener = listener;
        this.items = items;
        this.pager = pager;
        this.itemViews = new View[items.size()];
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = inflater.inflate(R.layout.device_carousel_item, container,
                false);

        if (listener != null) {
            view.setOnClickListener(v -> handleItemClick(position, v));
        }

        ImageView imageView = view.findViewById(R.id.device_image);
        ConfigurableTextView nameView = view.findViewById(R.id.device_name);
        View backgroundView = view.findViewById(R.id.name_background);

        // Keys outside the four cases leave the image and name as the inflated layout has them.
        // "SOYUZ" and "CORTEZ" share one drawable and differ only in name style.
        switch (items.get(position)) {
            case "VESPUCCI":
                imageView.setImageResource(R.drawable.vespucci_carousel);
                nameView.setTextSaveStyle("DEVICE_CAROUSEL_VESPUCCI_NAME");
                break;
            case "SOYUZ":
            case "CORTEZ":
                imageView.setImageResource(R.drawable.cortez_carousel);
                nameView.setTextSaveStyle("SOYUZ".equals(items.get(position)) ? "DEVICE_CAROUSEL_SOYUZ_NAME" : "DEVICE_CAROUSEL_CORTEZ_NAME");
                break;
            case "ORDINARY":
                imageView.setImageResource(R.drawable.ordinary_carousel);
                nameView.setTextSaveStyle("DEVICE_CAROUSEL_ORDINARY_NAME");
                break;
        }

        if (firstItem) {
            view.setAlpha(1);
            nameView.setTextColor(inflater.getContext().getResources().getColor(R.color.white_two));
            backgroundView.setAlpha(1);
            firstItem = false;
        } else {
            // Pages after the first sit at 40% opacity with the name background hidden, and they
            // keep the layout's name colour.
            view.setAlpha(0.4f);
            backgroundView.setAlpha(0);
        }

        container.addView(view);
        itemViews[position] = view;
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
        itemViews[position] = null;
    }

    private void handleItemClick(int position, View v) {

        if (listener != null) {
            // Compares keys, not positions: with "VESPUCCI" current at 0, a tap on "CORTEZ" at 1
            // scrolls there and a second tap calls the listener; a null pager sends every tap to
            // the listener.
            if (pager != null && !items.get(pager.getCurrentItem()).equals(items.get(position))) {
                pager.setCurrentItem(position, true);
            } else {
                listener.onPageClicked(items.get(position));
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    View getItemView(int index) {
        // Out-of-range indexes give null, e.g. index 3 with three items.
        if (index < 0 || index > itemViews.length - 1) {
            return null;
        }
        return itemViews[index];
    }

    String getItemName(int index) {
        return items.get(index);
    }
}
