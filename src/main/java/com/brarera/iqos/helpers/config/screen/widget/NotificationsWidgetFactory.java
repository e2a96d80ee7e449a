/*
 * Builds a three-level spec for a notifications widget, made of a list block, a banner and the
 * banner's counter, and diffs settings against it in one DeepMatcher call. The nested maps are
 * linked into spec first and filled afterwards, which works because spec holds the same map
 * objects that are filled later.
 */
package com.brarera.iqos.helpers.config.screen.widget;

import com.brarera.iqos.helpers.screen.DeepMatcher;
import com.brarera.iqos.helpers.screen.PathRules;

import java.util.HashMap;
import java.util.Map;

public class NotificationsWidgetFactory implements ViewFactory {
    @Override
    public PathRules build(Map<String, Object> settings, String... prefix) {
        var spec = new HashMap<String, Object>();

        var notificationsList = new HashMap<String, Object>();
        spec.put("NOTIFICATIONS_LIST", notificationsList);
            // These two are put into spec, so CLEAR_TABLE_BUTTON and HIDE_BUTTON are top-level
            // keys beside NOTIFICATIONS_LIST, not entries of it.
            spec.put("CLEAR_TABLE_BUTTON", new ButtonFactory());
            spec.put("HIDE_BUTTON", new ImageWidgetFactory());

        var banner = new HashMap<String, Object>();
        spec.put("UNSEEN_NOTIIFICATIONS_BANNER", banner);

        notificationsList.put("BACKGROUND", new ImageWidgetFactory());
        notificationsList.put("LEFT_IMAGE", new ImageWidgetFactory());
        notificationsList.put("RIGHT_BUTTON", new ImageWidgetFactory());
        notificationsList.put("style", String.class);

        banner.put("BACKGROUND", new ImageWidgetFactory());
        banner.put("TITLE", new TextWidgetFactory());

        var counter = new HashMap<String, Object>();
        banner.put("COUNTER", counter);

        counter.put("BACKGROUND", new ImageWidgetFactory());
        counter.put("style", String.class);

        return DeepMatcher.diff(settings, spec, prefix);
    }
}
