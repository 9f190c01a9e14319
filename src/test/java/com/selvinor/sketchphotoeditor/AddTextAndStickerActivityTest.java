/*
 * Drives the text-and-sticker screen through its sticker dialog, its text dialog and its save
 * menu, and judges the results by what the views draw, the static fields left set and the files
 * written. Every test starts from open(), which runs the editor on a generated 300×200 image,
 * applies effect 0 and presses Next. Sticker positions are read as the mean spot of the pure red
 * pixels of the delete handle, and drag() feeds touches to flMain, so a drag of zero length acts
 * as a tap.
 */
package com.selvinor.sketchphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.stickerview.StickerView;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;
import com.selvinor.sketchphotoeditor.utilities.DemoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddTextAndStickerActivityTest {

    @Test
    public void stickersAreAddedMovedTurnedActivatedAndDeleted() throws Exception {
        AddTextAndStickerActivity screen = open();
        ViewGroup main = screen.findViewById(R.id.flMain), stickers = screen.findViewById(R.id.flSticker);
        Dialog dialog = stickerDialog(screen);
        AdapterView<?> grid = dialog.findViewById(R.id.gvStickerList);
        // Category buttons in order, each paired with the sticker count its grid should then
        // report.
        int[] categories = {R.id.imgC1, R.id.imgC2, R.id.imgC3, R.id.imgC4, R.id.imgC5, R.id.imgC6};
        int[] counts = {29, 25, 41, 22, 20, 17};
        for (int i = 0; i < 6; i++) {
            dialog.findViewById(categories[i]).performClick();
            assertEquals(counts[i], grid.getAdapter().getCount());
        }
        // Picking sticker 0 of the sixth category, the last one opened, closes the dialog and adds
        // a StickerView to flSticker.
        grid.performItemClick(null, 0, 0);
        Screens.idle();
        assertFalse(dialog.isShowing());
        StickerView first = (StickerView) stickers.getChildAt(0);
        // Centre of flMain; red() measures in the sticker view's own coordinates, so these checks
        // need that view to start at flMain's origin.
        float cx = main.getWidth() / 2f, cy = main.getHeight() / 2f;
        // The 64 px sticker sits centred; its delete handle (red) is on its top-left corner.
        assertRed(first, cx - 32, cy - 32);
        // Dragging from the centre moves the sticker 80 px left, so the handle goes from cx - 32
        // to cx - 112.
        drag(main, cx, cy, cx - 80, cy);
        assertRed(first, cx - 112, cy - 32);
        // Dragging the resize handle from the bottom-right corner to the right: larger, turned 45°.
        drag(main, cx - 48, cy + 32, cx - 16, cy);
        // Relative to the new centre (cx - 80, cy), the corner goes from (32, 32) to (64, 0): its
        // distance grows from 45 to 64, a scale of √2, and its angle goes from 45° to 0°. The
        // top-left handle at (-32, -32) therefore lands at (-64, 0), which is cx - 144, cy.
        assertRed(first, cx - 144, cy);

        grid = stickerDialog(screen).findViewById(R.id.gvStickerList);
        grid.performItemClick(null, 0, 0);
        Screens.idle();
        StickerView second = (StickerView) stickers.getChildAt(1);
        // Only the newest sticker shows its handle; the third value of red() is the red pixel
        // count.
        assertTrue(red(second)[2] > 0 && red(first)[2] == 0);
        // A tap at (10, 10), away from both stickers, leaves none active.
        drag(main, 10, 10, 10, 10);
        assertEquals(0, red(second)[2], 0);
        // A tap on the first sticker's centre makes it the active one again.
        drag(main, cx - 80, cy, cx - 80, cy);
        assertTrue(red(first)[2] > 0 && red(second)[2] == 0);
        // A tap on the first sticker's delete handle, now at (cx - 144, cy), removes it, and the
        // second sticker moves to index 0.
        drag(main, cx - 144, cy, cx - 144, cy);
        assertEquals(1, stickers.getChildCount());
        assertSame(second, stickers.getChildAt(0));
    }

    @Test
    public void styledTextBecomesATrimmedSticker() throws Exception {
        AddTextAndStickerActivity screen = open();
        Dialog dialog = textDialog(screen);
        TextView text = dialog.findViewById(R.id.tvMainText);
        ((EditText) dialog.findViewById(R.id.edtText)).setText("Hello");
        dialog.findViewById(R.id.imgBtnAddTextDone).performClick();
        assertEquals("Hello", text.getText().toString());

        dialog.findViewById(R.id.llTextColor).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(screen.getResources().getColor(R.color.colorPrimary), text.getCurrentTextColor());

        Typeface typeface = text.getTypeface();
        dialog.findViewById(R.id.llTextStyle).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlTextStyle).getVisibility());
        for (int i = 0; i < screen.fontFiles.length; i++) { // every font asset loads
            ((AdapterView<?>) dialog.findViewById(R.id.gvFontstyle)).performItemClick(null, i, 0);
        }
        assertNotEquals(typeface, text.getTypeface());

        dialog.findViewById(R.id.llTextPattern).performClick();
        ((AdapterView<?>) dialog.findViewById(R.id.gvTextPattern)).performItemClick(null, 2, 0);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);

        dialog.findViewById(R.id.llTextSize).performClick();
        ((SeekBar) dialog.findViewById(R.id.skbTextSize)).setProgress(50);
        assertEquals(80 * screen.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);

        dialog.findViewById(R.id.llTextBlur).performClick();
        ((RadioGroup) dialog.findViewById(R.id.rg)).check(R.id.rbNormal);
        assertTrue(text.getPaint().getMaskFilter() instanceof BlurMaskFilter);

        Screens.idle();
        dialog.findViewById(R.id.imgSave).performClick();
        assertFalse(dialog.isShowing());
        ViewGroup stickers = screen.findViewById(R.id.flSticker);
        assertTrue(stickers.getChildAt(0) instanceof StickerView);
        // Save leaves the text as a static bitmap; being shorter than the text view and no wider
        // shows that it was trimmed.
        Bitmap trimmed = AddTextAndStickerActivity.resultBitmap;
        assertTrue(trimmed.getHeight() < text.getHeight() && trimmed.getWidth() <= text.getWidth());
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        AddTextAndStickerActivity screen = open();
        Dialog dialog = textDialog(screen);
        // Done with an empty field shows a literal toast message, unlike the string resources
        // checked below.
        dialog.findViewById(R.id.imgBtnAddTextDone).performClick();
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.llTextColor, R.id.llTextStyle, R.id.llTextPattern, R.id.llTextSize, R.id.llTextBlur}) {
            ShadowToast.reset();
            dialog.findViewById(id).performClick();
            assertEquals(screen.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.GONE, dialog.findViewById(R.id.rlTextStyle).getVisibility());
        dialog.findViewById(R.id.imgSave).performClick();
        assertEquals(screen.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.flSticker)).getChildCount());
    }

    @Test
    public void saveWritesAJpegAndOpensTheFrameScreen() throws Exception {
        AddTextAndStickerActivity screen = open();
        // Cleared so that the later non-null check proves this save set it.
        AppUtils.bitmap = null;
        File folder = new File(AppUtils.imageFolderPath);
        // Names already present, so the new file can be found by difference.
        List<String> before = folder.exists() ? Arrays.asList(folder.list()) : Arrays.asList();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // Polls until a screen is queued, the sign that the save has finished.
        Screens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Screens.next(screen, AddFrameActivity.class);
        assertNotNull(AppUtils.bitmap);
        File saved = null;
        for (File file : folder.listFiles()) {
            if (!before.contains(file.getName())) {
                saved = file;
            }
        }
        assertTrue(saved.getName().endsWith(".jpeg"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("the scanner gets the saved file", Uri.fromFile(saved), sent.get(sent.size() - 1).getData());
        // Trimmed to the picture as drawn, its last column and row included.
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The rectangle where DemoView drew the picture; the JPEG must match its size exactly.
        Rect picture = ((DemoView) screen.findViewById(R.id.imgDemosticker)).bounds;
        assertEquals(picture.width(), jpeg.getWidth());
        assertEquals(picture.height(), jpeg.getHeight());
    }

    /** The editor on a test image, effect 0 applied, then Next. */
    private static AddTextAndStickerActivity open() throws Exception {
        MainActivity main = Screens.editor(Screens.image("photo.jpg", 300, 200));
        AdapterView<?> effects = main.findViewById(R.id.bottomHrz);
        // The item listener is called directly with position 0, so no item view is needed.
        effects.getOnItemClickListener().onItemClick(effects, null, 0, 0);
        Screens.waitFor(() -> MainActivity.currentBitmap != null);
        shadowOf(main).clickMenuItem(R.id.action_next);
        AddTextAndStickerActivity screen = Screens.next(main, AddTextAndStickerActivity.class);
        Screens.idle();
        return screen;
    }

    private static Dialog stickerDialog(AddTextAndStickerActivity screen) {
        screen.findViewById(R.id.btnSticker).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog textDialog(AddTextAndStickerActivity screen) {
        screen.findViewById(R.id.btnText).performClick();
        Screens.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A touch on the picture from (x0, y0) to (x1, y1), with a release. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Event times are 0, 10 and 20 ms; when both points match, the sequence is a tap in place.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
        Screens.idle();
    }

    /** The centre and the count of the pure red pixels the view draws (its delete handle). */
    private static float[] red(View view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        float[] sum = new float[3];
        for (int x = 0; x < out.getWidth(); x++) {
            for (int y = 0; y < out.getHeight(); y++) {
                if (out.getPixel(x, y) == Color.RED) {
                    sum[0] += x;
                    sum[1] += y;
                    sum[2]++;
                }
            }
        }
        // With no red pixel, the two means are 0/0, which is NaN in float arithmetic and not an
        // exception; reading only the count is unaffected.
        return new float[] {sum[0] / sum[2], sum[1] / sum[2], sum[2]};
    }

    private static void assertRed(View sticker, float x, float y) {
        float[] red = red(sticker);
        assertEquals(x, red[0], 2);
        assertEquals(y, red[1], 2);
    }
}
