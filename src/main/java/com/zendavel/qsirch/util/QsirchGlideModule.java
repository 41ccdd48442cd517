package com.zendavel.qsirch.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.io.InputStream;

/**
 * The app's Glide setup; the annotation processor makes GlideApp from it. NAS images given as a
 * ServerUrlWrapper load through their server's https client; NAS model icons by model name.
 */
@GlideModule
public class QsirchGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.append(ServerUrlWrapper.class, InputStream.class, new ServerUrlWrapper.Loader.Factory(context));
        registry.append(DeviceIconModelNameWrapper.class, InputStream.class, new DeviceIconModelNameWrapper.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
