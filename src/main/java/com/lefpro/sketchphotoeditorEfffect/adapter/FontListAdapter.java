/*
 * Lists the font files from the app assets, each drawn as the word "Abc" in its own typeface.
 * Typefaces are loaded from assets the first time their row is shown and kept for later binds.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A sample word in each asset font of the given file names. */
public class FontListAdapter extends CellAdapter {
    private final String[] fonts;
    /**
     * A typeface cache parallel to fonts. Each slot stays null until its row is first bound.
     */
    private final Typeface[] faces;

    public FontListAdapter(Context context, String[] fonts) {
        super(context);
        this.fonts = fonts;
        faces = new Typeface[fonts.length];
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView
                ? (TextView) convertView : new TextView(context);
        // Style is set only on a newly created view, because a recycled TextView already has it.
        if (text != convertView) {
            text.setGravity(Gravity.CENTER);
            text.setTextSize(20);
            text.setTextColor(Color.WHITE);
            text.setPadding(dp(4), dp(8), dp(4), dp(8));
        }
        // Each asset is loaded at most once. A missing or invalid font file fails here when its
        // row is first shown.
        if (faces[position] == null) {
            faces[position] = Typeface.createFromAsset(context.getAssets(), fonts[position]);
        }
        text.setTypeface(faces[position]);
        text.setText("Abc");
        return text;
    }
}
