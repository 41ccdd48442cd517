/*
 * Shows one zoomable image as a page hosted by MultiMediaViewPagerActivity. newInstance stores the
 * full and large-thumbnail URLs in the arguments. onCreateView loads the thumbnail, or the full
 * URL when there is none, into both a blurred background and the zoom view through
 * DisplayImageHelper, and hides the spinner when that request finishes. Taps and page visibility
 * call into the host activity through casts, so the fragment must be attached to that activity.
 * rotateImage reloads the full image with Picasso at an accumulated angle.
 */
package com.zendavel.qsirch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.MultiMediaViewPagerActivity;
import com.zendavel.qsirch.util.DisplayImageHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageFragment extends Fragment {
    private ImageViewTouch mImageView;
    private ProgressBar progressBar;
    private ProgressWheel progressWheel;
    private String url;
    private Context mContext;
    private float currentAngle = 0;
    private String thumbUrl;
    private ImageView blurBG;

    /**
     * Pass a null or empty large_thumb_url to make the viewer load the full image instead.
     */
    public static ImageFragment newInstance(String url, String large_thumb_url) {
        ImageFragment f = new ImageFragment();

        Bundle args = new Bundle();
        args.putString("image_url", url);
        args.putString("large_thumb_url", large_thumb_url);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private final View.OnClickListener mShowOverlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MultiMediaViewPagerActivity) mContext).showProgressOverlay();
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle args = getArguments();
        url = args.getString("image_url");
        thumbUrl = args.getString("large_thumb_url");
        Log.d("fragment ImageFragment", "onCreateView url=" + url + ", thumbUrl=" + thumbUrl);
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container.
        View v = inflater.inflate(R.layout.image_fragment, null);
        mImageView = (ImageViewTouch) v.findViewById(R.id.image);
        blurBG = (ImageView) v.findViewById(R.id.blur_bg);
        // Single taps confirmed by the zoom view ask the host activity to show its overlay.
        mImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                ((MultiMediaViewPagerActivity) mContext).showProgressOverlay();
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // The black fill stays until the image request completes.
        mImageView.setImageResource(R.color.black);
        // Prefer the large thumbnail when one is available
        String path = thumbUrl;
        if (TextUtils.isEmpty(thumbUrl)) {
            path = url;
        }
        DisplayImageHelper.getInstance().displayBlurBG(path, blurBG);
        DisplayImageHelper.getInstance().displayViewerImage(path, mImageView, new GlideRequestListener() {
            @Override
            public void onRequestFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (null != mImageView) {
                mImageView.resetDisplay();
            }
            if (mContext != null && ((MultiMediaViewPagerActivity) mContext).getmPlayPause() != null) {
                ((MultiMediaViewPagerActivity) mContext).getmPlayPause().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The angle accumulates modulo 360: 270 followed by +180 gives 450 % 360 = 90, and a negative
     * total keeps its sign, so -90 stays -90. Each call reloads the full URL, not the thumbnail,
     * fitted and centred inside the view.
     */
    public void rotateImage(float rotateAngle) {
        currentAngle += rotateAngle;
        currentAngle %= 360;
        Picasso.with(mContext).load(url).rotate(currentAngle).placeholder(R.color.black).fit().centerInside().into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Passed to DisplayImageHelper.displayViewerImage; here onRequestFinished only hides the
     * progress bar.
     */
    public interface GlideRequestListener {
        void onRequestFinished();
    }
}
