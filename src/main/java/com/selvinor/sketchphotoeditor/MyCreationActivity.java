/*
 * Lists saved images in a grid. On each resume it clears the shared AppUtils.imagePaths list,
 * refills it from imageFolderPath through AppUtils.collectImages, sorts it into reverse path
 * order, and binds a new CreationAdapter to it. An empty list shows the placeholder image instead
 * of the grid.
 */
package com.selvinor.sketchphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lefpro.sketchphotoeditorEfffect.R;
import com.lefpro.sketchphotoeditorEfffect.adapter.CreationAdapter;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;

import java.io.File;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private ImageView emptyImage;
  private GridView gridView;
  private CreationAdapter adapter;

  private void loadAd() {
    AdView adView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  private void initViews() {
    emptyImage = findViewById(R.id.imgNoImg);
    gridView = findViewById(R.id.gvCreationtList);
    toolbar = findViewById(R.id.toolbar);
    AppUtils.applyFont(getApplicationContext(), findViewById(R.id.toolbar_title));
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(null);
  }

  private void setupNavigation() {
    toolbar.setNavigationOnClickListener(new BackClickListener());
  }

  private void loadCreations() {
    // Visibility is set before sorting; an empty list shows only the placeholder.
    if (AppUtils.imagePaths.size() <= 0) {
      emptyImage.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.GONE);
    } else {
      emptyImage.setVisibility(View.GONE);
      gridView.setVisibility(View.VISIBLE);
    }

    // Sorting and then reversing gives descending string order, so img_2.jpg comes before
    // img_10.jpg, because the comparison goes by characters, not numbers.
    Collections.sort(AppUtils.imagePaths);
    Collections.reverse(AppUtils.imagePaths);

    adapter = new CreationAdapter(this, AppUtils.imagePaths);
    gridView.setAdapter(adapter);
  }

  private void refreshCreations() {
    // Clearing first stops repeated resumes from adding each file to the static list again.
    AppUtils.imagePaths.clear();
    AppUtils.collectImages(new File(AppUtils.imageFolderPath));
  }

  @Override
  public void onBackPressed() {
    // Back always starts ImportPic and closes this screen.
    startActivity(new Intent(MyCreationActivity.this, ImportPic.class));
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_creation);
  }

  @Override
  protected void onResume() {
    // All setup runs here rather than in onCreate, so views, ads and the list are rebuilt every
    // time the screen returns and pick up images saved in the meantime. refreshCreations must run
    // before loadCreations, which reads the list.
    super.onResume();
    loadAd();
    initViews();
    setupNavigation();
    refreshCreations();
    loadCreations();
  }

  class BackClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Toolbar navigation takes the same path as the system back button.
      onBackPressed();
    }
  }
}
