package com.brarera.iqos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/** Reads and taps views the way a user can: only what is shown on screen, with a size, and enabled. */
public final class Tap {

    private Tap() {
    }

    /** Fails unless the view and all its parents are visible and not transparent, it is attached and laid out with a size. */
    public static <V extends View> V shown(V view) {
        assertNotNull("no such view", view);
        String name = view.toString();
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue(name + " is transparent in " + v, v.getAlpha() > 0);
        }
        return view;
    }

    /** The text of a shown text view. */
    public static String text(View view) {
        return String.valueOf(((TextView) shown(view)).getText());
    }

    /** Taps a view that is shown and enabled; refuses anything else. */
    public static void tap(View view) {
        shown(view);
        assertTrue(view + " is not enabled", view.isEnabled());
        view.performClick();
    }

    /** The shown row of a list whose view of that id reads the title. */
    public static View row(ViewGroup list, int titleId, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(titleId);
            if (text != null && title.equals(text(text))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps a list's row at a position, when that row is shown. */
    public static void item(AdapterView<?> list, int position) {
        View row = shown(list.getChildAt(position - list.getFirstVisiblePosition()));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
