package com.brarera.iqos.main.fragments.selector;

import android.widget.ListView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.presenter.ViewContract;

import java.util.List;

/**
 * View side of the country and language selector, which SelectorPresenterImpl drives.
 */
public interface SelectorView extends ViewContract {
    void showItems(List<LanguageItem> items);
    /**
     * Returns the item at a list position from the last showItems call.
     */
    LanguageItem getLanguageItem(int index);
    ConfigurableTextView getTitleView();
    ListView getListView();
}
