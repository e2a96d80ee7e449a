/*
 * Validates a popup section whose name the caller supplies, so one class serves every screen that
 * shares this five-widget layout with a counter and a submit button. The constructor stores the
 * name and reads the section. If the section exists, it diffs it against the spec with
 * DeepMatcher. The getters relay the PathRules and return the stored name.
 */
package com.brarera.iqos.helpers.config.screen.profiling;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.config.screen.widget.ButtonFactory;
import com.brarera.iqos.helpers.config.screen.widget.CounterWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.HardwareModeWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.ImageWidgetFactory;
import com.brarera.iqos.helpers.config.screen.widget.TextWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfilingDynamicScreen implements Screen {
    private final String screenName;
    private Map<String, Object> settings;
    private PathRules layout;

    public ProfilingDynamicScreen(String screenName) {
        this.screenName = screenName;
        // Unlike the fixed-name screens, the lookup happens here, after screenName is assigned,
        // because the section name is only known from the argument.
        settings = ConfigManager.getInstance().getPopupSection(screenName);
        if (settings == null) return;

        var spec = new HashMap<String, Object>();
        spec.put("HW", new HardwareModeWidgetFactory());
        spec.put("BACKGROUND", new ImageWidgetFactory());
        spec.put("TEXT_1", new TextWidgetFactory());
        spec.put("COUNTER", new CounterWidgetFactory());
        spec.put("SUBMIT_BUTTON", new ButtonFactory());

        // Reached only when the section exists; otherwise layout stays null and the key getters
        // must not be called while isLoaded() is false.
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
        return screenName;
    }

    @Override
    public boolean isLoaded() {
        return settings != null;
    }
}
