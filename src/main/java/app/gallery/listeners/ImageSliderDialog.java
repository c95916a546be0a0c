/*
 * Full-height bottom-sheet dialog that pages through images in a ViewPager. Its arguments give it
 * a path array, a start position, a page count, a name and an OCR flag. In normal mode it shows
 * "total" pages and keeps the toolbar title and currentPosition in step with the selected page.
 * The edit, OCR and draw buttons pass that position to the host activity. In OCR mode it shows a
 * single page holding the image at the start position, shows the compare button and hides the
 * other actions. Tapping a page toggles the toolbar.
 */
package app.gallery.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.inder.scanapp.feature.camera.CameraActivity;
import com.android.inder.scanapp.feature.viewfile.ViewFilesActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.taltarix.scanapp.R;

import imaging.processing.util.export.ImageExporter;

public class ImageSliderDialog extends AppCompatDialogFragment {
    /**
     * Null until onCreateDialog runs; setPaths needs it.
     */
    public ImagePagerAdapter pagerAdapter;
    /**
     * Boxed, read from the "fromOcr" argument with a default of false.
     */
    public Boolean fromOcr;

    /**
     * Updated in onPageSelected and passed to the host by the edit, OCR and draw actions.
     */
    public int currentPosition = 0;

    public String name;

    public ImageButton ocrButton;

    /**
     * Only onPageSelected acts; the other callbacks are empty.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            ImageSliderDialog.notifyPageChanged(ImageSliderDialog.this, position);
            currentPosition = position;
            // Selecting position 2 of 5 sets the title to "name [3/5]".
            toolbar.setTitle(name + " [" + (position + 1) + "/" + total + "]");
        }
    };

    /**
     * One slot, filled only in OCR mode with the path at startPosition; the single OCR page shows
     * it.
     */
    public String[] selectedPaths = new String[1];
    public String[] paths;

