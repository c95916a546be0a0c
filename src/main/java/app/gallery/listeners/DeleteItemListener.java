/*
 * Click handler for a gallery item's delete action in AddNewFileActivity. It works on lists the
 * activity owns: it deletes the item's preview file and scanned file from disk, then removes that
 * index from previewPaths, imageProperties and scannedPaths so the lists stay aligned. It then
 * rebuilds the RecyclerView adapter from the shortened list. Finally it closes the activity when
 * nothing is left, or keeps the scroll position sensible.
 */
package app.gallery.listeners;

import android.os.Parcelable;
import android.view.View;

import com.android.inder.scanapp.feature.viewfile.AddNewFileActivity;
import com.taltarix.scanapp.R;

import java.io.File;

public class DeleteItemListener implements View.OnClickListener {

    /**
     * Gives access to the owning activity and its shared lists.
     */
    public final AddNewFileActivity.GalleryAdapter adapter;
    /**
     * Its adapter position picks the entry to delete.
     */
    public final AddNewFileActivity.GalleryAdapter.GalleryViewHolder holder;

    public DeleteItemListener(AddNewFileActivity.GalleryAdapter adapter, AddNewFileActivity.GalleryAdapter.GalleryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        AddNewFileActivity activity = this.adapter.activity;
        int adapterPosition = holder.getAdapterPosition();
        // The scroll state is saved before a new adapter replaces the old one, which would
        // otherwise lose it.
        Parcelable layoutState = activity.previewRecycler.getLayoutManager().onSaveInstanceState();
        // Delete failures are swallowed, so the entry is removed from the lists even when its file
        // stays on disk.
        for (String str : new String[]{activity.previewPaths.get(adapterPosition)}) {
            try {
                new File(str).delete();
            } catch (Exception e) {
            }
        }
        // All three lists are indexed by the same position, so each must lose exactly this index.
        activity.previewPaths.remove(adapterPosition);
        activity.imageProperties.remove(adapterPosition);
        for (String str2 : new String[]{activity.scannedPaths.get(adapterPosition)}) {
            try {
                new File(str2).delete();
            } catch (Exception e2) {
            }
        }
        activity.scannedPaths.remove(adapterPosition);
        // A fresh adapter is built from the updated previewPaths instead of notifying the old one.
        activity.previewRecycler.setAdapter(activity.new GalleryAdapter(activity.previewPaths, R.layout.gallery_item, activity));
        if (activity.previewRecycler.getAdapter().getItemCount() == 0) {
            activity.finish();
        } else if (adapterPosition <= 0 || adapterPosition != activity.previewRecycler.getAdapter().getItemCount()) {
            activity.previewRecycler.getLayoutManager().onRestoreInstanceState(layoutState);
        } else {
            activity.previewRecycler.scrollToPosition(adapterPosition - 1);
        }
    }
}
