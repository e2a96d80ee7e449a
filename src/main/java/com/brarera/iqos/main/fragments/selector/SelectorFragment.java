/*
 * Shows a list of LanguageItems, each row with a radio button, and reports the chosen row to a
 * SelectorPresenter, which also handles loading, back, save-and-close, pause and resume.
 * onCreateView builds the list and its adapter and sets the back and SAVE_TEXT toolbar buttons,
 * then asks the presenter to load; items reach the adapter through showItems. SelectorListAdapter
 * holds the items, a first-letter section index for fast scroll, and the id of the chosen item,
 * which starts as the stored language setting. It keeps one radio checked across clicks and
 * recycled rows.
 */
package com.brarera.iqos.main.fragments.selector;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.main.fragments.ListItemFragment;
import com.brarera.store.PMIAPPM05578.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 Selector screen
 */
public class SelectorFragment extends ListItemFragment implements SelectorView {

    private SelectorPresenter presenter = new SelectorPresenterImpl(this);
    private SelectorListAdapter adapter;
    private ListView list;
    private ConfigurableTextView header;

    public SelectorFragment() {
        screenName = "SELECTOR";
    }

    /**
     * Marks the clicked row as selected and passes its position to the presenter.
     */
    private void onRowClick(AdapterView adapterView, View view, int position, long id) {
        adapter.chooseRow(view, position);
        presenter.selectItem(position);
    }

    private void onBackClick(View v) {
        presenter.goBack();
    }

    private void closeSelector() {
        presenter.close();
    }

    @Override
    public void showItems(List<LanguageItem> items) {
        adapter.updateItems(items);
    }

    @Override
    public LanguageItem getLanguageItem(int position) {
        // The adapter is null until onCreateView has built it.
        if (adapter != null) {
            return adapter.getItemAt(position);
        }

        return null;
    }

    @Override
    public ConfigurableTextView getTitleView() {
        return header;
    }

    @Override
    public ListView getListView() {
        return list;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.selector, container, false);
        list = (ListView) view.findViewById(R.id.selector_list);
        header = (ConfigurableTextView) view.findViewById(R.id.selector_header);

        list.setFastScrollEnabled(true);

        adapter = new SelectorListAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this::onRowClick);
        // Hides the close button. The right button, labeled with the SAVE_TEXT config text, closes
        // the selector through the presenter instead.
        setCloseButtonVisible(false);
        setLeftButtonIcon(R.drawable.back);
        setLeftButtonListener(this::onBackClick);
        setRightButtonAction(this::closeSelector);
        setRightButtonText(ConfigManager.getInstance().getText("SAVE_TEXT"));

        // Called last, once the adapter exists, because showItems hands items straight to it.
        presenter.load();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    /**
     ListView adapter for the selector items, indexed by first letter
     */
    public class SelectorListAdapter extends BaseAdapter implements SectionIndexer {

        private List<LanguageItem> items = Collections.emptyList();

        private HashMap<String, Integer> sectionIndex;

        private String[] sections;

        private String selectedId;

        private AppCompatRadioButton selectedButton;

        {
            // Instance initializer: the chosen id starts as the stored language, so that row's
            // radio is checked on its first bind.
            selectedId = SettingsStore.getInstance().getLanguage();
        }

        private class RowHolder {
            public ConfigurableTextView textView;

            public AppCompatRadioButton radio;

            RowHolder(ConfigurableTextView textView, AppCompatRadioButton radio) {
                this.textView = textView;
                this.radio = radio;
            }
        }

        /**
         * Maps each uppercase first letter to the first position that has it, then sorts the
         * letters into sections. Example: English, Deutsch, Eesti give {E: 0, D: 1} and sections
         * [D, E], so section 0 jumps to position 1. Every name must be non-empty for substring(0,
         * 1).
         */
        private void buildIndex() {
            sectionIndex = new LinkedHashMap<>();

            for (int i = 0; i < items.size(); ++i) {
                LanguageItem language = items.get(i);
                String firstLetter = language.getName().substring(0, 1).toUpperCase(Locale.US);
                if (!sectionIndex.containsKey(firstLetter)) {
                    sectionIndex.put(firstLetter, i);
                }
            }

            ArrayList<String> keys = new ArrayList<>(sectionIndex.keySet());
            Collections.sort(keys);
            sections = new String[keys.size()];
            keys.toArray(sections);
        }

        /**
         * Accepts either a whole row (a ConstraintLayout holding selector_radio) or the radio
         * itself. Only an unchecked radio is acted on. It is checked, the previously tracked radio
         * is unchecked unless it is the same view, and it becomes the tracked radio.
         */
        private void selectRadio(View v) {
            AppCompatRadioButton radio = null;

            if (v instanceof ConstraintLayout) {
                radio = (AppCompatRadioButton) v.findViewById(R.id.selector_radio);
            }
            else if(v instanceof AppCompatRadioButton) {
                radio = (AppCompatRadioButton) v;
            }

            if (radio != null && radio.isChecked() == false) {
                radio.setChecked(true);

                if (selectedButton != null) {
                    if(selectedButton.equals(radio)) {
                        return;
                    }

                    selectedButton.setChecked(false);
                }

                selectedButton = radio;
            }
        }

        public LanguageItem getItemAt(int position) {
            return items.get(position);
        }

        /**
         * Stores the id before checking the radio, so rows bound later compare against the new
         * choice.
         */
        public void chooseRow(View view, int position) {
            LanguageItem item = items.get(position);

            if(item != null) {
                selectedId = item.getId();
            }
            selectRadio(view);
        }

        /**
         * The index is rebuilt before notifyDataSetChanged, so the list's section queries see the
         * new items.
         */
        public void updateItems(List<LanguageItem> items) {
            this.items = items;
            buildIndex();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public int getPositionForSection(int i) {
            // Returns the first position with that letter, as recorded by buildIndex.
            return sectionIndex.get(sections[i]);
        }

        /**
         * Returns the index in sections of the first letter of the row at i. Example: sections
         * [D, E] and a row named English give 1.
         */
        @Override
        public int getSectionForPosition(int i) {
            String firstLetter = items.get(i).getName().substring(0, 1).toUpperCase(Locale.US);
            int section = Arrays.asList(sections).indexOf(firstLetter);
            // A letter missing from sections falls back to section 0.
            return section < 0 ? 0 : section;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View result = view;
            RowHolder holder;
            // New rows store their holder as the view tag, and recycled rows get it back from the
            // tag.
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                result = layoutInflater.inflate(R.layout.selector_row, viewGroup, false);
                holder = new RowHolder((ConfigurableTextView) result.findViewById(R.id.selector_text),
                        (AppCompatRadioButton) result.findViewById(R.id.selector_radio)
                );
                result.setTag(holder);
            }
            else {
                holder = (RowHolder) result.getTag();
            }

            LanguageItem item = items.get(i);
            if (item != null) {
                holder.textView.setTextSaveStyle(item.getName());
                // Ids are compared ignoring case, and on a match selectedId takes the item's own
                // casing. Other rows have their radio unchecked, because a recycled row can still
                // carry a checked radio from a different item.
                if (item.getId() != null && item.getId().equalsIgnoreCase(selectedId)) {
                    selectedId = item.getId();
                    selectRadio(holder.radio);
                }
                else {
                    holder.radio.setChecked(false);
                }
            }

            return result;
        }
    }
}
