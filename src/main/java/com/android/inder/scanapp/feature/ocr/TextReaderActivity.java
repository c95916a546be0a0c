/*
 * Loads the image whose file path comes in the launching intent, runs on-device ML Kit text
 * recognition on it, and puts the recognized text into an editable field. onCreate also loads a
 * file record by the intent's "GroupId", and the compare button opens an ImageSliderDialog over
 * that record's scanned files at the intent's "position". The recognition task reports back on the
 * main thread: success goes to showRecognizedText, and failure hides the loading panel and shows a
 * toast. The menu copies the field's text to the clipboard or shares it as plain text, and both
 * refuse when the text is blank.
 */
package com.android.inder.scanapp.feature.ocr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_text.TelemetryLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.DetectionJob;
import com.google.mlkit.vision.common.internal.MobileVisionBase;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizerOptions;
import com.google.mlkit.vision.text.internal.OnDeviceTextRecognizer;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;
import com.taltarix.scanapp.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import scan.database.ScanDatabaseHelper;
import c.a.a.a.e.share.ShareActivity;
import app.gallery.listeners.ImageSliderDialog;
import scan.model.FileRecord;

/**
 * Shows the result text from OCR.
 */
public class TextReaderActivity extends ShareActivity {

    public Toolbar toolbar;
    public Button compareButton;
    public RelativeLayout loadingPanel;
    public EditText ocrText;
    /**
     * Path of the image to recognize, taken from the "path" intent extra; File(imagePath) is built
     * from it in onCreate.
     */
    public String imagePath;
    /**
     * Record loaded in onCreate; onCompareClick reads its scannedFiles and fileName to fill the
     * viewer's arguments.
     */
    public FileRecord imageGroup;
    public ScanDatabaseHelper database;
    public FragmentManager fragmentManager;
    /**
     * Replaced with a new dialog on every compare click, so each showing gets its own argument
     * bundle.
     */
    public ImageSliderDialog viewerFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_reader);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        ocrText = (EditText) findViewById(R.id.OCR_text);
        toolbar = findViewById(R.id.toolbar);
        compareButton = findViewById(R.id.btnCompare);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_scanned_text);

        imagePath = getIntent().getStringExtra("path");
        fragmentManager = getSupportFragmentManager();
        viewerFragment = new ImageSliderDialog();

        database = new ScanDatabaseHelper(this);
        // Bundle.getInt returns 0 when "GroupId" is absent, so a missing extra loads the record
        // with id 0.
        int id = getIntent().getExtras().getInt("GroupId");
        imageGroup = database.loadFile(id);
        InputImage image = null;
        try {
            // If the file cannot be read, the screen says so and closes.
            image = InputImage.fromFilePath(this, Uri.fromFile(new File(imagePath)));
        } catch (IOException e) {
            // Returning here stops the detector from being built and run with a null image.
            e.printStackTrace();
            Toast.makeText(this, R.string.lbl_file_missing_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Shown while recognition runs; both the success path (showRecognizedText) and the failure
        // listener hide it again.
        loadingPanel.setVisibility(View.VISIBLE);

        // Builds the text recognizer from the registered ML Kit components.
        TextRecognizerImpl.Factory recognizerFactory = MlKitContext.getInstance().get(TextRecognizerImpl.Factory.class);
        TextRecognizerOptions options = TextRecognizerOptions.DEFAULT_OPTIONS;
        OnDeviceTextRecognizer recognizer = recognizerFactory.engine;
        ExecutorSelector executorSelector = recognizerFactory.executorSelector;
        Executor optionsExecutor = options.getExecutor();
        // When the default options supply no executor, the executor comes from the factory's
        // selector instead.
        Executor executor = optionsExecutor == null ? executorSelector.executorProvider.get() : optionsExecutor;
        TelemetryLogger logger = recognizerFactory.logger;
        MobileVisionBase detector = new TextRecognizerImpl(recognizer, executor, logger);

        // Runs the recognition; closed detectors and images smaller than 32x32 give a failed task.
        Task<Text> result;
        // The closed check and the scheduling happen under the detector's monitor. For example, a
        // 20x40 image fails the size test because its width is below 32, so the task fails and the
        // failure listener shows the no-text toast.
        synchronized (detector) {
            Preconditions.checkNotNull(image, "InputImage can not be null");
            if (detector.closed.get()) {
                result = Tasks.forException(new MlKitException("This detector is already closed!", 14));
            } else if (image.getWidth() >= 32 && image.getHeight() >= 32) {
                result = detector.task.callAfterLoad(detector.executor, new DetectionJob(detector, image),
                        detector.cancellationTokenSource.getToken());
            } else {
                result = Tasks.forException(new MlKitException("InputImage width and height should be at least 32!", 3));
            }
        }
        // Both listeners run on TaskExecutors.MAIN_THREAD, which lets them change views and show
        // toasts directly.
        OnSuccessListener<Text> successListener = this::showRecognizedText;
        result.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
        OnFailureListener failureListener = e -> {
            // Task failed with an exception
            loadingPanel.setVisibility(View.GONE);
            e.printStackTrace();
            Log.i("OcrReaderActivity", e.getLocalizedMessage());
            Toast.makeText(this, R.string.lbl_no_text_ocr, Toast.LENGTH_SHORT).show();
        };
        result.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);

        compareButton.setOnClickListener(this::onCompareClick);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Will show the preview of image associated with scanned text.
     *
     * @param view - view object
     */
    public void onCompareClick(View view) {
        // Bundle.getInt returns 0 when "position" is absent, so the viewer then opens at the first
        // file.
        int position = this.getIntent().getExtras().getInt("position");
        try {
            viewerFragment.setMenuVisibility(true);
        } catch (Exception e) {
        }

        viewerFragment = new ImageSliderDialog();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // The viewer gets the record's whole scanned-file array plus its length as "total"; for a
        // record with 3 files opened at position 1, it receives position 1 and total 3.
        bundle.putSerializable("path", imageGroup.scannedFiles);
        bundle.putInt("position", position);
        bundle.putInt("total", imageGroup.scannedFiles.length);
        bundle.putString("name", imageGroup.fileName);
        // Flags the viewer as opened from this text screen.
        bundle.putBoolean("fromOcr", true);
        viewerFragment.setArguments(bundle);
        // shows the viewer as a dialog fragment
        DialogFragment fragment = viewerFragment;
        fragment.show(ft, "viewerFragment");
    }

    /**
     * Show the result text.
     *
     * @param result output object by OCR
     */
    public void showRecognizedText(Text result) {
        loadingPanel.setVisibility(View.GONE);
        // The text field is filled from this full-text string, not from the block and line loop
        // below.
        String resultText = result.getText();
        List<Text.TextBlock> blocks = result.getTextBlocks();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < blocks.size(); i++) {
            Text.TextBlock block = blocks.get(i);
            List<Text.Line> lines;
            synchronized (block) {
                lines = block.getLines();
            }
            for (int j = 0; j < lines.size(); j++) {
                String lineText = lines.get(j).getText();
                // Swaps a null line for an empty string, because StringBuilder.append(null) would
                // write the letters "null".
                if (lineText == null) {
                    lineText = "";
                }
                builder.append(lineText).append("\n");
            }
        }
        // An empty result leaves the field as it was and shows a toast; otherwise the text is
        // trimmed, so "  Hello\n" is shown as "Hello".
        if (!resultText.equals("")) {
            ocrText.setText(resultText.trim());
        } else {
            Toast.makeText(this, R.string.lbl_no_text_ocr, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_text_reader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_copy) {
            // Trimming first means text made only of whitespace counts as empty and is not copied.
            if (ocrText.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, R.string.lbl_no_text_ocr, Toast.LENGTH_SHORT).show();
                return true;
            }
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip holds the field's text as shown, untrimmed; the trim above only decides
            // whether to copy.
            ClipData clip = ClipData.newPlainText("scanned text", ocrText.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.lbl_text_clipboard, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_share) {
            // Uses the same blank-text rule as copying, so whitespace-only text is not shared.
            if (ocrText.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, R.string.lbl_no_text_ocr, Toast.LENGTH_SHORT).show();
                return true;
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String sendString = ocrText.getText().toString();
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lbl_scanned_text));
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendString);
            // The chooser lets the user pick the receiving app, and the subject is set to the
            // scanned-text label.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.lbl_share)));
        }
        // Both handled actions also fall through to the superclass, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
