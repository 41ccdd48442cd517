/*
 * A no-op image command: process hands back the very Bitmap it was given, so applying it leaves
 * the image unchanged.
 */
package com.zendavel.medialibrary.image.editor.graphics.commands;

import android.graphics.Bitmap;

public class EmptyCommand implements ImageProcessingCommand {
    public static final String ID = "com.rec.photoeditor.graphics.commands.EmptyCommand";

    @Override
    public Bitmap process(Bitmap sourceBitmap) {
        return sourceBitmap;
    }

    @Override
    public String getId() {
        return ID;
    }

}
