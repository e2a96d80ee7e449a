package com.brarera.iqos.main.fragments.selector;

/**
 * Listener that you receive item clicks on
 */
public interface SelectorListener {
    /**
     * Receives the clicked item. The dialog may dismiss itself right after this returns.
     */
    void onSelectorItemClick(LanguageItem item);
}
