/*
 * Keeps the running Application object in the static instance field once the process starts.
 */
package com.selvinor.sketchphotoeditor;

import android.app.Application;

public class AppStarting extends Application {
    static AppStarting instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
