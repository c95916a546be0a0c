/*
 * Launch activity with no setup of its own: once creation completes it starts HomeActivity and
 * calls finish, so this screen leaves the back stack and pressing back on home does not return to
 * it.
 */
package com.android.inder.scanapp.feature.home;

import android.content.Intent;
import android.os.Bundle;

import c.a.a.a.e.share.ShareActivity;

/**
 * Splash screen activity when app launch.
 */
public class SplashScreenActivity extends ShareActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
