/*
 * Application subclass that, at process start, stores the application context in a static field
 * and passes it to the ImageProcessor singleton, and holds shared constants used elsewhere.
 */
package com.zendavel.medialibrary.application;

import android.app.Application;
import android.content.Context;

import com.zendavel.medialibrary.image.editor.graphics.ImageProcessor;

public class Platform extends Application {
    public static final String EXTRA_MEDIA = "media";
    public static final double VOLUME_INCREMENT = 0.05;
    private static String APPLICATION_ID;
    public static Context mContext;
    public static final int PRELOAD_TIME_S = 20;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = getApplicationContext();
        ImageProcessor.getInstance().setApplicationCotnext(getApplicationContext());
    }
}
