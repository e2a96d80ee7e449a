/*
 * Exposes a configuration path as a DynamicImageSource. Its streams come from
 * ConfigStore.openAsset, which reads either the APK assets or the unpacked configuration folder,
 * and getFile never returns a File.
 */
package com.brarera.iqos.helpers.config;

import android.content.Context;

import com.obdefen.support.task.DynamicImageSource;
import com.brarera.iqos.helpers.preferences.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ConfigAsset implements DynamicImageSource {

    private String path;

    public ConfigAsset(String path) {
        this.path = path;
    }

    @Override
    public InputStream openStream(Context context) throws IOException {
        return ConfigStore.getInstance().openAsset(context, path);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public File getFile(Context context) {
        return null;
    }

    /**
     * Asks AppPreferences whether to use the embedded configuration, passing the downloaded file
     * that sits under the assets subfolder of the current configuration folder.
     */
    public boolean isCached(Context context) {
        return AppPreferences.getInstance().shouldUseEmbeddedConf(ConfigStore.getInstance().getConfigFile(context, path, true));
    }
}
