/*
 * In onCreate, reads DebugLogger's log file as one UTF-8 string and shows it in a TextView. It
 * falls back to the logs_empty text when there is no file, the read fails or the file is empty.
 */
package com.brarera.iqos.main.activities.debug;

import android.os.Bundle;
import android.widget.TextView;

import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.main.activities.BaseActivity;
import com.brarera.store.PMIAPPM05578.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Debug screen that shows the lines DebugLogger wrote to its log file.
 */
public class LogsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_logs);

        TextView logsText = (TextView) findViewById(R.id.logs_text);
        File logFile = DebugLogger.getLogFile();
        // Stays null when the file is absent or the read throws, so both cases reach the empty
        // message below.
        String text = null;
        if (logFile != null && logFile.exists()) {
            try {
                text = FileUtils.readFileToString(logFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // The failure is only logged; the screen then shows the empty message.
                DebugLogger.logException(e);
            }
        }
        // A zero-length file counts as empty too.
        if (text == null || text.isEmpty()) {
            logsText.setText(R.string.logs_empty);
        } else {
            logsText.setText(text);
        }
    }
}
