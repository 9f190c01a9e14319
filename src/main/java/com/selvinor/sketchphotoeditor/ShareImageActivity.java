/*
 * Shows the finished image and shares the saved file through one of four buttons. onCreate
 * inflates the layout, then loads the banner ad, looks up views and attaches listeners in that
 * order, since setListeners uses the fields that initViews fills. Each share click builds the same
 * ACTION_SEND intent with promotional text and the file at AddFrameActivity.savedImagePath. Three
 * buttons pin that intent to one app package each, and the fourth opens a chooser. Back returns to
 * MyCreationActivity.
 */
package com.selvinor.sketchphotoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;

import java.io.File;

public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener {
  private Toolbar toolbar;
  private ImageView finalImage;
  private LinearLayout whatsappButton;
  private LinearLayout facebookButton;
  private LinearLayout instagramButton;
  private LinearLayout shareMoreButton;

  private void loadAd() {
    AdView adView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    finalImage = findViewById(R.id.imgFinalImg);
    // The preview shows AppUtils.bitmap; sharing sends the framed file AddFrameActivity saved
    // from it.
    finalImage.setImageBitmap(AppUtils.bitmap);

    whatsappButton = findViewById(R.id.llWhatsapp);
    facebookButton = findViewById(R.id.llFacebook);
    instagramButton = findViewById(R.id.llInstagram);
    shareMoreButton = findViewById(R.id.llShareMore);
    AppUtils.applyFont(getApplicationContext(), findViewById(R.id.toolbar_title));
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(null);
  }

  private void setupPlaceholder() {
  }

  private void setListeners() {
    whatsappButton.setOnClickListener(this);
    facebookButton.setOnClickListener(this);
    instagramButton.setOnClickListener(this);
    shareMoreButton.setOnClickListener(this);
    toolbar.setNavigationOnClickListener(new BackClickListener());
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Goes to the creations list instead of only the previous screen, then finishes this one.
    Intent i = new Intent(this, MyCreationActivity.class);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(i);
    finish();
  }

  @Override
  public void onClick(View v) {
    // Built before the switch so that every button sends the same type, text and stream.
    Intent shareIntentObj = new Intent();
    shareIntentObj.setAction(Intent.ACTION_SEND);
    shareIntentObj.setType("image/*");
    shareIntentObj.putExtra(Intent.EXTRA_TEXT, AppUtils.appName + " Try it Now! https://play.google.com/store/apps/details?id=" + getPackageName());
    shareIntentObj.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AddFrameActivity.savedImagePath)));
    switch (v.getId()) {
      case R.id.llFacebook:
        try {
          // If no installed app has this package, startActivity throws ActivityNotFoundException,
          // which is caught here and shown as a toast.
          shareIntentObj.setPackage("com.facebook.katana");
          startActivity(shareIntentObj);
        } catch (Exception e) {
          Toast.makeText(ShareImageActivity.this, R.string.facebook_doesnt_installed, Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.llInstagram:
        try {
          // Same pattern as the first button, with a different package and message.
          shareIntentObj.setPackage("com.instagram.android");
          startActivity(shareIntentObj);
        } catch (Exception e) {
          Toast.makeText(ShareImageActivity.this, R.string.instagram_doesnt_installed, Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.llShareMore:
        // With no package set, the chooser lets the user pick any app that accepts an image
        // ACTION_SEND.
        startActivity(Intent.createChooser(shareIntentObj, "Share Image using"));
        break;
      case R.id.llWhatsapp:
        try {
          shareIntentObj.setPackage("com.whatsapp");
          startActivity(shareIntentObj);
        } catch (Exception e) {
          Toast.makeText(ShareImageActivity.this, R.string.whatsapp_doesnt_installed, Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share_image);
    loadAd();
    initViews();
    setupPlaceholder();
    setListeners();
  }

  class BackClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Toolbar navigation takes the same path as the system back button.
      onBackPressed();
    }
  }
}
