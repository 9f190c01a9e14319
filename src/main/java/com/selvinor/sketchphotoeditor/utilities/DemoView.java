/*
 * Shows a bitmap scaled to fit inside the view with its aspect ratio kept, tinted by a color
 * matrix and optionally covered by a translucent frame bitmap drawn over the same rectangle. Each
 * onDraw pass recomputes the on-screen rectangle in bounds. getResultBitmap and captureView crop
 * their rendering with that rectangle, so they give the right area only after the current bitmap
 * has been drawn once. The setters store their value and call invalidate to trigger a redraw.
 */
package com.selvinor.sketchphotoeditor.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class DemoView extends View {
    public Rect bounds;
    public RectF imageRect;
    /**
     * Alpha from 0 to 255 for the frame overlay; it starts at 170, so the frame is partly
     * see-through.
     */
    int alphaOverlay;
    ColorMatrix colorMatrix;
    Paint imagePaint;
    Paint overlayPaint;
    private Bitmap frameBitmap;
    private float drawHeight;
    private float drawWidth;
    private float scale;
    private Bitmap sourceBitmap;
    private float translateX;
    private float translateY;

    public DemoView(Context context) {
        this(context, null);
    }

    public DemoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DemoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.alphaOverlay = 170;
        init();
    }

    // Maps a 0..100 level to a color offset, with 50 meaning no change.
    private float toOffset(float level) {
        // For example, 100 gives 127.5 and 0 gives -127.5, which is added to each of R, G and B.
        if (level > 50.0f) {
            return ((level - 50.0f) * 255.0f) / 100.0f;
        }
        return level < 50.0f ? ((level - 50.0f) * 255.0f) / 100.0f : 0.0f;
    }


    private void init() {
        this.overlayPaint = new Paint();
        this.imagePaint = new Paint();
        this.imageRect = new RectF();
        this.translateX = 0.0f;
        this.translateY = 0.0f;

        this.bounds = new Rect();
        this.scale = 1.0f;
    }

    /**
     * Resets the color adjustment to neutral (contrast 1, level 50, which adds 0) and empties both
     * rectangles until the next draw. It returns 0 for landscape and 1 otherwise, so a square
     * bitmap counts as 1.
     */
    public int setBitmap(Bitmap bitmap) {
        int orientation;
        setColorAdjust(1.0f, 50.0f);
        this.imageRect = new RectF();
        this.bounds = new Rect();
        if (bitmap.getWidth() > bitmap.getHeight()) {
            this.sourceBitmap = bitmap;
            invalidate();
            orientation = 0;
        } else {
            this.sourceBitmap = bitmap;
            invalidate();
            orientation = 1;
        }
        return orientation;
    }

    public Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        // bounds is only filled in by onDraw, so before the first draw the crop has zero size.
        return Bitmap.createBitmap(b, this.bounds.left, this.bounds.top, this.bounds.width(), this.bounds.height());
    }

    public void setColorAdjust(float contrast, float offset) {
        offset = toOffset(offset);
        // A 4x5 matrix: contrast multiplies R, G and B, offset is added to each, and alpha passes
        // through unchanged.
        this.colorMatrix = new ColorMatrix(new float[]{contrast, 0.0f, 0.0f, 0.0f, offset, 0.0f, contrast, 0.0f, 0.0f, offset, 0.0f, 0.0f, contrast, 0.0f, offset, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        invalidate();
    }

    @Override
    public Bitmap getDrawingCache() {
        return super.getDrawingCache();
    }

    public Bitmap getResultBitmap() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw runs onDraw, so the result includes the color filter and the frame overlay, cropped
        // to the image area.
        draw(new Canvas(b));
        return Bitmap.createBitmap(b, this.bounds.left, this.bounds.top, this.bounds.width(), this.bounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.sourceBitmap != null) {
            // save and restore keep the translate and scale from carrying over to later drawing on
            // this canvas.
            canvas.save();
            canvas.translate(this.translateX, this.translateY);
            canvas.scale(this.scale, this.scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            float bitMapRatio = (float) this.sourceBitmap.getWidth() / this.sourceBitmap.getHeight();
            // Fits the bitmap to the view width first. For a 1000x1500 view and a 2000x1000
            // bitmap, the ratio is 2 and devHeight is 500, so the top is (1500-500)/2 = 500 and
            // bounds become (0,500,1000,1000).
            float devHeight = getWidth() / bitMapRatio;
            this.drawWidth = getWidth();
            this.imageRect.top = (getHeight() - devHeight) / 2.0f;
            this.imageRect.bottom = (getHeight() - devHeight) / 2.0f;
            this.drawHeight = devHeight;
            // If the bitmap is too tall, it fits to the height instead. For a 1000x1000 view and a
            // 1000x2000 bitmap, drawWidth is 0.5*1000 = 500, left is 250 and bounds become
            // (250,0,750,1000).
            if (devHeight > getHeight()) {
                this.drawHeight = getHeight();
                this.drawWidth = bitMapRatio * getHeight();
                this.imageRect.left = (getWidth() - this.drawWidth) / 2.0f;
                this.imageRect.right = (getWidth() - this.drawWidth) / 2.0f;
                this.imageRect.top = 0.0f;
                this.imageRect.bottom = 0.0f;
            }
            this.bounds.left = (int) this.imageRect.left;
            this.bounds.top = (int) this.imageRect.top;
            this.bounds.right = (int) (this.imageRect.left + this.drawWidth);
            this.bounds.bottom = (int) (this.imageRect.top + this.drawHeight);
            if (this.colorMatrix != null) {
                this.imagePaint.setColorFilter(new ColorMatrixColorFilter(this.colorMatrix));
            }
            canvas.drawBitmap(this.sourceBitmap, null, this.bounds, this.imagePaint);
            if (this.frameBitmap != null) {
                this.overlayPaint.setAlpha(this.alphaOverlay);
                // The frame is stretched to the same bounds as the photo, so it lines up with the
                // image whatever its own size is.
                canvas.drawBitmap(this.frameBitmap, null, this.bounds, this.overlayPaint);
            }
            canvas.restore();
        }
    }

    public void setAlphaOverlay(int alpha) {
        this.alphaOverlay = alpha;
        invalidate();
    }

    public void setFrameBitmap(Bitmap bitmap) {
        this.frameBitmap = bitmap;
        invalidate();
    }
}
