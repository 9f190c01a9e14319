/*
 * Lets the user turn an imported photo into sketch-style pictures and then fine-tune the result
 * with five adjustment bars before moving on to a text and sticker screen. On creation the picture
 * is read from ImportPic.importedBitmap. A background PreviewWorker starts building one sketch in
 * advance, and two bottom lists are wired up: picking an effect runs an EffectTask off the UI
 * thread, while picking an adjustment slides in a seek bar whose release applies a colour matrix,
 * a blur or a view filter. Three bitmaps carry the state: sourceBitmap stays the original that the
 * effects start from, workingBitmap is the latest effect result that adjustments start from, and
 * the static currentBitmap becomes non-null once anything changed, which decides whether Next
 * proceeds and whether leaving asks first. Panel and bar switching is driven by one slide-down
 * animation whose end callback reads panelState and activeSeekBar to decide what to show next.
 */
package com.selvinor.sketchphotoeditor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lefpro.sketchphotoeditorEfffect.R;
import com.lefpro.sketchphotoeditorEfffect.adapter.AdjustmentAdapter;
import com.lefpro.sketchphotoeditorEfffect.adapter.EffectAdapter;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;
import com.selvinor.sketchphotoeditor.utilities.BitmapHolder;
import com.selvinor.sketchphotoeditor.utilities.HorizontalListView;

import filters.Blur;
import filters.Effects;
import filters.SketchFilter;

import java.util.Arrays;

/**
 * Acts as the listener for the adjust button, both slide animations, all five seek bars and the
 * adjustment list, so those callbacks tell their sources apart by identity or by view id.
 */
