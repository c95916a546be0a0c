/*
 * When a dragged row is dropped at a new position, renumbers _id in both File and FILE_DETAILS so
 * the ids follow the new order. It then reloads the adapter's index-based pageItems and refreshes
 * the list. isInForeground is true for the length of the drag.
 */
package c.a.a.a.e.home;

import android.database.sqlite.SQLiteDatabase;

import com.android.inder.scanapp.feature.home.HomeActivity;
import com.woxthebox.draglistview.DragListView;

public class HomeDragListener extends DragListView.DragListListenerAdapter {
    public final HomeActivity activity;

    public HomeDragListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override public void onItemDragStarted(int position) {
        activity.isInForeground = true;
    }

    @Override public void onItemDragEnded(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            SQLiteDatabase db = activity.fileStore.getWritableDatabase();

            // Move the dragged row's _id to the drop position, shifting the rows in between.
            db.execSQL("UPDATE File SET _id=-1 WHERE _id=" + fromPosition + ";");
            db.execSQL("UPDATE FILE_DETAILS SET _id=-1 WHERE _id=" + fromPosition + ";");
            // Parking the moved row at -1 keeps it out of both shifts; with ids 0..4 and a move
            // from 1 to 3, rows 2,3,4 become 1,2,3, the row now 3 becomes 4, and -1 becomes 3.
            db.execSQL("UPDATE File SET _id=_id-1 WHERE _id>" + fromPosition + ";");
            db.execSQL("UPDATE FILE_DETAILS SET _id=_id-1 WHERE _id>" + fromPosition + ";");
            db.execSQL("UPDATE File SET _id=_id+1 WHERE _id>" + (toPosition - 1) + ";");
            db.execSQL("UPDATE FILE_DETAILS SET _id=_id+1 WHERE _id>" + (toPosition - 1) + ";");
            db.execSQL("UPDATE File SET _id=" + toPosition + " WHERE _id=-1;");
            db.execSQL("UPDATE FILE_DETAILS SET _id=" + toPosition + " WHERE _id=-1;");
        }
        activity.isInForeground = false;

        // pageItems is read by index, so it must be reloaded after the ids change.
        activity.fileAdapter.loadItems();
        activity.fileAdapter.notifyDataSetChanged();
    }
}
