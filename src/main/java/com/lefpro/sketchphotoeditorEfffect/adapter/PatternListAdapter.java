/*
 * Shows the text pattern thumbnails from the given drawable resource ids as square grid cells.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** The text pattern thumbnails. */
public class PatternListAdapter extends CellAdapter {
    private final int[] thumbIds;

    public PatternListAdapter(Context context, int[] thumbIds) {
        super(context);
        this.thumbIds = thumbIds;
    }

    @Override
    public int getCount() {
        return thumbIds.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = squareCell(convertView);
        // The thumbnails come from drawable resources, so unlike CreationAdapter no sampling or
        // null result is involved.
        image.setImageResource(thumbIds[position]);
        return image;
    }
}
