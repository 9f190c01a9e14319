package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The image adjustments, in the order MainActivity.onItemClick reads their positions. */
public class AdjustmentAdapter extends CellAdapter {
    private static final String[] NAMES =
            {"Hue", "Sharpness", "Saturation", "Lightening", "Contrast"};

    public AdjustmentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return iconCell(convertView, swatch(position, NAMES.length), NAMES[position]);
    }
}
