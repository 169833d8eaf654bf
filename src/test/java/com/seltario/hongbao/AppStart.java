/*
 * Walks the app from its splash screen without any input, as a phone would show it. Each pass lets
 * the main looper run, reports the current screen to standard output with a PNG under
 * target/screens/, and then builds whatever screen the app asked to open next. The walk ends when
 * a screen starts no other screen within ten seconds of simulated time. The backend comes from
 * AppTestSupport's static fields, which are set up when this class loads.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltario.hongbao.pages.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as a phone would, against the replacement
 * backend. It launches the manifest's launcher, lets the clock run, follows each screen the app
 * opens, prints its class, title and visible texts, saves a screenshot under target/screens/, and
 * stops at the first screen that waits for the user. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent is only passed along, so the screen built is always SplashActivity.
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int n = 1; screen != null; n++) {
            // Simulated time runs, then real time lets work on other threads post back, and a last
            // idle runs what they posted before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            show(screen, n);
            // Ten simulated seconds let delayed navigation fire; if no screen starts, next is null
            // and the loop stops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("The app waits for the user here.");
    }

    private static void show(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        TextView title = screen.findViewById(R.id.xt_title);
        System.out.println("== screen " + n + ": " + screen.getClass().getName()
                + (title == null ? "" : ", title: " + title.getText()));
        System.out.println("   texts:" + texts);
        // Each side is clamped to at least 1 because createBitmap rejects a zero size, which a
        // root that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    /**
     * Depth first, in child order; a view that is not VISIBLE is skipped along with its whole
     * subtree. Buttons and edit fields are TextViews too, so their text is collected as well.
     */
    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText().toString().replace('\n', ' ')).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
