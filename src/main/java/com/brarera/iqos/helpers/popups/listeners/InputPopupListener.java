/*
 * Callbacks for a popup with two text inputs, each receiving its EditText, plus the negative
 * click.
 */
package com.brarera.iqos.helpers.popups.listeners;

import android.widget.EditText;

public interface InputPopupListener extends NegativeClickListener {
    void onFirstInput(EditText editText1);
    void onSecondInput(EditText editText2);
}
