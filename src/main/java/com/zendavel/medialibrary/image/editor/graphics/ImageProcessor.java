package com.zendavel.medialibrary.image.editor.graphics;

import android.content.Context;

/** The one image processor of the process; it keeps the application context for the image commands. */
public class ImageProcessor {

    private static final ImageProcessor sInstance = new ImageProcessor();
    private Context mApplicationContext;

    public static ImageProcessor getInstance() {
        return sInstance;
    }

    public void setApplicationCotnext(Context context) {
        mApplicationContext = context;
    }
}
