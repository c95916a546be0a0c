/*
 * The main screen of a document scanner app: it lists every stored scan record in a reorderable
 * list, starts new captures or a QR scan from a radial menu, and keeps scan type and quality
 * preferences in a bottom sheet. Records come from fileStore by zero-based position. LoadFilesTask
 * reads them off the UI thread and swaps in a fresh HomeAdapter, and deletion and sharing act on
 * the same positions held in selectedPositions. Starting a capture may first pass through a
 * runtime permission request (code 123) that resumes in onRequestPermissionsResult with the
 * remembered captureMode. Barcode results come back under request code 121. A local broadcast
 * receiver is registered while the activity is resumed and tells the adapter to reload when
 * processing finishes.
 */
package com.android.inder.scanapp.feature.home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import imaging.processing.util.export.ImageExporter;
import imaging.processing.util.export.ImageFiles;

import c.a.a.a.e.share.ShareActivity;
import c.a.a.a.e.home.HomeAdapter;
import c.a.a.a.e.home.HomeDragListener;
import c.a.a.a.e.home.HomeScrollListener;

import com.android.inder.scanapp.customWidget.CustomRadioButton;
import com.android.inder.scanapp.customWidget.UserLockBottomSheetBehavior;
import com.android.inder.scanapp.feature.privacy.PrivacyPolicyActivity;
import com.android.inder.scanapp.feature.qrcode.BarcodeReaderActivity;
import com.android.inder.scanapp.feature.viewfile.AddNewFileActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.taltarix.scanapp.R;
import com.nightonke.boommenu.Animation.BoomEnum;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import scan.database.ScanDatabaseHelper;
import scan.interpolator.DecayingCosineInterpolator;
import scan.model.FileRecord;

