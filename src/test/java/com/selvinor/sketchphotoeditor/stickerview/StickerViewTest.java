/*
 * Builds a StickerView holding a 100x100 green bitmap in a 400x400 layout, sends ACTION_DOWN
 * touches, and records in order which OperationListener callbacks run. It then draws the view into
 * a bitmap to show that the red handle drawn in edit mode disappears once edit mode is off, while
 * the bitmap itself still draws.
 */
package com.selvinor.sketchphotoeditor.stickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    @Test
    public void cornersAndBodyReachListenerAndCaptureOutOfEditHasNoHandles() {
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication());
        Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.GREEN);
        sticker.setBitmap(bm);
        StringBuilder calls = new StringBuilder();
        sticker.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() {
                calls.append("delete ");
            }

            public void onEdit(StickerView v) {
                calls.append("edit ");
            }

            public void onTop(StickerView v) {
                calls.append("top ");
            }
        });
        int spec = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        // An exact 400x400 measure and layout give the view the size that the centring described
        // below relies on.
        sticker.measure(spec, spec);
        sticker.layout(0, 0, 400, 400);
        sticker.setInEdit(true);

        // The 100px bitmap sits centred at 150..250; its delete handle is centred on (150, 150).
        assertFalse(down(sticker, 320, 320));
        // A body touch gives edit and then top; the touch on the corner gives delete, so the
        // string records the order of all three.
        down(sticker, 200, 200);
        down(sticker, 150, 150);
        assertEquals("edit top delete ", calls.toString());

        // (135, 150) is 15 px left of the handle's centre, inside the handle but outside the
        // bitmap, so any red there comes from the handle.
        assertEquals(Color.RED, capture(sticker).getPixel(135, 150));
        sticker.setInEdit(false);
        assertNotEquals(Color.RED, capture(sticker).getPixel(135, 150));
        // The bitmap's centre is still green with edit mode off.
        assertEquals(Color.GREEN, capture(sticker).getPixel(200, 200));
    }

    private static boolean down(StickerView view, float x, float y) {
        // Down time and event time are both 0, as is metaState.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static Bitmap capture(StickerView view) {
        // Captures the full 400x400 view, including the area outside the bitmap where the handle
        // sits.
        Bitmap out = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }
}
