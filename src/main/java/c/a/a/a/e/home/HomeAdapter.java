/*
 * Binds saved scan files into a drag-reorderable list, showing each file's title, date, page count
 * and a thumbnail of its first page. When the host is exactly HomeActivity, rows are bound from
 * pageItems, an array read from the database by index, rather than from the drag list's own items.
 * That array must be reloaded with loadItems after the stored order changes. A long click turns on
 * multi-select, which hides grab handles and disables dragging. While multi-select is on, clicks
 * toggle selection in HomeActivity instead of opening the file; under any other host a click opens
 * the file by its record id.
 */
package c.a.a.a.e.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.android.inder.scanapp.feature.home.HomeActivity;
import com.android.inder.scanapp.feature.viewfile.ViewFilesActivity;
import com.taltarix.scanapp.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import scan.model.FileRecord;
import scan.database.ScanDatabaseHelper;

public class HomeAdapter extends DragItemAdapter<FileRecord, HomeAdapter.HomeViewHolder> {

    /**
     * Passed to the base view holder together with grabHandleId to decide how a drag starts.
     */
    public boolean dragOnLongPress;
    public int layoutResId;
    public int grabHandleId;
    public Context context;
    public ScanDatabaseHelper repository;

    /**
     * One flag shared by every holder; only a long click under HomeActivity sets it to true in
     * this class.
     */
    public boolean multiSelectEnabled = false;
    /**
     * Slot i holds the record returned by repository.loadFile(i), so under HomeActivity an adapter
     * position reads the slot with the same index.
     */
    public FileRecord[] pageItems;

    public HomeAdapter(ArrayList<FileRecord> list, int layoutId, int grabHandleId, boolean dragOnLongPress, Context c) {
        this.layoutResId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.context = c;
        // The repository is built and pageItems filled before setItemList, so the array exists
        // before the first bind.
        repository = new ScanDatabaseHelper(context);
        loadItems();
        setItemList(list);
    }

    public void loadItems() {
        // The array is sized to the file count read at this moment.
        pageItems = new FileRecord[repository.countFiles()];
        for (int i = 0; i < repository.countFiles(); i++) {
            pageItems[i] = repository.loadFile(i);
        }
    }
    /**
     * The id comes from mItemList, not pageItems, and serves as the stable id the drag list tracks
     * rows by.
     */
    @Override public long getUniqueItemId(int position) {
        FileRecord item = mItemList.get(position);
        return item.id;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeViewHolder holder, final int position) {
        // Lets DragItemAdapter do its own binding before the row fields are filled.
        super.onBindViewHolder(holder, position);
        RequestBuilder<Drawable> request;
        // The check is on the exact class, so a subclass of HomeActivity takes the else branch.
        if (context.getClass() == HomeActivity.class) {
            holder.titleText.setText(pageItems[holder.getAdapterPosition()].fileName);
            String dateText = pageItems[holder.getAdapterPosition()].createdDateTime;
            holder.dateText.setText(dateText);
            // The page count is the length of scannedFiles, e.g. 3 for a three-page scan.
            holder.pagesText.setText(context.getString(R.string.lbl_pages, pageItems[holder.getAdapterPosition()].scannedFiles.length));

            RequestOptions options = new RequestOptions();
            Transformation[] transformations = new Transformation[]{
                    new CenterCrop(), new RoundedCorners(10)
            };
            options = options.transform(new MultiTransformation<>(transformations));
            // The thumbnail is scannedFiles[0], loaded at 90 x 90, center-cropped, then given
            // corners of radius 10.
            request = Glide.with(context)
                    .load(pageItems[holder.getAdapterPosition()].scannedFiles[0])
                    .override(90, 90)
                    .apply(options);
        }
        else {
            // Other hosts read mItemList and only center-crop the thumbnail, with no fixed size.
            holder.dateText.setText(mItemList.get(position).createdDateTime);
            holder.pagesText.setText(context.getString(R.string.lbl_pages, mItemList.get(holder.getAdapterPosition()).scannedFiles.length));
            holder.titleText.setText(mItemList.get(position).fileName);
            request = Glide.with(context)
                    .load( mItemList.get(holder.getAdapterPosition()).scannedFiles[0])
                    .apply(RequestOptions.bitmapTransform(new CenterCrop()));
        }
        request.into(holder.thumbnail);
        // The tag carries the record so onItemClicked can read its id under non-home hosts.
        holder.itemView.setTag(mItemList.get(position));
        if (multiSelectEnabled) {
            holder.grabHandle.setVisibility(View.GONE);
            holder.multiSelectLayout.setVisibility(View.VISIBLE);
            // multiSelectEnabled is only turned on under HomeActivity, so this cast matches the
            // host; the selection layout stays shown only for positions in selectedPositions.
            if (((HomeActivity) context).selectedPositions.contains(holder.getAdapterPosition()))
                holder.multiSelectLayout.setVisibility(View.VISIBLE);
            else {
                holder.multiSelectLayout.setVisibility(View.GONE);
            }
        }
        else {
            // A single-item list has nothing to reorder, so its grab handle is hidden.
            if (mItemList.size() == 1)
                holder.grabHandle.setVisibility(View.GONE);
            else
                holder.grabHandle.setVisibility(View.VISIBLE);
            holder.multiSelectLayout.setVisibility(View.GONE);
        }
    }

