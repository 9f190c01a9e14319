/*
 * Serves as the picture-picking screen. It gets an image from the gallery, the camera, or an
 * incoming share or view intent, decodes it at a size that fits the display into the static
 * importedBitmap, and starts MainActivity. Gallery and camera results go through the crop library
 * first: request codes 1 and 2 tie openGallery and openCamera to their branches in
 * onActivityResult, and the crop result then reaches loadBitmap. Incoming intents are handled in
 * onResume and then replaced, so each runs once. The screen also shows a banner and an
 * interstitial ad, whose close callback finishes a pending My Creation click, plus menu items and
 * tiles that open store pages.
 */
package com.selvinor.sketchphotoeditor;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;
import com.selvinor.sketchphotoeditor.utilities.BitmapSampler;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;

public class ImportPic extends AppCompatActivity implements View.OnClickListener {

  /**
   * Holds the URI most recently sent to the crop screen from a gallery or camera result.
   */
  public static Uri selectedImageUri;
  /**
   * Carries the decoded, fitted and rotated bitmap to MainActivity. Each load overwrites it, and a
   * failed load sets it to null.
   */
  public static Bitmap importedBitmap;
  /**
   * Created in requestStoragePermission during onCreate, so onClick and onRequestPermissionsResult
   * depend on onCreate having run first.
   */
  PermissionHelper permissionHelper;
  private Toolbar toolbar;
  private InterstitialAd interstitialAd;
  private String appPackage;
  private Animation rotateAnimation;
  /**
   * Records which button started an interstitial, so InterstitialAdListener can finish that action
   * after the ad closes. Only the My Creation button sets it.
   */
  private int pendingClickId;

