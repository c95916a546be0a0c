/*
 * Hosts a SignatureView and turns what is drawn on it into a PNG file that the rest of the
 * signature flow can load. The view reports touches through TouchCallback, which sets isSigned,
 * and the clear action resets it. On done, a signed pad is copied into a new bitmap, written to a
 * temp PNG under the app's external TEMP directory, and the path is either returned as a result or
 * passed to a newly started DrawActivity, depending on fromViewFile. Both branches then finish the
 * pad.
 */
package com.android.inder.scanapp.feature.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.barcode.gesture.TouchCallback;
import c.a.a.a.e.share.ShareActivity;

import com.taltarix.scanapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SignaturePadActivity
  extends ShareActivity
  implements TouchCallback
{
  /**
   * True after any touch the view has handled since the last clear: the view calls onTouchUp after
   * every down, move and up event.
   */
  public boolean isSigned;
  public boolean fromViewFile;
  public String imagePath;
  public String signaturePath;
  public SignatureView signatureView;

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_signature_pad);
    Toolbar localToolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(localToolbar);
    getSupportActionBar().setTitle(R.string.lbl_signature);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    Bundle localBundle = getIntent().getExtras();
    this.fromViewFile = localBundle.getBoolean("fromViewFile", false);
    // imagePath is read only on the fromViewFile path; otherwise it stays null and the returned
    // result carries a null imagePath extra.
    if (this.fromViewFile) {
      this.imagePath = localBundle.getString("path");
    }
    this.signatureView = ((SignatureView)findViewById(R.id.svSignaturePad));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.menu_signature_pad, paramMenu);
    return super.onCreateOptionsMenu(paramMenu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    default:
      break;
    case R.id.action_done: {
      if (this.isSigned){
        try {

          // createTempFile inserts generated characters between "tmpId" and ".png", so repeated
          // saves never overwrite each other; if getExternalFilesDir returns null, the system temp
          // directory is used.
          File file = File.createTempFile("tmpId", ".png", getExternalFilesDir("TEMP"));

          Bitmap b = signatureView.getmBitmap() ;

          // The pad's snapshot is copied onto a fresh same-size ARGB_8888 bitmap; the rectangle
          // drawn with a fully transparent paint leaves its pixels unchanged.
          Bitmap bmOverlay = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
          Paint clearPaint = new Paint();
          clearPaint.setColor(Color.TRANSPARENT);
          Canvas canvas = new Canvas(bmOverlay);
          canvas.drawRect(new Rect(0, 0, b.getWidth(), b.getHeight()), clearPaint);
          canvas.drawBitmap(b,new Rect(0,0,b.getWidth(),b.getHeight()),new Rect(0, 0, b.getWidth(), b.getHeight()), null );

          if(bmOverlay == null)
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();

          FileOutputStream fos = new FileOutputStream(file);
          // PNG is lossless, so the quality argument 0 does not reduce the output.
          bmOverlay.compress(Bitmap.CompressFormat.PNG, 0, fos);
          // b is the copy made by getmBitmap, so recycling it does not touch the view's own
          // backing bitmap.
          b.recycle();
          fos .close();

          this.signaturePath = file.getAbsolutePath();

        } catch (NullPointerException | IOException e) {
          e.printStackTrace();
          // The pad stays open, so the user can try again.
          Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
          return true;
        }
        // From DrawActivity the path goes back as a result; when opened with fromViewFile true, a
        // DrawActivity is started with both paths instead.
        if (!this.fromViewFile)
        {
          Intent localIntent2 = new Intent();
          localIntent2.putExtra("signaturePath", this.signaturePath);
          localIntent2.putExtra("imagePath", this.imagePath);
          setResult(RESULT_OK, localIntent2);
        }
        else
        {
          Intent localIntent1 = new Intent(this, DrawActivity.class);
          localIntent1.putExtra("signaturePath", this.signaturePath);
          localIntent1.putExtra("imagePath", this.imagePath);
          startActivityForResult(localIntent1, 103);
        }
        finish();
      } else {
        // Shown when no touch has been handled since the last clear or since the pad opened.
        Toast.makeText(this, getString(R.string.lbl_sign_error), Toast.LENGTH_LONG).show();
      }
      return true;
    }
    case R.id.action_clear: {
      SignatureView view = this.signatureView;
      // CLEAR mode wipes every pixel of the backing bitmap to transparent; calling the listener
      // (this activity) resets isSigned, and invalidate redraws the empty pad.
      view.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      view.listener.onTouchDown();
      view.invalidate();
      break;
    }
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public void onTouchUp()
  {
    this.isSigned = true;
  }

  @Override
  public boolean onSupportNavigateUp()
  {
    onBackPressed();
    return true;
  }

  @Override
  public void onTouchDown() {
    this.isSigned = false;
  }
}