    public class HomeViewHolder extends ViewHolder {
        public View multiSelectLayout;
        public TextView titleText;
        public TextView dateText;
        public TextView pagesText;
        public ImageView grabHandle;
        public ImageView thumbnail;

        public HomeViewHolder(final View itemView) {
            // The grab handle id and the long-press flag let the drag library start drags from
            // this row.
            super(itemView, grabHandleId, dragOnLongPress);
            multiSelectLayout = itemView.findViewById(R.id.llMultiSelect);
            titleText = itemView.findViewById(R.id.text_listItem);
            dateText = itemView.findViewById(R.id.dateTime_listItem);
            pagesText = itemView.findViewById(R.id.pages_listItem);
            grabHandle = itemView.findViewById(grabHandleId);
            thumbnail = itemView.findViewById(R.id.imageView_listItem);

            // Holders created while multi-select is on keep the layout visible until binding
            // decides.
            if (!multiSelectEnabled)
                multiSelectLayout.setVisibility(View.GONE);
        }

        @Override
        public void onItemClicked(View view) {
            Intent intent = new Intent(context, ViewFilesActivity.class);
            int id;

            if (context.getClass() == HomeActivity.class) {
                if (multiSelectEnabled) {
                    // Shows the selection layout at once, before toggleSelection updates the
                    // selection.
                    view.findViewById(R.id.llMultiSelect).setVisibility(View.VISIBLE);
                    ((HomeActivity) context).toggleSelection(getAdapterPosition());
                } else {
                    // Once launchingScanner is true, further taps return without opening; this
                    // method only ever sets it, never clears it.
                    if (((HomeActivity) context).launchingScanner)
                        return;

                    ((HomeActivity) context).launchingScanner = true;
                    // Under HomeActivity the "ID" extra is the adapter position, whereas other
                    // hosts pass the record's id.
                    id = getAdapterPosition();
                    intent.putExtra("ID", id);
                    context.startActivity(intent);
                }
            }
            else {
                id = ((FileRecord) view.getTag()).id;
                intent.putExtra("ID", id);
                context.startActivity(intent);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            if (context.getClass() == HomeActivity.class) {
                if (!multiSelectEnabled) {
                    // The first long click sets up selection mode: an empty selection list,
                    // dragging off, a toolbar back arrow that leaves the mode, and a title of
                    // "0/N" such as "0/5". The options menu is then rebuilt, and the pressed row
                    // is toggled as the first selection.
                    multiSelectEnabled = true;

                    HomeActivity homeActivity = (HomeActivity) context;

                    homeActivity.selectedPositions = new ArrayList<>();
                    homeActivity.dragListView.setDragEnabled(false);

                    homeActivity.toolbar.setNavigationOnClickListener(new HomeNavClickListener(homeActivity));
                    homeActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
                    homeActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    homeActivity.getSupportActionBar().setTitle("0/" + homeActivity.fileStore.countFiles());

                    homeActivity.invalidateOptionsMenu();
                }
                ((HomeActivity) context).toggleSelection(getAdapterPosition());
            }
            // Always returns true, consuming the long click, even when the host is not
            // HomeActivity.
            return true;
        }
    }
}
