/*
 * Picasso transformation that swaps each loaded bitmap for a blurred copy from
 * BlurEffect.fastblur, cached under one fixed key.
 */
package com.zendavel.medialibrary.utility;

import android.graphics.Bitmap;

import com.zendavel.medialibrary.application.Platform;
import com.squareup.picasso.Transformation;

public class BlurTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = BlurEffect.fastblur(Platform.mContext, source, 25);
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "blur";
    }
}
