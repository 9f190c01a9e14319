/*
 * Lets the user place picture stickers and styled text over the bitmap taken from
 * MainActivity.currentBitmap, then saves the composed frame and moves on to AddFrameActivity.
 * onCreate binds the views, and the two tab buttons open either a sticker picker dialog or a
 * text-styling dialog. Both paths end in a StickerView that is added to stickerFrame, listed in
 * stickerViews and made the single activeSticker in edit mode. The save menu item runs
 * SaveImageTask, which captures and trims mainFrame on the UI thread, writes a JPEG in the
 * background, then shows an interstitial ad or opens the next screen, with pendingAction telling
 * the ad-close callback to navigate. Several results live in public static fields that outlive
 * this activity instance.
 */
package com.selvinor.sketchphotoeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lefpro.sketchphotoeditorEfffect.R;
import com.lefpro.sketchphotoeditorEfffect.adapter.FontListAdapter;
import com.lefpro.sketchphotoeditorEfffect.adapter.PatternListAdapter;
import com.lefpro.sketchphotoeditorEfffect.adapter.StickerGridAdapter;
import com.lefpro.sketchphotoeditorEfffect.colorpicker.ColorPickerDialogBuilder;
import com.lefpro.sketchphotoeditorEfffect.colorpicker.ColorPickerOkListener;
import com.selvinor.sketchphotoeditor.stickerview.StickerView;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;
import com.selvinor.sketchphotoeditor.utilities.DemoView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the click listener for the sticker tab, the text tab and the main frame, and tells
 * them apart by view id in onClick; the dialogs and their panels use their own listeners.
 */
