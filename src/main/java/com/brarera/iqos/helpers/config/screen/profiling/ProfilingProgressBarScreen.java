/*
 * Checks the PROFILING_PROGRESS_BAR popup section against a seven-widget layout with top and
 * bottom backgrounds, three text widgets and one BUTTON. A field initializer reads the section,
 * the constructor diffs it with DeepMatcher.diff when present, and the getters relay the resulting
 * PathRules.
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

public class ProfilingProgressBarScreen implements Screen {
    private Map<String, Object> settings = ConfigManager.getInstance()
            .getPopupSection("PROFILING_PROGRESS_BAR");
    private PathRules layout;

    public ProfilingProgressBarScreen() {
        // If the section is absent, layout stays null; the key getters are only usable while
        // isLoaded() returns true.
        if (settings == null) return;
        var spec = new HashMap<String, Object>();
        spec.put("HW", new HardwareModeWidgetFactory());
        spec.put("BACKGROUND_TOP", new ImageWidgetFactory());
        spec.put("BACKGROUND_BOTTOM", new ImageWidgetFactory());
        spec.put("TEXT_1", new TextWidgetFactory());
        spec.put("TEXT_2", new TextWidgetFactory());
        // TEXT_3 is the one key this spec adds to the six of the manage-progress layout.
        spec.put("TEXT_3", new TextWidgetFactory());
        spec.put("BUTTON", new ButtonFactory());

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
        return "PROFILING_PROGRESS_BAR";
    }

    @Override
    public boolean isLoaded() {
        return settings != null;
    }
}
