/*
 * Shows the saved image paths as square thumbnails in a grid. Each tap opens ImagePreviewActivity
 * with the tapped position as an extra. The list is held by reference, not copied, so changes made
 * by the caller show after the adapter is notified.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvinor.sketchphotoeditor.ImagePreviewActivity;

import java.util.ArrayList;

/** The saved images as square grid cells; a tap opens ImagePreviewActivity at that image. */
public class CreationAdapter extends CellAdapter {
    private final ArrayList<String> paths;

    public CreationAdapter(Context context, ArrayList<String> paths) {
        super(context);
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the path, unlike the base class, which returns the position.
        return paths.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = squareCell(convertView);
        // Decodes on every bind, with no cache, to about 120dp square. An unreadable file leaves
        // the cell empty because the decode gives null.
        cell.setImageBitmap(decodeSampled(paths.get(position), dp(120)));
        // The position is stored on the view because a recycled cell's listener must open the
        // image it shows now, not the one it was created for.
        cell.setTag(position);
        cell.setOnClickListener(v -> context.startActivity(new Intent(context,
                ImagePreviewActivity.class).putExtra("position", (Integer) v.getTag())));
        return cell;
    }
}
