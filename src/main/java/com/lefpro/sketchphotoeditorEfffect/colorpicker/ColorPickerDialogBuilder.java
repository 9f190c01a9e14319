/*
 * Wraps an AlertDialog builder and a ColorPickerView in one fluent builder. Each setter configures
 * either the dialog or the wheel and returns this builder for chaining. The positive button reads
 * the wheel's selected colour only when it is pressed. build() then places the wheel in the dialog
 * as its content and creates the dialog.
 */
package com.lefpro.sketchphotoeditorEfffect.colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/** Builds an alert dialog holding a colour wheel; OK hands the picked colour to a listener. */
public class ColorPickerDialogBuilder {

    /**
     * Holds the dialog's title and buttons until build() creates the dialog.
     */
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;

    private ColorPickerDialogBuilder(Context context, int theme) {
        builder = new AlertDialog.Builder(context, theme);
        // The wheel is created with the builder's themed context, so it matches the dialog theme
        // passed to with().
        pickerView = new ColorPickerView(builder.getContext());
        // Sixteen dp of padding, computed from density, for example 42 pixels at density 2.625
        // after truncation.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        pickerView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Entry point: the constructor is private, so every chain starts here with a context and a
     * dialog theme.
     */
    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        pickerView.setInitialColor(color);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        // Adds a listener rather than replacing one, so repeated calls stack listeners. These run
        // as the user picks a colour, before any button is pressed.
        pickerView.addOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text,
            final ColorPickerOkListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The colour is read when OK is pressed, so it is the wheel's current selection
                // and not the initial colour.
                int color = pickerView.getSelectedColor();
                // The wheel supports one colour here, so the array holds only the selected colour.
                listener.onClick(dialog, color, new Integer[] {color});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text,
            DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** The dialog shows the wheel as its square content view. */
    public AlertDialog build() {
        // The view is attached only here, so every setting made on the wheel before build()
        // appears in the dialog.
        builder.setView(pickerView);
        return builder.create();
    }
}
