package com.brarera.iqos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app's main looper, in quarter seconds, until a condition holds or the time is up. */
public final class MainLooper {

    private MainLooper() {
    }

    public static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs the looper in display frames, drawing the window each frame as a device's display does
     * (Robolectric draws none), so that what moves while drawn, as the drawer does, moves on.
     */
    public static void frames(Activity activity, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
