/*
 * Scroll listener for the home list that keeps no reference to the given activity and does nothing
 * when scrolled.
 */
package c.a.a.a.e.home;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inder.scanapp.feature.home.HomeActivity;

public class HomeScrollListener extends RecyclerView.OnScrollListener {
    public HomeScrollListener(HomeActivity activity) { }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Do nothing.
    }
}
