/*
 * Draws a movable sticker: one bitmap drawn through a matrix that maps bitmap coordinates to view
 * coordinates. The bitmap is centred once the view has a size. After that, a drag translates the
 * matrix, and dragging the bottom-right handle scales and rotates it around the bitmap centre. The
 * corners, the hit tests and the handles all come from that one matrix, so edits by touch and
 * drawing always agree. The listener is told when the delete handle is pressed and when the
 * sticker body is touched.
 */
package com.selvinor.sketchphotoeditor.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A sticker that fills its parent and draws one bitmap through a matrix. In edit mode it shows a
 * border, a delete handle at the top-left corner and a rotate/scale handle at the bottom-right.
 * Touches outside the bitmap are not consumed, so they reach whatever lies beneath.
 */
public class StickerView extends ImageView {

    /** Callbacks for the sticker's touch actions. */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView view);

        void onTop(StickerView view);
    }

    /**
     * The gesture state set on ACTION_DOWN. It decides what later ACTION_MOVE events do to the
     * matrix.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2;
    /**
     * The sticker's only transform. It is reset by place() and changed in place by drags and
     * resizes.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius of both handles and of their touch targets: 20dp, for example 52.5 pixels at
     * density 2.625.
     */
    private final float radius;
    private Bitmap bitmap;
    /**
     * Keeps place() from recentring the sticker on later size changes, so a moved sticker stays
     * where the user put it.
     */
    private boolean placed;
    /**
     * Handles are drawn and hit-tested only while this is true.
     */
    private boolean inEdit;
    private int mode;
    /**
     * The previous touch point. Moves and resizes are computed as deltas from it.
     */
    private float lastX, lastY;
    private OperationListener listener;

    public StickerView(Context context) {
        super(context);
        radius = 20 * context.getResources().getDisplayMetrics().density;
        // Border and cross line width is an eighth of the handle radius.
        line.setStrokeWidth(radius / 8);
    }

    /** Uses the drawable resource as the sticker bitmap. */
    @Override
    public void setImageResource(int resId) {
        // The resource is decoded at full size, and place() scales it down for display.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /** Sets the sticker bitmap and centres it, scaled to at most half the smaller view side. */
    public void setBitmap(Bitmap bm) {
        bitmap = bm;
        // Clearing the flag lets a new bitmap be centred again. If the view has no size yet,
        // onSizeChanged centres it later.
        placed = false;
        place();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        listener = operationListener;
    }

    /** Shows or hides the border and the corner handles. */
    public void setInEdit(boolean edit) {
        inEdit = edit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void place() {
        // Centring needs both a bitmap and a measured view, so whichever of setBitmap and
        // onSizeChanged comes second does the work.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits the longer bitmap side into half the shorter view side without enlarging. For
        // example, a 1080x1920 view and a 2000x1000 bitmap give 540/2000 = 0.27.
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f
                / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap: with the example above it is 540x270, so it moves by
        // (1080-540)/2 = 270 and (1920-270)/2 = 825.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /** The bitmap corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Corners run clockwise, so index 0 and 1 is top-left, the delete handle, and index 4 and
        // 5 is bottom-right, the resize handle.
        float[] p = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        line.setColor(Color.GRAY);
        // Joins each corner to the next one. The modulo wraps the last edge back to corner 0,
        // closing the outline even when the sticker is rotated.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], line);
        }
        fill.setColor(Color.RED);
        // The delete handle sits on the top-left corner and the resize handle on the bottom-right
        // corner.
        canvas.drawCircle(p[0], p[1], radius, fill);
        fill.setColor(Color.BLUE);
        canvas.drawCircle(p[4], p[5], radius, fill);
        float d = radius / 2;
        line.setColor(Color.WHITE);
        // Two diagonals of half the radius each way draw a white cross on the delete handle.
        canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, line);
        canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves an empty sticker out of the touch handling, so the gesture passes
        // to views beneath it.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Each gesture starts with no mode, so a gesture that does not hit the body or the
                // resize handle changes nothing.
                mode = NONE;
                // The delete handle is checked first, so it wins where it overlaps the sticker
                // body. Consuming the gesture with no mode makes the following moves do nothing.
                if (inEdit && Math.hypot(x - p[0], y - p[1]) <= radius) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                // The resize handle is live only in edit mode, and it can be grabbed even just
                // outside the bitmap.
                if (inEdit && Math.hypot(x - p[4], y - p[5]) <= radius) {
                    mode = RESIZE;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    if (listener != null) {
                        listener.onEdit(this);
                        // Sends the edit callback, then the bring-to-top callback, but only for a
                        // touch on the body and not on a handle.
                        listener.onTop(this);
                    }
                } else {
                    // Declining ACTION_DOWN means this view gets no more events of the gesture, so
                    // a sticker beneath can take it.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the finger's delta since the last event, in view coordinates, so a
                    // rotated sticker still follows the finger.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    resize(x, y);
                }
                invalidate();
                break;
            // Up, cancel and any other pointer action end the current drag or resize.
            default:
                mode = NONE;
                break;
        }
        // Every consumed event updates the last point, so each move is a delta from the event
        // before it.
        lastX = x;
        lastY = y;
        return true;
    }

    /** Scales and rotates around the bitmap centre as the handle moves from (lastX, lastY). */
    private void resize(float x, float y) {
        // The bitmap centre in view coordinates, which is the pivot for both the scale and the
        // rotation.
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        double from = Math.hypot(lastX - c[0], lastY - c[1]), to = Math.hypot(x - c[0], y - c[1]);
        // A start point within 1 pixel of the centre would make the scale ratio blow up. Stopping
        // when the handle is within the radius of the centre prevents shrinking the sticker to
        // nothing.
        if (from < 1 || to < radius) {
            return;
        }
        // The angle the handle turned about the centre. For centre (500,500), a move from
        // (600,500) to (500,700) gives 90 degrees with scale 200/100 = 2.
        float angle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0])
                - Math.atan2(lastY - c[1], lastX - c[0]));
        // Scaling and rotating about the same pivot keeps the centre fixed on screen.
        matrix.postScale((float) (to / from), (float) (to / from), c[0], c[1]);
        matrix.postRotate(angle, c[0], c[1]);
    }

    /** Whether the view point lies on the transformed bitmap. */
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] p = {x, y};
        // A matrix that cannot be inverted maps no point back, so such a sticker is treated as not
        // hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(p);
        // The view point is mapped back into bitmap coordinates and tested against the half-open
        // bitmap bounds, which also works for rotated stickers.
        return p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight();
    }
}
