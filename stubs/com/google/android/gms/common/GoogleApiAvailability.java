// Stand-in for the Play services availability check: nothing here needs Play services, so it
// answers available (0).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 when the services are available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** The dialog that reports a non-zero code. */
    public Dialog getErrorDialog(Activity activity, int code, int requestCode, DialogInterface.OnCancelListener listener) {
        // Always a plain message dialog; the library's offers a fix and may return null.
        return new AlertDialog.Builder(activity).setMessage("Services error " + code)
                .setOnCancelListener(listener).create();
    }
}
