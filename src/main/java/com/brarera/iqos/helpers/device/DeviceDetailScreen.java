/*
 * Checks the DEVICE_DETAIL popup section of the configuration against a fixed key schema and
 * reports the outcome through the Screen interface. The section is fetched from the ConfigManager
 * singleton when the object is created. If the section is present, the constructor builds a schema
 * map, with one nested level for TOP_HEADER, and stores the PathRules returned by
 * DeepMatcher.diff. The three key getters read that stored result, so they rely on isLoaded()
 * being true.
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
import com.brarera.iqos.helpers.config.screen.widget.SwitchWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDetailScreen implements Screen {
    /**
     * Set by the field initializer, which runs before the constructor body, so the null check
     * below already sees the fetched section.
     */
    private Map<String, Object> config = ConfigManager.getInstance().getPopupSection("DEVICE_DETAIL");
    private PathRules screen;

    public DeviceDetailScreen() {
        // An absent section skips the comparison and leaves screen null; isLoaded() reports
        // exactly this case.
        if (config == null) {
            return;
        }

        // Schema values are widget factory objects for single widgets or nested maps for grouped
        // keys, and each key name must match the section's key spelling exactly.
        Map<String, Object> schema = new HashMap<>();
        schema.put("HW", new HardwareModeWidgetFactory());
        schema.put("BACKGROUND", new ImageWidgetFactory());
        // TOP_HEADER is checked as its own map of nine widget keys, one level below the section
        // root, rather than as a single widget.
        Map<String, Object> topHeaderSchema = new HashMap<>();
        topHeaderSchema.put("BACK_BUTTON", new ImageWidgetFactory());
        topHeaderSchema.put("TOP_RIGHT_BUTTON", new TextWidgetFactory());
        topHeaderSchema.put("SERIAL_NUMBER", new TextWidgetFactory());
        topHeaderSchema.put("BACKGROUND", new ImageWidgetFactory());
        topHeaderSchema.put("IMAGE", new ImageWidgetFactory());
        topHeaderSchema.put("MODEL", new TextWidgetFactory());
        topHeaderSchema.put("NAME", new TextWidgetFactory());
        topHeaderSchema.put("CONNECTION_STATE", new ConnectionStateWidgetFactory());
        topHeaderSchema.put("BATTERY_VALUE", new BatteryWidgetFactory()); 
        schema.put("TOP_HEADER", topHeaderSchema);
        schema.put("SEPARATOR", new ImageWidgetFactory());
        schema.put("HAPTIC_PROFILE", new SwitchWidgetFactory());
        schema.put("NOTIFICATION", new SwitchWidgetFactory());
        schema.put("PAIR_BUTTON", new ButtonFactory());
        schema.put("UNPAIR_BUTTON", new ButtonFactory());
        schema.put("UNREGISTER_BUTTON", new ButtonFactory());

        // Runs only for a non-null section; the returned PathRules is the sole state the key
        // getters use.
        screen = DeepMatcher.diff(config, schema);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        // Reads the stored diff result; with a missing section, screen is null and this call
        // throws NullPointerException, so check isLoaded() first.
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
        return "DEVICE_DETAIL";
    }

    @Override
    public boolean isLoaded() {
        // True exactly when the constructor got a section and therefore also assigned screen.
        return config != null;
    }
}
