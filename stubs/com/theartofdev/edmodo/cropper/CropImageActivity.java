// Stand-in for the image-crop library's crop screen: drag a rectangle over the picture, then "Crop".
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    public static final int CROP_MENU_ID = 1;

    private Bitmap bitmap;
    /** The source's EXIF orientation, written onto the cropped file so that its reader turns it. */
    private String orientation;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A framework theme with an action bar, whatever the app theme, so the Crop item shows.
        setTheme(android.R.style.Theme_DeviceDefault_Light);
        super.onCreate(savedInstanceState);
        try {
            bitmap = readBitmap((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        cropView = new CropView(this, bitmap,
                getIntent().getBooleanExtra(CropImage.EXTRA_FIXED_ASPECT, true));
        setContentView(cropView);
    }

    private Bitmap readBitmap(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            // Decodes at full size on the main thread, where the library loads in the background
            // and samples large images down.
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                throw new IOException("Cannot decode " + source);
            }
            in.close();
            in = getContentResolver().openInputStream(source);
            // Only the EXIF tag is carried over and the pixels stay unturned, where the library
            // turns the bitmap by its EXIF orientation on loading, so the crop rectangle here is
            // in the unturned image.
            orientation = new ExifInterface(in).getAttribute(ExifInterface.TAG_ORIENTATION);
            return decoded;
        } finally {
            in.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, CROP_MENU_ID, Menu.NONE, "Crop")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != CROP_MENU_ID || cropView == null) {
            return super.onOptionsItemSelected(item);
        }
        Rect r = new Rect();
        cropView.crop.round(r);
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // Always the same name, so each crop overwrites the last, where the library's default
        // output is a new temporary file in the cache.
        File file = new File(getCacheDir(), "cropped.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 95, where the library's default is 90.
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            if (orientation != null) {
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            }
        } catch (IOException e) {
            finishWithError(e);
            return true;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        finish();
        return true;
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }

    /** Shows the image scaled to fit, with a crop rectangle kept in image pixels. */
    static class CropView extends View {

        final RectF crop = new RectF();
        private final Bitmap bitmap;
        private final boolean fixed;
        private final float touchSize;
        private final float minSize;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF shown = new RectF();
        private final RectF start = new RectF();
        private float scale, downX, downY;
        /** Which edges the current drag moves, or whether it moves the whole rectangle. */
        private boolean left, top, right, bottom, moving;

        CropView(Context context, Bitmap bitmap, boolean fixed) {
            super(context);
            this.bitmap = bitmap;
            this.fixed = fixed;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float side = fixed ? Math.min(w, h) : 0;
            crop.set(0, 0, fixed ? side : w, fixed ? side : h);
            crop.offset((w - crop.width()) / 2, (h - crop.height()) / 2);
            touchSize = 24 * getResources().getDisplayMetrics().density;
            minSize = Math.max(1, Math.min(w, h) / 10);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            float dx = (w - bitmap.getWidth() * scale) / 2;
            float dy = (h - bitmap.getHeight() * scale) / 2;
            shown.set(dx, dy, w - dx, h - dy);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, shown, null);
            RectF r = new RectF(crop.left * scale, crop.top * scale, crop.right * scale,
                    crop.bottom * scale);
            r.offset(shown.left, shown.top);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x88000000);
            canvas.drawRect(shown.left, shown.top, shown.right, r.top, paint);
            canvas.drawRect(shown.left, r.bottom, shown.right, shown.bottom, paint);
            canvas.drawRect(shown.left, r.top, r.left, r.bottom, paint);
            canvas.drawRect(r.right, r.top, shown.right, r.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(touchSize / 12);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(r, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (scale <= 0) {
                return false;
            }
            float x = (event.getX() - shown.left) / scale;
            float y = (event.getY() - shown.top) / scale;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Grab every edge within reach (two at a corner), else move the whole rectangle.
                float t = touchSize / scale;
                boolean acrossY = y > crop.top - t && y < crop.bottom + t;
                boolean acrossX = x > crop.left - t && x < crop.right + t;
                float dl = Math.abs(x - crop.left);
                float dr = Math.abs(x - crop.right);
                float dt = Math.abs(y - crop.top);
                float db = Math.abs(y - crop.bottom);
                left = acrossY && dl < t && dl <= dr;
                right = acrossY && dr < t && !left;
                top = acrossX && dt < t && dt <= db;
                bottom = acrossX && db < t && !top;
                moving = !(left || right || top || bottom) && crop.contains(x, y);
                downX = x;
                downY = y;
                start.set(crop);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                drag(x - downX, y - downY);
            }
            return true;
        }

        private void drag(float dx, float dy) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            RectF r = new RectF(start);
            if (moving) {
                r.offset(clamp(dx, -start.left, w - start.right),
                        clamp(dy, -start.top, h - start.bottom));
            } else {
                if (left) r.left = clamp(start.left + dx, 0, start.right - minSize);
                if (right) r.right = clamp(start.right + dx, start.left + minSize, w);
                if (top) r.top = clamp(start.top + dy, 0, start.bottom - minSize);
                if (bottom) r.bottom = clamp(start.bottom + dy, start.top + minSize, h);
                if (fixed) {
                    float side = Math.min(r.width(), r.height());
                    if (left) r.left = r.right - side; else r.right = r.left + side;
                    if (top) r.top = r.bottom - side; else r.bottom = r.top + side;
                }
            }
            crop.set(r);
            invalidate();
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
