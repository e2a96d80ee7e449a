package com.brarera.iqos.main.fragments.devicechooser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Device-type carousel: one card per device type in a pager. Tapping the centred card reports its
 * type to the listener; the centred card is the selected type.
 */
public class DeviceChooserFragment extends Fragment {

    private CarouselAdapter.PageClickListener listener;
    private CarouselAdapter adapter;
    private ViewPager pager;

    public static DeviceChooserFragment newInstance(CarouselAdapter.PageClickListener listener) {
        return newInstance(listener, null);
    }

    /**
     * args may hold KEY_IGNORE_SOYUZ, which leaves SOYUZ out of the carousel.
     */
    public static DeviceChooserFragment newInstance(CarouselAdapter.PageClickListener listener, Bundle args) {
        DeviceChooserFragment fragment = new DeviceChooserFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.device_chooser, container, false);
        List<String> items = new ArrayList<>();
        items.add("ORDINARY");
        items.add("CORTEZ");
        if (getArguments() == null || !getArguments().getBoolean("KEY_IGNORE_SOYUZ", false)) {
            items.add("SOYUZ");
        }
        items.add("VESPUCCI");
        pager = root.findViewById(R.id.device_pager);
        adapter = new CarouselAdapter(pager, items, inflater, listener);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        return root;
    }

    /**
     * The centred card is shown at full opacity with its name background; the others are dimmed.
     */
    private void highlight(int position) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View card = adapter.getItemView(i);
            if (card != null) {
                card.setAlpha(i == position ? 1f : 0.4f);
                card.findViewById(R.id.name_background).setAlpha(i == position ? 1f : 0f);
            }
        }
    }

    /**
     * Null before the carousel is built.
     */
    public String getSelectedDeviceType() {
        return pager == null ? null : adapter.getItemName(pager.getCurrentItem());
    }
}
