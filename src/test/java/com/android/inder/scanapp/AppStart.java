package com.android.inder.scanapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The app's start in its host: opens the launcher activity of the manifest, follows each activity
 * it starts, and writes a PNG of every screen to target/screens/ with its visible texts printed.
 * The device keeps its storage in target/device from one run to the next.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        device(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int n = 1; intent != null && n <= 10; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(screens, n + "-" + screen.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + n + ": " + screen.getSimpleName() + " -> " + png);
            printTexts(root);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /**
     * Robolectric gives every run an empty device in a new temporary folder. A phone keeps its
     * storage, so here the app's shared storage (at a fixed path, which the database's page paths
     * name), its databases and its settings live in target/device. wipe empties it first.
     */
    public static void device(boolean wipe) throws IOException {
        Path device = Paths.get("target/device").toAbsolutePath();
        if (wipe && Files.exists(device)) {
            try (Stream<Path> files = Files.walk(device)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(Files.createDirectories(device.resolve("sdcard")));
        Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
        for (String dir : new String[]{"databases", "shared_prefs"}) {
            Files.deleteIfExists(data.resolve(dir));
            Files.createSymbolicLink(data.resolve(dir), Files.createDirectories(device.resolve(dir)));
        }
    }

    /** Lets background tasks finish and their results reach the screen. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void printTexts(View view) {
        // Off-screen views, such as the collapsed settings sheet, are shown but not seen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
