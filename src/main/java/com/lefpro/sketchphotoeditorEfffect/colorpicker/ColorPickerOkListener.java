package com.lefpro.sketchphotoeditorEfffect.colorpicker;

import android.content.DialogInterface;

/** Called when the colour picker dialog's positive button is pressed. */
public interface ColorPickerOkListener {

    /**
     * @param selectedColor the colour picked on the wheel
     * @param allColors the picked colours; here only selectedColor
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
