/*
 * Robolectric checks of the privacy page and the full-screen image viewer. jpeg writes a
 * solid-colour image into the app's external test directory and returns its absolute path, which
 * the viewer receives as its path extra. waitFor, imported from ImagePipelineTest, polls until the
 * viewer reports the decoded image's size.
 */
package com.android.inder.scanapp;

import static com.android.inder.scanapp.feature.edit.ImagePipelineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.android.inder.scanapp.feature.privacy.PrivacyPolicyActivity;
import com.android.inder.scanapp.feature.viewfile.FullScreenImage;
import com.taltarix.scanapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Writes a JPEG of the given size and colour, as a camera or the gallery would leave one. */
    public static String jpeg(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filling every pixel with one colour makes the JPEG uniform.
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("test"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void privacyScreenLoadsBundledPage() {
        PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        WebView webView = activity.findViewById(R.id.wbPrivacy);
        // The shadow WebView records the last URL passed to it, so this checks which page was
        // requested without rendering it.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.lbl_privacy_policies), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void fullScreenImageShowsItsPathAndATapTogglesTheToolbar() throws Exception {
        Intent intent = new Intent().putExtra("path", jpeg("page.jpg", 300, 200, 0xff336699));
        // Turning the screen makes the activity again, which still shows the image.
        FullScreenImage activity = Robolectric.buildActivity(FullScreenImage.class, intent).setup().recreate().get();

        // getSWidth stays 0 until the image has loaded. The values checked are the 300x200 source
        // size, not the view's size.
        waitFor(() -> activity.imageView.getSWidth() != 0);
        assertEquals(300, activity.imageView.getSWidth());
        assertEquals(200, activity.imageView.getSHeight());

        // Each tap flips the toolbar, so the first tap hides it and the second tap shows it again.
        activity.imageView.performClick();
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        activity.imageView.performClick();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }
}
