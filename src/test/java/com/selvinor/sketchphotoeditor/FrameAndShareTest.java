/*
 * Tests the frame screen and the share screen on a solid picture, placed in AppUtils.bitmap before
 * each test. Frame choices are checked by reading a pixel near the result's top-left corner and
 * comparing it, channel by channel, with the frame's own corner pixel. Saving is driven from the
 * menu and awaited by polling, and the share screen is then built from the intent the save queued.
 */
package com.selvinor.sketchphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;
import com.selvinor.sketchphotoeditor.utilities.DemoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 18 and 19: the frame screen and the share screen it opens on Save. */
@RunWith(RobolectricTestRunner.class)
public class FrameAndShareTest {
    /**
     * A solid colour, so any pixel that differs from it shows that a frame was drawn there.
     */
    private static final int PICTURE = Color.rgb(90, 140, 200);

    @Before
    public void setUp() throws Exception {
        Screens.grantStorage();
        // The text screen sets it before it opens the frame screen.
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PICTURE);
        AppUtils.bitmap = picture;
    }

    @Test
    public void framesLayOverThePictureAndSaveWritesItAndOpensShare() throws Exception {
        AddFrameActivity frames = Robolectric.buildActivity(AddFrameActivity.class).setup().get();
        Screens.idle();
        RecyclerView row = frames.findViewById(R.id.rvFrameList);
        DemoView view = frames.findViewById(R.id.ivEditImage);
        // 41 entries: entry 0 shows no frame, and each n from 1 to 40 uses drawable s_frame_n.
        assertEquals(41, row.getAdapter().getItemCount());
        int frameEdge = 0;
        for (int n = 1; n < 41; n++) {
            tap(row, n);
            // The frame's corner pixel is the expected result; after the loop, frameEdge holds
            // frame 40's, which is reused for the saved file.
            Bitmap frame = ((BitmapDrawable) frames.getResources().getDrawable(
                    frames.getResources().getIdentifier("s_frame_" + n, "drawable", frames.getPackageName()))).getBitmap();
            frameEdge = frame.getPixel(0, 0);
            assertNear(frameEdge, edge(view.getResultBitmap()), 8);
        }
        // Entry 0 removes the frame, so the picture colour shows at the corner again.
        tap(row, 0);
        assertNear(PICTURE, edge(view.getResultBitmap()), 8);
        // Frame 40 is chosen again, so the saved image should match frameEdge.
        tap(row, 40);

        save(frames);

        Bitmap saved = BitmapFactory.decodeFile(AddFrameActivity.savedImagePath);
        assertNotNull(saved);
        // The tolerance widens from 8 to 40 to allow for changes the saved encoding may bring.
        assertNear(frameEdge, edge(saved), 40);
    }

    @Test
    public void shareScreenShowsPictureSharesToEachAppAndMoreAndBackOpensMyCreation() throws Exception {
        ShareImageActivity share = save(Robolectric.buildActivity(AddFrameActivity.class).setup().get());
        Uri framed = Uri.fromFile(new File(AddFrameActivity.savedImagePath));
        ImageView shown = share.findViewById(R.id.imgFinalImg);
        // assertSame: the share screen shows the very Bitmap object held in AppUtils.bitmap, not a
        // copy.
        assertSame(AppUtils.bitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        int[] buttons = {R.id.llWhatsapp, R.id.llFacebook, R.id.llInstagram};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        // Each app button must send ACTION_SEND addressed to that app's package, with the framed
        // file as the stream.
        for (int i = 0; i < 3; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            assertEquals(framed, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        share.findViewById(R.id.llShareMore).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(framed, inner.getParcelableExtra(Intent.EXTRA_STREAM));

        share.onBackPressed();
        Screens.next(share, MyCreationActivity.class);
    }

    @Test
    public void shareToAnAppThatIsNotInstalledToasts() throws Exception {
        ShareImageActivity share = save(Robolectric.buildActivity(AddFrameActivity.class).setup().get());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, as on a device without the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int[] buttons = {R.id.llWhatsapp, R.id.llFacebook, R.id.llInstagram};
        int[] toasts = {R.string.whatsapp_doesnt_installed, R.string.facebook_doesnt_installed,
                R.string.instagram_doesnt_installed};
        for (int i = 0; i < 3; i++) {
            share.findViewById(buttons[i]).performClick();
            assertEquals(share.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aSaveThatCannotWriteStaysWithAToast() throws Exception {
        AddFrameActivity frames = Robolectric.buildActivity(AddFrameActivity.class).setup().get();
        String folder = AppUtils.imageFolderPath;
        File file = new File(frames.getCacheDir(), "file");
        file.createNewFile();
        // No directory can be created under a regular file, so the save's write fails.
        AppUtils.imageFolderPath = file.getPath() + "/Pictures/";   // a folder inside a file
        try {
            Screens.idle();
            shadowOf(frames).clickMenuItem(R.id.action_save);
            Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            AppUtils.imageFolderPath = folder;
        }
        assertEquals(frames.getString(R.string.image_not_saved), ShadowToast.getTextOfLatestToast());
        // A failed save opens no share screen.
        assertNull(shadowOf(frames).getNextStartedActivity());
    }

    /** Save from the frame menu; the share screen it opens. */
    private static ShareImageActivity save(AddFrameActivity frames) throws Exception {
        Screens.idle();
        shadowOf(frames).clickMenuItem(R.id.action_save);
        Screens.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
        return Screens.next(frames, ShareImageActivity.class);
    }

    private static void tap(RecyclerView row, int n) {
        row.scrollToPosition(n);
        // Measure and layout at the current size make RecyclerView bind the holder for n; without
        // them, findViewHolderForAdapterPosition returns null for an item just scrolled into
        // range.
        row.measure(exactly(row.getWidth()), exactly(row.getHeight()));
        row.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        row.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.ivFilterImage).performClick();
        Screens.idle();
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static int edge(Bitmap b) {
        // Pixel (1, 1), one pixel in from the corner on each axis.
        return b.getPixel(1, 1);
    }

    private static void assertNear(int expected, int actual, int tolerance) {
        // Only red, green and blue are compared, each within the tolerance; alpha is ignored.
        assertTrue(String.format("expected #%08x, got #%08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }
}
