package app.gallery.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import viewpager.insets.a_2;

import com.android.inder.scanapp.feature.camera.CameraActivity;
import com.android.inder.scanapp.feature.viewfile.ViewFilesActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taltarix.scanapp.R;

import java.util.ArrayList;

/**
 * Bottom-sheet dialog paging through the images passed in arguments, titled "name [n/total]".
 */
public class ImageSliderDialog extends b.b.k.r {
    public ImagePagerAdapter pagerAdapter;
    public Boolean fromOcr;

    public int currentPosition = 0;

    public String name;

    public ImageButton ocrButton;

    public ViewPager.h_2 pageChangeListener = new ViewPager.h_2() {
        @Override
        public void a(int position, float offset, int offsetPixels) {
        }

        @Override
        public void b(int state) {
        }

        @Override
        public void c(int position) {
            ImageSliderDialog.notifyPageChanged(ImageSliderDialog.this, position);
            ImageSliderDialog imageSliderDialog = ImageSliderDialog.this;
            // currentPosition is what the edit, OCR and draw clicks act on; the title is 1-based,
            // e.g. position 2 of 5 shows "[3/5]".
            imageSliderDialog.currentPosition = position;
            imageSliderDialog.toolbar.setTitle(imageSliderDialog.name + " [" + (position + 1) + "/" + ImageSliderDialog.this.total + "]");
        }
    };

    /**
     * Only index 0 is used, set to the start image in OCR mode.
     */
    public String[] selectedPaths = new String[1];
    public String[] paths;

    public int startPosition = 0;
    public int total;
    public Toolbar toolbar;
    public ViewPager viewPager;

    @Override
    public Dialog A0(Bundle bundle) {
        c.d.a.c.o.b_2 dialog = new c.d.a.c.o.b_2(k(), this.a0);
        View inflate = LayoutInflater.from(k()).inflate(R.layout.fragment_image_slider, null, false);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.d == null) {
            dialog.d();
        }
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = dialog.d;
        // Height comes from the system display metrics in pixels, not the window.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        bottomSheetBehavior.K(screenHeight);
        bottomSheetBehavior.L(3);
        this.viewPager = (ViewPager) inflate.findViewById(R.id.viewpager);
        this.editButton = (ImageButton) inflate.findViewById(R.id.ivEdit);
        this.toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
        this.drawView = (ImageView) inflate.findViewById(R.id.ivDraw);
        AppBarLayout appBarLayout = (AppBarLayout) inflate.findViewById(R.id.appBar);
        this.ocrButton = (ImageButton) inflate.findViewById(R.id.ivOcr);
        // Keys "path", "position", "total" and "name" are read unchecked; "fromOcr" defaults to
        // false.
        this.paths = this.g.getStringArray("path");
        this.startPosition = this.g.getInt("position");
        this.total = this.g.getInt("total");
        this.name = this.g.getString("name");
        this.fromOcr = Boolean.valueOf(this.g.getBoolean("fromOcr", false));
        this.toolbar.setNavigationOnClickListener(this::onBackClick);
        Button button = (Button) inflate.findViewById(R.id.btnCompare);
        // Must run after the toolbar, editButton, ocrButton and drawView are found, or it throws.
        setupToolbarAndActions();
        // OCR mode shows just the start image with the compare button and hides edit, OCR and
        // draw; startPosition must index paths.
        if (this.fromOcr.booleanValue()) {
            this.selectedPaths[0] = this.paths[this.startPosition];
            button.setVisibility(View.VISIBLE);
            this.ocrButton.setVisibility(8);
            this.editButton.setVisibility(8);
            this.drawView.setVisibility(8);
            this.toolbar.setTitle(this.name);
        }
        // Compare makes the same call as back.
        button.setOnClickListener(this::onCompareClick);
        this.pagerAdapter = new ImagePagerAdapter();
        EmptyPageChangeListener emptyPageChangeListener = new EmptyPageChangeListener();
        ViewPager viewPager2 = this.viewPager;
        viewPager2.x(true, emptyPageChangeListener);
        this.viewPager.setAdapter(this.pagerAdapter);
        ViewPager viewPager3 = this.viewPager;
        ViewPager.h_2 listener = this.pageChangeListener;
        // The pager's listener list may still be null, so it is created before adding.
        if (viewPager3.S == null) {
            viewPager3.S = new ArrayList<>();
        }
        viewPager3.S.add(listener);
        setupToolbarAndActions();
        int position = this.startPosition;
        viewPager3.w = false;
        viewPager3.w(position, false, false, 0);
        onPageChangedHook();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    @Override
    public void N(Bundle bundle) {
        super.N(bundle);
    }

    /**
     * The adapter's page number comes from total, not paths.length, so a shorter array does not
     * change it.
     */
    public void setPaths(String[] strArr) {
        this.paths = strArr;
        a_2 adapter = this.pagerAdapter;
        synchronized (adapter) {
            DataSetObserver dataSetObserver = adapter.b;
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }
        adapter.a.notifyChanged();
    }

    public ImageView drawView;
    public ImageButton editButton;

    public void onBackClick(View view) {
        z0(false, false);
    }

    public void onCompareClick(View view) {
        z0(false, false);
    }

    /**
     * Matches the exact host class, so subclasses of either activity are ignored.
     */
    private void onEditClick(View view) {
        if (k().getClass() == CameraActivity.class) {
            ((CameraActivity) k()).editImage(this.currentPosition);
        }
        if (k().getClass() == ViewFilesActivity.class) {
            ((ViewFilesActivity) k()).editImage(this.currentPosition);
        }
    }

    /**
     * Requires the host to be ViewFilesActivity; any other host fails the cast.
     */
    private void onOcrClick(View view) {
        ((ViewFilesActivity) k()).runOcr(this.currentPosition);
    }

    private void onDrawClick(View view) {
        ((ViewFilesActivity) k()).openDraw(this.currentPosition);
    }

    /**
     * Empty; called on every page change and once after the initial page is set.
     */
    public final void onPageChangedHook() {
    }

    public static void notifyPageChanged(ImageSliderDialog imageSliderDialog, int position) {
        imageSliderDialog.onPageChangedHook();
    }

    /**
     * Title uses startPosition, not currentPosition: start 0 of 4 gives "name [1/4]".
     */
    public final void setupToolbarAndActions() {
        this.toolbar.setTitle(this.name + " [" + (this.startPosition + 1) + "/" + this.total + "]");
        this.editButton.setOnClickListener(this::onEditClick);
        this.ocrButton.setOnClickListener(this::onOcrClick);
        this.drawView.setOnClickListener(this::onDrawClick);
    }

    public class ImagePagerAdapter extends a_2 {
        // Outer dialog, reachable from listeners created for the pages
        public final ImageSliderDialog dialog = ImageSliderDialog.this;
        public LayoutInflater inflater;

        @Override
        public int a() {
            // 1 in OCR mode, otherwise the "total" argument, regardless of paths.length.
            return ImageSliderDialog.this.fromOcr.booleanValue() ? 1 : ImageSliderDialog.this.total;
        }
    }
}
