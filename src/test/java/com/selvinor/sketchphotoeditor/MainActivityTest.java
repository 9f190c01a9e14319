/*
 * Drives the photo editor through Robolectric after a generated JPEG is shared to ImportPic, then
 * checks effects, adjustment bars, the Next action and the back/home exit prompt by comparing
 * pixel arrays of the main image. Each test starts from openEditor, which records the imported
 * bitmap's pixels as the baseline that later checks use to tell whether the image changed. Effects
 * are applied by clicking the bottomHrz list and polling the main looper until
 * MainActivity.currentBitmap is set and the latest dialog has closed. Adjustments go through the
 * adjustBottam list and onStopTrackingTouch. MainActivity.currentBitmap and
 * ImportPic.importedBitmap are static and shared across screens, so helpers clear them before they
 * wait on them.
 */
package com.selvinor.sketchphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lefpro.sketchphotoeditorEfffect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The editor (jobs 11 to 14), opened on a shared image as ImportPic opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The editor that openEditor opens afresh for each test; some tests replace it with a second
     * editor on another image.
     */
    private MainActivity main;
    /**
     * Pixels of ImportPic.importedBitmap right after import, the baseline that the "changed"
     * assertions compare against.
     */
    private int[] imported;

    @Before
    public void openEditor() throws Exception {
        // Screens.editor grants storage, shares a 120x90 JPEG to ImportPic and starts the
        // MainActivity that ImportPic asks for, so ImportPic.importedBitmap is already filled when
        // it is read on the next line.
        main = Screens.editor(Screens.image("photo.jpg", 120, 90));
        imported = pixels(ImportPic.importedBitmap);
    }

    private static int[] pixels(Bitmap b) {
        // Reads the bitmap row by row into one ARGB array of width*height entries, index
        // y*width+x; a 120x90 image gives 10800 entries.
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static int[] pixels(ImageView view) {
        // The cast holds only while the view's drawable is a BitmapDrawable.
        return pixels(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** What the main image view draws, its colour filter included. */
    private int[] seen() {
        // Draws the whole view rather than reading its drawable, because a colour filter on the
        // ImageView, such as the hue bar's, changes what is drawn but not the bitmap behind it.
        Bitmap shot = Bitmap.createBitmap(main.mainImage.getWidth(), main.mainImage.getHeight(), Bitmap.Config.ARGB_8888);
        main.mainImage.draw(new Canvas(shot));
        return pixels(shot);
    }

    private void pick(int listId, int position) {
        AdapterView<?> list = main.findViewById(listId);
        // Builds the item's view from the adapter and clicks it as a user would, passing the
        // position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void applyEffect(int effect) throws Exception {
        // Clearing the static first means the wait below can only be satisfied by this pick's
        // result, not by one left over from an earlier effect.
        MainActivity.currentBitmap = null;
        pick(R.id.bottomHrz, effect);
        // Polls because the effect runs on a background thread; it is done once the effect has
        // stored its bitmap and the progress dialog it showed has closed.
        Screens.waitFor(() -> MainActivity.currentBitmap != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void effectListAppliesEachEffect() throws Exception {
        // Positions 0 to 12 of the effect list, skipping 8, which is checked separately below;
        // every other effect must leave pixels that differ from the imported ones.
        for (int effect = 0; effect <= 12; effect++) {
            if (effect == 8) continue;
            applyEffect(effect);
            assertFalse("effect " + effect, Arrays.equals(imported, pixels(main.mainImage)));
        }
        // Effect 8 picked before the sketch is ready: under Robolectric the editor's setup outlasts
        // the sketch, so the sketch is dropped and its worker rerun once the wait dialog shows.
        Screens.waitFor(() -> main.sketchBitmap != null);
        // Dropping a sketch that is already finished makes the editor show its wait dialog instead
        // of drawing the sketch at once.
        main.sketchBitmap = null;
        MainActivity.currentBitmap = null;
        pick(R.id.bottomHrz, 8);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue("wait dialog", wait.isShowing());
        // Reruns the sketch worker by hand on its own thread; its result must close the wait
        // dialog and become the shown bitmap.
        new Thread(main.previewWorker).start();
        Screens.waitFor(() -> !wait.isShowing());
        // assertSame requires the shown bitmap to be the same object the worker stored, not an
        // equal one.
        assertSame(main.sketchBitmap, ((BitmapDrawable) main.mainImage.getDrawable()).getBitmap());
        assertFalse(Arrays.equals(imported, pixels(main.mainImage)));
        assertNotNull("the sketch counts as a change", MainActivity.currentBitmap);
    }

    @Test
    public void aSketchFinishingAsTheWaitDialogOpensStillEndsIt() throws Exception {
        Screens.waitFor(() -> main.sketchBitmap != null);
        main.sketchBitmap = null;
        // The worker finishes between the editor's check for the sketch and the end of its pick.
        main.progressDialog = new ProgressDialog(main) {
            @Override
            public void show() {
                super.show();
                main.previewWorker.run();
            }
        };
        pick(R.id.bottomHrz, 8);
        Screens.idle();
        // The dialog must already be closed after one idle, with no further polling.
        assertFalse("wait dialog", main.progressDialog.isShowing());
        assertSame(main.sketchBitmap, ((BitmapDrawable) main.mainImage.getDrawable()).getBitmap());
    }

    /** Picks a bar from the adjustment list and lets the slides end; it must be open at `opening`. */
    private SeekBar open(int position, int barId, int opening) {
        // The 500 ms idle lets the bar's slide animations finish, including the slide down of any
        // bar that is already open.
        pick(R.id.adjustBottam, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SeekBar bar = main.findViewById(barId);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Each bar has its own opening value: 50 for saturation, lightening and contrast, 0 for
        // sharpness, 180 for hue.
        assertEquals(opening, bar.getProgress());
        return bar;
    }

    private int[] release(SeekBar bar, int progress) {
        // Sets the value as a drag would, then ends the drag, which is the point at which the
        // editor applies the value; the return is the main image's pixels afterwards.
        bar.setProgress(progress);
        main.onStopTrackingTouch(bar);
        return pixels(main.mainImage);
    }

    @Test
    public void adjustButtonSwapsListsAndBarsApplyOnRelease() {
        View effects = main.findViewById(R.id.bottomHrz), adjustments = main.findViewById(R.id.adjustBottam);
        View adjust = main.findViewById(R.id.ivAdjustmentForMainXml);
        // The adjust button toggles between the effect list and the adjustment list.
        adjust.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, effects.getVisibility());
        assertEquals(View.VISIBLE, adjustments.getVisibility());

        SeekBar saturation = open(2, R.id.sbSaturationForMainXml, 50);
        for (int p : release(saturation, 0)) {
            // Saturation 0 must leave every pixel grey, with equal blue, green and red bytes.
            assertTrue("grey", (p & 0xff) == (p >> 8 & 0xff) && (p & 0xff) == (p >> 16 & 0xff));
        }
        // From here on each bar replaces the open one when that one's slide down ends.
        SeekBar lightening = open(3, R.id.sbLighteningForMainXml, 50);
        assertEquals(View.GONE, saturation.getVisibility());
        assertFalse(Arrays.equals(imported, release(lightening, 90)));
        assertFalse(Arrays.equals(imported, release(open(4, R.id.sbContrastForMainXml, 50), 100)));
        assertFalse(Arrays.equals(imported, release(open(1, R.id.sbSharpnessForMainXml, 0), 10)));
        SeekBar hue = open(0, R.id.sbHueForMainXml, 180);
        // Hue is checked through seen() because it acts as a colour filter and leaves the bitmap's
        // pixels unchanged.
        int[] before = seen();
        release(hue, 60);
        assertFalse("hue filter", Arrays.equals(before, seen()));
        open(2, R.id.sbSaturationForMainXml, 50);   // released at 0 above, reopens at its opening value
        assertEquals(View.GONE, hue.getVisibility());
        int[] reset = seen();   // picking another bar takes the hue turn off
        // If clearing the filter changes nothing that is drawn, no hue filter was left after the
        // other bar opened.
        main.mainImage.clearColorFilter();
        assertArrayEquals(seen(), reset);

        // Toggling back hides the adjustment list and the bar that was open in it.
        adjust.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(View.GONE, adjustments.getVisibility());
        assertEquals(View.GONE, saturation.getVisibility());
    }

    @Test
    public void nextToastsWithoutChangesAndOpensTextScreenWithTheResult() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_next);
        // With no change, Next only shows this toast and starts no activity.
        assertEquals("You have no changes ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        applyEffect(0);
        shadowOf(main).clickMenuItem(R.id.action_next);
        AddTextAndStickerActivity text = Screens.next(main, AddTextAndStickerActivity.class);
        // The text screen must show exactly the pixels the editor showed.
        assertArrayEquals(pixels(main.mainImage), pixels((ImageView) text.findViewById(R.id.ivDone)));
    }

    @Test
    public void anAdjustmentAloneReachesNext() {
        main.findViewById(R.id.ivAdjustmentForMainXml).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No effect is picked here, so only the saturation release can count as the change that
        // lets Next through.
        int[] grey = release(open(2, R.id.sbSaturationForMainXml, 50), 0);
        shadowOf(main).clickMenuItem(R.id.action_next);
        AddTextAndStickerActivity text = Screens.next(main, AddTextAndStickerActivity.class);
        assertArrayEquals(grey, pixels((ImageView) text.findViewById(R.id.ivDone)));
    }

    @Test
    public void aNewPictureStartsUnchanged() throws Exception {
        // MainActivity.currentBitmap is static, so this checks that a change made on the first
        // picture does not carry over to a new editor.
        applyEffect(0);
        main = Screens.editor(Screens.image("other.jpg", 120, 90));
        shadowOf(main).clickMenuItem(R.id.action_next);
        assertEquals("You have no changes ", ShadowToast.getTextOfLatestToast());
    }

    private void back() {
        // Sends the key-down straight to onKeyDown instead of through view dispatch.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void answerExit(int button) {
        // The exit question must be the latest dialog and showing; after the button press, idle
        // runs the work that the press posted.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(button).performClick();
        Screens.idle();
    }

    @Test
    public void backOrHomeAsksFirstOnlyWithChanges() throws Exception {
        main.findViewById(R.id.ivAdjustmentForMainXml).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SeekBar hue = open(0, R.id.sbHueForMainXml, 180);
        back();   // closes the open bar first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, hue.getVisibility());
        // Without changes, back closes the bar first and then finishes the editor without asking.
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());

        main = Screens.editor(Screens.image("other.jpg", 120, 90));
        // Once an effect is applied, back asks first: the negative button keeps the editor, and
        // the toolbar home item asks the same question, where the positive button finishes it.
        applyEffect(1);
        back();
        answerExit(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(android.R.id.home);
        answerExit(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
