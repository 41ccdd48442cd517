/*
 * Lets Glide load a device icon from a model name and colour style. The wrapper is its own cache
 * key: the disk key, equals and hashCode all come from the same "model|style" text, so they always
 * agree. The Factory's loader asks the device icon library for the model's icon path, then hands
 * that path to Glide's own File loader for the stream. Only the model name chooses the file; the
 * colour style affects just the key.
 */
package com.lanmetro.glidelib.svg;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A Glide model naming a NAS device icon by the device's model name (lower case), in a colour
 * style (null: the default style). Equal model names and styles share one cached icon. It loads
 * the model's icon file from the device icon library.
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
        // A null style is written as the text "null", so the key for model "ts-453" with no style
        // is "ts-453|null".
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

    public static class Factory implements ModelLoaderFactory<DeviceIconModelNameWrapper, InputStream> {
        @NonNull
        @Override
        public ModelLoader<DeviceIconModelNameWrapper, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Glide's File-to-stream loader is fetched once per build and shared by every load
            // this loader makes.
            final ModelLoader<File, InputStream> files = multiFactory.build(File.class, InputStream.class);
            return new ModelLoader<DeviceIconModelNameWrapper, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull DeviceIconModelNameWrapper model, int width, int height, @NonNull Options options) {
                    // The colour style is not used when choosing the file.
                    IconPath path = QnapDeviceIcon.getPath(model.mModelName);
                    LoadData<InputStream> data = path == null ? null : files.buildLoadData(new File(path.path), width, height, options);
                    // A missing path or missing File LoadData returns null, which Glide treats as
                    // no data from this loader. Otherwise the model itself becomes the source key.
                    return data == null ? null : new LoadData<>(model, data.fetcher);
                }

                @Override
                public boolean handles(@NonNull DeviceIconModelNameWrapper model) {
                    // Every wrapper is accepted here; unknown model names drop out later through
                    // the null LoadData.
                    return true;
                }
            };
        }

        /**
         * There is nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
