/*
 * Keeps one bitmap in a static field, where any code in the process can read or replace it.
 */
package com.selvinor.sketchphotoeditor.utilities;

import android.graphics.Bitmap;

public class BitmapHolder {
    
    public static Bitmap bitmap = null;
    
}
