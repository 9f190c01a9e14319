/*
 * Shared helpers for the Robolectric tests. image writes a two-tone JPEG to external storage,
 * editor shares that file to ImportPic and follows ImportPic's start of MainActivity, and next
 * turns the intent a screen started into a running activity. idle and waitFor run the main looper
 * so that work posted from background threads gets done. editor calls grantStorage first; tests
 * that build ImportPic directly call grantStorage themselves.
 */
package com.selvinor.sketchphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Test helper: images made for the purpose, and the moves between screens as the app makes them. */
final class Screens {

    private Screens() {
    }

    /** Writes a JPEG into external storage: the left half dark grey, the right half light orange. */
    static File image(String name, int width, int height) throws Exception {
        // Filling first and then overwriting leaves columns 0 to width/2-1 dark grey and the rest
        // orange; at width 120 that is columns 0 to 59.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(250, 180, 90));
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.rgb(40, 40, 40));
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so tests compare against the decoded import rather than these exact
            // colours; an existing file of the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Starts the activity that `from` asked for, checking that it is of the expected class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the pending started intent, consuming it, and starts the expected class with that
        // same intent so its extras reach the new activity through a full setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void grantStorage() {
        // Grants storage read/write and camera to the application, so permission checks return
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The editor on an image shared to the app, as ImportPic opens it. */
    static MainActivity editor(File image) {
        grantStorage();
        // Mimics another app sending the JPEG as EXTRA_STREAM with a file URI.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        ImportPic importPic = Robolectric.buildActivity(ImportPic.class, share).setup().get();
        return next(importPic, MainActivity.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of 20 ms, about 30 s, each running the work posted to the main looper;
        // the last idle and the assert catch a condition met during the final sleep.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
