/*
 * Callback interface that takes a string, an int and a KeyEvent and returns a boolean.
 */
package com.brarera.iqos.views.input;

import android.view.KeyEvent;

public interface KeyListener {

   boolean onKey(String s, int i, KeyEvent keyEvent);
}
