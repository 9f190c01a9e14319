/*
 * Lets the user lay one of a row of frame thumbnails over the shared AppUtils.bitmap, then saves
 * the framed picture as a JPEG and moves on to ShareImageActivity. FrameAdapter records the tapped
 * index in selectedFrame and drives frameView. SaveImageTask renders frameView back into
 * AppUtils.bitmap, writes the file on a background thread and records savedImagePath. After a
 * successful save, pendingAction is set, and either the share screen opens at once or an
 * interstitial ad is shown first. In the second case, AdClosedListener opens the share screen when
 * the ad is dismissed.
 */
package com.selvinor.sketchphotoeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;
import com.selvinor.sketchphotoeditor.utilities.DemoView;
import com.selvinor.sketchphotoeditor.utilities.IntValue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddFrameActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView frameRecycler;
    private RelativeLayout layoutMain;
    private DemoView frameView;
    private List<IntValue> frameList;
    private InterstitialAd adInterstitial;
    // action to run once the interstitial is closed
    private static final int SAVE_IMAGE = 101;
    /**
     * Starts at 0, which AdClosedListener ignores, so an ad closed before any successful save only
     * triggers a reload.
     */
    private int pendingAction;
    /**
     * Index of the highlighted thumbnail; its initial 0 marks the first entry, the frameless one,
     * as selected.
     */
    private int selectedFrame;
    /**
     * Static, so it outlives this activity; it holds the plain path of the last save, or null
     * after a failed write.
     */
    public static String savedImagePath;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so the toolbar home item and the back key both just
        // close this screen.
        finish();
    }

    private void bindViews() {
        layoutMain = findViewById(R.id.rlMainlayout);
        frameRecycler = findViewById(R.id.rvFrameList);
        frameView = findViewById(R.id.ivEditImage);
    }

    private void setupToolbarAndList() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        // Shows the shared AppUtils.bitmap without a frame, so that field must already hold the
        // picture to edit.
        frameView.setBitmap(AppUtils.bitmap);
        // One scrolling row of thumbnails.
        frameRecycler.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // buildFrameList also stores the list in frameList, which the click handler reads at the
        // same positions the adapter shows.
        frameRecycler.setAdapter( new FrameAdapter(this, buildFrameList()));
    }

    private void setupAds() {
        AdView adView = findViewById(R.id.adView);
        // Banner ad, separate from the interstitial set up below.
        adView.loadAd(new AdRequest.Builder().build());
        adInterstitial = new InterstitialAd(this);
        adInterstitial.setAdUnitId(getString(R.string.admob_inter));
        // Loaded now so it may be ready when a save finishes; AdClosedListener loads it again
        // after each close.
        adInterstitial.loadAd(new AdRequest.Builder().build());
        adInterstitial.setAdListener(new AdClosedListener());
    }

    private void reloadAd() {
        adInterstitial.loadAd(new AdRequest.Builder().build());
    }

    private List<IntValue> buildFrameList() {
        frameList = new ArrayList<>();
        // Looks up the drawables s_frame_0 to s_frame_40 by name, giving 41 entries; a name with
        // no matching resource yields id 0.
        for (int i = 0; i < 41; i++) {
            frameList.add(new IntValue(getResources().getIdentifier("s_frame_"+i, "drawable", getPackageName())));
        }
        return frameList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effect_frame);
        setupAds();
        // bindViews must come before setupToolbarAndList, which uses frameView and frameRecycler.
        bindViews();
        setupToolbarAndList();
        setupToolbarTitle();
    }

    void setupToolbarTitle() {
        AppUtils.applyFont(getApplicationContext(), findViewById(R.id.toolbar_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_frame, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                // Rendering, writing the file and the follow-up navigation all happen in
                // SaveImageTask.
                new SaveImageTask().execute();
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    private void openShareScreen() {
        Intent intent = new Intent(this, ShareImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Closes this editor once the share screen has been started.
        finish();
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView frameImage;
        public ImageView selectorView;

        public FrameViewHolder(View frameView) {
            super(frameView);
            frameImage = frameView.findViewById(R.id.ivFilterImage);
            selectorView = frameView.findViewById(R.id.selector);
        }
    }

    public class FrameAdapter extends RecyclerView.Adapter {
        List<IntValue> frames;
        Context context;

        public FrameAdapter(Context context, List<IntValue> frameItems) {
            frames = frameItems;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createHolder(parent, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrame((FrameViewHolder) holder, position);
        }

        public FrameViewHolder createHolder(ViewGroup parent, int viewType) {
            View frame = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_items_horizontal_list, null);
            return new FrameViewHolder(frame);
        }

        public void bindFrame(FrameViewHolder holder, int position) {
            holder.frameImage.setImageResource(frames.get(position).getValue());
            // Only the row at selectedFrame shows its selector; the else branch is needed because
            // recycled holders keep their previous visibility.
            if (selectedFrame == position) {
                holder.selectorView.setVisibility(View.VISIBLE);
            } else {
                holder.selectorView.setVisibility(View.INVISIBLE);
            }
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only schedules a rebind; rows are bound again after this handler has
                    // updated selectedFrame, so the new highlight appears.
                    notifyDataSetChanged();
                    selectedFrame = position;
                    // the first entry removes the frame
                    if (position == 0) {
                        frameView.setFrameBitmap(null);
                    } else {
                        frameView.setAlphaOverlay(255);
                        Drawable d = getResources().getDrawable(frameList.get(position).getValue());
                        // Resets the base image to AppUtils.bitmap before the new frame is set.
                        frameView.setBitmap(AppUtils.bitmap);
                        // The cast requires every frame resource to be a bitmap drawable; any
                        // other drawable type throws ClassCastException here.
                        frameView.setFrameBitmap(((BitmapDrawable) d).getBitmap());
                    }
                }
            });
        }
    }

    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // The framed render replaces AppUtils.bitmap, so code that reads that field afterwards
            // sees the frame.
            AppUtils.bitmap = frameView.getResultBitmap();
            File dir = new File(AppUtils.imageFolderPath);
            // The result is not checked; a folder that cannot be created shows up as an exception
            // when the stream opens.
            dir.mkdirs();
            // Names the file by the second of saving (yyyyMMdd_HHmmss). Two saves in the same
            // second get the same name, and the second overwrites the first.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename = timeStamp + ".jpeg";
            File outFile = new File(dir, filename);
            outFile.renameTo(outFile);
            String finalPath = "file://" + AppUtils.imageFolderPath + "/" + filename;
            savedImagePath = AppUtils.imageFolderPath + "/" + filename;
            // A failure is printed and clears savedImagePath, so onPostExecute stays on this screen.
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                // Quality 100 is the highest JPEG quality setting.
                AppUtils.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                // Asks the media scanner to index the new file so that gallery apps list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(finalPath)));
            } catch (Exception e) {
                e.printStackTrace();
                savedImagePath = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Any exception from dismissing is printed and ignored, so the result handling
                // below still runs.
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (savedImagePath == null) {
                Toast.makeText(AddFrameActivity.this, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
                return;
            }
            // SAVE_IMAGE is the only value AdClosedListener acts on.
            pendingAction = SAVE_IMAGE;
            // With no interstitial object, or when isLoaded() is false, the share screen opens
            // here. Otherwise it is left to AdClosedListener.
            if (adInterstitial == null || !adInterstitial.isLoaded()) {
                openShareScreen();
            } else {
                adInterstitial.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable and indeterminate: the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(AddFrameActivity.this, R.style.AppAlertDialog);
            progressDialog.setMessage("Saving please wait");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Runs when the interstitial closes. It continues a pending save to the share screen, then
     * loads a fresh ad.
     */
    class AdClosedListener extends AdListener {
        @Override
        public void onAdClosed() {
            switch (pendingAction) {
                case SAVE_IMAGE:
                    openShareScreen();
                    break;
            }
            // Reloads after every close, because a shown interstitial must be loaded again before
            // it can be shown once more.
            reloadAd();
        }
    }
}
