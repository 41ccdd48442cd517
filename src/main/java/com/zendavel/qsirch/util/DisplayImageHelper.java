/*
 * Singleton that loads images into ImageViews with Glide: init stores the application context
 * once, getInstance returns it or throws AssertionError before init, and each display method
 * builds a GlideApp request with the shared timeout plus its own placeholder, caching or transform
 * options. updateGlideRegistry swaps the network loader Glide uses for GlideUrl models to an
 * OkHttp client built for a given IP address, which affects every later URL load through that
 * Glide instance.
 */
package com.zendavel.qsirch.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zendavel.qsirch.fragment.ImageFragment;
import com.lanmetro.glidelib.ssl.GlideOkHttpClient;

import java.io.File;
import java.io.InputStream;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.OkHttpClient;

public class DisplayImageHelper {
    private Context mContext;
    private static DisplayImageHelper mInstance = null;
    /**
     * Glide timeout in milliseconds: 120000 ms is two minutes for every request built here.
     */
    private static int timeout  = 120000;
    private static int drawable;

    /**
     * Synchronized and only the first call takes effect; later calls with another context are
     * ignored.
     */
    public static synchronized void init(Context context) {
        if (mInstance == null)
            mInstance = new DisplayImageHelper(context);
    }

    public static synchronized DisplayImageHelper getInstance() {

        if (mInstance == null) {
            throw new AssertionError("Not yet initialized, call Init() first!!");
        }

        return mInstance;
    }

    private DisplayImageHelper(Context context) {
        // Keeps the application context, so the singleton holds no Activity and requests follow
        // the application lifecycle instead of pausing or clearing with a screen.
        this.mContext = context.getApplicationContext();
    }

    public void displayOfflineImage(File file, int drawableEvent, ImageView imgView){
        // thumbnail(0.1f) first shows a copy at 10% of full size while the full image loads;
        // drawableEvent is shown if the load fails.
        GlideApp.with(mContext).load(file).timeout(timeout).thumbnail(0.1f).error(drawableEvent).into(imgView);
    }

    public void displayOnlineDetailImage(String url, int drawableEvent, ImageView imgView){
        // DiskCacheStrategy.RESOURCE caches only the decoded result on disk, not the original
        // downloaded data, and no thumbnail is requested for this detail view.
        GlideApp.with(mContext).load(url).timeout(timeout).diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(drawableEvent).into(imgView);
    }

    public void displaySearchResultsImage(String url, int drawableEvent, ImageView imgView){
        GlideApp.with(mContext).load(url).timeout(timeout).thumbnail(0.1f).error(drawableEvent).into(imgView);
    }

    public void displayViewerVideoAudioCover(String url, ImageView imgView){
        // No error drawable is set, so a failed cover load leaves the view without a fallback
        // image from this request.
        GlideApp.with(mContext).load(url).timeout(timeout).fitCenter().into(imgView);
    }

    public void displayViewerImage(Object object, ImageView imgView, ImageFragment.GlideRequestListener listener){
        // The listener is told when the request ends either way; returning false in both callbacks
        // lets Glide still apply the resource or failure to the view, and listener must be
        // non-null.
        GlideApp.with(mContext).load(object).fitCenter().timeout(timeout).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {

                listener.onRequestFinished();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {

                listener.onRequestFinished();
                return false;
            }
        }).into(imgView);
    }

    public void displayBlurBG(String url, ImageView imgView){
        // Blur uses radius 22 with a sampling factor of 2, so the image is scaled down by 2 before
        // blurring.
        GlideApp.with(mContext).load(url).timeout(timeout)
               .apply(RequestOptions.bitmapTransform(new BlurTransformation(22,2)))
               .into(imgView);
    }

    public void updateGlideRegistry(String ipAddress) {
        // replace swaps the loader for the whole Glide instance, so a second call for another
        // address overrides the first; it must run before the URL loads that need the signed
        // client.
        OkHttpClient httpClient = GlideOkHttpClient.getSignedOkHttpClient(mContext, ipAddress);
        Glide.get(mContext).getRegistry().replace(GlideUrl.class, InputStream.class,
                                                   new OkHttpUrlLoader.Factory(httpClient));
    }
}
