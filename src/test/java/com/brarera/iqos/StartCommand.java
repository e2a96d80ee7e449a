/*
 * Drives the app end to end inside one Robolectric test. It starts the backend, launches the
 * splash activity, then repeatedly idles the main looper and follows any activity the current one
 * starts within the app's own package. When the time is up it prints the visible texts of the last
 * window and of every showing dialog. It then renders them all into one bitmap, which it saves as
 * a PNG.
 */
package com.brarera.iqos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarera.iqos.main.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start command (the host's part only): starts the backend stand-in, starts the app from its
 * launcher activity, runs the looper for -Dseconds (10), follows the activities the app opens,
 * then prints the texts on screen and saves a PNG (-Dpng, target/start.png).
 * Run with: mvn -B test -Dtest=StartCommand
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Activity activity = launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        // The run length comes from the seconds property in whole seconds; a non-numeric value
        // makes parseLong throw and fails the test after the first activity is already up.
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("seconds", "10"));
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper clock by 250 ms and then sleeps 20 ms of real time, so
            // background threads get real time to finish between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only explicit intents naming a component in the app's own package are followed;
            // anything else is ignored and the current activity stays the one inspected.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                activity = launch(next);
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        View screen = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because createBitmap throws on a zero width or
        // height when the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white backdrop keeps transparent regions from coming out empty in the PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Popup:");
                View popup = dialog.getWindow().getDecorView();
                print(popup);
                canvas.save();
                // Centres each dialog over the screen; for example, a 300 px wide popup on a 1080
                // px screen is shifted (1080 - 300) / 2 = 390 px right, and save/restore undoes
                // the shift before the next dialog.
                canvas.translate((screen.getWidth() - popup.getWidth()) / 2f, (screen.getHeight() - popup.getHeight()) / 2f);
                popup.draw(canvas);
                canvas.restore();
            }
        }
        String png = System.getProperty("png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + png, e);
        }
        System.out.println("Saved " + png);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component name, so launch needs an explicit
        // intent; setup then runs the activity up to resumed.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Prints depth-first; a view that is not VISIBLE returns at once, so its whole subtree is
     * skipped even where children are themselves visible.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
