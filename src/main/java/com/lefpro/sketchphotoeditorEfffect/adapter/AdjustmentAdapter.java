/*
 * Supplies five named image adjustments as list items, each of which SwatchAdapter draws as a
 * coloured square above its label.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;

/** The image adjustments, in the order MainActivity.onItemClick reads their positions. */
public class AdjustmentAdapter extends SwatchAdapter {

    public AdjustmentAdapter(Context context) {
        // The order of these names sets each item's position, and the click handler relies on
        // those positions.
        super(context, "Hue", "Sharpness", "Saturation", "Lightening", "Contrast");
    }
}
