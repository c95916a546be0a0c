/*
 * Shows the privacy policy HTML bundled in the app's assets in a WebView, under a toolbar whose up
 * button behaves like back.
 */
package com.android.inder.scanapp.feature.privacy;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.taltarix.scanapp.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returns true after onBackPressed, so up is handled here as a plain back press and the
        // superclass never sees it.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView = (WebView) findViewById(R.id.wbPrivacy);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(R.string.lbl_privacy_policies);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
