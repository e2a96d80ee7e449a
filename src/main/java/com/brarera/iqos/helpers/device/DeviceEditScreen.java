/*
 * Checks the DEVICE_EDIT popup section against a flat schema of five widget keys and reports the
 * outcome through the Screen interface. The section is read from the ConfigManager singleton at
 * construction. Only a present section is diffed by DeepMatcher, and the key getters return lists
 * from the stored PathRules.
 */
package com.brarera.iqos.helpers.device;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.PlainWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceEditScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("DEVICE_EDIT");
    private PathRules screen;

    public DeviceEditScreen() {
        // Without this section nothing is compared and screen stays null, so callers must check
        // isLoaded() before the getters.
        if (config == null) {
            return;
        }

        // Unlike the detail screen, the back and top-right buttons sit at the section's top level
        // here, not under a TOP_HEADER map.
        Map<String, Object> schema = new HashMap<>();
        schema.put("HW", new HardwareModeWidgetFactory());
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("BACK_BUTTON", new ImageWidgetFactory());
        schema.put("TOP_RIGHT_BUTTON", new TextWidgetFactory());
        // The rename input uses the plain widget factory rather than the text factory.
        schema.put("DEVICE_RENAME_INPUT", new PlainWidgetFactory());

        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        // Depends on screen having been set, which happens only when config was non-null.
        return screen.getUnexpectedKeys();
    }

    @Override
    public List<String> getMissingKeys() {
        return screen.getMissingKeys();
    }

    @Override
    public List<String> getMismatchedKeys() {
        return screen.getMismatchedKeys();
    }

    @Override
    public String getScreenName() {
        return "DEVICE_EDIT";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}
