/*
 * Shows one category's sticker drawables as square grid cells. Unlike other grids, each sticker is
 * fitted whole inside its cell instead of cropped.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/** The sticker images of one category. */
public class StickerGridAdapter extends CellAdapter {
    private final ArrayList<Integer> stickerIds;

    public StickerGridAdapter(Context context, ArrayList<Integer> stickerIds) {
        super(context);
        this.stickerIds = stickerIds;
    }

    @Override
    public int getCount() {
        return stickerIds.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = squareCell(convertView);
        // Set on every bind, because squareCell sets CENTER_CROP on new views. FIT_CENTER keeps
        // the whole sticker visible.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(stickerIds.get(position));
        return image;
    }
}