public class MainActivity extends AppCompatActivity implements
        OnClickListener, AnimationListener, OnSeekBarChangeListener, OnItemClickListener {

    /***
     * Main layout to set photo and adjustment
     ***/
    RelativeLayout imageLayout;
    SeekBar activeSeekBar; //This will be having active seek bar reference;
    /***
     * This will give pencil sketch
     ***/
    Bitmap grayBitmap;
    /**
     * Written once by PreviewWorker on its own thread and read on the UI thread; volatile makes
     * the finished bitmap visible there without locking. It stays null until the worker is done.
     */
    volatile Bitmap sketchBitmap;
    /**
     * Horizontal, non-cancelable dialog built in initAnimations and shown only while effect 8
     * waits for PreviewWorker; PreviewDoneRunnable dismisses it.
     */
    ProgressDialog progressDialog;
    /***
     * Seek bar declaration for adjustment
     **/
    SeekBar lighteningSeekBar, saturationSeekBar, hueSeekBar, contrastSeekBar, sharpnessSeekBar;
    /**
     * Original imported image and the image currently being edited
     ***/
    Bitmap sourceBitmap, workingBitmap;
    /**
     * Photo and adjustment display
     ***/
    ImageView mainImage;
    /**
     * Animation Declaration
     **/
    Animation slideDownAnim;
    /**
     * Both animations report to onAnimationEnd, which reacts to slideDownAnim only and ignores the
     * end of slideUpAnim.
     */
    Animation slideUpAnim;
    /**
     * To know on which panel user is;
     ***/
    int panelState;
    /**
     * Horizontal Bottom List
     **/
    HorizontalListView bottomList;
    /**
     * Adjustment list
     **/
    HorizontalListView adjustList, effectList;
    /***
     * Adapter
     **/
    EffectAdapter effectAdapter;
    AdjustmentAdapter adjustmentAdapter;
    /**
     * The activity itself, set in initAnimations; each EffectTask builds its dialog from it, so no
     * effect may run before initAnimations.
     */
    Context hostContext;
    /***
     * Bitmap which will have final adjustment to it
     ***/
    Bitmap adjustedBitmap;
    /***
     * Texture bitmaps blended into the overlay effects
     **/
    Bitmap pencilBitmap, crossBitmap;
    /**
     * -1 means no sketch is awaited, and 0 means effect 8 was picked before PreviewWorker
     * finished. Set before sketchBitmap is checked, while PreviewWorker stores sketchBitmap
     * before it reads this flag, so the one that comes second always sees the other.
     */
    volatile int waitingForSketch = -1;

    /**
     * One instance, run on a new thread by loadImage; its result lands in sketchBitmap.
     */
    Runnable previewWorker = new PreviewWorker();
    private Toolbar toolbar;
    /**
     * Created and first loaded in setupAds; InterstitialCloseListener loads a new ad after each
     * close.
     */
    private InterstitialAd interstitialAd;
    /**
     * Read by InterstitialCloseListener.onAdClosed to decide what to open once the ad closes; 101
     * is the only value this class sets.
     */
    private int pendingAction;
     /**
      * Static, so it belongs to the class rather than to this activity instance, and public, so
      * other classes can reach it. Null means no change yet: loadImage clears it, and effect
      * results, adjustments and returned results each fill it with a bitmap.
      */
     public  static Bitmap currentBitmap;
     /**
      * Starts the next screen without extras and without finishing this one, so going back returns
      * here with the current state.
      */
     private void openTextAndStickerScreen() {
		startActivity(new Intent(this, AddTextAndStickerActivity.class));
	}

    /**
     * Shifts each colour channel by progress − 50 through the colour matrix offset column, leaving
     * alpha alone, and draws into a new ARGB_8888 bitmap without changing the input. Example:
     * progress 80 adds 30 to red, green and blue, so a channel at 200 becomes 230 and one at 240
     * clips at 255; the bar's opening value 50 gives an offset of 0 and an unchanged picture.
     */
    public static Bitmap adjustLightening(Bitmap bmp, int progress) {
        int bright = progress - 50;
        Bitmap dest = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{
                1, 0, 0, 0, bright,
                0, 1, 0, 0, bright,
                0, 0, 1, 0, bright,
                0, 0, 0, 1, 0});
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(matrix));
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bmp, 0, 0, p);
        return dest;
    }

    /**
     * Scales red, green and blue by one shared factor and draws into a new bitmap; alpha and the
     * input stay unchanged.
     */
    public static Bitmap adjustContrast(Bitmap src, int value) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        int finalProgress = value - 50;
        // Value 50 gives 128/128 = 1 (no change), 100 gives 178/128 ≈ 1.39 and 0 gives 78/128 ≈
        // 0.61. With no offset column, channels scale about black, so dark pixels move less than
        // bright ones.
        float v1 = (finalProgress + 128) / 128.0f;

        matrix.set(new float[]{
                v1, 0, 0, 0, 0,
                0, v1, 0, 0, 0,
                0, 0, v1, 0, 0,
                0, 0, 0, 1, 0});
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(matrix));
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(src, 0, 0, p);
        return dest;
    }

    /**
     * Sets a colour filter on the ImageView rather than changing any bitmap, so the shown picture
     * changes while workingBitmap stays as it was. The hue bar opens at 180, which maps to a shift
     * of 0 here.
     */
    private void applyHueFilter(int value) {
        mainImage.setColorFilter(HueColorFilters.createHueFilter(value - 180));
    }

    /**
     * Loads the banner in the layout and prepares the interstitial shown by Next; the listener
     * attached here is what opens the next screen after that ad closes.
     */
    private void setupAds() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new InterstitialCloseListener());
    }


    /**
     * Loads a fresh ad into the same InterstitialAd object, so a later Next can show one again.
     */
    private void requestNewAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Besides the animations, this sets hostContext, loads the picture (which starts
     * PreviewWorker) and builds the wait dialog for effect 8. It must run after bindViews, because
     * loadImage writes to mainImage.
     */
    private void initAnimations() {
        hostContext = this;
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        slideDownAnim.setAnimationListener(this);
        slideUpAnim.setAnimationListener(this);

        /***
         * Loading image
         **/
        loadImage();
        // Not cancelable, so it stays up until PreviewDoneRunnable dismisses it.
        progressDialog = new ProgressDialog(this, R.style.AppAlertDialog);
        progressDialog.setTitle("Applying Effect");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // Applies the same font to the same toolbar TextView that bindViews already set.
        setToolbarTitleFont();

    }

    /**
     * Looks up the toolbar, image and bars and attaches the two list adapters; it runs before the
     * other setup methods, since they use the views stored here.
     */
    private void bindViews() {

        toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        AppUtils.applyFont(getApplicationContext(), toolbarTitle);
        setSupportActionBar(toolbar);
        // Clears the action bar's own title so only the toolbar_title text view shows a title.
        getSupportActionBar().setTitle(null);
        /***
         * Binding Views
         **/

        findViewById(R.id.ivAdjustmentForMainXml).setOnClickListener(this);

        imageLayout = findViewById(R.id.rlImageLayoutForMainXml);
        mainImage = findViewById(R.id.ivMainForMainXml);

        lighteningSeekBar = findViewById(R.id.sbLighteningForMainXml);
        saturationSeekBar = findViewById(R.id.sbSaturationForMainXml);
        hueSeekBar = findViewById(R.id.sbHueForMainXml);
        contrastSeekBar = findViewById(R.id.sbContrastForMainXml);
        sharpnessSeekBar = findViewById(R.id.sbSharpnessForMainXml);
        // bottomList, and effectList below, are looked up by the same id, so they name one view:
        // the divider width set here and the effect adapter set below both apply to it.
        bottomList = findViewById(R.id.bottomHrz);


        bottomList.setDividerWidth(10);
        // listview for adjustment
        adjustList = findViewById(R.id.adjustBottam);
        adjustmentAdapter = new AdjustmentAdapter(MainActivity.this);
        adjustList.setAdapter(adjustmentAdapter);
        // Taps on the adjustment list go to this activity's onItemClick.
        adjustList.setOnItemClickListener(this);
        // list for effects
        effectList = findViewById(R.id.bottomHrz);
        effectAdapter = new EffectAdapter(this);
        effectList.setAdapter(effectAdapter);
        // Taps on the effect list bypass onItemClick and go straight to applyEffect with the
        // tapped position.
        effectList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                applyEffect(arg2);
            }
        });
    }

    /**
     * Every bar reports to this activity, but only onStopTrackingTouch acts, so a change is
     * applied when the finger lifts, not while dragging.
     */
    private void registerSeekBarListeners() {
        lighteningSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        sharpnessSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Requires ImportPic.importedBitmap to be set and mainImage to be bound. sourceBitmap is
     * assigned before the preview thread starts, since the worker reads its pixels immediately.
     */
    private void loadImage() {
        sourceBitmap = ImportPic.importedBitmap;
        // A new picture starts unchanged.
        currentBitmap = null;
        mainImage.setImageBitmap(ImportPic.importedBitmap);
        // Starts as a copy of the picture; PreviewWorker later replaces it with the sketch it
        // builds.
        grayBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Runs the sketch preview on a plain new thread, so the UI can show the picture while the
        // sketch is computed.
        Thread thread = new Thread(previewWorker);
        thread.start();

        // Texture images blended in by effects 9 to 12.
        pencilBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pencil_6);
        crossBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cross);


        // For a landscape picture (height below width) the pencil texture is turned 90 degrees
        // before scaling, and the cross texture is not. Both are then stretched to exactly the
        // picture's width and height, which EffectTask relies on because its texture pixel array
        // must match the picture's in length. Example: a 1200×800 picture rotates the pencil
        // texture, then scales both textures to 1200×800.
        if (ImportPic.importedBitmap.getHeight() < ImportPic.importedBitmap.getWidth()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            pencilBitmap = Bitmap.createBitmap(pencilBitmap, 0, 0, pencilBitmap.getWidth(),
                    pencilBitmap.getHeight(), matrix, false);
            // false picks scaling without bilinear filtering.
            pencilBitmap = Bitmap.createScaledBitmap(pencilBitmap, ImportPic.importedBitmap.getWidth(),
                    ImportPic.importedBitmap.getHeight(), false);

            crossBitmap = Bitmap.createScaledBitmap(crossBitmap, ImportPic.importedBitmap.getWidth(),
                    ImportPic.importedBitmap.getHeight(), false);

        } else {
            pencilBitmap = Bitmap.createScaledBitmap(pencilBitmap, ImportPic.importedBitmap.getWidth(),
                    ImportPic.importedBitmap.getHeight(), false);

            crossBitmap = Bitmap.createScaledBitmap(crossBitmap, ImportPic.importedBitmap.getWidth(),
                    ImportPic.importedBitmap.getHeight(), false);
        }
    }

    /**
     * Position 8 is not computed by EffectTask: it shows the sketch PreviewWorker builds at
     * start-up and waits for it behind progressDialog if it is not ready. Every other position
     * starts a new EffectTask and clears any wait, so a sketch that finishes later is only stored.
     */
    public void applyEffect(int value) {
        Log.d("TAG", "Else Sketch");
        if (value != 8) {
            EffectTask task = new EffectTask();
            // execute returns at once; the work runs in the background and the result reaches the
            // screen in onPostExecute.
            task.execute(value);
            waitingForSketch = -1;
        } else {
            waitingForSketch = 0;
            if (sketchBitmap == null) {
                // Dismissed by PreviewDoneRunnable once the worker has stored the sketch and seen
                // the flag.
                progressDialog.show();
            } else {
                mainImage.setImageBitmap(sketchBitmap);
                // The view keeps sketchBitmap itself while adjustments work on a mutable copy, and
                // currentBitmap marks the change for the next and exit checks.
                workingBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                currentBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Clears the wait, since the sketch is already on screen.
                waitingForSketch = -1;
            }
        }

    }

    /**
     * Takes two copies of the pixels, blurs one with progress as Blur.apply's second argument, and
     * passes the blurred and the untouched copy to Effects.applySharpening. The result goes into a
     * new bitmap the size of the source; the sharpness bar opens at 0.
     */
    Bitmap applySharpness(Bitmap source, int progress) {

        // Each array holds width × height ints in row order; for example, 1200 × 800 gives 960000
        // entries.
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        int[] overlaid = new int[source.getWidth() * source.getHeight()];
        source.getPixels(overlaid, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        pixels = Blur.apply(pixels, progress, source.getWidth(), source.getHeight());
        pixels = Effects.applySharpening(pixels, overlaid);

        Bitmap processedImage = Bitmap
                .createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        processedImage.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return processedImage;
    }

    /**
     * Draws source through a saturation matrix into a new bitmap of the same size. progress / 50
     * gives the factor, so 50 keeps the colours, 0 turns the image grey and 100 doubles
     * saturation. The lock on source is held for the whole draw.
     */
    Bitmap applySaturation(Bitmap source, int progress) {
        synchronized (source) {
            ColorMatrix matrix = new ColorMatrix();
            ColorMatrixColorFilter fltr = new ColorMatrixColorFilter(matrix);
            Paint paint = new Paint();
            paint.setColorFilter(fltr);
            Bitmap result = Bitmap
                    .createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            matrix.setSaturation(progress / 50.0f);
            Canvas c = new Canvas(result);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            c.drawBitmap(source, 0, 0, paint);
            return result;
        }
    }

    /** Returns the first of the given seek bars that is visible, or null. */
    private SeekBar firstVisibleSeekBar(SeekBar... seekBars) {
        // Checks the bars in the order given. Callers in onItemClick test that one of them is
        // visible first, so they get a non-null bar.
        for (SeekBar seekBar : seekBars) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                return seekBar;
            }
        }
        return null;
    }


    /**
     * Only request code 1 with RESULT_OK is handled: a mutable copy of BitmapHolder.bitmap is
     * shown and becomes both workingBitmap and currentBitmap, which here share one object. Other
     * request codes and cancelled results leave the state as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Bitmap bitmap = BitmapHolder.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                workingBitmap = bitmap;
                currentBitmap = bitmap;
                mainImage.setImageBitmap(bitmap);


            }
        }
    }

    /**
     * A finished slide-down hides what slid: after the adjust button's list slide, the list for
     * panelState slides up in place of the other; after a bar's slide, activeSeekBar, if set,
     * opens at its opening value. What slid is read from the state, not from getAnimation(): on a
     * device the view's animation is cleared before this posted callback runs.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // The end of slideUpAnim needs no follow-up, so only slide-downs go further.
        if (animation != slideDownAnim) {
            return;
        }
        HorizontalListView shownList = panelState == 1 ? adjustList : effectList;
        if (shownList.getVisibility() != View.VISIBLE) {
            (panelState == 1 ? effectList : adjustList).setVisibility(View.GONE);
            shownList.setVisibility(View.VISIBLE);
            shownList.startAnimation(slideUpAnim);
            activeSeekBar = null;
            return;
        }
        // All bars are hidden, the one that slid included, before the chosen one is opened.
        for (SeekBar seekBar : new SeekBar[]{hueSeekBar, sharpnessSeekBar, saturationSeekBar, lighteningSeekBar, contrastSeekBar}) {
            seekBar.setVisibility(View.GONE);
        }
        if (activeSeekBar != null) {
            // Opening values match the no-change settings: hue 180 maps to a shift of 0, sharpness
            // starts at 0, and 50 means no change for saturation, lightening and contrast.
            activeSeekBar.setProgress(activeSeekBar == hueSeekBar ? 180 : activeSeekBar == sharpnessSeekBar ? 0 : 50);
            activeSeekBar.setVisibility(View.VISIBLE);
            activeSeekBar.startAnimation(slideUpAnim);
            // Cleared so that the next slide-down only hides.
            activeSeekBar = null;
        }
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Closes the first visible bar in the order hue, sharpness, saturation, lightening, contrast.
     * Each branch clears activeSeekBar so that onAnimationEnd only hides the bar, and sets the
     * view's hue filter to a shift of 0. With no bar open it leaves, asking first only if
     * currentBitmap shows a change.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {

        if (hueSeekBar.getVisibility() == View.VISIBLE) {
            activeSeekBar = null;
            mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
            hueSeekBar.startAnimation(slideDownAnim);
        } else if (sharpnessSeekBar.getVisibility() == View.VISIBLE) {
            activeSeekBar = null;
            mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
            sharpnessSeekBar.startAnimation(slideDownAnim);
        } else if (saturationSeekBar.getVisibility() == View.VISIBLE) {
            activeSeekBar = null;
            mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
            saturationSeekBar.startAnimation(slideDownAnim);
        } else if (lighteningSeekBar.getVisibility() == View.VISIBLE) {
            activeSeekBar = null;
            mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
            lighteningSeekBar.startAnimation(slideDownAnim);
        } else if (contrastSeekBar.getVisibility() == View.VISIBLE) {
            activeSeekBar = null;
            mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
            contrastSeekBar.startAnimation(slideDownAnim);
        } else {
            //for goes to main menu from adjustment list
            if (bottomList.getAdapter().getClass() == AdjustmentAdapter.class) {
                bottomList.startAnimation(slideDownAnim);
                panelState = 0;
            } else if (currentBitmap == null) {
                // Leaves without a dialog when nothing has changed.
                finish();
            } else {
                showExitDialog();
            }

        }
    }

    /**
     * Only the adjust button is registered here, so v is not checked. Going to the adjust list
     * (panelState 0 to 1) leaves the bars alone, and going back hides all five at once. Either way
     * the effect list view slides down, and onAnimationEnd swaps the lists according to the new
     * panelState.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        /**When user clicks on adjustment button to adjustment of image**/

        if (panelState == 0) {
            panelState = 1;
        } else {
            hueSeekBar.setVisibility(View.GONE);
            sharpnessSeekBar.setVisibility(View.GONE);
            saturationSeekBar.setVisibility(View.GONE);
            contrastSeekBar.setVisibility(View.GONE);
            lighteningSeekBar.setVisibility(View.GONE);
            panelState = 0;

        }
        bottomList.startAnimation(slideDownAnim);

    }

    /**
     * Order matters here: the title feature must be requested before setContentView, views must be
     * bound before their listeners are registered, and initAnimations loads the picture into
     * mainImage, so it comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_xml);
        setupAds();
        bindViews();
        registerSeekBarListeners();
        initAnimations();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_edit, menu);
        // Returning true shows the menu; its Next item is handled in onOptionsItemSelected.
        return true;
    }

    /**
     * Both onCreateView overrides only delegate to the superclass.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Serves the adjustment list. Positions 1 to 4 open sharpness, saturation, lightening and
     * contrast; position 0, and any position above 4, opens hue through the default branch.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        if (adjustList.getAdapter().getClass() == AdjustmentAdapter.class) {
            Log.d("TAG", "IF Adjustment");
            switch (position) {

                // If another bar is open, it slides down and activeSeekBar tells onAnimationEnd to
                // open this one afterwards; if this bar is open, it slides down and stays closed;
                // otherwise it is reset and slides up at once. Example: with saturation open,
                // tapping sharpness slides saturation down and sharpness then opens at 0.
                case (1):
                    /**Sharpness adjustment**/
                    mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
                    if (saturationSeekBar.getVisibility() == View.VISIBLE
                            || hueSeekBar.getVisibility() == View.VISIBLE
                            || lighteningSeekBar.getVisibility() == View.VISIBLE
                            || contrastSeekBar.getVisibility() == View.VISIBLE) {
                        firstVisibleSeekBar(saturationSeekBar, hueSeekBar, lighteningSeekBar, contrastSeekBar)
                                .startAnimation(slideDownAnim);
                        activeSeekBar = sharpnessSeekBar;
                    } else if (sharpnessSeekBar.getVisibility() == View.VISIBLE) {
                        sharpnessSeekBar.startAnimation(slideDownAnim);

                        activeSeekBar = null;
                    } else {
                        sharpnessSeekBar.setProgress(0);
                        sharpnessSeekBar.setVisibility(View.VISIBLE);
                        sharpnessSeekBar.startAnimation(slideUpAnim);
                    }
                    break;
                case (2):
                    /**Saturation adjustment**/
                    mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
                    if (sharpnessSeekBar.getVisibility() == View.VISIBLE
                            || hueSeekBar.getVisibility() == View.VISIBLE
                            || lighteningSeekBar.getVisibility() == View.VISIBLE
                            || contrastSeekBar.getVisibility() == View.VISIBLE) {
                        firstVisibleSeekBar(sharpnessSeekBar, hueSeekBar, lighteningSeekBar, contrastSeekBar)
                                .startAnimation(slideDownAnim);
                        activeSeekBar = saturationSeekBar;
                    } else if (saturationSeekBar.getVisibility() == View.VISIBLE) {
                        saturationSeekBar.startAnimation(slideDownAnim);
                        activeSeekBar = null;
                    } else {
                        saturationSeekBar.setProgress(50);
                        saturationSeekBar.setVisibility(View.VISIBLE);
                        saturationSeekBar.startAnimation(slideUpAnim);
                    }
                    break;

                case (3):
                    /**Lightening adjustment**/
                    mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
                    if (sharpnessSeekBar.getVisibility() == View.VISIBLE
                            || hueSeekBar.getVisibility() == View.VISIBLE
                            || saturationSeekBar.getVisibility() == View.VISIBLE
                            || contrastSeekBar.getVisibility() == View.VISIBLE) {
                        firstVisibleSeekBar(sharpnessSeekBar, hueSeekBar, saturationSeekBar, contrastSeekBar)
                                .startAnimation(slideDownAnim);
                        activeSeekBar = lighteningSeekBar;
                    } else if (lighteningSeekBar.getVisibility() == View.VISIBLE) {
                        lighteningSeekBar.startAnimation(slideDownAnim);

                        activeSeekBar = null;
                    } else {
                        lighteningSeekBar.setProgress(50);
                        lighteningSeekBar.setVisibility(View.VISIBLE);
                        lighteningSeekBar.startAnimation(slideUpAnim);
                    }
                    break;

                case (4):
                    /**Contrast adjustment **/
                    mainImage.setColorFilter(HueColorFilters.createHueFilter(0));
                    if (sharpnessSeekBar.getVisibility() == View.VISIBLE
                            || hueSeekBar.getVisibility() == View.VISIBLE
                            || saturationSeekBar.getVisibility() == View.VISIBLE
                            || lighteningSeekBar.getVisibility() == View.VISIBLE) {
                        firstVisibleSeekBar(sharpnessSeekBar, hueSeekBar, saturationSeekBar, lighteningSeekBar)
                                .startAnimation(slideDownAnim);
                        activeSeekBar = contrastSeekBar;
                    } else if (contrastSeekBar.getVisibility() == View.VISIBLE) {
                        contrastSeekBar.startAnimation(slideDownAnim);

                        activeSeekBar = null;
                    } else {
                        contrastSeekBar.setProgress(50);
                        contrastSeekBar.setVisibility(View.VISIBLE);
                        contrastSeekBar.startAnimation(slideUpAnim);
                    }
                    break;
                // Unlike the other cases, the hue case leaves the view's current colour filter in
                // place.
                default:
                    /** Hue **/
                    if (saturationSeekBar.getVisibility() == View.VISIBLE
                            || sharpnessSeekBar.getVisibility() == View.VISIBLE
                            || lighteningSeekBar.getVisibility() == View.VISIBLE
                            || contrastSeekBar.getVisibility() == View.VISIBLE) {
                        firstVisibleSeekBar(saturationSeekBar, sharpnessSeekBar, lighteningSeekBar, contrastSeekBar)
                                .startAnimation(slideDownAnim);
                        activeSeekBar = hueSeekBar;
                    } else if (hueSeekBar.getVisibility() == View.VISIBLE) {
                        hueSeekBar.startAnimation(slideDownAnim);

                        activeSeekBar = null;
                    } else {
                        hueSeekBar.setProgress(180);
                        hueSeekBar.setVisibility(View.VISIBLE);
                        hueSeekBar.startAnimation(slideUpAnim);
                    }
                    break;
            }

        } else {
            /** Apply the selected sketch effect **/
            Log.d("TAG", "Else Sketch");
            // Same handling as applyEffect, for taps reaching this listener while the adjust
            // list's adapter is not an AdjustmentAdapter.
            if (position != 8) {
                EffectTask task = new EffectTask();
                task.execute(position);
                waitingForSketch = -1;
            } else {
                waitingForSketch = 0;
                if (sketchBitmap == null) {
                    progressDialog.show();
                } else {
                    mainImage.setImageBitmap(sketchBitmap);
                    workingBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    currentBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    waitingForSketch = -1;
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled by this activity.
        boolean result = true;
        switch (keyCode) {
            // The back key first closes an open bar; with no effect result yet, it then just
            // finishes the activity, otherwise the exit dialog asks first.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * The toolbar's home button acts like back with no bar open: it finishes at once when nothing
     * changed and otherwise asks first. Every item returns true, including items not listed here.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (currentBitmap != null) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case R.id.action_next:
                if (currentBitmap != null) {
                    // 101 tells InterstitialCloseListener.onAdClosed to open the text and sticker
                    // screen. If the interstitialAd.isLoaded() check fails, the screen opens
                    // straight away instead.
                    pendingAction = 101;
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        openTextAndStickerScreen();
                    }
                } else {
                    // Next does not go on until an effect or an adjustment has set currentBitmap.
                    Toast.makeText(getApplicationContext(), "You have no changes ", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        return true;
    }

    /**
     * onPause, onResume, onStart and onStop only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dragging does nothing; adjustments run only in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //We are setting all of our filters here;
    @SuppressLint("WrongConstant")
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Matches the released bar by its view id. The work runs on the UI thread, and the method
        // returns only after the new bitmap is built and shown.
        if (seekBar.getId() == R.id.sbHueForMainXml) {
            /*** Hue Sseekbar **/
            applyHueFilter(seekBar.getProgress());
            // The hue change lives only in the view's colour filter, so the filtered picture is
            // captured from the layout's drawing cache; that capture has the layout's size, not
            // the picture's.
            imageLayout.setDrawingCacheEnabled(true);
            imageLayout.setDrawingCacheQuality(100);


            adjustedBitmap = imageLayout.getDrawingCache();

        } else if (seekBar.getId() == R.id.sbSaturationForMainXml) {
            // Each adjustment starts from a fresh copy of workingBitmap, and the result goes to
            // adjustedBitmap, never back into workingBitmap. Adjustments therefore do not add up:
            // moving contrast after saturation shows contrast on the unsaturated image.
            Bitmap tempSource = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            tempSource = applySaturation(tempSource, seekBar.getProgress());
            mainImage.setImageBitmap(tempSource);

            adjustedBitmap = tempSource;
        } else if (seekBar.getId() == R.id.sbLighteningForMainXml) {
            Bitmap tempSource = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            tempSource = adjustLightening(tempSource, seekBar.getProgress());
            mainImage.setImageBitmap(tempSource);
            adjustedBitmap = tempSource;
        } else if (seekBar.getId() == R.id.sbContrastForMainXml) {
            Bitmap tempSource = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            tempSource = adjustContrast(tempSource, seekBar.getProgress());
            mainImage.setImageBitmap(tempSource);
            adjustedBitmap = tempSource;
        } else if (seekBar.getId() == R.id.sbSharpnessForMainXml) {
            Bitmap tempSource = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            tempSource = applySharpness(tempSource, seekBar.getProgress());
            mainImage.setImageBitmap(tempSource);
            adjustedBitmap = tempSource;
        }
        // A copy of the adjusted picture is what Next and the exit checks hand on; the hue
        // path's drawing cache is reused by the view.
        if (adjustedBitmap != null) {
            currentBitmap = adjustedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    void setToolbarTitleFont() {
        TextView toolbartitle = findViewById(R.id.toolbar_title);
        AppUtils.applyFont(getApplicationContext(), toolbartitle);
    }

    /**
     * Does nothing itself; the negative button closes the dialog and the user stays on this
     * screen.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        /*** Dialog close listener responder **/
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    }

    /**
     * Ends this activity; nothing is stored first.
     */
    class ExitClickListener implements DialogInterface.OnClickListener {

        /*** Dialog close listener responder **/
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }

    }


    //class to run applying effects to it;
    class EffectTask extends AsyncTask<Integer, Integer, Bitmap> {

        /**
         * Created in onPreExecute, updated by onProgressUpdate and dismissed in onPostExecute;
         * each task has its own.
         */
        ProgressDialog dialog;

        /**
         * Each case starts from sourceBitmap, the untouched original, so effects replace each
         * other instead of stacking, and adjustments made earlier do not carry over. Positions 8
         * and any outside 0 to 12 match no case and give null, which onPostExecute skips. The
         * publishProgress values only move the dialog bar along fixed stages.
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap processedImage = null;
            switch (params[0]) {
                // Effects.applyBlock on the original pixels is the whole effect.
                case (0):
                    /**Gray sketch**/
                    int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    publishProgress(25);
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(35);
                    pixels = Effects.applyBlock(pixels);
                    publishProgress(55);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    publishProgress(75);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);
                    break;

                // Cases 1 to 6 share a base: desaturate, keep that grey copy, invert, blur, then
                // pass the grey copy and the blurred negative to applyPencilSketch. They differ in
                // the blur value (5, 4, 2, 8, 2, 8) and in the steps that follow.
                case (1):
                    /**Simple pencile sketch**/
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    publishProgress(5);
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(15);
                    pixels = Effects.applySaturation(pixels);
                    publishProgress(25);
                    // The copy is taken after desaturation, so the sketch step gets the grey
                    // image; case 7 copies before it instead.
                    int[] blur = Arrays.copyOf(pixels, pixels.length);
                    publishProgress(35);
                    pixels = Effects.applyInvert(pixels);
                    publishProgress(45);
                    pixels = Blur.apply(pixels, 5, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(65);
                    pixels = Effects.applyPencilSketch(blur, pixels);
                    // Blends the result with itself through applyMultiply once; case 3 does three
                    // passes, case 4 two, case 5 four and case 6 three.
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(85);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);
                    break;

                case (2):
                    /***Classic Pencil Sketch**/
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    publishProgress(15);
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    pixels = Effects.applySaturation(pixels);
                    publishProgress(35);
                    blur = Arrays.copyOf(pixels, pixels.length);
                    pixels = Effects.applyInvert(pixels);
                    publishProgress(45);
                    pixels = Blur.apply(pixels, 4, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(65);
                    pixels = Effects.applyPencilSketch(blur, pixels);
                    publishProgress(75);
                    // applyOverlay runs twice in a row on the sketch.
                    pixels = Effects.applyOverlay(pixels);
                    publishProgress(85);
                    pixels = Effects.applyOverlay(pixels);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);
                    break;

                case (3):
                    /**soft Pencil Sketch**/
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(15);
                    pixels = Effects.applySaturation(pixels);
                    publishProgress(25);
                    blur = Arrays.copyOf(pixels, pixels.length);
                    publishProgress(35);
                    pixels = Effects.applyInvert(pixels);
                    publishProgress(45);
                    pixels = Blur.apply(pixels, 2, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(55);
                    pixels = Effects.applyPencilSketch(blur, pixels);
                    publishProgress(65);
                    // The original colour pixels are read again, with blur reused as a fresh
                    // buffer, and applyColorBlend combines them with the grey sketch; cases 4 to 6
                    // do the same.
                    blur = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(blur, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(70);
                    pixels = Effects.applyColorBlend(blur, pixels);
                    publishProgress(72);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(74);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(76);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(78);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    publishProgress(85);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);
                    break;

                case (4):
                    /**Color sketch 1**/
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    publishProgress(5);
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(10);
                    pixels = Effects.applySaturation(pixels);
                    publishProgress(15);
                    blur = Arrays.copyOf(pixels, pixels.length);
                    publishProgress(20);
                    pixels = Effects.applyInvert(pixels);
                    publishProgress(25);
                    pixels = Blur.apply(pixels, 8, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(30);
                    pixels = Effects.applyPencilSketch(blur, pixels);
                    publishProgress(35);
                    blur = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(blur, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(40);
                    pixels = Effects.applyColorBlend(blur, pixels);
                    publishProgress(45);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(60);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(80);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(90);
                    break;


                // Same steps as case 3 apart from the progress stages and a fourth applyMultiply
                // pass.
                case (5):
                    /**Color Sketch 2**/

                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(10);
                    pixels = Effects.applySaturation(pixels);
                    publishProgress(15);
                    blur = Arrays.copyOf(pixels, pixels.length);
                    publishProgress(20);
                    pixels = Effects.applyInvert(pixels);
                    publishProgress(30);
                    pixels = Blur.apply(pixels, 2, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(40);
                    pixels = Effects.applyPencilSketch(blur, pixels);
                    publishProgress(45);
                    blur = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(blur, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    pixels = Effects.applyColorBlend(blur, pixels);
                    publishProgress(55);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(65);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(75);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(85);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);
                    break;

                // Same steps as case 4 with a third applyMultiply pass.
                case (6):
                    /**Color Sketch 3**/

                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(10);
                    pixels = Effects.applySaturation(pixels);
                    publishProgress(15);
                    blur = Arrays.copyOf(pixels, pixels.length);
                    publishProgress(20);
                    pixels = Effects.applyInvert(pixels);
                    publishProgress(25);
                    pixels = Blur.apply(pixels, 8, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(30);
                    pixels = Effects.applyPencilSketch(blur, pixels);
                    publishProgress(35);
                    blur = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(blur, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(40);
                    pixels = Effects.applyColorBlend(blur, pixels);
                    publishProgress(50);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(60);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(70);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(80);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(90);
                    break;

                case (7):
                    /**Sketch 4**/

                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    // The copy comes from the original colour pixels before desaturation, so
                    // applyPencilSketch pairs the colour image with the blurred grey negative;
                    // blur value 10 is the largest any case uses.
                    blur = Arrays.copyOf(pixels, pixels.length);
                    publishProgress(15);
                    pixels = Effects.applySaturation(pixels);
                    publishProgress(25);
                    publishProgress(35);
                    pixels = Effects.applyInvert(pixels);
                    publishProgress(45);
                    pixels = Blur.apply(pixels, 10, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(55);
                    pixels = Effects.applyPencilSketch(blur, pixels);
                    publishProgress(65);
                    publishProgress(75);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    // applyEdgeDetection gets two separate mutable copies of the sketch bitmap,
                    // and its return value becomes the result.
                    processedImage = Effects.applyEdgeDetection(processedImage.copy(Bitmap.Config.ARGB_8888, true), processedImage.copy(Bitmap.Config.ARGB_8888, true));
                    publishProgress(90);
                    break;


                // The pencil texture, scaled in loadImage to the picture's size, is combined with
                // the original through applyVividLight, texture first; its pixel array has the
                // picture's length because of that scaling.
                case (9):
                    /** Overlay 1**/
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    publishProgress(25);
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(35);
                    int[] pixels2 = new int[pencilBitmap.getWidth() * pencilBitmap.getHeight()];
                    pencilBitmap.getPixels(pixels2, 0, pencilBitmap.getWidth(), 0, 0, pencilBitmap.getWidth(),
                            pencilBitmap.getHeight());
                    pixels = Effects.applyVividLight(pixels2, pixels, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(55);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    publishProgress(75);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);
                    break;

                // applyBlock first, then applyPinLight with the picture as the first and the
                // texture as the second argument, the reverse of case 9's order.
                case (10):
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    publishProgress(25);
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(35);
                    pixels = Effects.applyBlock(pixels);
                    pixels2 = new int[pencilBitmap.getWidth() * pencilBitmap.getHeight()];
                    pencilBitmap.getPixels(pixels2, 0, pencilBitmap.getWidth(), 0, 0, pencilBitmap.getWidth(),
                            pencilBitmap.getHeight());
                    pixels = Effects.applyPinLight(pixels, pixels2);
                    publishProgress(55);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    publishProgress(75);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);
                    break;

                // Case 9's vivid-light blend, then desaturated and inverted; the bitmap is created
                // before those two steps but filled only after them.
                case (11):
                    /** Negetive Hex**/
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    publishProgress(25);
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(35);
                    pixels2 = new int[pencilBitmap.getWidth() * pencilBitmap.getHeight()];
                    pencilBitmap.getPixels(pixels2, 0, pencilBitmap.getWidth(), 0, 0, pencilBitmap.getWidth(),
                            pencilBitmap.getHeight());
                    pixels = Effects.applyVividLight(pixels2, pixels, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    publishProgress(55);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    publishProgress(75);
                    pixels = Effects.applySaturation(pixels);
                    publishProgress(85);
                    pixels = Effects.applyInvert(pixels);
                    publishProgress(90);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);
                    break;

                // Uses the cross texture with applyLinearLight, then one applyMultiply pass of the
                // result with itself.
                case (12):
                    /**Retro**/
                    pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    publishProgress(25);
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(35);
                    pixels2 = new int[crossBitmap.getWidth() * crossBitmap.getHeight()];
                    crossBitmap.getPixels(pixels2, 0, crossBitmap.getWidth(), 0, 0, crossBitmap.getWidth(),
                            crossBitmap.getHeight());
                    pixels = Effects.applyLinearLight(pixels, pixels2);
                    publishProgress(55);
                    pixels = Effects.applyMultiply(pixels, pixels);
                    publishProgress(65);
                    processedImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    publishProgress(75);
                    processedImage.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    publishProgress(95);


                    break;
            }
            return processedImage;
        }

        /**
         * Runs on the UI thread. A non-null result is shown as is, and separate mutable copies
         * become workingBitmap, for later adjustments, and currentBitmap, marking the change. The
         * dialog is dismissed in both cases.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            dialog.setProgress(100);
            if (result != null) {
                mainImage.setImageBitmap(result);
                workingBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
                currentBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
            }
            dialog.dismiss();
        }

        /**
         * Receives the values passed to publishProgress, on the UI thread.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            dialog.setProgress(progress[0]);

        }

        /**
         * Runs on the UI thread before the background work, so the dialog exists before the first
         * publishProgress reaches it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(hostContext, R.style.AppAlertDialog);
            dialog.setMessage("Applying Effect");

            dialog.show();
        }

    }

    /**
     * Builds the sketch for effect 8 once per loadImage, writing grayBitmap and sketchBitmap from
     * its own thread.
     */
    class PreviewWorker implements Runnable {


        /**
         * Posted to the UI thread only when effect 8 was waiting; it shows the sketch and sets
         * workingBitmap and currentBitmap the same way applyEffect does when the sketch is already
         * there.
         */
        class PreviewDoneRunnable implements Runnable {

            @Override
            public void run() {
                // The bar is filled, then the dialog is dismissed only if it is showing.
                progressDialog.setProgress(100);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mainImage.setImageBitmap(sketchBitmap);
                workingBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                currentBitmap = sketchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Log.i("tag", "starting bimap :" + sketchBitmap);
            }

        }

        @Override
        public void run() {
            // Asks the scheduler to favour the preview thread.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Reads the original picture's pixels; sourceBitmap is set before this thread starts.
            int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
            sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getHeight());
            pixels = SketchFilter.apply(pixels, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            grayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // applyColorBlend gets the sketch pixels as both of its inputs.
            pixels = Effects.applyColorBlend(pixels, pixels);
            grayBitmap.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getHeight());
            // Assigned only after grayBitmap is fully filled, so a reader that sees a non-null
            // sketchBitmap gets the finished picture.
            sketchBitmap = grayBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Handshake with applyEffect. A value of 0 means the user picked effect 8 and may not
            // have found the sketch, so the result is pushed to the screen and the wait dialog, if
            // shown, is dismissed. A value of -1 means nothing is waiting, and the finished sketch
            // is only stored.
            if (waitingForSketch == 0) {
                waitingForSketch = -1;
                runOnUiThread(new PreviewDoneRunnable());
            }

        }

    }

    /**
     * Attached in setupAds; onAdClosed is its only callback.
     */
    class InterstitialCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            // pendingAction is only ever set to 101 and never cleared in this class, so once set,
            // each later call of onAdClosed opens the screen. A new interstitial is requested
            // every time.
            switch (pendingAction) {
                case 101:
                    openTextAndStickerScreen();
                    break;
            }
            requestNewAd();
        }
    }
    /**
     * Asks before leaving with changes: OK finishes through ExitClickListener, and Cancel only
     * closes the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AppAlertDialog);
        alertDialogBuilder.setTitle(R.string.exit);
        alertDialogBuilder
                .setMessage(getString(R.string.dialog_exit_without_save))
                .setPositiveButton(R.string.ok, new MainActivity.ExitClickListener())
                .setNegativeButton(R.string.cancel, new MainActivity.CancelClickListener());
        alertDialogBuilder.show();
    }


}