    public int startPosition = 0;
    /**
     * The page count comes from this value, not from paths.length, so the two must agree outside
     * OCR mode.
     */
    public int total;
    public Toolbar toolbar;
    public ViewPager viewPager;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), getTheme());
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image_slider, null, false);
        dialog.setContentView(inflate);
        // Touches outside the sheet do not close it.
        dialog.setCanceledOnTouchOutside(false);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = dialog.getBehavior();
        // Peek height is set to the full screen height and the state to expanded, so the sheet
        // opens at full height.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        bottomSheetBehavior.setPeekHeight(screenHeight);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        this.viewPager = (ViewPager) inflate.findViewById(R.id.viewpager);
        this.editButton = (ImageButton) inflate.findViewById(R.id.ivEdit);
        this.toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
        this.drawView = (ImageView) inflate.findViewById(R.id.ivDraw);
        this.ocrButton = (ImageButton) inflate.findViewById(R.id.ivOcr);
        // The arguments bundle must be set before the dialog is created; every value is read from
        // it here.
        this.paths = getArguments().getStringArray("path");
        this.startPosition = getArguments().getInt("position");
        this.total = getArguments().getInt("total");
        this.name = getArguments().getString("name");
        this.fromOcr = Boolean.valueOf(getArguments().getBoolean("fromOcr", false));
        this.toolbar.setNavigationOnClickListener(this::onBackClick);
        Button button = (Button) inflate.findViewById(R.id.btnCompare);
        // Must run after fromOcr, name, total and the three buttons are assigned, since it reads
        // all of them.
        setupToolbarAndActions();
        if (this.fromOcr.booleanValue()) {
            // OCR mode keeps only the start image.
            this.selectedPaths[0] = this.paths[this.startPosition];
            button.setVisibility(View.VISIBLE);
            this.ocrButton.setVisibility(View.GONE);
            this.editButton.setVisibility(View.GONE);
            this.drawView.setVisibility(View.GONE);
            this.toolbar.setTitle(this.name);
        }
        // Compare only closes the dialog.
        button.setOnClickListener(this::onCompareClick);
        this.pagerAdapter = new ImagePagerAdapter();
        this.viewPager.setPageTransformer(true, new EmptyPageTransformer());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        setupToolbarAndActions();
        // Jumps to the start page without animation, after the adapter and listener are attached.
        this.viewPager.setCurrentItem(this.startPosition, false);
        onPageChangedHook();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Valid only after onCreateDialog, since pagerAdapter is null before that. With POSITION_NONE,
     * every page then rebuilds from the new array.
     */
    public void setPaths(String[] strArr) {
        this.paths = strArr;
        this.pagerAdapter.notifyDataSetChanged();
    }

    public ImageView drawView;
    public ImageButton editButton;

    public void onBackClick(View view) {
        dismiss();
    }

    public void onCompareClick(View view) {
        dismiss();
    }

    /**
     * Class equality is used, so only these two exact host classes react; subclasses and other
     * hosts do nothing.
     */
    private void onEditClick(View view) {
        if (getActivity().getClass() == CameraActivity.class) {
            ((CameraActivity) getActivity()).editImage(this.currentPosition);
        }
        if (getActivity().getClass() == ViewFilesActivity.class) {
            ((ViewFilesActivity) getActivity()).editImage(this.currentPosition);
        }
    }

    /**
     * The host must be ViewFilesActivity; otherwise the cast throws ClassCastException.
     */
    private void onOcrClick(View view) {
        ((ViewFilesActivity) getActivity()).runOcr(this.currentPosition);
    }

    /**
     * Same host requirement as the OCR action.
     */
    private void onDrawClick(View view) {
        ((ViewFilesActivity) getActivity()).openDraw(this.currentPosition);
    }

    /**
     * Empty; runs once at setup and on each page selection through notifyPageChanged.
     */
    public final void onPageChangedHook() {
    }

    public static void notifyPageChanged(ImageSliderDialog imageSliderDialog, int position) {
        imageSliderDialog.onPageChangedHook();
    }

    /**
     * Title uses startPosition, not currentPosition: start 0 of 4 gives "name [1/4]". OCR mode
     * shows the name alone.
     */
    public final void setupToolbarAndActions() {
        this.toolbar.setTitle(this.fromOcr ? this.name : this.name + " [" + (this.startPosition + 1) + "/" + this.total + "]");
        // All three action buttons get their click handlers here.
        this.editButton.setOnClickListener(this::onEditClick);
        this.ocrButton.setOnClickListener(this::onOcrClick);
        this.drawView.setOnClickListener(this::onDrawClick);
    }

    /**
     * Builds pages on demand from the dialog's paths, or from selectedPaths in OCR mode.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        // Outer dialog, reachable from listeners created for the pages
        public final ImageSliderDialog dialog = ImageSliderDialog.this;
        /**
         * Created on first use from the container's context.
         */
        public LayoutInflater inflater;

        @Override
        public int getCount() {
            // One page in OCR mode, otherwise total.
            return ImageSliderDialog.this.fromOcr.booleanValue() ? 1 : ImageSliderDialog.this.total;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view is its own key.
            return view == object;
        }

        /**
         * Every page is built again on a data change, so new paths show.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * One page per image, decoded to the screen's size; a tap toggles the toolbar.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (inflater == null) {
                inflater = LayoutInflater.from(container.getContext());
            }
            View page = inflater.inflate(R.layout.item_image_slider, container, false);
            ImageView image = page.findViewById(R.id.ivPage);
            // The screen width is used for both target sides, so a 1080-pixel-wide screen asks for
            // 1080 by 1080.
            int side = container.getResources().getDisplayMetrics().widthPixels;
            image.setImageBitmap(ImageExporter.decodeSampledBitmap(fromOcr ? selectedPaths[0] : paths[position], side, side));
            image.setOnClickListener(new ToggleToolbarListener(this));
            // The page is attached here and removed in destroyItem; the pager relies on this
            // pairing.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
