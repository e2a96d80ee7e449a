/*
 * Static logging and debug-toast helpers shared across the app. Log calls go to logcat when
 * debugMode is set. Otherwise they are appended to log.txt under the data directory, one line per
 * call with a level letter and tag prefix, and the file rotates into log_2.txt when it grows too
 * large. Toasts appear only when the DEBUG_CONFIG_MODE default config value is TRUE, and are moved
 * to the main thread when needed. init must run before any file write or showToast, since it sets
 * the paths and Context they use.
 */
package com.brarera.iqos.helpers.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.misc.ZipHelper;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConfigStore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

public class DebugLogger {

    private static final String tag = "a";
    private static Context appContext;

    /**
     * Start times in milliseconds keyed by name, filled by startTimer and emptied by stopTimer.
     */
    private static HashMap<String, Long> timers = new HashMap<>();
    private static boolean debugMode = false;

    private static String logDirPath = null;
    private static String logFilePath = null;
    private static String oldLogFilePath = null;

    public static File getLogArchive() {
        return ZipHelper.getInstance().zipFolder("Logs.zip", logDirPath, "rrp_log");
    }

    /**
     * The current log file; null before init.
     */
    public static File getLogFile() {
        return logFilePath == null ? null : new File(logFilePath);
    }

    /**
     * Each path is rebuilt from ConfigStore's data directory, so calling init again points logging
     * at the directory current at that time.
     */
    public static void init(Context context) {
        appContext = context;

        logDirPath = ConfigStore.getInstance().getDataDirectory().getAbsolutePath() + File.separator + "rrp_log";
        logFilePath = ConfigStore.getInstance().getDataDirectory().getAbsolutePath()
                + File.separator + "rrp_log/log.txt";
        oldLogFilePath = ConfigStore.getInstance().getDataDirectory().getAbsolutePath()
                + File.separator + "rrp_log/log_2.txt";
    }

    public static void logException(Exception e) {
        android.util.Log.e(tag, "", e);
    }

    /**
     * Shares the class lock with writeToFile, so lines from different threads are not interleaved.
     */
    public static synchronized void logMessage(String message) {
        writeToFile(message, null);
    }

    public static void logEvent(String event, int timing) {

    }

    public static void toastIfDebug(final String aMessage, int duration, Context context) {
        final Object isDebugConfigModeOn = ConfigManager.getInstance().getDefaultValue("DEBUG_CONFIG_MODE");
        if (Boolean.TRUE.equals(isDebugConfigModeOn)) {
            // On the main thread the toast is shown at once; from any other thread it is posted to
            // the main looper, since a Toast needs a Looper thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                makeToast(aMessage, duration, context);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> showToastDirect(aMessage, duration, context));
            }
        }
    }

    public static void reportMissingAsset(String message, Exception columnNames, View view) {
        if (view instanceof ConfigurableElement) {
            // For a ConfigurableElement view the message also carries its config params, e.g.
            // AssetName: logo, then a new line and MAP: followed by the params.
            message = String.format("AssetName: %s, %n MAP: %s", message, ((ConfigurableElement) view).getConfigParams());
        } else {
            message = String.format("AssetName: %s", message);
        }

        DebugLogger.logError("AssetMissing", message);
        showToast(message);
    }

    public static void debug(String tag, String message) {
        if (debugMode) {
            android.util.Log.d(tag, message);
        } else {
            // Outside debugMode the text is written as D/tag: message, e.g. D/Net: connected.
            logMessage("D/" + tag + ": " + message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (debugMode) {
            android.util.Log.e(tag, message, throwable);
        } else {
            // Goes straight to writeToFile so the throwable's stack trace is appended after the
            // line.
            writeToFile("E/" + tag + ": " + message, throwable);
        }
    }

    private static synchronized void writeToFile(String message, Throwable throwable) {
        try {
            // logFilePath is null until init runs.
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                // Creates the rrp_log directory on first use.
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
            // Rotate the log into the backup file once it grows beyond 8 MB
            if (logFile.length() > 8 * 1024 * 1024) {
                // Once the file passes 8,388,608 bytes the old backup is deleted and log.txt is
                // renamed to log_2.txt. logFile still names log.txt, so the append below starts a
                // fresh file.
                File oldLog = new File(oldLogFilePath);
                if (oldLog.exists()) {
                    oldLog.delete();
                }
                logFile.renameTo(oldLog);
            }
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.write(message);
                buf.newLine();
            }
            // The stack trace goes through a second writer opened after the first one closes, so
            // it lands directly below its message line.
            if (throwable != null) {
                PrintWriter bufStackTrace = new PrintWriter(new FileWriter(logFile, true));
                throwable.printStackTrace(bufStackTrace);
                bufStackTrace.println();
                bufStackTrace.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static void showToast(String text) {
        // Uses the Context saved by init, so toasts depend on init having run.
        toastIfDebug(text, Toast.LENGTH_SHORT, appContext);
    }

    private static void makeToast(String text, int duration, Context context) {
        Toast.makeText(context, text, duration).show();
    }

    public static void logError(String source, String message) {
        if (debugMode) {
            android.util.Log.e(source, message);
        } else {
            logMessage("E/" + source + ": " + message);
        }
    }

    public static void reportMissingStyle(String styleName) {
        final String message = String.format("Could not find style: %s", styleName);
        showToast(message);

        DebugLogger.logError("Style not found", message);
    }

    private static void showToastDirect(String aMessage, int duration, Context context) {
        makeToast(aMessage, duration, context);
    }

    public static void logInfo(String tag, String message) {
        if (debugMode) {
            android.util.Log.i(tag, message);
        } else {
            logMessage("I/" + tag + ": " + message);
        }
    }

    public static void reportMissingText(String text) {
        final String message = String.format("Could not find text: %s", text);
        showToast(message);

        DebugLogger.logInfo("Text not found", message);
    }

    public static void logNotice(String tag, String message) {
        if (debugMode) {
            android.util.Log.i(tag, message);
        } else {
            logMessage("I/" + tag + ": " + message);
        }
    }

    public static void startTimer(String key) {
        timers.put(key, System.currentTimeMillis());
    }

    public static void reportMissingControl(String section, String controlId) {
        String message = String.format("Section: %s, ControlId: %s", section, controlId);
        showToast(message);
        DebugLogger.logError("ControlMissing", message);
    }

    public static void stopTimer(String name, String param) {
        // Discards the start time recorded under param; an unknown key is ignored.
        if (timers.containsKey(param)) {
            @SuppressWarnings("unused")
            long timer = timers.get(param);
            timers.remove(param);
        }
    }
}
