package com.bellatec.facehub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.ui.activitiy.GuideActivity;
import com.bellatec.facehub.ui.activitiy.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the web service replacement, runs the app from its manifest
 * (the Application, then the launcher activity), lets it load its first data, writes a screenshot
 * to target/screenshot.png and prints the texts on the screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    /** Before the Application starts, so its first requests already find the replacement. */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The wait in milliseconds comes from the facehub.wait system property and is 6000 by
        // default; -Dfacehub.wait=10000 waits ten seconds.
        long end = System.currentTimeMillis() + Long.getLong("facehub.wait", 6000);
        while (System.currentTimeMillis() < end) {
            // The app's clock moves with the wall clock, so its timers (the splash) run out too.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The sleep gives worker threads time to post their network answers to the main looper
            // between idles.
            Thread.sleep(20);
        }
        Activity shown = activity;
        // -Dfacehub.guide=true: the first-run guide the main screen opens over itself on a fresh install
        Intent next;
        // Each getNextStartedActivity call consumes one started intent; the loop stops at the
        // first guide, or when no intents are left.
        while (Boolean.getBoolean("facehub.guide") && (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                shown = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                break;
            }
        }
        View root = shown.getWindow().getDecorView();
        // 1080 x 1920 pixels is 360 x 640 dp at xxhdpi (3x), the size the @Config qualifiers give
        // the screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        System.out.println("texts on the screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
