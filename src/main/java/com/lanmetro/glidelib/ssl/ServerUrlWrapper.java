/*
 * Turns a NAS image request into something Glide can fetch. Glide asks the Factory for a Loader.
 * The Loader reads the model's package-private fields directly and builds a GlideUrl carrying the
 * extra headers. It fetches that URL through an OkHttpUrlLoader over the client GlideOkHttpClient
 * makes for the model's server, then swaps in its own cache key.
 */
package com.lanmetro.glidelib.ssl;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

/**
 * A Glide model for an image on a NAS: the URL, the server it belongs to (whose https client is
 * used), extra request headers, and the file id, which keys the cache so the image stays cached
 * when the session id in the URL changes.
 */
public class ServerUrlWrapper {
    final String mServerUniqueId;
    final String mUrl;
    final String mFileId;
    /**
     * May be null, in which case the request carries no extra headers.
     */
    final Map<String, String> mHeaders;

    public ServerUrlWrapper(String serverUniqueId, String url, String fileId, Map<String, String> headers) {
        mServerUniqueId = serverUniqueId;
        mUrl = url;
        mFileId = fileId;
        mHeaders = headers;
    }

    /** Loads a ServerUrlWrapper through OkHttp with its server's client. */
    public static class Loader implements ModelLoader<ServerUrlWrapper, InputStream> {
        private final Context mContext;

        public Loader(Context context) {
            mContext = context;
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull ServerUrlWrapper model, int width, int height, @NonNull Options options) {
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            // Each map entry becomes one header, added in the map's iteration order.
            if (model.mHeaders != null)
                for (Map.Entry<String, String> e : model.mHeaders.entrySet())
                    headers.addHeader(e.getKey(), e.getValue());
            GlideUrl url = new GlideUrl(model.mUrl, headers.build());
            // A new client and OkHttpUrlLoader are made on every call. Only the fetcher of their
            // LoadData is kept, and the GlideUrl key is dropped.
            LoadData<InputStream> data = new OkHttpUrlLoader(GlideOkHttpClient.getSignedOkHttpClient(mContext, model.mServerUniqueId))
                    .buildLoadData(url, width, height, options);
            // Example: server "s1" with file id "42" gives the key "s1/42". A null or empty file
            // id falls back to the full URL, so a new session id in the URL misses the cache.
            String key = model.mFileId == null || model.mFileId.isEmpty() ? model.mUrl : model.mServerUniqueId + "/" + model.mFileId;
            return new LoadData<>(new ObjectKey(key), data.fetcher);
        }

        @Override
        public boolean handles(@NonNull ServerUrlWrapper model) {
            // For a model with a null URL this returns false, so Glide never passes it to
            // buildLoadData.
            return model.mUrl != null;
        }

        public static class Factory implements ModelLoaderFactory<ServerUrlWrapper, InputStream> {
            private final Context mContext;

            public Factory(Context context) {
                mContext = context;
            }

            @NonNull
            @Override
            public ModelLoader<ServerUrlWrapper, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                // Every build returns a fresh Loader that shares the factory's context.
                return new Loader(mContext);
            }

            /**
             * There is nothing to release.
             */
            @Override
            public void teardown() {
            }
        }
    }
}
