/*
 * Static fields and helpers that the rest of the app reads and writes directly: a shared bitmap
 * slot, the external pictures folder path, a list of collected image paths, the app's name and
 * link strings, font helpers for TextViews and a folder scan. collectImages appends to the shared
 * imagePaths list and never clears it, so scanning twice keeps the entries from both scans.
 */
package com.selvinor.sketchphotoeditor.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class AppUtils {

    public static Bitmap bitmap;
    public static String imageFolderPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/Sketch Photo Editor/";
    public static ArrayList<String> imagePaths = new ArrayList<>();
    public static String appLink = "your app link" ;
    public static String appName = "Sketch Photo Editor";

    /**
     * Each call loads a new Typeface from the asset, and both overloads apply the same font file.
     */
    public static void applyFont(Activity activity, TextView textView) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Arvin Regular.ttf");
        textView.setTypeface(tf);
    }

    public static void applyFont(Context context, TextView textView) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Arvin Regular.ttf");
        textView.setTypeface(tf);
    }

    /**
     * Scans only the folder's direct entries and does not descend into subfolders. It walks the
     * entries from last to first, so paths are added in reverse of listFiles order. A file is kept
     * when it is larger than 1024 bytes and its path contains ".jpg", ".png" or ".jpeg" anywhere;
     * the check is case-sensitive, so "IMG.JPG" is skipped.
     */
    public static void collectImages(File dir) {
        File listFile[] = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read.
        if (listFile != null) {
            for (int i = listFile.length - 1; i >= 0; i--) {
                String path = listFile[i].toString();
                File file = new File(path);
                long length = file.length();
                if (length > 1024) {
                    if (file.toString().contains(".jpg") ||
                            file.toString().contains(".png") ||
                            file.toString().contains(".jpeg")) {
                        imagePaths.add(path);

                    }
                } else {
                    Log.i("Invalid Image", "Delete Image");
                }
                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

}
