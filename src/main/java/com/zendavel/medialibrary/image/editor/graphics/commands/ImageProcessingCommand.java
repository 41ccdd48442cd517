/*
 * Contract for one bitmap transformation step that also reports a string identifier.
 */
package com.zendavel.medialibrary.image.editor.graphics.commands;

import android.graphics.Bitmap;

public interface ImageProcessingCommand {

    Bitmap process(Bitmap sourceBitmap);

    String getId();
}
