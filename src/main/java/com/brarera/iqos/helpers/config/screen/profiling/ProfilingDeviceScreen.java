/*
 * Checks the PROFILING_DEVICE popup section from ConfigManager against a fixed layout of nine
 * widgets and reports the differences through the Screen interface. A field initializer reads the
 * section. The constructor then maps each expected key to a widget factory and passes the section
 * and that spec to DeepMatcher.diff. The three key getters only relay the resulting PathRules.
 */
package com.brarera.iqos.helpers.config.screen.profiling;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfilingDeviceScreen implements Screen {
    /**
     * Field initializers run before the constructor body, so settings is already read when the
     * constructor tests it; null means the section is absent.
     */
    private Map<String, Object> settings = ConfigManager.getInstance()
            .getPopupSection("PROFILING_DEVICE");
    private PathRules layout;

    public ProfilingDeviceScreen() {
        // With no section, the layout is never built and stays null, so the three key getters need
        // isLoaded() to be true first.
        if (settings == null) return;
        var spec = new HashMap<String, Object>();
        spec.put("HW", new HardwareModeWidgetFactory());
        spec.put("BACKGROUND", new ImageWidgetFactory());
        spec.put("TEXT_1", new TextWidgetFactory());
        spec.put("TEXT_2", new TextWidgetFactory());
        spec.put("TEXT_3", new TextWidgetFactory());
        spec.put("HOLDER_IMAGE", new ImageWidgetFactory());
        spec.put("CHARGER_IMAGE", new ImageWidgetFactory());
        spec.put("SKIP_BUTTON", new ButtonFactory());
        spec.put("SYNC_BUTTON", new ButtonFactory());

        layout = DeepMatcher.diff(settings, spec);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        return layout.getUnexpectedKeys();
    }

    @Override
    public List<String> getMissingKeys() {
        return layout.getMissingKeys();
    }

    @Override
    public List<String> getMismatchedKeys() {
        return layout.getMismatchedKeys();
    }

    @Override
    public String getScreenName() {
        return "PROFILING_DEVICE";
    }

    @Override
    public boolean isLoaded() {
        return settings != null;
    }
}
