package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The sketch effects, indexed like MainActivity.EffectTask's cases. */
public class EffectAdapter extends CellAdapter {
    private static final String[] NAMES = {"Gray sketch", "Simple pencil sketch",
            "Classic pencil sketch", "Soft pencil sketch", "Color sketch 1", "Color sketch 2",
            "Color sketch 3", "Sketch 4", "Pencil sketch", "Overlay 1", "Pencil block",
            "Negative hex", "Retro"};

    public EffectAdapter(Context context) {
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
