// Stand-in for the Play services availability check: nothing here needs Play services, so it
// answers available (0).
package c.d.a.b.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class e_2 {
    public static final e_2 d = new e_2();

    /** 0 when the services are available. */
    public int b(Context context) {
        return 0;
    }

    /** The dialog that reports a non-zero code. */
    public Dialog d(Activity activity, int code, int requestCode, DialogInterface.OnCancelListener listener) {
        return new AlertDialog.Builder(activity).setMessage("Services error " + code)
                .setOnCancelListener(listener).create();
    }
}
