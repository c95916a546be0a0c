package com.android.inder.scanapp.feature.privacy;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import b.b.k.h_2;

import com.taltarix.scanapp.R;

public class PrivacyPolicyActivity extends h_2 {
    @Override
    public boolean H() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView = (WebView) findViewById(R.id.wbPrivacy);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        J(myToolbar);
        E().r(R.string.lbl_privacy_policies);
        E().m(true);
        E().n(true);
        // The policy page comes from the app's bundled assets rather than the network, so it also
        // shows offline.
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
