/*
 * Mirrors a bitmap along one axis by building a Matrix with a -1 scale factor and letting
 * Bitmap.createBitmap draw a new, filtered copy through it.
 */
package com.zendavel.medialibrary.image.editor.graphics.commands;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MirrorCommand implements ImageProcessingCommand {
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;
    private static final String ID = "com.rec.photoeditor.graphics.commands.MirrorCommand";

    /**
     * Holds FLIP_VERTICAL or FLIP_HORIZONTAL; any other value makes process return null instead of
     * a bitmap.
     */
    private int type = FLIP_HORIZONTAL;

    public MirrorCommand() {
        this.type = FLIP_HORIZONTAL;
    }

    public MirrorCommand(int type) {
        this.type = type;
    }

    @Override
    public Bitmap process(Bitmap sourceBitmap) {

        Matrix srcMatrix = new Matrix();
        if (type == FLIP_VERTICAL) {
            // Scaling y by -1 flips top to bottom; createBitmap shifts the mapped bounds back so
            // the result starts at 0,0.
            srcMatrix.preScale(1, -1);
        } else if (type == FLIP_HORIZONTAL) {
            srcMatrix.preScale(-1, 1);
        } else {
            return null;
        }

        // The last argument turns on filtering, which smooths pixels when the matrix resamples
        // them.
        Bitmap dstBitmap = Bitmap.createBitmap(
                sourceBitmap,
                0,
                0,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                srcMatrix,
                true
        );
        return dstBitmap;
    }

    @Override
    public String getId() {
        return ID;
    }
}
