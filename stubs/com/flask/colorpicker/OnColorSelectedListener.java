// Stand-in for the colour-picker library's selection listener.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    /** Called when the colour selected on the wheel changes. */
    void onColorSelected(int selectedColor);
}