public class AddTextAndStickerActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Untrimmed capture of mainFrame, stored by captureTrimmedBitmap on each save before cropping.
     */
    public static Bitmap sourceBitmap;
    /**
     * Last text bitmap from the text dialog after trimming; the same bitmap is handed to the new
     * text sticker, and it is null when the rendered text had no pixel with alpha above 0.
     */
    public static Bitmap resultBitmap;
    /**
     * Full path of the last JPEG written by SaveImageTask, or null after a failed write;
     * onSaveFinished reads it to choose between a toast and navigation.
     */
    public static String savedImagePath;
    /**
     * Scratch bitmap and canvas for the static captureView; every call replaces both, so they hold
     * only the most recent capture.
     */
    private static Bitmap captureBitmap;
    private static Canvas captureCanvas;

    // ads
    private InterstitialAd interstitialAd;
    /**
     * Action to run when the interstitial closes. onSaveFinished sets 101 and AdCloseListener
     * navigates only for that value, so with the default 0, closing an ad just reloads one.
     */
    private int pendingAction;

    private Toolbar toolbar;
    private ImageView saveImage;

    // container
    private Button stickerButton;
    private Button textButton;
    private TextView stickerTabText;
    private TextView textTabText;
    /**
     * mainFrame is what gets captured on save and what the user taps to leave sticker edit mode;
     * stickerFrame is the container the sticker views are added to.
     */
    private FrameLayout mainFrame;
    private FrameLayout stickerFrame;
    ImageView doneImage;

    // selected sticker
    private int selectedStickerId;
    /**
     * Shows MainActivity.currentBitmap, and in openNextScreen its captureView(mainFrame) result is
     * passed on through AppUtils.bitmap.
     */
    DemoView demoView;
    private ImageView addTextDoneImage;

    // sticker list
    private ArrayList<Integer> stickerIds;
    /**
     * Rebuilt each time a category is chosen in the sticker dialog, always over the shared
     * stickerIds list.
     */
    private StickerGridAdapter stickerAdapter;

    // sticker views
    private ArrayList<View> stickerViews;

    // active sticker view
    private StickerView activeSticker;

    // text dialog
    private Dialog textDialog;
    /**
     * Preview of the styled text inside the text dialog; its text, typeface, colour, pattern
     * shader, blur and size are what the save image renders into a sticker bitmap.
     */
    TextView mainTextView;
    /**
     * Blur choice; the checked radio id selects which BlurMaskFilter style, if any, is applied to
     * mainTextView.
     */
    RadioGroup blurRadioGroup;
    private ImageView addTextIcon;
    TextView textDoneView;
    TextView blurDoneView;
    TextView patternDoneView;
    TextView styleDoneView;
    RelativeLayout textRootLayout;
    RelativeLayout sizeLayout;
    RelativeLayout blurLayout;
    RelativeLayout patternLayout;
    RelativeLayout styleLayout;
    RelativeLayout addTextLayout;
    SeekBar textSizeBar;
    LinearLayout addTextPanel;
    LinearLayout sizePanelButton;
    LinearLayout colorPanelButton;
    LinearLayout patternPanelButton;
    LinearLayout stylePanelButton;
    LinearLayout blurPanelButton;
    private ImageView backImage;
    float textX = 0;
    /**
     * Kept as a field so the anonymous listeners in showTextDialog can pass the activity to toasts
     * and the colour picker.
     */
    final Context context = this;
    float shadowOffsetX = 0;
    float shadowOffsetY = 0;
    /**
     * Asset file names for the font grid. FontListAdapter gets this same array and a grid tap
     * loads fontFiles[position], so the order decides which font each cell applies; names must
     * match the asset files exactly, including the case of the extensions.
     */
    String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.TTF", "font7.ttf", "font8.ttf", "font9.ttf", "font10.TTF", "font11.ttf", "font12.ttf", "font14.TTF", "font16.TTF", "font17.ttf", "font18.ttf", "font19.ttf", "font20.ttf", "font21.ttf"};
    GridView fontGrid;
    /**
     * Pattern drawables used as a tiled text shader, indexed by the tapped position in the pattern
     * grid; it must keep the same length and order as thumbIds, which the grid shows, since both
     * have 11 entries and share one index.
     */
    int[] patternIds = {R.drawable.plain,
            R.drawable.pattern_01, R.drawable.pattern_02,
            R.drawable.pattern_03, R.drawable.pattern_04,
            R.drawable.pattern_05, R.drawable.pattern_06,
            R.drawable.pattern_07, R.drawable.pattern_08,
            R.drawable.pattern_09, R.drawable.pattern_10
    };
    /**
     * Typeface last picked in the font grid; it is set on mainTextView at once, and this field
     * only holds it.
     */
    Typeface currentTypeface;
    GridView patternGrid;
    EditText textInput;
    float shadowRadius = 0;

    /**
     * Text last confirmed with the done image; every applyTextShadow call writes it back into
     * mainTextView, so each styling change keeps the confirmed text in place.
     */
    private String currentText = "";

    private int textColor = Color.BLACK;
    /**
     * Last size from the seek bar, progress plus 30, passed to TextView.setTextSize and so read in
     * scaled pixels.
     */
    private int textSize = 0;
    /**
     * Thumbnails listed by PatternListAdapter; position i here stands for patternIds[i].
     */
    int[] thumbIds = {
            R.drawable.ic_panel_none,
            R.drawable.thumb_pattern_01, R.drawable.thumb_pattern_02,
            R.drawable.thumb_pattern_03, R.drawable.thumb_pattern_04,
            R.drawable.thumb_pattern_05, R.drawable.thumb_pattern_06,
            R.drawable.thumb_pattern_07, R.drawable.thumb_pattern_08,
            R.drawable.thumb_pattern_09, R.drawable.thumb_pattern_10
    };

    /**
     * Renders a view into a new ARGB_8888 bitmap of its size. A view with no measured height, such
     * as one never attached to a window, is first measured with WRAP_CONTENT passed for both
     * arguments and laid out at the origin; an already measured view is drawn at its current width
     * and height after being laid out again at its own bounds. The view must end up with a
     * non-zero width and height, since Bitmap.createBitmap rejects zero dimensions.
     */
    public static Bitmap captureView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            captureBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(captureBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(captureCanvas);
            return captureBitmap;
        }
        captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        captureCanvas = new Canvas(captureBitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(captureCanvas);
        return captureBitmap;
    }

    /**
     * Hides the soft keyboard 100 ms later through HideInputRunnable, posted on the view's message
     * queue so it runs on the UI thread.
     */
    public static void closeInput(View view) {
        view.postDelayed(new HideInputRunnable(view), 100);
    }

    /**
     * Loads the banner in R.id.adView and a first interstitial, whose AdCloseListener later drives
     * navigation; it looks up a view, so setContentView must already have run, as onCreate
     * ensures.
     */
    private void initAds() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdCloseListener());
    }

    /**
     * Requests a new interstitial after one closes, so isLoaded() can be true again for a later
     * save.
     */
    private void reloadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the toolbar, tabs and frames, and shows MainActivity.currentBitmap in both demoView
     * and doneImage; the title is set to null so the toolbar shows no default title.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(null);

        stickerButton = findViewById(R.id.btnSticker);
        textButton = findViewById(R.id.btnText);
        stickerTabText = findViewById(R.id.tvSticker);
        textTabText = findViewById(R.id.tvText);
        stickerFrame = findViewById(R.id.flSticker);
        mainFrame = findViewById(R.id.flMain);
        demoView = findViewById(R.id.imgDemosticker);
        demoView.setBitmap(MainActivity.currentBitmap);
        doneImage = findViewById(R.id.ivDone);
        doneImage.setImageBitmap(MainActivity.currentBitmap);
    }

    /**
     * Creates the list before any sticker can be added; addStickerById and addStickerFromBitmap
     * append to it.
     */
    private void initStickerList() {
        stickerViews = new ArrayList<View>();
    }

    /**
     * Registers this activity as the listener for the two tabs and the main frame. It must run
     * after initViews, which assigns these fields.
     */
    private void setClickListeners() {
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        mainFrame.setOnClickListener(this);
    }

    /**
     * Adds a new StickerView showing the drawable resource, sized to fill stickerFrame, appends it
     * to stickerViews and makes it the active sticker, so the newest sticker is always the one in
     * edit mode.
     */
    private void addStickerById(int stickerId) {

        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(stickerId);

        // The callbacks keep stickerViews in step with the frame: delete removes the view from
        // both, edit moves the single in-edit flag to the touched sticker, and top moves it to the
        // end of the list.
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickerViews.remove(sticker);
                stickerFrame.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView view) {
                // activeSticker is non-null whenever a sticker exists, because every sticker
                // passes through setActiveSticker when it is added.
                activeSticker.setInEdit(false);
                activeSticker = view;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView view) {
                // Example: with [A, B, C], onTop(A) finds index 0, which is not the last index 2,
                // so remove(0) returns A and add appends it, giving [B, C, A]. The int index
                // selects the remove-by-position overload. Only the list order changes; this code
                // does not reorder the frame's children.
                int currentIndex = stickerViews.indexOf(view);
                if (currentIndex != stickerViews.size() - 1) {
                    stickerViews.add(stickerViews.remove(currentIndex));
                }
            }
        });
        stickerFrame.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        stickerViews.add(sticker);
        setActiveSticker(sticker);

    }

    /**
     * Both onCreateView overrides only delegate to the superclass and add no behaviour.
     */
    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // Captures the main frame and crops it to the bounds of its non-transparent pixels.
    @SuppressLint("NewApi")
    private Bitmap captureTrimmedBitmap() {
        // The drawing cache is turned on only for this capture and turned off again once a bitmap
        // has been made from it.
        mainFrame.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
        // Bitmap.setConfig exists only from API 19, hence the version check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        mainFrame.setDrawingCacheEnabled(false);

        sourceBitmap = bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // left and top start at the full width and height so any content column or row lowers
        // them; right and bottom start at width and height, the values they keep if content
        // reaches only column 0 or row 0.
        int left = width;
        int right = width;
        int top = height;
        int bottom = height;

        // The outer loop walks columns and the inner loop walks rows. Any pixel not exactly 0
        // counts as content. left and top end as the first column and row with content. right and
        // bottom end as width minus the last such column and height minus the last such row, so
        // the content is one column and one row wider than width - left - right and
        // height - top - bottom.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Only an exact 0 is treated as empty here, so a pixel with alpha 0 but some
                // colour bits counts as content, unlike trimTransparentBorder, which tests alpha
                // alone.
                if (bitmap.getPixel(x, y) != 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (width - x < right) {
                        right = width - x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (height - y < bottom) {
                        bottom = height - y;
                    }
                }
            }
        }
        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        // Example: width 100 with content in columns 10 to 29 gives left 10 and right 100 - 29 =
        // 71, so the crop width is 100 - 10 - 71 + 1 = 20, exactly columns 10 to 29; rows follow
        // the same arithmetic. Every pixel is read with getPixel, so the cost grows with width
        // times height.
        return Bitmap.createBitmap(bitmap, left, top, (width - left) - right + 1, (height - top) - bottom + 1);
    }

    /**
     * Hands the capture of mainFrame to AddFrameActivity through the static AppUtils.bitmap rather
     * than the intent, starts that screen with CLEAR_TOP and CLEAR_TASK, and finishes this one. It
     * is called from onSaveFinished or, after an interstitial, from AdCloseListener.
     */
    private void openNextScreen() {
        AppUtils.bitmap = demoView.captureView(mainFrame);
        Intent intent = new Intent(this, AddFrameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Each loader appends one category's drawable ids in display order and never clears the list,
     * so callers clear stickerIds first; otherwise two categories would share one grid.
     */
    private void loadDefaultStickers() {
        stickerIds.add(R.drawable.a4);
        stickerIds.add(R.drawable.a2);
        stickerIds.add(R.drawable.a3);
        stickerIds.add(R.drawable.a6);
        stickerIds.add(R.drawable.a9);
        stickerIds.add(R.drawable.a7);
        stickerIds.add(R.drawable.a1);
        stickerIds.add(R.drawable.a10);
        stickerIds.add(R.drawable.a16);
        stickerIds.add(R.drawable.a8);
        stickerIds.add(R.drawable.a14);
        stickerIds.add(R.drawable.a15);
        stickerIds.add(R.drawable.a12);
        stickerIds.add(R.drawable.a21);
        stickerIds.add(R.drawable.a18);
        stickerIds.add(R.drawable.a19);
        stickerIds.add(R.drawable.a20);
        stickerIds.add(R.drawable.a26);
        stickerIds.add(R.drawable.a22);
        stickerIds.add(R.drawable.a24);
        stickerIds.add(R.drawable.a17);
        stickerIds.add(R.drawable.a28);
        stickerIds.add(R.drawable.a25);
        stickerIds.add(R.drawable.a29);
        stickerIds.add(R.drawable.a30);
        stickerIds.add(R.drawable.a32);
        stickerIds.add(R.drawable.a34);
        stickerIds.add(R.drawable.a35);
        stickerIds.add(R.drawable.a36);
    }

    /**
     * Category shown by the second category image.
     */
    private void loadMonsterStickers() {
        stickerIds.add(R.drawable.monster_02);
        stickerIds.add(R.drawable.monster_07);
        stickerIds.add(R.drawable.monster_01);
        stickerIds.add(R.drawable.monster_04);
        stickerIds.add(R.drawable.monster_05);
        stickerIds.add(R.drawable.monster_03);
        stickerIds.add(R.drawable.monster_11);
        stickerIds.add(R.drawable.monster_08);
        stickerIds.add(R.drawable.monster_06);
        stickerIds.add(R.drawable.monster_10);
        stickerIds.add(R.drawable.monster_14);
        stickerIds.add(R.drawable.monster_12);
        stickerIds.add(R.drawable.monster_13);
        stickerIds.add(R.drawable.monster_18);
        stickerIds.add(R.drawable.monster_15);
        stickerIds.add(R.drawable.monster_09);
        stickerIds.add(R.drawable.monster_17);
        stickerIds.add(R.drawable.monster_16);
        stickerIds.add(R.drawable.monster_19);
        stickerIds.add(R.drawable.monster_25);
        stickerIds.add(R.drawable.monster_20);
        stickerIds.add(R.drawable.monster_22);
        stickerIds.add(R.drawable.monster_23);
        stickerIds.add(R.drawable.monster_24);
        stickerIds.add(R.drawable.monster_21);

    }

    /**
     * Category shown by the third category image.
     */
    private void loadCmStickers() {
        stickerIds.add(R.drawable.l15);
        stickerIds.add(R.drawable.l8);
        stickerIds.add(R.drawable.l9);
        stickerIds.add(R.drawable.l10);
        stickerIds.add(R.drawable.l7);
        stickerIds.add(R.drawable.l12);
        stickerIds.add(R.drawable.l13);
        stickerIds.add(R.drawable.l11);
        stickerIds.add(R.drawable.l17);
        stickerIds.add(R.drawable.l16);
        stickerIds.add(R.drawable.l14);
        stickerIds.add(R.drawable.l21);
        stickerIds.add(R.drawable.l19);
        stickerIds.add(R.drawable.l18);
        stickerIds.add(R.drawable.l20);
        stickerIds.add(R.drawable.l22);
        stickerIds.add(R.drawable.l26);
        stickerIds.add(R.drawable.l23);
        stickerIds.add(R.drawable.l24);
        stickerIds.add(R.drawable.l28);
        stickerIds.add(R.drawable.l25);
        stickerIds.add(R.drawable.l27);
        stickerIds.add(R.drawable.l35);
        stickerIds.add(R.drawable.l40);
        stickerIds.add(R.drawable.l37);
        stickerIds.add(R.drawable.l36);
        stickerIds.add(R.drawable.l38);
        stickerIds.add(R.drawable.l39);
        stickerIds.add(R.drawable.l42);
        stickerIds.add(R.drawable.cm_sticker_11);
        stickerIds.add(R.drawable.cm_sticker_15);
        stickerIds.add(R.drawable.cm_sticker_12);
        stickerIds.add(R.drawable.cm_sticker_13);
        stickerIds.add(R.drawable.cm_sticker_10);
        stickerIds.add(R.drawable.cm_sticker_14);
        stickerIds.add(R.drawable.cm_sticker_16);
        stickerIds.add(R.drawable.cm_sticker_17);
        stickerIds.add(R.drawable.cm_sticker_21);
        stickerIds.add(R.drawable.cm_sticker_19);
        stickerIds.add(R.drawable.cm_sticker_20);
        stickerIds.add(R.drawable.cm_sticker_18);

    }

    /**
     * Category shown by the fourth category image.
     */
    private void loadWeddingStickers() {
        stickerIds.add(R.drawable.wedding06);
        stickerIds.add(R.drawable.wedding02);
        stickerIds.add(R.drawable.wedding03);
        stickerIds.add(R.drawable.wedding01);
        stickerIds.add(R.drawable.wedding05);
        stickerIds.add(R.drawable.wedding12);
        stickerIds.add(R.drawable.wedding04);
        stickerIds.add(R.drawable.wedding08);
        stickerIds.add(R.drawable.wedding09);
        stickerIds.add(R.drawable.wedding10);
        stickerIds.add(R.drawable.wedding11);
        stickerIds.add(R.drawable.wedding16);
        stickerIds.add(R.drawable.wedding13);
        stickerIds.add(R.drawable.wedding14);
        stickerIds.add(R.drawable.wedding07);
        stickerIds.add(R.drawable.wedding19);
        stickerIds.add(R.drawable.wedding17);
        stickerIds.add(R.drawable.wedding18);
        stickerIds.add(R.drawable.wedding22);
        stickerIds.add(R.drawable.wedding20);
        stickerIds.add(R.drawable.wedding21);
        stickerIds.add(R.drawable.wedding15);

    }

    /**
     * Category shown by the fifth category image.
     */
    private void loadSymbolStickers() {
        stickerIds.add(R.drawable.s3);
        stickerIds.add(R.drawable.s2);
        stickerIds.add(R.drawable.s8);
        stickerIds.add(R.drawable.s1);
        stickerIds.add(R.drawable.s5);
        stickerIds.add(R.drawable.s6);
        stickerIds.add(R.drawable.s4);
        stickerIds.add(R.drawable.s7);
        stickerIds.add(R.drawable.s9);
        stickerIds.add(R.drawable.s13);
        stickerIds.add(R.drawable.s10);
        stickerIds.add(R.drawable.s12);
        stickerIds.add(R.drawable.s16);
        stickerIds.add(R.drawable.s14);
        stickerIds.add(R.drawable.s11);
        stickerIds.add(R.drawable.s20);
        stickerIds.add(R.drawable.s17);
        stickerIds.add(R.drawable.s15);
        stickerIds.add(R.drawable.s18);
        stickerIds.add(R.drawable.s19);

    }

    /**
     * Category shown by the sixth category image.
     */
    private void loadBubbleStickers() {
        stickerIds.add(R.drawable.b3);
        stickerIds.add(R.drawable.b2);
        stickerIds.add(R.drawable.b7);
        stickerIds.add(R.drawable.b1);
        stickerIds.add(R.drawable.b6);
        stickerIds.add(R.drawable.b8);
        stickerIds.add(R.drawable.b16);
        stickerIds.add(R.drawable.b9);
        stickerIds.add(R.drawable.b10);
        stickerIds.add(R.drawable.b12);
        stickerIds.add(R.drawable.b4);
        stickerIds.add(R.drawable.b15);
        stickerIds.add(R.drawable.b20);
        stickerIds.add(R.drawable.b17);
        stickerIds.add(R.drawable.b14);
        stickerIds.add(R.drawable.b19);
        stickerIds.add(R.drawable.b18);

    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if it has none.
    Bitmap trimTransparentBorder(Bitmap mainBitmap) {

        // smallX and smallY start past the last pixel and largeX and largeY at -1, so if no pixel
        // has alpha above 0 the bounds check below fails and null is returned.
        int smallX = mainBitmap.getWidth();
        int smallY = mainBitmap.getHeight();
        int largeX = -1;
        int largeY = -1;
        for (int y = 0; y < mainBitmap.getHeight(); ++y) {
            for (int x = 0; x < mainBitmap.getWidth(); ++x) {
                // Shifting the ARGB value right by 24 and masking 8 bits gives alpha from 0 to
                // 255; any alpha above 0, however faint, counts as content.
                int alpha = (mainBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    smallX = x < smallX ? x : smallX;
                    if (x > largeX) {
                        largeX = x;
                    }
                    smallY = y < smallY ? y : smallY;
                    if (y > largeY) {
                        largeY = y;
                    }
                }
            }
        }

        // Example: a 100 by 50 bitmap whose visible pixels lie in x 10 to 29 and y 5 to 14 gives
        // smallX 10, largeX 29, smallY 5 and largeY 14, so the crop starts at (10, 5) and is 20
        // wide and 10 high, the +1 counting both end pixels.
        if (largeX >= smallX && largeY >= smallY) {
            return Bitmap.createBitmap(mainBitmap, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
        } else {
            return null;
        }
    }

    /**
     * Applies the app font to the toolbar title and both tab labels; it needs setContentView and
     * initViews to have run so these views exist.
     */
    void applyAppFonts() {
        AppUtils.applyFont(
                getApplicationContext(),
                findViewById(R.id.toolbar_title));
        AppUtils.applyFont(this, stickerTabText);
        AppUtils.applyFont(this, textTabText);
    }

    /**
     * Sets view as active sticker view.
     *
     * @param newSticker View to be set active.
     */
    private void setActiveSticker(StickerView newSticker) {
        // The null check covers the first sticker, when none is active yet; after that the
        // previous sticker leaves edit mode so only one is in edit at a time.
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = newSticker;
        newSticker.setInEdit(true);
    }


    /**
     * Resets the text and its shadow. A radius of 0 removes the shadow layer. Every call in this
     * class passes shadowRadius, shadowOffsetX and shadowOffsetY, which nothing in this class
     * changes from 0. The shadow color comes from the textColor field, not from the color picked for the
     * view.
     */
    private void applyTextShadow(String txt, float radius, float x, float y) {
        mainTextView.setText(txt);
        mainTextView.setShadowLayer(radius, x, y, textColor);
    }


    /**
     * Blurs the text with a radius of one tenth of its pixel size, so 60 px text gets a radius of
     * 6. Mask filters are not drawn by hardware-accelerated rendering, so the view is put on a
     * software layer first. Each call replaces the paint's previous mask filter rather than
     * stacking blurs.
     */
    private void applyBlur(TextView textView, BlurMaskFilter.Blur blurType) {
        float radius = textView.getTextSize() / 10;
        BlurMaskFilter filter = new BlurMaskFilter(radius, blurType);
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textView.getPaint().setMaskFilter(filter);
    }

    /**
     * Like addStickerById but shows a bitmap, used for text rendered in the text dialog; the view
     * is added with the frame's default layout parameters instead of explicit match-parent ones.
     */
    private void addStickerFromBitmap(Bitmap bm) {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(bm);
        // Same three callbacks as in addStickerById, keeping stickerViews and the frame in step
        // and moving the in-edit flag.
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickerViews.remove(sticker);
                stickerFrame.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView view) {
                activeSticker.setInEdit(false);
                activeSticker = view;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView view) {
                int currentIndex = stickerViews.indexOf(view);
                if (currentIndex != stickerViews.size() - 1) {
                    stickerViews.add(stickerViews.remove(currentIndex));
                }
            }
        });

        stickerFrame.addView(sticker);
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Inflates the toolbar menu whose save item starts SaveImageTask in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_text_sticker, menu);
        return true;
    }


    /**
     * Builds a new text dialog on every call and rebinds all dialog fields to its views, so they
     * always point at the latest dialog. The user types text in an entry panel, then styles
     * mainTextView through size, colour, pattern, font and blur panels, where opening one styling
     * panel hides the others. The save image renders the styled view into a bitmap sticker.
     */
    protected void showTextDialog() {
        textDialog = new Dialog(this, R.style.AppTheme);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Adjust-pan moves the dialog window so the focused input stays visible when the keyboard
        // opens.
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        textDialog.setContentView(R.layout.dialog_text);


        AppUtils.applyFont(this, textDialog.findViewById(R.id.tvNavText));
        mainTextView = textDialog.findViewById(R.id.tvMainText);

        blurRadioGroup = textDialog.findViewById(R.id.rg);
        // Starts with no blur selected; the change listener is attached later, so this check runs
        // no blur code.
        blurRadioGroup.check(R.id.rbNone);
        addTextIcon = textDialog.findViewById(R.id.imgAddText);
        addTextIcon.setImageResource(R.drawable.btn_add_text);
        textDoneView = textDialog.findViewById(R.id.tvBtnTextDone);
        blurDoneView = textDialog.findViewById(R.id.tvBtnBlurDone);
        patternDoneView = textDialog.findViewById(R.id.tvBtnPatternDone);
        styleDoneView = textDialog.findViewById(R.id.tvBtnFontStyleDone);
        addTextDoneImage = textDialog.findViewById(R.id.imgBtnAddTextDone);
        textRootLayout = textDialog.findViewById(R.id.rlAllDrawText);
        sizeLayout = textDialog.findViewById(R.id.rlTextSize);
        blurLayout = textDialog.findViewById(R.id.rlTextBlur);
        patternLayout = textDialog.findViewById(R.id.rlTextPattern);
        styleLayout = textDialog.findViewById(R.id.rlTextStyle);
        addTextLayout = textDialog.findViewById(R.id.rlAddText);

        addTextPanel = textDialog.findViewById(R.id.llAddText);
        sizePanelButton = textDialog.findViewById(R.id.llTextSize);
        colorPanelButton = textDialog.findViewById(R.id.llTextColor);
        patternPanelButton = textDialog.findViewById(R.id.llTextPattern);
        stylePanelButton = textDialog.findViewById(R.id.llTextStyle);
        blurPanelButton = textDialog.findViewById(R.id.llTextBlur);
        backImage = textDialog.findViewById(R.id.imgBack);
        saveImage = textDialog.findViewById(R.id.imgSave);

        textSizeBar = textDialog.findViewById(R.id.skbTextSize);
        patternGrid = textDialog.findViewById(R.id.gvTextPattern);
        fontGrid = textDialog.findViewById(R.id.gvFontstyle);

        textInput = textDialog.findViewById(R.id.edtText);


        backImage.setOnClickListener(new CloseTextDialogListener());

        addTextPanel.setOnClickListener(new OpenTextPanelListener());

        // Consumes double taps on the preview; onTouch returns the detector's result, which is
        // true only for events this listener handles.
        GestureDetector gestureDetector = new GestureDetector(new DoubleTapIgnoreListener());
        mainTextView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // styleDoneView gets another listener below, and a view keeps only its last click
        // listener, so HideTextStylePanelListener here is replaced; both hide the style panel the
        // same way.
        textDoneView.setOnClickListener(new HideTextSizePanelListener());
        patternDoneView.setOnClickListener(new HideTextPatternPanelListener());
        styleDoneView.setOnClickListener(new HideTextStylePanelListener());


        styleDoneView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                styleLayout.setVisibility(View.GONE);
            }
        });

        // Hides the blur panel; the chosen blur stays applied to the text.
        blurDoneView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                blurLayout.setVisibility(View.GONE);
            }
        });


        // Confirms the typed text. The keyboard is hidden in any case; empty input only shows a
        // toast and leaves the entry panel open, while non-empty input becomes currentText,
        // appears in the preview and closes the entry panel. The input is cleared either way, and
        // OpenTextPanelListener refills it from the preview when the panel opens again.
        addTextDoneImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeInput(textDoneView);
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(context, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    currentText = textInput.getText().toString();
                    applyTextShadow(currentText, shadowRadius, shadowOffsetX, shadowOffsetY);

                    addTextLayout.setVisibility(View.GONE);
                    addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                }
                textInput.setText("");
            }
        });

        colorPanelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Every styling panel button uses this guard: the preview must hold text and the
                // entry panel must be hidden, meaning the text was confirmed; otherwise a toast
                // asks for text first.
                if (mainTextView.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    // The picker opens at the colorPrimary colour with density 12 on the flower
                    // wheel; only the ok button changes the text, since live selection and cancel
                    // do nothing.
                    ColorPickerDialogBuilder.with(context, R.style.AppAlertDialog)
                            .setTitle("Choose color")
                            .initialColor(getResources().getColor(R.color.colorPrimary))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new ColorChangedListener())
                            .setPositiveButton("ok", new ColorPickedListener())
                            .setNegativeButton("cancel", new CancelClickListener())
                            .build()
                            .show();
                }
                // These four panels are hidden even when the guard fails and no picker opens.
                blurLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
                patternLayout.setVisibility(View.GONE);

            }

            class ColorPickedListener implements ColorPickerOkListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int color, Integer[] allColors) {
                    // A paint shader is drawn in place of the text colour, so any pattern picked
                    // earlier is removed first or the new colour would not show.
                    mainTextView.getPaint().setShader(null);
                    mainTextView.setTextColor(color);
                    applyTextShadow(currentText, shadowRadius, shadowOffsetX, shadowOffsetY);
                }
            }

            class ColorChangedListener implements OnColorSelectedListener {
                @Override
                public void onColorSelected(int selectedColor) {
                    // do nothing
                }
            }

            class CancelClickListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            }
        });

        // Toggles the font panel and hides the other three; the grid adapter and its item listener
        // are recreated on every tap that passes the guard, even when the panel is being closed.
        stylePanelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mainTextView.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (styleLayout.getVisibility() == View.GONE) {
                        styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        styleLayout.setVisibility(View.VISIBLE);
                    } else {
                        styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        styleLayout.setVisibility(View.GONE);
                    }
                    blurLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    patternLayout.setVisibility(View.GONE);
                    fontGrid.setAdapter(new FontListAdapter(AddTextAndStickerActivity.this, fontFiles));
                    fontGrid.setOnItemClickListener(new FontItemClickListener());
                }
            }

            class FontItemClickListener implements AdapterView.OnItemClickListener {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Loads the font from assets on each tap; position indexes fontFiles, the same
                    // array the adapter lists. applyTextShadow then rewrites currentText into the
                    // preview.
                    currentTypeface = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                    mainTextView.setTypeface(currentTypeface);
                    applyTextShadow(currentText, shadowRadius, shadowOffsetX, shadowOffsetY);

                }
            }
        });

        // Toggles the pattern panel the same way as the font panel, listing thumbIds as
        // thumbnails.
        patternPanelButton.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(View v) {
                if (mainTextView.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (patternLayout.getVisibility() == View.GONE) {
                        patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        patternLayout.setVisibility(View.VISIBLE);
                    } else {
                        patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        patternLayout.setVisibility(View.GONE);
                    }
                    blurLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    // Recreated on every tap that passes the guard, like the font grid.
                    patternGrid.setAdapter(new PatternListAdapter(AddTextAndStickerActivity.this, thumbIds));
                    patternGrid.setOnItemClickListener(new PatternItemClickListener());
                }
            }

            class PatternItemClickListener implements AdapterView.OnItemClickListener {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Decodes the full pattern drawable on each tap and tiles it in both
                    // directions as the paint's shader, so it fills the glyphs instead of the flat
                    // colour until a colour pick clears it. Position 0 maps to R.drawable.plain,
                    // the first entry of patternIds.
                    mainTextView.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), patternIds[position]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    applyTextShadow(currentText, shadowRadius, shadowOffsetX, shadowOffsetY);
                }
            }
        });


        // Toggles the size panel; the seek bar in it is wired further down.
        sizePanelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mainTextView.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (sizeLayout.getVisibility() == View.GONE) {
                        sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        sizeLayout.setVisibility(View.VISIBLE);
                    } else {
                        sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        sizeLayout.setVisibility(View.GONE);
                    }
                    blurLayout.setVisibility(View.GONE);
                    patternLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);
                }
            }
        });

        // Toggles the blur panel, whose radio group applies a blur as soon as the selection
        // changes.
        blurPanelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mainTextView.getText().toString().equalsIgnoreCase("") || addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (blurLayout.getVisibility() == View.GONE) {
                        blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        blurLayout.setVisibility(View.VISIBLE);
                    } else {
                        blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        blurLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        blurLayout.setVisibility(View.GONE);
                    }
                    sizeLayout.setVisibility(View.GONE);
                    patternLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);
                }
            }
        });

        blurRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio ids are distinct, so at most one branch runs per change. None removes
                // the mask filter but leaves the software layer that applyBlur set.
                if (checkedId == R.id.rbNone) {
                    mainTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    mainTextView.getPaint().setMaskFilter(null);
                }
                if (checkedId == R.id.rbInner) {
                    applyBlur(mainTextView, BlurMaskFilter.Blur.INNER);
                }
                if (checkedId == R.id.rbNormal) {
                    applyBlur(mainTextView, BlurMaskFilter.Blur.NORMAL);
                }
                if (checkedId == R.id.rbOuter) {
                    applyBlur(mainTextView, BlurMaskFilter.Blur.OUTER);
                }
                if (checkedId == R.id.rbSolid) {
                    applyBlur(mainTextView, BlurMaskFilter.Blur.SOLID);
                }
            }
        });


        // Set before the change listener is attached, so this starting value of 10 does not resize
        // the text; the first move by the user does.
        textSizeBar.setProgress(10);

        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset makes 30 scaled pixels the smallest size: progress 0 gives 30,
                // progress 10 gives 40 and progress 25 gives 55.
                textSize = progress + 30;
                mainTextView.setTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Enabling the drawing cache lets buildDrawingCache and getDrawingCache in the save
        // listener return an image of the text view.
        mainTextView.setDrawingCacheEnabled(true);
        saveImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving needs text in the preview; unlike the styling panel guards, an open entry
                // panel does not block it.
                if (mainTextView.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                } else {
                    // The text is rendered through a detached, hidden ImageView; with no measured
                    // height it takes captureView's measure-and-layout branch before being drawn.
                    // The result is trimmed to its visible pixels, becomes a new active sticker,
                    // and the dialog closes.
                    ImageView iv = new ImageView(getApplicationContext());
                    mainTextView.buildDrawingCache();
                    iv.setImageBitmap(mainTextView.getDrawingCache());
                    iv.setVisibility(View.GONE);
                    resultBitmap = captureView(iv);
                    resultBitmap = trimTransparentBorder(resultBitmap);
                    addStickerFromBitmap(resultBitmap);
                    textDialog.dismiss();
                }

            }
        });

        textDialog.show();


        // Dismisses on the release of a back key that was not canceled and consumes that event;
        // the key press and all other keys return false and go to the dialog's default handling.
        textDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        textDialog.dismiss();
                        return true;

                    }
                }
                return false;
            }
        });
    }


    /**
     * Done listener for the font panel; it hides the panel and leaves the chosen font applied.
     */
    class HideTextStylePanelListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
            styleLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
            styleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Done listener for the pattern panel; the chosen pattern stays on the text.
     */
    class HideTextPatternPanelListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
            patternLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
            patternLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Done listener for the size panel; the size set by the seek bar stays on the text.
     */
    class HideTextSizePanelListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
            sizeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
            sizeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true from onDoubleTap marks double taps as handled; other gestures keep the
     * default false.
     */
    class DoubleTapIgnoreListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

    /**
     * Opens the text entry panel only when it is hidden, prefilling the input with the preview
     * text so it can be edited, and closes all four styling panels; a tap while the panel is open
     * does nothing.
     */
    class OpenTextPanelListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (addTextLayout.getVisibility() == View.GONE) {
                addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                addTextLayout.setVisibility(View.VISIBLE);
                textInput.setText(mainTextView.getText());
                blurLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                patternLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the text dialog without adding a sticker; the next tap on the text tab builds a new
     * dialog.
     */
    class CloseTextDialogListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            textDialog.dismiss();
        }
    }

    /**
     * Builds a new sticker picker on every call, closed by an outside tap, with a grid over
     * stickerIds and six category images. The list is recreated and filled with the first category
     * before the adapter is made. Tapping a grid cell adds that sticker and closes the dialog.
     */
    public void showStickerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sticker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        ImageView categoryImage1 = dialog.findViewById(R.id.imgC1);
        ImageView categoryImage2 = dialog.findViewById(R.id.imgC2);
        ImageView categoryImage3 = dialog.findViewById(R.id.imgC3);
        ImageView categoryImage4 = dialog.findViewById(R.id.imgC4);
        ImageView categoryImage5 = dialog.findViewById(R.id.imgC5);
        ImageView categoryImage6 = dialog.findViewById(R.id.imgC6);

        // A fresh list per dialog; the category listeners and the grid's click listener all read
        // this same field.
        stickerIds = new ArrayList<>();

        final GridView stickerGrid = dialog.findViewById(R.id.gvStickerList);

        loadDefaultStickers();

        stickerAdapter = new StickerGridAdapter(getApplicationContext(), stickerIds);

        stickerGrid.setAdapter(stickerAdapter);

        categoryImage1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing before loading keeps the grid to one category; the other five category
                // listeners follow the same clear, load and new-adapter steps.
                stickerIds.clear();
                loadDefaultStickers();
                stickerAdapter = new StickerGridAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        categoryImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stickerIds.clear();
                loadMonsterStickers();
                stickerAdapter = new StickerGridAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        categoryImage3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stickerIds.clear();
                loadCmStickers();
                stickerAdapter = new StickerGridAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);

            }
        });

        categoryImage4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stickerIds.clear();
                loadWeddingStickers();
                stickerAdapter = new StickerGridAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);

            }
        });

        categoryImage5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stickerIds.clear();
                loadSymbolStickers();
                stickerAdapter = new StickerGridAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);

            }
        });

        categoryImage6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stickerIds.clear();
                loadBubbleStickers();
                stickerAdapter = new StickerGridAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);

            }
        });


        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // position indexes stickerIds, which holds exactly what the grid shows, because
                // each adapter is built on this list right after it is reloaded.
                selectedStickerId = stickerIds.get(position);

                addStickerById(selectedStickerId);
                dialog.dismiss();

            }
        });

        dialog.show();

    }


    /**
     * Tab taps open their dialogs; a tap on the main frame takes the active sticker out of edit
     * mode but leaves it as activeSticker.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSticker:
                showStickerDialog();
                break;

            case R.id.btnText:
                showTextDialog();
                break;

            case R.id.flMain:
                // Null until the first sticker is added.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                break;

            default:
                break;

        }

    }

    /**
     * setContentView must come before the init steps, which look up views; initViews must precede
     * setClickListeners and applyAppFonts, which use the fields it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_and_sticker);
        initAds();
        initViews();
        initStickerList();
        setClickListeners();
        applyAppFonts();
    }

    /**
     * Always returns true, so every item counts as handled, including unknown ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home item acts as the back button.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_save: {

                // The active sticker leaves edit mode before the task starts, so onPreExecute
                // captures mainFrame with no sticker in edit mode.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                new SaveImageTask().execute();
                break;
            }

            default:
                break;
        }

        return true;
    }


    /**
     * Runs when an interstitial closes: only pendingAction 101 opens the next screen, and a new ad
     * is requested in every case.
     */
    class AdCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            switch (pendingAction) {
                case 101:
                    openNextScreen();
                    break;
                default:
                    break;
            }
            reloadInterstitialAd();
        }
    }

    /**
     * Static, so it holds no reference to the activity, only the view it was given.
     */
    static class HideInputRunnable implements Runnable {

        private final View view;

        HideInputRunnable(View view) {
            this.view = view;
        }

        /**
         * Hides the keyboard for the view's window; HIDE_NOT_ALWAYS leaves it open if it was shown
         * with SHOW_FORCED.
         */
        @Override
        public void run() {
            ((InputMethodManager) this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows a progress dialog that cannot be canceled and writes the trimmed frame as a JPEG under
     * AppUtils.imageFolderPath. It then either calls interstitialAd.show() or opens the next
     * screen, or shows a toast if the write failed.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * The progress dialog is created in onPreExecute and cleared after dismissal; bm is the
         * trimmed frame written in the background.
         */
        private ProgressDialog progressDialog;
        private Bitmap bm;

        /**
         * doInBackground and onPostExecute only delegate, so each stage's work lives in
         * saveImageInBackground and onSaveFinished.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return saveImageInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are only read on the UI thread, so the frame is captured here, before the
            // background write.
            bm = captureTrimmedBitmap();

            progressDialog = new ProgressDialog(AddTextAndStickerActivity.this, R.style.AppAlertDialog);
            progressDialog.setMessage("Saving image");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs off the UI thread and touches no views, only bm, the file system and the static
         * path.
         */
        protected Void saveImageInBackground(Void... arg0) {
            Log.v("TAG", "saveImageInCache is called");
            File file = new File(AppUtils.imageFolderPath);
            // The result of mkdirs is ignored; a folder that cannot be created makes the write
            // below fail into the catch.
            file.mkdirs();
            // Names have one-second resolution, so two saves within the same second use the same
            // file and the later one overwrites it.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename = timeStamp + ".jpeg";
            File fileImg = new File(file, filename);
            fileImg.renameTo(fileImg);
            // fileUri is only logged.
            String fileUri = "file://" + AppUtils.imageFolderPath + "/" + filename;
            // savedImagePath is set before the write, and a failed write clears it again.
            savedImagePath = AppUtils.imageFolderPath + "/" + filename;
            Log.d("cache uri=", fileUri);
            // Any exception is printed and clears savedImagePath, so the post-execute step stays on
            // this screen.
            try (FileOutputStream fos = new FileOutputStream(fileImg)) {
                // JPEG stores no alpha channel, so any transparency in the capture is lost; 100 is
                // the highest quality the compressor accepts.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                // The media scanner broadcast lets gallery apps find the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileImg)));
            } catch (Exception e) {
                e.printStackTrace();
                savedImagePath = null;
            }
            return null;
        }

        /**
         * Runs on the UI thread after the write. Dismissing the progress dialog is wrapped in try
         * so an exception there is only printed and the rest of the method still runs.
         */
        protected void onSaveFinished(Void voids) {
            super.onPostExecute(voids);

            try {

                progressDialog.dismiss();
                progressDialog = null;

            } catch (Exception e){
                e.printStackTrace();
            }
            // A null path means the write failed, so the user stays on this screen and sees a
            // toast.
            if (savedImagePath == null) {
                Toast.makeText(AddTextAndStickerActivity.this, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
                return;
            }


            // This is set before the branch. When interstitialAd.show() is called instead of
            // opening the next screen, AdCloseListener.onAdClosed() reads 101 and opens it then.
            pendingAction = 101;
            // Without a loaded ad the next screen opens at once; with one, navigation waits for
            // AdCloseListener.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openNextScreen();
            }


        }
    }



}
