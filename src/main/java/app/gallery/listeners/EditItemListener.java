/*
 * Click handler for a gallery item's edit action. It records the item's position on the activity,
 * then starts EditActivity for a result, passing the item's name as the "path" extra.
 */
package app.gallery.listeners;

import android.content.Intent;
import android.view.View;

import com.android.inder.scanapp.feature.edit.EditActivity;
import com.android.inder.scanapp.feature.viewfile.AddNewFileActivity;

public class EditItemListener implements View.OnClickListener {

    public final AddNewFileActivity.GalleryAdapter adapter;
    public final AddNewFileActivity.GalleryAdapter.GalleryViewHolder holder;

    public EditItemListener(AddNewFileActivity.GalleryAdapter adapter, AddNewFileActivity.GalleryAdapter.GalleryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int editIndex = holder.getAdapterPosition();
        // The position is stored on the activity before launching, so it is still there after the
        // edit screen returns.
        adapter.activity.editIndex = editIndex;

        Intent intent = new Intent(adapter.activity, EditActivity.class);
        // imageProperties shares its indexing with the gallery, so the same position picks this
        // item's entry.
        intent.putExtra("path", adapter.activity.imageProperties.get(editIndex).name);
        // Request code 1212 marks the returning result as coming from this edit.
        adapter.activity.startActivityForResult(intent, 1212);

    }
}
