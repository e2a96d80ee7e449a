/*
 * A text view that shows SubRip-style subtitles in step with a MediaPlayer. setSubFile parses the
 * file into cues sorted by start time, and while the view is attached run polls every 300 ms,
 * showing the cue text for the player's current position once a player, parsed cues and
 * setReady(true) are all in place.
 */
package com.brarera.iqos.views;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obdefen.support.misc.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Map;
import java.util.TreeMap;

public class SubtitleView extends AppCompatTextView implements Runnable {
    private static final String TAG = "SubtitleView";
    private MediaPlayer player;
    private boolean ready;
    private Map<Long, Cue> cues;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expects "hh:mm:ss,mmm" with optional spaces: "01:02:03,456" gives 3600000 + 120000 + 3000 +
     * 456 = 3723456 ms; missing parts or non-numbers throw.
     */
    private static long parseTimestamp(String timestamp) {
        String[] parts = timestamp.split(":");
        long hours = Long.parseLong(parts[0].trim());
        long minutes = Long.parseLong(parts[1].trim());
        parts = parts[2].split(",");
        long seconds = Long.parseLong(parts[0].trim());
        long millis = Long.parseLong(parts[1].trim());

        return hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + millis;
    }

    private String getTextAt(long time) {
        String toReturn = "";
        // Cues arrive in ascending start order; the loop stops at the first that starts later, and
        // the last earlier cue still running wins. With cues 1000-3000 and 2000-4000, time 2500
        // returns the second; no match gives an empty string.
        for (Map.Entry<Long, Cue> entry : cues.entrySet()) {
            if (time < entry.getKey())
                break;
            if (time < entry.getValue().endTime)
                toReturn = entry.getValue().text;
        }

        return toReturn;
    }

    private Map<Long, Cue> parseFile(File f) {
        InputStream is = null;
        try {
            is = new FileInputStream(f);
            return parseCues(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    private static Map<Long, Cue> parseCues(InputStream is) throws IOException {
        LineNumberReader reader =
                new LineNumberReader(new InputStreamReader(is, "UTF-8"));
        String line;
        Map<Long, Cue> cues = new TreeMap<Long,Cue>();
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty())
                continue;
            //line is number, ignoring this value
            String timeLine = reader.readLine(); //Get time
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                builder.append(line);
                builder.append("\n");
            }

            // A block that ends after its number line leaves timeLine null, and one without "-->"
            // has too few parts; both throw and are caught in parseFile.
            String[] timestamps = timeLine.split("-->");
            long sTime = parseTimestamp(timestamps[0]);
            long eTime = parseTimestamp(timestamps[1]);

            // Keyed by start time, so a later cue with the same start replaces the earlier one.
            cues.put(sTime, new Cue(sTime, eTime, builder.toString().trim()));
        }
        return cues;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing the text three times onto the same canvas composites any translucent pixels,
        // such as a shadow, three times over, making them darker.
        for (int i = 0; i < 3; ++i)
            super.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the polling loop; run reposts itself, so only removeCallbacks on detach stops it.
        post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (player != null && cues != null && ready) {
            try {
                setText(getTextAt(player.getCurrentPosition()));
            } catch (IllegalStateException e) {
                //Player is in a state where the position can't be read
            }
        }
        // Reposts unconditionally, so polling continues while the player, cues or ready flag are
        // still missing.
        postDelayed(this, 300);
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSubFile(File f) {
        this.cues = parseFile(f);
    }

    private static class Cue {
        /**
         * startTime repeats the map key; getTextAt reads only endTime and text.
         */
        long startTime;
        long endTime;
        String text;

        Cue(long startTime, long endTime, String text) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.text = text;
        }
    }
}
