/*
 * Toolbar navigation handler installed on entering multi-select; each click calls the activity's
 * exitSelectionMode.
 */
package c.a.a.a.e.home;

import android.view.View;

import com.android.inder.scanapp.feature.home.HomeActivity;

public class HomeNavClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public HomeNavClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        activity.exitSelectionMode();
    }
}