public class HomeActivity extends ShareActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Record store addressed by zero-based position. LoadFilesTask reads records by those
     * positions and the delete action removes them by the same positions, so list order and store
     * order must agree.
     */
    public ScanDatabaseHelper fileStore;
    public Toolbar toolbar;
    public UserLockBottomSheetBehavior settingsBehavior;
    public LinearLayout settingsLayout;
    public TextView settingLabel;
    public RadioGroup qualityGroup, scanTypeGroup;
    public DragListView dragListView;
    public HomeAdapter fileAdapter;
    public BoomMenuButton boomMenu;

    /**
     * Remembers the mode asked for while a permission request is pending, so
     * onRequestPermissionsResult can launch the capture screen in that same mode once access is
     * granted.
     */
    public int captureMode;

    /**
     * Positions of the rows marked in multi-select mode. toggleSelection adds and removes entries,
     * the share and delete actions read them, and exitSelectionMode empties the list.
     */
    public ArrayList<Integer> selectedPositions;


    /**
     * Only local broadcasts sent with exactly this action string reach processingReceiver; any
     * other spelling of the action is never delivered here.
     */
    public IntentFilter processingFilter = new IntentFilter("ImageProcessingCompleteBrodcast");
    public ProcessingCompleteReceiver processingReceiver = new ProcessingCompleteReceiver();
    /**
     * Set to true just before a capture screen is launched and reset to false in onResume, so it
     * is true only between the launch and the return to this screen.
     */
    public Boolean launchingScanner = false;
    /**
     * Written only by ProcessingCompleteReceiver when isInForeground is true, marking a reload
     * that was put off rather than done at once.
     */
    public Boolean reloadPending;
    /**
     * Read by ProcessingCompleteReceiver to choose between deferring a reload and refreshing the
     * adapter immediately.
     */
    public Boolean isInForeground = false;

    /**
     * Wires the views, restores both radio groups from preferences, builds the radial menu
     * buttons, attaches an empty adapter and then starts the first asynchronous load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fileStore = new ScanDatabaseHelper(this);

        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.pgBar);
        setSupportActionBar(toolbar);
        settingsLayout = findViewById(R.id.llSetting);
        settingLabel = findViewById(R.id.tvSettingLabel);
        qualityGroup = findViewById(R.id.radioGroup1);
        scanTypeGroup = findViewById(R.id.radioGroup2);
        boomMenu = findViewById(R.id.bmb);

        // Tapping the sheet's label stores the current radio choices in preferences; nothing is
        // saved until then.
        settingLabel.setOnClickListener(this::applySettings);
        CustomRadioButton low = findViewById(R.id.rbLow);
        CustomRadioButton medium = findViewById(R.id.rbMedium);
        CustomRadioButton high = findViewById(R.id.rbHigh);
        // The cast requires the layout to declare UserLockBottomSheetBehavior on this sheet; any
        // other behavior type makes the cast throw a ClassCastException at startup.
        settingsBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(settingsLayout);

        LocalBroadcastManager.getInstance(this).registerReceiver(processingReceiver, processingFilter);
        // Maps the stored quality back onto the three buttons: 20 selects the first, 100 the
        // third, and any other value, including the default 50, selects the middle one.
        int scannedQuality = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_scannedQuality", 50);
        if (scannedQuality == 20) {
            qualityGroup.check(qualityGroup.getChildAt(0).getId());
        } else if (scannedQuality == 100) {
            qualityGroup.check(qualityGroup.getChildAt(2).getId());
        } else {
            qualityGroup.check(qualityGroup.getChildAt(1).getId());
        }

        // The stored type is a numeric string that is used directly as a child index. The default
        // "3" checks the fourth child, so the children of radioGroup2 must sit in the same order
        // as the values that applySettings writes (0 to 5). A non-numeric value makes parseInt
        // throw.
        int preferredScanningType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_scanningType", "3"));
        scanTypeGroup.check(scanTypeGroup.getChildAt(preferredScanningType).getId());

        // Empties the app's TEMP folder every time the activity is created, so nothing kept there
        // outlives a fresh start of this screen.
        ImageExporter.clearDirectory(getExternalFilesDir("TEMP"));
        boomMenu.setPiecePlaceEnum(PiecePlaceEnum.DOT_4_1);
        boomMenu.setButtonPlaceEnum(ButtonPlaceEnum.SC_4_1);
        boomMenu.setBoomInWholeScreen(true);

        // One builder per menu piece. The switch below sets the icon and label only for positions
        // 0 to 3; a builder at any other position would keep the placeholder text set just before
        // it.
        for (int i = 0; i < boomMenu.getPiecePlaceEnum().pieceNumber(); i++) {
            final TextOutsideCircleButton.Builder builder = new TextOutsideCircleButton.Builder();
            builder.normalImageRes(R.drawable.ic_insert_drive_file_black_24dp);
            builder.normalText("Document Scan");
            // Each button gets its own listener, but the index it receives picks the action: 0, 1
            // and 2 start a capture in that mode, 3 opens the barcode reader, and anything else
            // does nothing.
            builder.listener = new OnBMClickListener() {
                @Override
                public void onBoomButtonClick(int i) {
                    switch (i) {
                        case 0:
                            startCapture(HomeActivity.this, 0);
                            break;
                        case 1:
                            startCapture(HomeActivity.this, 1);
                            break;
                        case 2:
                            startCapture(HomeActivity.this, 2);
                            break;
                        case 3:
                            startBarcodeScan(HomeActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            };
            switch (i) {
                case 0:
                    builder.normalImageRes(R.drawable.ic_insert_drive_file_black_24dp);
                    builder.normalText(getString(R.string.lbl_document_scan));
                    break;
                case 1:
                    builder.normalImageRes(R.drawable.baseline_insert_photo_white_24);
                    builder.normalText(getString(R.string.lbl_gallery));
                    break;
                case 2:
                    builder.normalImageRes(R.drawable.ic_credit_card_white_24dp);
                    builder.normalText(getString(R.string.lbl_id_card_scan));
                    break;
                case 3:
                    builder.normalImageRes(R.drawable.baseline_qr_code_scanner_white_24);
                    builder.normalText(getString(R.string.qrCodeScanner));
                    break;
                default:
                    break;
            }
            // Each builder is added and the buttons are rebuilt on every pass, so after the last
            // pass the menu holds all the builders.
            boomMenu.boomButtonBuilders.add(builder);
            boomMenu.buildButtons();
        }
        boomMenu.setBoomEnum(BoomEnum.PARABOLA_1);
        boomMenu.setDraggable(true);
        dragListView = findViewById(R.id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        // A placeholder adapter with no rows, so the list has an adapter before LoadFilesTask
        // replaces it in onPostExecute.
        fileAdapter = new HomeAdapter(new ArrayList<FileRecord>(), R.layout.list_item_, R.id.dragHandle_listView, false, this);
        dragListView.setAdapter(fileAdapter, false);
        dragListView.setDragListListener(new HomeDragListener(this));

        new LoadFilesTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * No navigation view sends items here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Closes the sheet if it is open, then writes the checked radio buttons into default
     * preferences. If a group has no checked button, its switch matches no case and the stored
     * value stays as it was.
     */
    public void applySettings(View view) {
        if (settingsBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            settingsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);

        // Codes written for the scan type: Original 0, Grey 1, Surprise 2, Bw1 3, Bw2 4, Sharp 5.
        // onCreate uses the same code as a child index when it restores the selection.
        switch (scanTypeGroup.getCheckedRadioButtonId()) {
            case R.id.rbSurprise:
                preferenceManager.edit().putString("pref_scanningType", "2").apply();
                Log.i("AG", "rbSurprise");
                break;
            case R.id.rbOriginal:
                preferenceManager.edit().putString("pref_scanningType", "0").apply();
                Log.i("AG", "rbOriginal");
                break;
            case R.id.rbGrey:
                preferenceManager.edit().putString("pref_scanningType", "1").apply();
                Log.i("AG", "rbGrey");
                break;
            case R.id.rbBw1:
                preferenceManager.edit().putString("pref_scanningType", "3").apply();
                Log.i("AG", "rbBw1");
                break;
            case R.id.rbBw2:
                preferenceManager.edit().putString("pref_scanningType", "4").apply();
                Log.i("AG", "rbBw2");
                break;
            case R.id.rbSharp:
                preferenceManager.edit().putString("pref_scanningType", "5").apply();
                Log.i("AG", "rbSharp");
                break;
        }
        // Quality values written here are 20, 50 and 100, the same three values that onCreate maps
        // back onto the buttons.
        switch (qualityGroup.getCheckedRadioButtonId()) {
            case R.id.rbLow:
                preferenceManager.edit().putInt("pref_scannedQuality", 20).apply();
                Log.i("AG", "low");
                break;
            case R.id.rbHigh:
                preferenceManager.edit().putInt("pref_scannedQuality", 100).apply();
                Log.i("AG", "High");
                break;
            case R.id.rbMedium:
                preferenceManager.edit().putInt("pref_scannedQuality", 50).apply();
                Log.i("AG", "Medium");
                break;
        }
    }


    /**
     * Copies the selected positions into an array and passes them to startShare with kind 1
     * (shareImages passes 0). The copy is taken before exitSelectionMode clears the list; the
     * dialog is closed and selection mode ends once sharing has started.
     */
    public void sharePdf(AlertDialog dialog, View view) {
        // The array is allocated at exactly the list size, so toArray fills it in place instead of
        // allocating a new one.
        Integer[] files = new Integer[selectedPositions.toArray().length];
        selectedPositions.toArray(files);
        startShare(1, files, -1);
        dialog.dismiss();
        exitSelectionMode();
    }

    /**
     * Same sequence as sharePdf, but with kind 0 passed to startShare.
     */
    public void shareImages(AlertDialog dialog, View view) {
        Integer[] files = new Integer[selectedPositions.toArray().length];
        selectedPositions.toArray(files);
        startShare(0, files, -1);
        dialog.dismiss();
        exitSelectionMode();
    }

    /**
     * Dispatches toolbar actions by item id. Each handled id returns true, and any unknown id
     * falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_privacy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return true;
        } else if (id == R.id.action_share_app) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.scanapp");
            startActivity(Intent.createChooser(sendIntent, "Share via"));
            return true;

        } else if (id == R.id.action_feedback) {
            // First tries the store's market: scheme. If no installed app handles that scheme,
            // startActivity throws ActivityNotFoundException and the same page is opened as an
            // https address instead.
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;

        } else if (id == R.id.action_delete) {
            // With nothing selected the delete action does nothing but still reports the item as
            // handled.
            if (selectedPositions.toArray().length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // dialog parameters: not cancelable, title and message
                builder.setCancelable(false);
                builder.setTitle(R.string.lbl_delete_files);
                // The confirmation text is formatted with the number of selected rows, and the
                // dialog cannot be dismissed without choosing yes or no.
                builder.setMessage(getString(R.string.lbl_error_delete, selectedPositions.toArray().length));
                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int fileCount = selectedPositions.toArray().length;
                        Integer[] files = new Integer[fileCount];
                        selectedPositions.toArray(files);
                        // delete from the highest position down so earlier positions stay valid
                        Arrays.sort(files, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer integer, Integer t1) {
                                return t1.compareTo(integer);
                            }
                        });
                        for (int j = 0; j < fileCount; j++) {
                            // The record is read before it is deleted, because its file name
                            // arrays are still needed to remove the image files afterwards.
                            FileRecord current = fileStore.getFile(files[j]);
                            fileStore.deleteFile(files[j]);
                            // Each original is deleted. A scanned counterpart is deleted only when
                            // the scanned array exists and reaches that index; with 3 originals
                            // and 2 scanned files, index 2 deletes just the original.
                            for (int k = 0; k < current.originalFiles.length; k++) {
                                ImageFiles.deleteFile(HomeActivity.this, current.originalFiles[k]);
                                if (current.scannedFiles != null && k < current.scannedFiles.length) {
                                    ImageFiles.deleteFile(HomeActivity.this, current.scannedFiles[k]);
                                }
                            }
                        }
                        // Reloads the whole list from the store, because the positions of the
                        // remaining records have moved after the deletions.
                        new LoadFilesTask().execute();
                        exitSelectionMode();
                        dialogInterface.dismiss();
                    }
                };
                builder.setPositiveButton(R.string.lbl_yes, yesListener);
                DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
                builder.setNegativeButton(R.string.lbl_no, noListener);
                AlertDialog alert = builder.create();
                alert.show();
            }
            return true;
        } else if (id == R.id.action_setting) {
            // Toggles the settings sheet (collapsed to expanded, otherwise back to collapsed) and
            // plays a 2000 ms bounce shaped by a decaying cosine interpolator. clearAnimation
            // stops a bounce that is still running so the new one starts from the beginning.
            View settings = settingsLayout;
            BottomSheetBehavior s = settingsBehavior;
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            DecayingCosineInterpolator interpolator = new DecayingCosineInterpolator( 0.10,10.0);
            myAnim.setDuration(2000);
            myAnim.setInterpolator(interpolator);
            settings.setVisibility(View.VISIBLE);

            settings.clearAnimation();
            if (s.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                s.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                s.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            if (settings.getVisibility() == View.VISIBLE) {
                settings.startAnimation(myAnim);
            }
            return true;
        } else if (id == R.id.action_share) {
            // The dialog is created before the card listeners are attached, so each lambda
            // captures it and sharePdf or shareImages can dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_share, null);

            builder.setView(dialogView);
            AlertDialog alert = builder.create();
            ((CardView) dialogView.findViewById(R.id.cvPdf)).setOnClickListener(v -> HomeActivity.this.sharePdf(alert, v));
            ((CardView) dialogView.findViewById(R.id.cvImage)).setOnClickListener(v -> HomeActivity.this.shareImages(alert, v));
            alert.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles request 123, which startCapture and both "allow" snackbar actions use. Results
     * follow the order in which the permissions were requested: storage at index 0, camera at 1.
     * An empty result array, as happens when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (requestCode == 123) {
            if (grantResults.length > 0) {

                boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean storageAccess = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // With both granted, the capture screen is opened in the remembered captureMode
                // under request 1001, just as startCapture does when access was already held.
                if (cameraAccepted && storageAccess) {
                    launchingScanner = true;
                    Intent intent = new Intent(HomeActivity.this, AddNewFileActivity.class);
                    intent.putExtra("CAPTURE_MODE", captureMode);
                    startActivityForResult(intent, 1001);
                } else {
                    // On denial, three things happen at once: a snackbar whose action asks again,
                    // a jump to this app's system details page where access can be granted by
                    // hand, and a short toast.
                    Snackbar re = Snackbar.make(findViewById(android.R.id.content), getString(R.string.lbl_allow_camera_access), Snackbar.LENGTH_LONG);
                    final int color = ContextCompat.getColor(this, R.color.white);
                    re.setActionTextColor(color);
                    re.setAction(getString(R.string.lbl_allow), v -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA},
                                    123);
                        }
                    });
                    re.show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    Toast.makeText(this, R.string.lbl_permission_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Menu item positions are fixed: items 0 and 1 show only in multi-select mode and item 2 only
     * outside it. This depends on the item order in the multi_select menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_select, menu);

        if (fileAdapter.multiSelectEnabled) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
        }
        return true;
    }

    /**
     * The position is boxed before remove so the list drops the matching value and not the element
     * at that index. With [3, 5], toggling 3 leaves [5], whereas remove(3) as an int would address
     * index 3. The title then reads, for example, "2/7", meaning selected count over stored count.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove((Integer) position);
        } else {
            selectedPositions.add(position);
        }

        getSupportActionBar().setTitle(selectedPositions.size() + "/" + fileStore.countFiles());

        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Undoes multi-select mode: re-enables dragging, clears the selection, restores the plain
     * title without an up arrow, and invalidates the menu so onPrepareOptionsMenu swaps the
     * visible items back.
     */
    public void exitSelectionMode() {
        dragListView.setDragEnabled(true);
        selectedPositions.clear();
        fileAdapter.multiSelectEnabled = false;
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(null);
        invalidateOptionsMenu();
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Only a successful barcode scan (request 121) is handled here. Its text arrives under the
     * "data" extra and is shown in a dialog offering share, copy and close; every button closes
     * the dialog. Any other result, including capture request 1001, goes only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("data");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_qr_code, null);
            builder.setView(dialogView);
            AlertDialog alert = builder.create();
            TextView result = dialogView.findViewById(R.id.ivScannedResult);
            result.setText(code);

            TextView share = dialogView.findViewById(R.id.tvShare);
            share.setOnClickListener(v -> {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lbl_scanned_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, code);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.lbl_share)));
                alert.dismiss();
            });
            TextView copy = dialogView.findViewById(R.id.tvCopy);
            copy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("QR text", code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(HomeActivity.this, R.string.lbl_text_clipboard, Toast.LENGTH_SHORT).show();
                alert.dismiss();
            });
            TextView close = dialogView.findViewById(R.id.tvClose);
            close.setOnClickListener(v -> alert.dismiss());
            alert.show();
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so broadcasts that arrive while
     * the screen is paused are not delivered to this receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(processingReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (fileAdapter.multiSelectEnabled) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
        }

        return true;
    }

    /**
     * Loads every record on a background thread. onPreExecute shows the progress bar,
     * doInBackground reads positions 0 up to the store's count, and onPostExecute builds a new
     * adapter and chooses between the list and the empty layout.
     */
    public class LoadFilesTask extends AsyncTask<Void, Void, ArrayList<FileRecord>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            getLoadingBar(HomeActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        public ArrayList<FileRecord> doInBackground(Void... voids) {
            ArrayList<FileRecord> currentDataType = new ArrayList<>();
            // countFiles is called again on every pass, so the loop bound follows the store's
            // current count and is not fixed when the loop starts.
            for (int currentFileNumber = 0; currentFileNumber < fileStore.countFiles(); currentFileNumber++) {
                currentDataType.add(fileStore.loadFile(currentFileNumber));
            }

            return currentDataType;
        }

        @Override
        public void onPostExecute(ArrayList<FileRecord> result) {
            super.onPostExecute(result);

            // getLoadingSpinner returns the same progressBar that onPreExecute made visible, so
            // this hides it again.
            getLoadingSpinner(HomeActivity.this).setVisibility(View.GONE);

            dragListView.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false));
            // A new adapter replaces the old one on every load, so the rows shown are always those
            // just read in doInBackground.
            fileAdapter = new HomeAdapter(result, R.layout.list_item_, R.id.dragHandle_listView, false, HomeActivity.this);
            dragListView.setAdapter(fileAdapter, false);
            dragListView.setCanDragHorizontally(false);
            dragListView.setCustomDragItem(new CustomDragItem(HomeActivity.this,R.layout.list_item_));
            // set, not added, so each reload replaces the listener of the one before
            dragListView.getRecyclerView().setOnScrollListener(new HomeScrollListener(HomeActivity.this));
            // Shows the list when at least one record was loaded; with zero records the list is
            // hidden and llEmptyLayout is shown instead.
            if (dragListView.getAdapter().getItemCount() > 0) {
                dragListView.setVisibility(View.VISIBLE);
                findViewById(R.id.llEmptyLayout).setVisibility(View.GONE);
            } else {
                dragListView.setVisibility(View.GONE);
                findViewById(R.id.llEmptyLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the progressBar field assigned in onCreate. getLoadingSpinner below returns the same
     * object.
     */
    public static ProgressBar getLoadingBar(HomeActivity app) {
        return app.progressBar;
    }

    public static ProgressBar getLoadingSpinner(HomeActivity app) {
        return app.progressBar;
    }

    /**
     * The "AutoFocus" extra is set to true, and request code 121 is the one onActivityResult
     * checks before it shows the scanned text.
     */
    public static void startBarcodeScan(final HomeActivity a) {
        Intent i = new Intent(a, BarcodeReaderActivity.class);
        i.putExtra("AutoFocus", true);
        a.startActivityForResult(i, 121);
    }

    /**
     * On Android 6.0 and later, both storage read and camera access must already be granted to
     * open the capture screen under request 1001. Otherwise the mode is saved in captureMode and
     * permission is requested, either directly or through an indefinite snackbar when the system
     * says a rationale should be shown. Below Android 6.0 these permissions are granted at
     * install, so the screen opens at once with startActivity and no result code.
     */
    public static void startCapture(final HomeActivity a, int captureMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            if (ContextCompat.checkSelfPermission(a, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(a, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(a, AddNewFileActivity.class);
                intent.putExtra("CAPTURE_MODE", captureMode);
                a.startActivityForResult(intent, 1001);
            } else {
                a.captureMode = captureMode;
                if (ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.CAMERA)) {
                    Snackbar snackbar = Snackbar.make(a.findViewById(android.R.id.content), a.getResources().getString(R.string.lbl_error_storage_access), Snackbar.LENGTH_INDEFINITE);
                    final int color = ContextCompat.getColor(a, R.color.white);
                    snackbar.setActionTextColor(color);
                    snackbar.setAction(R.string.lbl_allow, v -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            a.requestPermissions(new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA},
                                    123);
                        }
                    });
                    snackbar.show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        a.requestPermissions(new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA},
                                123);
                    }
                }
            }
        } else {
            a.launchingScanner = true;
            Intent intent = new Intent(a, AddNewFileActivity.class);
            intent.putExtra("CAPTURE_MODE", captureMode);
            a.startActivity(intent);
        }
    }

    /**
     * Registers the receiver again and decides how to refresh. An empty store or a count mismatch
     * triggers a full reload: with 5 stored and 4 in the adapter, LoadFilesTask runs, and with 0
     * stored it runs and shows the empty layout. With equal nonzero counts the existing adapter
     * reloads its items in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(processingReceiver, processingFilter);
        launchingScanner = false;
        int currentFiles = fileStore.countFiles();
        if (currentFiles == 0 || fileAdapter.getItemCount() != currentFiles) {
            new LoadFilesTask().execute();
        } else {
            fileAdapter.loadItems();
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when the "ID" extra is zero or more. The reload is deferred through reloadPending
     * when isInForeground is true; otherwise the adapter reloads its items straight away.
     */
    public class ProcessingCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if ((Integer) extras.get("ID") >= 0) {
                if (isInForeground) {
                    reloadPending = true;
                } else {
                    fileAdapter.loadItems();
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Drag visual for list rows: the floating view shows a snapshot of the row being dragged
     * instead of the row's live layout.
     */
    public static class CustomDragItem extends DragItem {

        public CustomDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // The snapshot is taken from the clicked row before the drag view's own item_layout is
            // hidden. The image is then tinted by multiplying with the list background color, and
            // that same color is set as its background.
            Bitmap bm = HomeActivity.captureViewBitmap(clickedView);
            dragView.findViewById(R.id.dragView_listView).setVisibility(View.VISIBLE);
            ((ImageView) dragView.findViewById(R.id.dragView_listView)).setImageBitmap(bm);
            dragView.findViewById(R.id.item_layout).setVisibility(View.GONE);
            ((ImageView) dragView.findViewById(R.id.dragView_listView)).setColorFilter(dragView.getResources().getColor(R.color.list_item_background), PorterDuff.Mode.MULTIPLY);
            dragView.findViewById(R.id.dragView_listView).setBackgroundColor(dragView.getResources().getColor(R.color.list_item_background));
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size. A view that has not
     * been laid out has zero width or height, for which createBitmap throws an
     * IllegalArgumentException.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        view.draw(canvas);
        return bm;
    }
}
