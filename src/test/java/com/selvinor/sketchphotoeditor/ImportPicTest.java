/*
 * Tests the ways ImportPic gets an image into the editor: gallery and camera through a crop
 * screen, images shared by intent, and direct calls to loadBitmap and BitmapSampler. An image
 * route ends when ImportPic queues MainActivity and has set the static importedBitmap. The tests
 * clear that field first and then inspect it for size and orientation. Screens.grantStorage
 * precedes every test except the permission one.
 */
package com.selvinor.sketchphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.utilities.BitmapSampler;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The import screen: permission, gallery, camera, shared images, My Creation; image loading rules. */
@RunWith(RobolectricTestRunner.class)
public class ImportPicTest {

    private static ImportPic importPic() {
        // Cleared before the activity is built, so a non-null value afterwards comes from this
        // test.
        ImportPic.importedBitmap = null;
        return Robolectric.buildActivity(ImportPic.class).setup().get();
    }

    /** Crops on the crop screen ImportPic opened for `source` and hands the result back. */
    private static File crop(ImportPic importPic, File source) {
        // The crop screen must be the next activity started for a result, with request code 203.
        IntentForResult request = shadowOf(importPic).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        assertEquals(Uri.fromFile(source), request.intent.getExtras().get("com.theartofdev.edmodo.cropper.SOURCE"));
        // Pressing the crop menu item makes the crop screen set its result, which receiveResult
        // delivers to ImportPic as onActivityResult would.
        shadowOf(crop).clickMenuItem(CropImageActivity.CROP_MENU_ID);
        Intent result = shadowOf(crop).getResultIntent();
        shadowOf(importPic).receiveResult(request.intent, shadowOf(crop).getResultCode(), result);
        assertEquals(MainActivity.class.getName(),
                shadowOf(importPic).getNextStartedActivity().getComponent().getClassName());
        // The cropped file's location comes from the Uri in the RESULT extra.
        return new File(((Uri) result.getExtras().get("com.theartofdev.edmodo.cropper.RESULT")).getPath());
    }

