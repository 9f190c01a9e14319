/*
 * Tests My Creation and its preview on real files. Each test empties the pictures folder and
 * writes noise JPEGs with save(). It then opens My Creation from ImportPic's button and follows
 * the intent each step queues, building the next screen with Screens.next. The observed results
 * are grid order, pager position and the files left on disk.
 */
package com.selvinor.sketchphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** Jobs 20 and 21: My Creation's grid of saved images and the preview it opens. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * The pictures folder at AppUtils.imageFolderPath, shared by setUp and save().
     */
    private File folder;

    @Before
    public void setUp() {
        Screens.grantStorage();
        // imagePaths is static, so it is emptied to keep paths from an earlier test out of this
        // one.
        AppUtils.imagePaths.clear();
        folder = new File(AppUtils.imageFolderPath);
        folder.mkdirs();
        // Every file is removed so that counts and order depend only on what the test writes.
        for (File old : folder.listFiles()) {
            old.delete();
        }
    }

    @Test
    public void gridShowsSavedImagesNewestFirstTapOpensPreviewBackOpensImportPic() throws Exception {
        File[] saved = save(3);
        MyCreationActivity creations = myCreation();
        GridView grid = creations.findViewById(R.id.gvCreationtList);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.imgNoImg).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Newest first: cell i holds saved[2 - i], so cell 0 is the file written last, with
            // index 3 in its name.
            assertEquals(saved[2 - i].getPath(), grid.getAdapter().getItem(i));
        }

        grid.getAdapter().getView(1, null, grid).performClick();
        Intent preview = shadowOf(creations).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));

        creations.onBackPressed();
        Screens.next(creations, ImportPic.class);
    }

    @Test
    public void noSavedImagesShowsTheEmptyPicture() {
        MyCreationActivity creations = myCreation();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.imgNoImg).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.gvCreationtList).getVisibility());
    }

    @Test
    public void previewPagesSharesAndDeleteShowsThePreviousImage() throws Exception {
        File[] saved = save(3);
        ImagePreviewActivity preview = preview(2);
        ViewPager pager = preview.findViewById(R.id.viewpagerImageSlide);
        assertEquals(3, pager.getAdapter().getCount());
        // Cell 2 was tapped, so the pager opens on page 2, which holds saved[0].
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(1); // newest first: page 1 is saved[1]
        shadowOf(preview).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream is the current page's file.
        assertEquals(Uri.fromFile(saved[1]), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM));
        preview.findViewById(R.id.llWhatsapp).performClick();
        Intent whatsapp = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(Uri.fromFile(saved[1]), whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks first; the file stays until the positive button is pressed.
        AlertDialog ask = askDelete(preview);
        assertTrue(saved[1].exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(saved[1].exists());
        assertEquals(2, pager.getAdapter().getCount());
        // With page 1 gone, two pages remain and the pager shows page 0, which is saved[2]; the
        // other two files are untouched.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(saved[0].exists() && saved[2].exists());
    }

    @Test
    public void deletingTheLastImageClosesThePreview() throws Exception {
        File[] saved = save(1);
        ImagePreviewActivity preview = preview(0);
        askDelete(preview).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(saved[0].exists());
        // With no image left, the preview finishes itself.
        assertTrue(preview.isFinishing());
    }

    /** Writes n JPEGs (over 1 KB) into the pictures folder, named as the save does, oldest first. */
    private File[] save(int n) throws Exception {
        File[] files = new File[n];
        // Seeded with n so that the noise, and hence the files, repeat on every run.
        Random random = new Random(n);
        for (int i = 0; i < n; i++) {
            // Index i + 1 is a single digit only while n is at most 9, which keeps the names
            // sorting in writing order.
            files[i] = new File(folder, "20260101_00000" + (i + 1) + ".jpeg");
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            for (int p = 0; p < 64 * 64; p++) {
                // The OR with 0xff000000 forces full alpha on the random colour.
                bitmap.setPixel(p % 64, p / 64, 0xff000000 | random.nextInt()); // noise: over 1 KB as JPEG
            }
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // Fails early if the noise ever compresses below the 1 KB the files must exceed.
            assertTrue(files[i].length() > 1024);
        }
        return files;
    }

    /** My Creation, opened with ImportPic's button. */
    private static MyCreationActivity myCreation() {
        // A fresh ImportPic each time; its button queues the intent from which Screens.next builds
        // My Creation.
        ImportPic importPic = Robolectric.buildActivity(ImportPic.class).setup().get();
        importPic.findViewById(R.id.btnMyCreation).performClick();
        return Screens.next(importPic, MyCreationActivity.class);
    }

    /** The preview, opened by a tap on the grid cell at position. */
    private static ImagePreviewActivity preview(int position) {
        MyCreationActivity creations = myCreation();
        GridView grid = creations.findViewById(R.id.gvCreationtList);
        grid.getAdapter().getView(position, null, grid).performClick();
        return Screens.next(creations, ImagePreviewActivity.class);
    }

    private static AlertDialog askDelete(ImagePreviewActivity preview) {
        shadowOf(preview).clickMenuItem(R.id.action_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete menu item must show a dialog at once, with no idle in between.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }
}
