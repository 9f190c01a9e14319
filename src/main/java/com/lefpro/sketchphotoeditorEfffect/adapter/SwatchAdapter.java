/*
 * Base for the fixed name lists. Each item is a coloured swatch above its name, and the item's
 * position chooses both the colour and the label.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Named items, each a coloured square above its name. */
abstract class SwatchAdapter extends CellAdapter {
    private final String[] names;

    SwatchAdapter(Context context, String... names) {
        super(context);
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The hue moves with the position across the whole list, so adding a name changes the
        // colour of every item.
        return iconCell(convertView, swatch(position, names.length), names[position]);
    }
}
