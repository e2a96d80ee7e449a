/*
 * Wires a text field and a button. Each tap trims the typed name, asks ScreenFactory for that
 * screen and shows one of three results: an unknown name, a screen that did not load, or the
 * failing-key report from ConfigValidationActivity.appendReport.
 */
package com.brarera.iqos.main.activities.debug.screen_analyzer;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.brarera.iqos.helpers.screen.Screen;
import com.brarera.iqos.helpers.screen.ScreenFactory;
import com.brarera.iqos.main.activities.BaseActivity;
import com.brarera.iqos.main.activities.debug.config_validation.ConfigValidationActivity;
import com.brarera.store.PMIAPPM05578.R;

/**
 * Debug screen that runs ScreenFactory's validator of one screen, named by the user.
 */
public class ScreenAnalyzerActivity extends BaseActivity {

    private EditText screenNameEdit;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_analyzer);

        screenNameEdit = (EditText) findViewById(R.id.screen_name_edit);
        resultText = (TextView) findViewById(R.id.analyzer_result_text);
        // Analysis runs on each tap and reads the field afresh.
        findViewById(R.id.analyze_button).setOnClickListener(view -> analyze());
    }

    private void analyze() {
        // Trimming lets " Home " find the same screen as "Home".
        Screen screen = ScreenFactory.create(screenNameEdit.getText().toString().trim());
        // A null screen is reported as an unknown name.
        if (screen == null) {
            resultText.setText(R.string.screen_analyzer_unknown);
        } else if (!screen.isLoaded()) {
            resultText.setText(R.string.screen_analyzer_not_loaded);
        } else {
            StringBuilder report = new StringBuilder();
            ConfigValidationActivity.appendReport(report, screen);
            // The builder starts empty, so an empty report after appendReport means no failing
            // keys.
            resultText.setText(report.length() == 0 ? getString(R.string.config_validation_all_valid) : report);
        }
    }
}
