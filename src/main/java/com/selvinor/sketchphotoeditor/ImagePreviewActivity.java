/*
 * Pages through the saved images listed in AppUtils.imagePaths, starting at the index passed as
 * the "position" extra, and lets the user share or delete the image on screen. PageChangeListener
 * keeps currentPosition in step with the pager. The share menu, the share buttons and
 * DeleteConfirmListener all act on the path at that index. Deleting removes the file and its list
 * entry, rebuilds the pager, and closes the screen once nothing is left. Each button sends an
 * ACTION_SEND image intent aimed at one app's package, except the last, which opens a chooser.
 */
package com.selvinor.sketchphotoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lefpro.sketchphotoeditorEfffect.R;
import com.lefpro.sketchphotoeditorEfffect.adapter.ImagePagerAdapter;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private ImagePagerAdapter adapter;
    /**
     * This is the same list object as AppUtils.imagePaths, so removals here change that shared
     * list too.
     */
    ArrayList<String> imagePaths;
    /**
     * Index of the image on screen; share and delete both read it.
     */
    int currentPosition;
    ViewPager.OnPageChangeListener pageListener;
    private LinearLayout whatsappButton, facebookButton, instagramButton, shareMoreButton;
    private ViewPager viewPager;
    private Toolbar toolbar;

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The file is deleted before its path is removed, while the index still points at that
            // image.
            new File(imagePaths.get(currentPosition)).delete();
            imagePaths.remove(currentPosition);
            // Nothing is left to show, so the screen closes.
            if (imagePaths.size() < 1) {
                finish();
                return;
            }
            // Setting the adapter again makes the pager rebuild its pages from the shortened list.
            viewPager.setAdapter(adapter);
            // show the previous image, or the first one if the first was deleted
            if (currentPosition == 0) {
                currentPosition = 1;
            }
            // Example: deleting index 3 moves to index 2. Deleting index 0 sets 1, then 0, which
            // is the image that followed it.
            currentPosition -= 1;
            viewPager.setCurrentItem(currentPosition);
        }
    }

    class DialogCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            // The only place currentPosition changes while paging.
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        }
    }

    public ImagePreviewActivity() {
        // Created in the constructor so it exists before setupPager registers it.
        pageListener = new PageChangeListener();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private void readPosition() {
        // Defaults to the first image when the extra is missing.
        currentPosition = getIntent().getIntExtra("position", 0);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        AppUtils.applyFont(getApplicationContext(), findViewById(R.id.toolbar_title));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(null);
        viewPager = findViewById(R.id.viewpagerImageSlide);
        whatsappButton = findViewById(R.id.llWhatsapp);
        facebookButton = findViewById(R.id.llFacebook);
        instagramButton = findViewById(R.id.llInstagram);
        shareMoreButton = findViewById(R.id.llShareMore);
    }

    private void loadImages() {
        imagePaths = AppUtils.imagePaths;
        // Must run before setupPager, which installs this adapter.
        adapter = new ImagePagerAdapter(this, imagePaths);
    }

    private void setClickListeners() {
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        shareMoreButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new BackClickListener());
    }

    private void setupPager() {
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);
        // false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        readPosition();
        bindViews();
        loadImages();
        setClickListeners();
        setupPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_creation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The text carries the app name and its store link; the stream is the image at
                // currentPosition.
                intent.putExtra(Intent.EXTRA_TEXT, AppUtils.appName + " Try it NOW! https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(currentPosition))));
                startActivity(Intent.createChooser(intent, "Share Image using"));
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
        }
        return true;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        alert.setTitle(R.string.delete);
        alert.setMessage(R.string.delete_confirm);
        alert.setPositiveButton(R.string.delete_yes, new DeleteConfirmListener());
        // The negative listener does nothing; the dialog closes on its own when the button is
        // pressed.
        alert.setNegativeButton(R.string.delete_no, new DialogCancelListener());
        alert.show();
    }

    @Override
    public void onClick(View v) {
        // One intent is built for every button; only the target package differs between the cases.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, AppUtils.appName + " Try it NOW! https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(currentPosition))));
        switch (v.getId()) {
            case R.id.llInstagram:
                // setPackage limits the intent to one app. When that app is absent, startActivity
                // throws ActivityNotFoundException, and a toast is shown instead.
                try {
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                    break;
                } catch (Exception e) {
                    Toast.makeText(this, R.string.instagram_doesnt_installed, Toast.LENGTH_SHORT).show();
                    break;
                }
            case R.id.llWhatsapp:
                try {
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                    break;
                } catch (Exception e) {
                    Toast.makeText(this, R.string.whatsapp_doesnt_installed, Toast.LENGTH_SHORT).show();
                    break;
                }
            case R.id.llFacebook:
                try {
                    intent.setPackage("com.facebook.katana");
                    startActivity(intent);
                    break;
                } catch (Exception e) {
                    Toast.makeText(this, R.string.facebook_doesnt_installed, Toast.LENGTH_SHORT).show();
                    break;
                }
            case R.id.llShareMore:
                // No package is set here, so the chooser lists every app that accepts the intent.
                startActivity(Intent.createChooser(intent, "Share Image using"));
                break;
        }
    }
}