  @SuppressWarnings("deprecation")
  private String getPathFromUri(String uriString) {
    Uri uri = Uri.parse(uriString);
    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
    if (cursor == null) {
      return uri.getPath();
    } else {
      cursor.moveToFirst();
      int idx = cursor.getColumnIndex(Images.ImageColumns.DATA);
      String path = cursor.getString(idx);
      cursor.close();
      return path;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView, because the framework rejects window features requested
    // after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Default VM policy so file:// URIs can be passed to other apps
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    setContentView(R.layout.import_pic);
    // These calls follow setContentView because each one looks up views in the inflated layout.
    setupAds();
    requestStoragePermission();
    setupViews();
    applyFonts();
  }

  /**
   * Loads an image received through ACTION_SEND (with EXTRA_STREAM) or ACTION_VIEW into
   * importedBitmap and forwards it to MainActivity, with the string extra IMAGE_PATH. Any other
   * action is ignored.
   */
  private void handleIntent(Intent intent) {
    String action = intent.getAction();
    if (action != null) {
      if (Intent.ACTION_SEND.equals(action)) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
          return;
        }
        if (extras.containsKey(Intent.EXTRA_STREAM)) {
          Uri value = (Uri) (extras.get(Intent.EXTRA_STREAM));
          // The bitmap is decoded here and handed over through the static field; the intent extra
          // carries only the URI string.
          importedBitmap = loadBitmap(value.toString());
          if (importedBitmap == null) {
            Toast.makeText(this, R.string.image_not_loaded, Toast.LENGTH_SHORT).show();
            return;
          }
          Intent photoIntent = new Intent(getApplicationContext(), MainActivity.class);
          photoIntent.putExtra("IMAGE_PATH", value.toString());
          startActivity(photoIntent);
        }
      } else if (Intent.ACTION_VIEW.equals(action)) {
        Uri value = intent.getData();
        importedBitmap = loadBitmap(value.toString());
        if (importedBitmap == null) {
          Toast.makeText(this, R.string.image_not_loaded, Toast.LENGTH_SHORT).show();
          return;
        }
        Intent photoIntent = new Intent(getApplicationContext(), MainActivity.class);
        photoIntent.putExtra("IMAGE_PATH", value.toString());
        startActivity(photoIntent);
      }
    }
  }

  private void openGallery() {
    Intent intent = new Intent();

    // Request code 1 is matched in onActivityResult, which sends the picked URI to the crop
    // screen.
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
  }

  private void openCamera() {
    // The camera writes the full-size photo to the EXTRA_OUTPUT file instead of returning it in
    // the result. Request code 2 makes onActivityResult rebuild a URI for photo.jpg in external
    // storage.
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Uri tempURI = Uri.parse("file:///sdcard/photo.jpg");
    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
    startActivityForResult(intent, 2);
  }

  private void setupAds() {
    AdView adView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);

    // Loaded up front so it can show at once on a My Creation click. An interstitial shows only
    // once per load, which is why onAdClosed loads again.
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getString(R.string.admob_inter));
    interstitialAd.loadAd(new AdRequest.Builder().build());
    interstitialAd.setAdListener(new InterstitialAdListener());
  }

  private void loadInterstitialAd() {
    interstitialAd.loadAd(new AdRequest.Builder().build());
  }

  class InterstitialAdListener extends AdListener {

    @Override
    public void onAdClosed() {
      // Finishes the click that the ad interrupted, then loads the next ad.
      switch (pendingClickId) {
        case R.id.btnMyCreation:
          openMyCreations();
          break;
      }

      loadInterstitialAd();
    }
  }

  private void openMoreApps() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Searches the store app for the publisher's apps. If no app handles market: URIs, the
    // ActivityNotFoundException is caught and a toast is shown instead.
    intent.setData(Uri.parse("market://search?q=pub:" + PublisherInfo.publisherName));
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
    }
  }

  private void openMyCreations() {
    startActivity(new Intent(this, MyCreationActivity.class));
  }

  private void openPrivacyPolicy() {
    String url = "https://privacy-policy.example/home";
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(url));
    startActivity(i);
  }

  private void setupViews() {
    // A single Animation object is started on all four tiles, so they share its timing.
    rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_my);
    findViewById(R.id.imgApp1).startAnimation(rotateAnimation);
    findViewById(R.id.imgApp2).startAnimation(rotateAnimation);
    findViewById(R.id.imgApp3).startAnimation(rotateAnimation);
    findViewById(R.id.imgApp4).startAnimation(rotateAnimation);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // The title is cleared so that only the layout's own toolbar_title view shows text.
    getSupportActionBar().setTitle(null);
    // Every button and tile routes to onClick, which tells them apart by view id.
    findViewById(R.id.btnCamera).setOnClickListener(this);
    findViewById(R.id.btnGallery).setOnClickListener(this);
    findViewById(R.id.btnMyCreation).setOnClickListener(this);
    findViewById(R.id.imgApp1).setOnClickListener(this);
    findViewById(R.id.imgApp2).setOnClickListener(this);
    findViewById(R.id.imgApp3).setOnClickListener(this);
    findViewById(R.id.imgApp4).setOnClickListener(this);
  }

  private void requestStoragePermission() {
    permissionHelper = new PermissionHelper(this);
    // The dialog opens only when the helper reports that storage permission is still needed;
    // otherwise nothing happens.
    if (permissionHelper.needsStoragePermission()) {
      permissionHelper.showPermissionDialog();
    }
  }

  private void rateApp() {
    try {
      Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
      startActivity(rateIntent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
    }
  }

  private void shareApp() {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n\n" + "Try it Now And turn your beautiful Photo into hand drawing art picture and share with your friends.\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
    sendIntent.setType("text/plain");
    startActivity(sendIntent);
  }

  /**
   * Loads an image for editing in two decode passes: a bounds-only pass, then a subsampled pass.
   * The result is drawn into a bitmap that fits 90% of the display width and 95% of its height
   * with the aspect ratio kept, and EXIF rotation is then applied. Example on a 1080x1920 display:
   * maxWidth = 1080 - 108 = 972 and maxHeight = 1920 - 96 = 1824. A 3000x4000 image has ratio
   * 0.75, which is more than 972/1824 ≈ 0.53, so the target is 972 wide and 4000 * 972 / 3000 =
   * 1296 high.
   */
  @SuppressWarnings("deprecation")
  public Bitmap loadBitmap(String imagePath) {
    // Callers pass a URI string. Both decodes and the EXIF read below use the resolved file path.
    imagePath = getPathFromUri(imagePath);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight, so no
    // pixel memory is allocated yet.
    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
    final int height = options.outHeight;
    final int width = options.outWidth;
    int targetHeight = 0;
    int targetWidth = 0;
    float maxHeight = getWindowManager().getDefaultDisplay().getHeight() - (getWindowManager().getDefaultDisplay().getHeight() / 20);
    float maxWidth = getWindowManager().getDefaultDisplay().getWidth() - (getWindowManager().getDefaultDisplay().getWidth() / 10);
    float tempImageRatio = (float) width / height;
    float tempDispRatio = maxWidth / maxHeight;
    // Fit the image inside the display area while keeping its aspect ratio
    if (tempImageRatio < tempDispRatio) {
      // An image narrower than the display area is bound by height. In the 972x1824 area, a
      // 1000x3000 image (ratio 0.33 < 0.53) gets height 1824 and width (1824 / 3000) * 1000 = 608.
      targetHeight = (int) maxHeight;
      targetWidth = (int) ((maxHeight / height) * width);
    } else if (tempImageRatio > tempDispRatio) {
      targetHeight = (int) (height * (maxWidth / width));
      targetWidth = (int) maxWidth;
    } else {
      // Equal ratios use the full area in both directions.
      targetHeight = (int) maxHeight;
      targetWidth = (int) maxWidth;
    }
    // The target width comes before the target height. The sampled bitmap is still rescaled to the
    // exact target below.
    options.inSampleSize = BitmapSampler.calculateInSampleSize(options, targetWidth, targetHeight);
    // Turning bounds-only mode off makes the next decode produce pixels, subsampled by
    // inSampleSize.
    options.inJustDecodeBounds = false;
    options.inDither = false;
    options.inPurgeable = true;
    options.inInputShareable = true;
    // Gives the decoder a 16 KB scratch buffer.
    options.inTempStorage = new byte[16 * 1024];
    try {
      // If memory runs out here, bitmap keeps the null from the bounds pass, so the check below
      // returns null.
      bitmap = BitmapFactory.decodeFile(imagePath, options);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    Bitmap scaledBitmap = null;
    try {
      // An ARGB_8888 target takes 4 bytes per pixel; for example, 972 x 1296 x 4 ≈ 5 MB.
      scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    // A file that does not decode, or a decode or target that ran out of memory, loads nothing.
    if (bitmap == null || scaledBitmap == null) {
      return null;
    }
    // After the real decode, outWidth and outHeight hold the sampled bitmap's size, so these
    // ratios map the decoded pixels exactly onto targetWidth x targetHeight.
    float ratioX = targetWidth / (float) options.outWidth;
    float ratioY = targetHeight / (float) options.outHeight;
    float middleX = targetWidth / 2.0f;
    float middleY = targetHeight / 2.0f;
    Matrix scaleMatrix = new Matrix();
    // Scaling about the center undoes the centered placement below. Suppose the decode came out
    // 1500x2000 for a 972x1296 target: ratioX = ratioY = 0.648, and the bitmap is drawn at (486 -
    // 750, 648 - 1000) = (-264, -352). The matrix maps that to (486 - 750 * 0.648, 648 - 1000 *
    // 0.648) = (0, 0), so the bitmap fills the target exactly.
    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
    Canvas canvas = new Canvas(scaledBitmap);
    canvas.setMatrix(scaleMatrix);
    // Bitmap filtering smooths the pixels as the matrix scales them.
    canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY
        - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
    try {
      // If the EXIF data can't be read, the IOException is caught and the scaled bitmap is
      // returned without rotation.
      ExifInterface exif = new ExifInterface(imagePath);
      // Tags 6, 3 and 8 are the EXIF values for 90, 180 and 270 degree rotation. Any other tag,
      // including undefined or mirrored ones, leaves the matrix as identity.
      int orientation = exif.getAttributeInt(
          ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_UNDEFINED);
      Matrix matrix = new Matrix();
      if (orientation == 6) {
        matrix.postRotate(90);
      } else if (orientation == 3) {
        matrix.postRotate(180);
      } else if (orientation == 8) {
        matrix.postRotate(270);
      }
      // For a 90 or 270 degree rotation, the result has its width and height swapped relative to
      // targetWidth x targetHeight.
      scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
          scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
          true);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return scaledBitmap;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1:
          selectedImageUri = data.getData();
          // The crop screen reports back under CROP_IMAGE_ACTIVITY_REQUEST_CODE, which the case
          // below handles; the aspect ratio is left free.
          CropImage.activity(selectedImageUri).setFixAspectRatio(false).start(ImportPic.this);
          break;
        case 2:
          // Rebuilds the URI of the camera's output file from the external storage directory,
          // since the camera's result intent is not read here.
          File file = new File(Environment.getExternalStorageDirectory().getPath(), "photo.jpg");
          selectedImageUri = Uri.fromFile(file);
          CropImage.activity(selectedImageUri).setFixAspectRatio(false).start(ImportPic.this);
          break;
        case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
          CropImage.ActivityResult result = CropImage.getActivityResult(data);
          if (resultCode == RESULT_OK) {
            Uri resultUri = result.getUri();
            // The decoded bitmap reaches MainActivity through the static importedBitmap field, not
            // through the intent.
            importedBitmap = loadBitmap(resultUri.toString());
            if (importedBitmap == null) {
              Toast.makeText(this, R.string.image_not_loaded, Toast.LENGTH_SHORT).show();
              break;
            }
            startActivity(new Intent(ImportPic.this, MainActivity.class));
          } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            result.getError();
          }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    permissionHelper.needsStoragePermission();
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onResume() {
    super.onResume();
    // Runs the intent on every resume, then swaps in an empty one. Its null action makes
    // handleIntent do nothing, so a shared or viewed image opens MainActivity once and not again
    // when the user comes back.
    if (getIntent() != null) {
      handleIntent(getIntent());
      setIntent(new Intent());
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnCamera:
        openCamera();
        break;
      case R.id.btnGallery:
        // Gallery access waits for storage permission. After the dialog is shown the click is
        // dropped, so the user taps again once permission is granted.
        if (permissionHelper.needsStoragePermission()) {
          permissionHelper.showPermissionDialog();
          return;
        }
        openGallery();
        break;

      case R.id.btnMyCreation:
        // When an ad is ready, opening My Creation waits for InterstitialAdListener.onAdClosed;
        // otherwise it opens at once.
        pendingClickId = R.id.btnMyCreation;

        if (interstitialAd != null && interstitialAd.isLoaded()) {
          interstitialAd.show();
        } else {
          openMyCreations();
        }

        break;
      case R.id.imgApp1:
        // Each of the four tiles opens the store page for one fixed package id through a market:
        // URI.
        appPackage = "com.lefpro.find.differencebedrooms";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackage));
        startActivity(intent);
        break;

      case R.id.imgApp2:
        appPackage = "com.lefpro.find.differencebedrooms2";
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.setData(Uri.parse("market://details?id=" + appPackage));
        startActivity(intent1);
        break;

      case R.id.imgApp3:
        appPackage = "com.lefpro.find.differenceDesserts";
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        intent2.setData(Uri.parse("market://details?id=" + appPackage));
        startActivity(intent2);
        break;

      case R.id.imgApp4:
        appPackage = "com.lefpro.find.differenceHouses";
        Intent intent3 = new Intent(Intent.ACTION_VIEW);
        intent3.setData(Uri.parse("market://details?id=" + appPackage));
        startActivity(intent3);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Replaces the task with a fresh StartActivity. CLEAR_TASK together with NEW_TASK removes
    // every activity in the task before it starts.
    Intent intent = new Intent(this, StartActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_start_activity, menu);
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_more_app:
        openMoreApps();
        break;

      case R.id.action_privacy:
        openPrivacyPolicy();
        break;

      case R.id.action_rate:
        rateApp();
        break;

      case R.id.action_share_app:
        shareApp();
        break;

      case android.R.id.home:
        onBackPressed();
        break;
    }

    // Every menu item is reported as handled, including ids that have no case.
    return true;
  }

  void applyFonts() {
    AppUtils.applyFont(getApplicationContext(), findViewById(R.id.toolbar_title));
    AppUtils.applyFont(this, findViewById(R.id.txtCamera));
    AppUtils.applyFont(this, findViewById(R.id.txtGallery));
    AppUtils.applyFont(this, findViewById(R.id.txtMyCreation));
  }
}
