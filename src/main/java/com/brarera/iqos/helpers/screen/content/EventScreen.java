/*
 * Checks the EVENT popup section of the config against a spec of nine widgets and exposes the
 * differences through Screen. The section is fetched when the object is created, and the
 * comparison runs in the constructor.
 */
package com.brarera.iqos.helpers.screen.content;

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

public class EventScreen implements Screen {
    private Map<String, Object> screenContent = ConfigManager.getInstance().getPopupSection("EVENT");
    private PathRules rules;

    public EventScreen() {
        // Without a section, rules stays null, so call isLoaded() first: the key getters read
        // rules directly and would throw NullPointerException.
        if (screenContent == null) return;
        final Map<String, Object> screenSpec = new HashMap<>();
        // Each value is a factory object that DeepMatcher hands the config value to according to
        // its factory type; a type it does not recognise marks the key mismatched.
        screenSpec.put("HW", new HardwareModeWidgetFactory());
        screenSpec.put("HEADER", new ImageWidgetFactory());
        screenSpec.put("BACK_BUTTON", new ImageWidgetFactory());
        screenSpec.put("TITLE", new TextWidgetFactory());
        screenSpec.put("DATE", new TextWidgetFactory());
        screenSpec.put("PLACE", new TextWidgetFactory());
        screenSpec.put("DESCRIPTION", new TextWidgetFactory());
        screenSpec.put("RSVP_BUTTON", new ButtonFactory());
        screenSpec.put("BACKGROUND", new ImageWidgetFactory());
        // No prefixes are passed, so top-level paths are the bare key, such as "TITLE"; config
        // keys outside the nine are reported unexpected.
        rules = DeepMatcher.diff(screenContent, screenSpec);
    }

    @Override
    public List<String> getUnexpectedKeys() {
        return rules.getUnexpectedKeys();
    }

    @Override
    public List<String> getMissingKeys() {
        return rules.getMissingKeys();
    }

    @Override
    public List<String> getMismatchedKeys() {
        return rules.getMismatchedKeys();
    }

    @Override
    public String getScreenName() {
        return "EVENT";
    }
    @Override
    public boolean isLoaded() {
        return screenContent != null;
    }
}
