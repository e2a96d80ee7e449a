/*
 * Gson-mapped entry whose getText passes the stored text through ConfigManager on each call.
 */
package com.brarera.iqos.main.fragments.whatsnew;

import com.google.gson.annotations.SerializedName;
import com.brarera.iqos.helpers.config.ConfigManager;

class WhatsNewItem {

    @SerializedName("text")
    private String text;

    public String getText() {
        return ConfigManager.getInstance().getText(text);
    }
}
