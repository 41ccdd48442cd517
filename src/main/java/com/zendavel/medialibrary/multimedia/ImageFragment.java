/*
 * Shows one photo in a zoomable TouchImageView, loaded with Picasso from a remote URL or a local
 * file path taken from the fragment arguments. A tap asks the host MultiMediaViewPagerActivity to
 * show its overlay, becoming visible resets the zoom, and rotateImage reloads the same source with
 * an accumulated rotation. Every load fits and centers the image over a black placeholder and
 * hides the progress wheel, when one is set, on success or error.
 */
package com.zendavel.medialibrary.multimedia;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.zendavel.medialibrary.R;
import com.zendavel.medialibrary.image.editor.view.TouchImageView;
import com.zendavel.medialibrary.model.Parameter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageFragment extends Fragment {
    private TouchImageView mImageView;
    private String url;
    private String largeThumbUrl;
    /**
     * Accumulated rotation in degrees; the modulo in rotateImage keeps it between -360 and 360,
     * exclusive.
     */
    private float currentAngle = 0;
    private Context mContext;
    private ProgressWheel progressWheel;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        url = bundle.getString(Parameter.IMAGE_URL);
        largeThumbUrl = bundle.getString(Parameter.LARGE_THUMB_URL);
        Log.d("multimedia ImageFragment", "Image URL: " + url + ", Large Thumb URL: " + largeThumbUrl);

        // A URL counts as remote if either scheme text appears anywhere in it, not only at the
        // start.
        Boolean isRemove = false;
        if (url.contains("https://") || url.contains("http://"))
            isRemove = true;
        Uri uri;

        // The file Uri is built for every url but only used by the local branch below.
        uri = Uri.fromFile(new File(url));

        View view = inflater.inflate(R.layout.image_fragment, null);

        mImageView = (TouchImageView) view.findViewById(R.id.image);
        mImageView.setOnClickListener(mShowOverlayListener);

        // Remote URLs load as strings; local paths load through the file Uri.
        if (isRemove) {
            Picasso.with(mContext).load(url).placeholder(R.color.black).fit().centerInside().into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (progressWheel != null)
                        progressWheel.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (progressWheel != null)
                        progressWheel.setVisibility(View.GONE);
                }
            });
        } else {
            Picasso.with(mContext).load(uri).placeholder(R.color.black).fit().centerInside().into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (progressWheel != null)
                        progressWheel.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (progressWheel != null)
                        progressWheel.setVisibility(View.GONE);
                }
            });
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null mImageView means the view is not created yet, so there is no zoom to reset.
        if (isVisibleToUser && mImageView != null) {
            mImageView.resetZoom();
        }
    }

    private View.OnClickListener mShowOverlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MultiMediaViewPagerActivity) mContext).showProgressOverlay();
        }
    };

    /**
     * Adds angle to the stored rotation and reloads with it: two calls with 90 give 180, and a
     * further 270 gives 450, which wraps to 90. Each load rotates a freshly decoded source, so
     * turns do not stack on the displayed bitmap.
     */
    public void rotateImage(float angle) {
        currentAngle = (currentAngle + angle) % 360;
        // Reloads the remote url, or the file Uri for a local path, as in onCreateView.
        Uri source = (url.contains("https://") || url.contains("http://")) ? Uri.parse(url) : Uri.fromFile(new File(url));
        Picasso.with(mContext).load(source).rotate(currentAngle).placeholder(R.color.black).fit().centerInside().into(mImageView, new Callback() {
            @Override
            public void onSuccess() {

                if (progressWheel != null)
                    progressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                if (progressWheel != null)
                    progressWheel.setVisibility(View.GONE);
            }
        });
    }
}
