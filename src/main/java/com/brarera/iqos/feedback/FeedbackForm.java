/*
 * Supplies fixed content for a feedback screen: four option labels, a title broken into lines with
 * newline characters, a subtitle and an array of selection flags.
 */
package com.brarera.iqos.feedback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackForm {
    private static final String[] options = {
            "CAN'T CLEAN THE DEVICE",
            "LONGER BATTERY LIFE",
            "DOESN'T FAST RIGHT",
            "DOESN'T SMELL RIGHT"
    };

    private boolean[] selected = new boolean[]{false, false, false, false, false, false};

    private int ratingStep = 1;

    /**
     * Builds a fresh list on each call, so callers can change it without touching the static
     * array.
     */
    public List<String> getOptions() {
        List<String> ret = new ArrayList<>();
        Collections.addAll(ret, options);
        return ret;
    }

    /**
     * Returns the form's own array, so writes by the caller change the form's state.
     */
    public boolean[] getSelected() {
        return selected;
    }

    public String getTitle() {
        return "WHAT\nARE YOU\nEXPERIENCING\nWITH iQOS\nDEVICE";
    }

    public String getSubtitle() {
        return "LET US KNOW";
    }
}
