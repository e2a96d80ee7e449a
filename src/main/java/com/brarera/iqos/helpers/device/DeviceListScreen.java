/*
 * Checks the DEVICE_LIST popup section against a schema for the empty-list state, an add button
 * and the layout of each list item, and reports the result through the Screen interface. The
 * section is fetched from the ConfigManager singleton as the object is created. Only when the
 * section exists does the constructor build the schema and store DeepMatcher's PathRules result,
 * which the three key getters then return.
 */
package com.brarera.iqos.helpers.device;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.BatteryWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.ConnectionStateWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListScreen implements Screen {
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("DEVICE_LIST");
    private PathRules screen;

    public DeviceListScreen() {
        // A missing section skips the diff and leaves screen null; isLoaded() returns false for
        // that case.
        if (config == null) {
            return;
        }

        Map<String, Object> schema = new HashMap<>();
        schema.put("HW", new HardwareModeWidgetFactory());
        schema.put("NO_DEVICES_IMAGE", new ImageWidgetFactory());
        schema.put("NO_DEVICES_TITLE", new TextWidgetFactory());
        schema.put("NO_DEVICES_SUBTITLE", new TextWidgetFactory());
        schema.put("ADD_BUTTON", new ButtonFactory());
        // ITEMS_CONFIGURATION is a nested schema map, so its keys are compared one level down
        // inside the section.
        Map<String, Object> itemsConfiguration = new HashMap<>();
        itemsConfiguration.put("IMAGE", new ImageWidgetFactory());
        itemsConfiguration.put("MODEL", new TextWidgetFactory());
        itemsConfiguration.put("NAME", new TextWidgetFactory());
        schema.put("ITEMS_CONFIGURATION", itemsConfiguration);
        // These two puts run after the map was stored in schema, yet they still count: schema
        // holds a reference to the same map, so at diff time it has five item keys, not three.
        itemsConfiguration.put("CONNECTION_STATE", new ConnectionStateWidgetFactory());
        itemsConfiguration.put("BATTERY_VALUE", new BatteryWidgetFactory());

        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        // Valid only after a successful load, since screen is assigned inside the non-null branch.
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
        return "DEVICE_LIST";
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }
}
