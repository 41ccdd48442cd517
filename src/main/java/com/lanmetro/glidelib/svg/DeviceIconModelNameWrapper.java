package com.lanmetro.glidelib.svg;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A Glide model naming a NAS device icon by the device's model name (lower case), in a colour
 * style (null: the default style). Equal model names and styles share one cached icon.
 */
public class DeviceIconModelNameWrapper implements Key {
    private final String mModelName;
    private final String mColorStyle;

    public DeviceIconModelNameWrapper(String modelName, String colorStyle) {
        mModelName = modelName;
        mColorStyle = colorStyle;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getColorStyle() {
        return mColorStyle;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((mModelName + "|" + mColorStyle).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceIconModelNameWrapper && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return mModelName + "|" + mColorStyle;
    }
}
