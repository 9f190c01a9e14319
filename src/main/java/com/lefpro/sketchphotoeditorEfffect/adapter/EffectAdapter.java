/*
 * Supplies the sketch effect names as swatch items, and each item's position selects the effect
 * that is applied.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;

/** The sketch effects, indexed like MainActivity.EffectTask's cases. */
public class EffectAdapter extends SwatchAdapter {

    public EffectAdapter(Context context) {
        // Inserting or reordering names here shifts the positions of every item after the change.
        super(context, "Gray sketch", "Simple pencil sketch", "Classic pencil sketch",
                "Soft pencil sketch", "Color sketch 1", "Color sketch 2", "Color sketch 3",
                "Sketch 4", "Pencil sketch", "Overlay 1", "Pencil block", "Negative hex", "Retro");
    }
}
