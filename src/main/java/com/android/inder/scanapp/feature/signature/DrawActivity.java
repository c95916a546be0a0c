/*
 * Shows a scanned image with a draggable signature overlay and saves the combined result over the
 * image file. onCreate reads the image and signature paths from the launching intent, loads the
 * image with Glide and shows the signature in the finger view. Tapping the signature label opens
 * SignaturePadActivity for a result, and a returned signature replaces the overlay. Choosing save
 * waits 250 ms, renders the container (image plus overlay) to a bitmap, writes it as JPEG to
 * imagePath, and finishes with that path as an OK result.
 */
package com.android.inder.scanapp.feature.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import c.a.a.a.e.share.ShareActivity;

import com.android.inder.scanapp.customWidget.SingleFingerView;
import com.bumptech.glide.Glide;
import com.taltarix.scanapp.R;

import imaging.processing.util.export.ImageFiles;

public class DrawActivity
  extends ShareActivity
{
  public FrameLayout container;
  public String imagePath;
  public ImageView previewImage;
  public SingleFingerView fingerView;
  public String signaturePath;

  public void openSignaturePad(View paramView)
  {
    Intent intent;
    intent = new Intent(this, SignaturePadActivity.class);
    // Passing false makes the pad return its PNG path as a result here instead of starting a new
    // DrawActivity itself.
    intent.putExtra("fromViewFile", false);
    intent.putExtra("path", imagePath);
    startActivityForResult(intent, 1234);
  }

  // Renders the container (image plus placed signature) into a bitmap and saves it over the image path.
  public final void saveDrawing(){

    // Hides the finger view's controller and swaps in the inactive border before rendering, so the
    // saved image shows the overlay without its editing handles.
    fingerView.getController().setVisibility(View.GONE);
    fingerView.getMainView().setBackground(getDrawable(R.drawable.border_signature_inactive));

    // The bitmap matches the container's current size; if the container has not been laid out and
    // a dimension is 0, createBitmap throws IllegalArgumentException.
    Bitmap bitmap = Bitmap.createBitmap(container.getWidth(),
      container.getHeight(),
      Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    Drawable drawable =  container.getBackground();

    // With no background, a white fill gives the JPEG, which has no alpha channel, a defined
    // colour wherever the views leave pixels uncovered.
    if (drawable != null)
      drawable.draw(canvas);
    else
      canvas.drawColor(Color.WHITE);
    container.draw(canvas);

    ImageFiles.writeJpeg(this,bitmap,imagePath);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();

    if(i == R.id.action_save){
      // The save, the OK result and finish all run 250 ms later on this thread's looper; the menu
      // callback itself returns at once.
      new Handler().postDelayed(() -> {
        saveDrawing();
        Intent intent = new Intent();
        intent.putExtra("imagePath",imagePath);
        setResult(RESULT_OK,intent);
        finish();

      },250);
    }
    // Every item, including save, still goes to the superclass, whose return value is passed on.
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public boolean onSupportNavigateUp()
  {
    onBackPressed();
    return true;
  }

  public final void showSignature(){

    fingerView.setVisibility(View.VISIBLE);
    // The active border marks the overlay as editable; saveDrawing switches it back to the
    // inactive one before rendering.
    fingerView.getMainView().setBackground(getDrawable(R.drawable.border_signature_active));

    Glide.with(this)
      .load(this.signaturePath).into(fingerView.getMainView());
  }

  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // 1234 is the request code used by openSignaturePad; a cancelled pad, or any other request,
    // leaves the current signature unchanged.
    if ((paramInt1 == 1234) && (paramInt2 == RESULT_OK))
    {
      this.signaturePath = paramIntent.getStringExtra("signaturePath");
      showSignature();
    }
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_draw);
    this.previewImage = ((ImageView)findViewById(R.id.ivImagePreview));
    this.fingerView = ((SingleFingerView)findViewById(R.id.sfvSignature));
    this.fingerView.getController().setVisibility(View.VISIBLE);
    Toolbar localToolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(localToolbar);
    getSupportActionBar().setTitle(R.string.lbl_draw);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    ((TextView)findViewById(R.id.tvSignature)).setOnClickListener(DrawActivity.this::openSignaturePad);

    Bundle localBundle = getIntent().getExtras();
    // Assumes the launching intent carries extras; a null bundle would throw NullPointerException
    // here.
    this.imagePath = localBundle.getString("imagePath");
    this.signaturePath = localBundle.getString("signaturePath");

    this.container = ((FrameLayout)findViewById(R.id.flContainer));
    Glide.with(this).load(imagePath).into(previewImage);
    showSignature();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu){

      MenuInflater localMenuInflater = getMenuInflater();
      localMenuInflater.inflate(R.menu.menu_edit, paramMenu);
      // Hides the first two items of the inflated menu by position, so this depends on the order
      // of items in menu_edit.
      paramMenu.getItem(0).setVisible(false);
      paramMenu.getItem(1).setVisible(false);

    return true;
  }
}
