package com.zendavel.medialibrary.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/** Gaussian blur of a bitmap; radius 1..25 pixels (the limit of the platform's blur script). */
public class BlurEffect {

    /** Returns a blurred copy; the source stays as it was. */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        Bitmap blurred = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, blurred);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(blurred);
        rs.destroy();
        return blurred;
    }
}
