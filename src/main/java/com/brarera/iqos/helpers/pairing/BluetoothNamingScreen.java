/*
 * Checks the PAIR_BLUETOOTH_NAMING popup section against a schema of device-naming widgets plus a
 * FINAL_FLOW group, and reports the result through the Screen interface. The section comes from
 * the ConfigManager singleton at construction. When it exists, the constructor assembles the
 * schema and keeps DeepMatcher's PathRules output, which the three key getters return.
 */
package com.brarera.iqos.helpers.pairing;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.PlainWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothNamingScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("PAIR_BLUETOOTH_NAMING");
    private PathRules screen;

    public BluetoothNamingScreen() {
        // A missing section skips the diff and leaves screen null, so the getters depend on
        // isLoaded() being true.
        if (config == null) {
            return;
        }

        Map<String, Object> schema = new HashMap<>();
        schema.put("HW", new HardwareModeWidgetFactory());
        schema.put("BACKGROUND", new ImageWidgetFactory());
        schema.put("BACK_BUTTON", new ImageWidgetFactory());
        schema.put("SKIP_BUTTON", new ButtonFactory());
        schema.put("TITLE_IMAGE", new ImageWidgetFactory());
        schema.put("TITLE_TEXT", new TextWidgetFactory());
        schema.put("DESCRIPTION_TEXT", new TextWidgetFactory());
        // DEVICE_NAME uses the plain widget factory, like the rename input on the edit screen, not
        // the text factory.
        schema.put("DEVICE_NAME", new PlainWidgetFactory());
        schema.put("DEVICE_NAME_BOTTOM_IMAGE", new ImageWidgetFactory());
        schema.put("BOTTOM_BUTTON", new ButtonFactory());
        // FINAL_FLOW is attached to schema before its four keys are added. Because schema stores
        // the map reference, all four keys are still part of the comparison when diff runs below.
        Map<String, Object> finalFlowSchema = new HashMap<>();
        schema.put("FINAL_FLOW", finalFlowSchema);
        finalFlowSchema.put("TITLE_TEXT", new TextWidgetFactory());
        finalFlowSchema.put("IMAGE", new ImageWidgetFactory());
        finalFlowSchema.put("CIRCLE", new ImageWidgetFactory());
        finalFlowSchema.put("TEXT", new TextWidgetFactory());

        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        // Reads the result computed once in the constructor; nothing recomputes it later.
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
        return "PAIR_BLUETOOTH_NAMING";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}
