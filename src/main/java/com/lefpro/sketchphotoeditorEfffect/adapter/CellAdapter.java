/*
 * Gives the app's list and grid adapters a shared base in which every item view is built in code
 * rather than from layouts. The base fixes item ids and default items to the position and converts
 * dp to pixels with the screen density. It provides three cell builders: an icon-over-label cell,
 * a square image cell and a plain hue swatch. It also has a two-pass sampled file decode that the
 * grid and the pager use for images on disk. The cell builders reuse convertView only when it has
 * the type they create, so one adapter should use one kind of cell.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvinor.sketchphotoeditor.utilities.BitmapSampler;

/** Base of the adapters whose item views are built in code, with the cell builders they share. */
public abstract class CellAdapter extends BaseAdapter {
    /**
     * This context creates every view, reads display metrics and starts activities in subclasses,
     * so cells live as long as this context.
     */
    protected final Context context;

    protected CellAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        // The default item is the position itself, and subclasses with real data override this
        // method.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Converts dp to pixels. */
    protected int dp(float dp) {
        // Rounds to the nearest pixel, so dp(4) at density 2.625 gives 10.5, which rounds to 11.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A 56dp icon above a label, reusing convertView when it is such a cell. */
    protected View iconCell(View convertView, Drawable icon, CharSequence label) {
        LinearLayout cell;
        // A reused cell already has its ImageView at child 0 and its TextView at child 1, so only
        // the icon and the label are set again below.
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
        } else {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(dp(4), dp(4), dp(4), dp(4));
            // The setters below find the children by index, so the image must be added first and
            // the label second.
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(dp(56), dp(56)));
            TextView text = new TextView(context);
            text.setTextSize(12);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            // As wide as its label, so the cell widens to show the whole name.
            cell.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ((ImageView) cell.getChildAt(0)).setImageDrawable(icon);
        ((TextView) cell.getChildAt(1)).setText(label);
        return cell;
    }

    /** A grid cell ImageView kept square to the column width, reusing convertView if possible. */
    protected ImageView squareCell(View convertView) {
        // A recycled cell keeps its scale type and padding, and callers set the image on it every
        // time.
        if (convertView instanceof ImageView) {
            return (ImageView) convertView;
        }
        ImageView image = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Passing the width spec as both dimensions makes the height equal the column
                // width, so each cell is square.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        // Fills the square and crops any overflow. StickerGridAdapter replaces this scale type on
        // every bind.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(dp(2), dp(2), dp(2), dp(2));
        return image;
    }

    /** Plain coloured square n of count, hues spread evenly, standing in for an icon. */
    protected static Drawable swatch(int n, int count) {
        // The hue is n/count of the colour wheel, so n=1 of count=5 gives 72 degrees, at 0.6
        // saturation and 0.9 value.
        return new ColorDrawable(Color.HSVToColor(new float[]{360f * n / count, 0.6f, 0.9f}));
    }

    /** Decodes the image file sampled down to about size x size, or null if it is unreadable. */
    public static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded reports no positive size here, so the method returns null
        // before any full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The sample size is computed from the real bounds and a square target of size by size.
        options.inSampleSize = BitmapSampler.calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        // The second decode returns the reduced bitmap, and this call can still return null.
        return BitmapFactory.decodeFile(path, options);
    }
}
