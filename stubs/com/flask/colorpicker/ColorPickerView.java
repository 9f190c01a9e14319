// Stand-in for the colour-picker library's wheel: hue by angle, saturation by ring, picked by touch.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a square wheel as a grid of density rings by density sectors, where the ring sets
 * saturation, from white at the centre outward, and the sector sets hue, with brightness always at
 * full. A touch, drag or release maps the point's distance and angle to a cell, moves the dark
 * marker there and tells each added listener, but only when that cell's colour differs from the
 * current one. setInitialColor and setDensity place the marker from a colour's hue and saturation
 * but keep that exact colour as the selected one.
 */
public class ColorPickerView extends View {

    /** Wheel types: FLOWER draws a dot per cell, CIRCLE fills each cell as a ring segment. */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private int selectedRing;
    private int selectedSector;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        selectedRing = Math.round(hsv[1] * (density - 1));
        selectedSector = Math.round(hsv[0] / 360 * density) % density;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        setInitialColor(selectedColor);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int colorAt(int ring, int sector) {
        return Color.HSVToColor(new float[] {sector * 360f / density, ring / (density - 1f), 1f});
    }

    private float centerX() {
        return (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Square: the smaller of the offered sizes, or 240dp when neither side is limited.
        int w = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(heightSpec);
        int size = Math.min(w, h);
        if (size == Integer.MAX_VALUE) {
            size = (int) (240 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX();
        float cy = centerY();
        float ringWidth = radius() / density;
        float sweep = 360f / density;
        for (int ring = 0; ring < density; ring++) {
            float r = (ring + 0.5f) * ringWidth;
            // A dot fits both its ring and its share of the ring's length.
            float dot = 0.45f * Math.min(ringWidth, (float) (2 * Math.PI * r / density));
            oval.set(cx - r, cy - r, cx + r, cy + r);
            for (int sector = 0; sector < density; sector++) {
                paint.setColor(colorAt(ring, sector));
                if (wheelType == WHEEL_TYPE.CIRCLE) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(ringWidth + 1);
                    canvas.drawArc(oval, sector * sweep, sweep + 1, false, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x(cx, r, sector), y(cy, r, sector), dot, paint);
                }
            }
        }
        float r = (selectedRing + 0.5f) * ringWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth / 8);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x(cx, r, selectedSector), y(cy, r, selectedSector), ringWidth / 2, paint);
    }

    /** Cell centres sit in the middle of their sector's angle. */
    private float x(float cx, float r, int sector) {
        return cx + r * (float) Math.cos(Math.toRadians((sector + 0.5) * 360 / density));
    }

    private float y(float cy, float r, int sector) {
        return cy + r * (float) Math.sin(Math.toRadians((sector + 0.5) * 360 / density));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        float radius = radius();
        if (radius <= 0) {
            return false;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        selectedRing = Math.min(density - 1, (int) (Math.hypot(dx, dy) / radius * density));
        selectedSector = (int) (angle / 360 * density) % density;
        int color = colorAt(selectedRing, selectedSector);
        if (color != selectedColor) {
            selectedColor = color;
            for (OnColorSelectedListener listener : listeners) {
                listener.onColorSelected(color);
            }
        }
        invalidate();
        return true;
    }
}
