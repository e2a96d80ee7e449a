/*
 * Checks the PROFILING_WELCOME popup section against a six-widget layout of hardware mode,
 * background, three texts and a button. The section comes from a field initializer. The
 * constructor diffs it with DeepMatcher.diff only when it exists, and the getters forward the
 * resulting PathRules.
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

public class ProfilingWelcomeScreen implements Screen {
    private Map<String, Object> settings = ConfigManager.getInstance()
            .getPopupSection("PROFILING_WELCOME");
    private PathRules layout;

    public ProfilingWelcomeScreen() {
        // A missing section leaves layout null, so the key getters rely on isLoaded() having
        // returned true.
        if (settings == null) return;
        var spec = new HashMap<String, Object>();
        // HardwareModeWidgetFactory allows only content_bottom or screen_bottom for the hw_mode
        // entry inside HW.
        spec.put("HW", new HardwareModeWidgetFactory());
        spec.put("BACKGROUND", new ImageWidgetFactory());
        spec.put("TEXT_1", new TextWidgetFactory());
        spec.put("TEXT_2", new TextWidgetFactory());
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
        return "PROFILING_WELCOME";
    }

    @Override
    public boolean isLoaded() {
        return settings != null;
    }
}
