/*
 * Each click requests the stored permissions for the stored activity. Request code 2 lets the
 * activity's permission result handler tell this request apart.
 */
package app.barcode.overlay;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.android.inder.scanapp.feature.qrcode.BarcodeReaderActivity;

public class ScanButtonListener implements View.OnClickListener {
    public final String[] permissions;
    public final Activity activity;

    public ScanButtonListener(BarcodeReaderActivity barcodeReaderActivity, Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }
}