    @Test
    public void withoutPermissionDialogAsksAndGalleryOpensNothing() {
        ImportPic importPic = importPic();
        // Without the storage grant, a dialog is already showing once the screen starts.
        Dialog atStart = ShadowDialog.getLatestDialog();
        assertTrue(atStart.isShowing());
        importPic.findViewById(R.id.btnGallery).performClick();
        // Gallery shows a new dialog instead of the picker, and starts nothing for a result.
        assertNotSame(atStart, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(importPic).getNextStartedActivityForResult());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Accepting the dialog must request WRITE_EXTERNAL_STORAGE, possibly among other
        // permissions.
        assertTrue(Arrays.asList(shadowOf(importPic).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void galleryPickIsCroppedFittedToDisplayAndOpensEditor() throws Exception {
        Screens.grantStorage();
        ImportPic importPic = importPic();
        File picked = Screens.image("picked.jpg", 800, 600);
        importPic.findViewById(R.id.btnGallery).performClick();
        IntentForResult chooser = shadowOf(importPic).getNextStartedActivityForResult();
        // The picker is a chooser wrapping an ACTION_GET_CONTENT intent for any image type.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // Hands the picked file back as the picker's data Uri.
        shadowOf(importPic).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File cropped = crop(importPic, picked);

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        DisplayMetrics display = importPic.getResources().getDisplayMetrics();
        // The expected fit is the smaller of two ratios: 90% of display width over image width,
        // and 95% of display height over image height. For an 800×600 crop on a 480×800 display,
        // 432/800 = 0.54 and 760/600 ≈ 1.27, so the scale is 0.54 and the result 432×324. There is
        // no cap at 1, so a small crop is expected to be enlarged.
        float scale = Math.min(display.widthPixels * 0.9f / size.outWidth, display.heightPixels * 0.95f / size.outHeight);
        // 1.5 px allows for rounding of the scaled size.
        assertEquals(size.outWidth * scale, ImportPic.importedBitmap.getWidth(), 1.5);
        assertEquals(size.outHeight * scale, ImportPic.importedBitmap.getHeight(), 1.5);
    }

    @Test
    public void cameraCaptureIsCroppedAndOpensEditor() throws Exception {
        Screens.grantStorage();
        ImportPic importPic = importPic();
        importPic.findViewById(R.id.btnCamera).performClick();
        IntentForResult camera = shadowOf(importPic).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // Written after the camera intent and before its result; the crop's source check below
        // proves that ImportPic reads this very file.
        File photo = turned(Screens.image("photo.jpg", 800, 600)); // as the camera writes it
        // The camera's result carries no data Intent, so ImportPic has to find the photo without
        // one.
        shadowOf(importPic).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(importPic, photo);
        // The EXIF turn must survive the crop.
        assertDarkHalfOnTop(ImportPic.importedBitmap);
    }

    /** Tags the image with EXIF orientation 6: to be shown turned a quarter clockwise. */
    private static File turned(File image) throws Exception {
        ExifInterface exif = new ExifInterface(image.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return image;
    }

    /** A Screens.image turned a quarter clockwise: its dark left half is now on top. */
    private static void assertDarkHalfOnTop(Bitmap loaded) {
        // A quarter turn swaps the sides, so the height now exceeds the width.
        assertTrue(loaded.getHeight() > loaded.getWidth());
        // A quarter of the way down the middle column lies in the dark half; three quarters down
        // lies in the light half.
        assertTrue(Color.red(loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 4)) < 100);
        assertTrue(Color.red(loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() * 3 / 4)) > 200);
    }

    @Test
    public void sharedImageOpensInEditor() throws Exception {
        Screens.grantStorage();
        Uri image = Uri.fromFile(Screens.image("shared.jpg", 300, 200));
        // Both share forms: SEND with the image in EXTRA_STREAM, and VIEW with the image as data.
        for (Intent shared : new Intent[] {new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, image), new Intent(Intent.ACTION_VIEW, image)}) {
            ImportPic.importedBitmap = null;
            ImportPic importPic = Robolectric.buildActivity(ImportPic.class, shared).setup().get();
            Intent editor = shadowOf(importPic).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
            // The editor gets the Uri's string form, not a file-system path.
            assertEquals(image.toString(), editor.getStringExtra("IMAGE_PATH"));
            assertNotNull(ImportPic.importedBitmap);
        }
    }

    @Test
    public void aSharedFileThatIsNoImageToastsAndOpensNothing() throws Exception {
        Screens.grantStorage();
        // A .jpg name over text bytes, so decoding fails despite the name and the image/jpeg type.
        File text = new File(Environment.getExternalStorageDirectory(), "notes.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        ImportPic importPic = Robolectric.buildActivity(ImportPic.class, new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(text))).setup().get();
        assertEquals(importPic.getString(R.string.image_not_loaded), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(importPic).getNextStartedActivity());
    }

    @Test
    public void myCreationOpensAndBackReturnsHome() {
        Screens.grantStorage();
        ImportPic importPic = importPic();
        importPic.findViewById(R.id.btnMyCreation).performClick();
        MyCreationActivity creations = Screens.next(importPic, MyCreationActivity.class);
        creations.onBackPressed();
        ImportPic again = Screens.next(creations, ImportPic.class);
        again.onBackPressed();
        // Back from ImportPic starts StartActivity.
        assertEquals(StartActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exifOrientationSixTurnsTheImage() throws Exception {
        Screens.grantStorage();
        File landscape = turned(Screens.image("turned.jpg", 400, 200));
        // Calls loadBitmap directly on a 400×200 image tagged 6, skipping the crop.
        assertDarkHalfOnTop(importPic().loadBitmap(Uri.fromFile(landscape).toString()));
    }

    @Test
    public void sampleSizeKeepsDecodesSmall() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 3 equals the smaller side ratio, 3000/1000, rather than 4000/1000.
        assertEquals(3, BitmapSampler.calculateInSampleSize(options, 1000, 1000));
        options.outWidth = 8000; // ratio 1 on the height, but 8 Mpx is over twice the 1 Mpx asked
        options.outHeight = 1000;
        assertEquals(2, BitmapSampler.calculateInSampleSize(options, 1000, 1000));
    }
}
