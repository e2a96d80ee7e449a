/*
 * Once ConfigManager has a configuration ready, builds a Screen through ScreenFactory for each
 * section name in sorted order. For every loaded screen with failing keys it adds a block to the
 * report; without a configuration it shows a no-config message instead. ScreenAnalyzerActivity
 * reuses appendReport, so both screens print the same report format.
 */
package com.brarera.iqos.main.activities.debug.config_validation;

import android.os.Bundle;
import android.widget.TextView;

import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.screen.ScreenFactory;
import com.brarera.iqos.main.activities.BaseActivity;
import com.brarera.store.PMIAPPM05578.R;

import java.util.List;
import java.util.TreeSet;

/**
 * Debug screen that runs ScreenFactory's validator of every section in the loaded configuration
 * and lists the keys each one found missing, unexpected or mismatched.
 */
public class ConfigValidationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_validation);

        TextView validationText = (TextView) findViewById(R.id.validation_text);
        // Returns before reading section names when no configuration is loaded.
        if (!ConfigManager.getInstance().isConfigReady()) {
            validationText.setText(R.string.config_validation_no_config);
            return;
        }
        StringBuilder report = new StringBuilder();
        // The TreeSet sorts the names and drops duplicates, so the report lists sections
        // alphabetically, each once.
        for (String name : new TreeSet<>(ConfigManager.getInstance().getSectionNames())) {
            Screen screen = ScreenFactory.create(name);
            // Sections with no screen (null) or whose screen did not load are left out without a
            // line.
            if (screen != null && screen.isLoaded()) {
                appendReport(report, screen);
            }
        }
        // An empty report means no loaded screen had a failing key.
        validationText.setText(report.length() == 0 ? getString(R.string.config_validation_all_valid) : report);
    }

    /**
     * Appends the screen's name and one line per failing key; a screen without failures adds
     * nothing.
     */
    public static void appendReport(StringBuilder report, Screen screen) {
        // Remembers where this screen's block begins, so the header can be inserted there only if
        // lines were added. For example, "  Missing: title\n" becomes "Home\n  Missing: title\n".
        int start = report.length();
        appendKeys(report, "Missing", screen.getMissingKeys());
        appendKeys(report, "Unexpected", screen.getUnexpectedKeys());
        appendKeys(report, "Mismatched", screen.getMismatchedKeys());
        if (report.length() > start) {
            report.insert(start, screen.getScreenName() + "\n");
        }
    }

    /**
     * Each key becomes one indented line, such as "  Unexpected: subtitle"; an empty list adds
     * nothing.
     */
    private static void appendKeys(StringBuilder report, String kind, List<String> keys) {
        for (String key : keys) {
            report.append("  ").append(kind).append(": ").append(key).append('\n');
        }
    }
}
