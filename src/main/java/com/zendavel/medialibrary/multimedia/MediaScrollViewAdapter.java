/*
 * Adapter that turns a list of MultiMediaInfo into thumbnail views for the horizontal media strip.
 * getView inflates a fresh item on every call, loads a center-cropped thumbnail picked by item
 * type, and forwards taps to one listener set from outside. Audio and video use the libvlc cover
 * and photos use photoUrl; other types, and null or empty sources, leave the image unloaded.
 */
package com.zendavel.medialibrary.multimedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendavel.medialibrary.R;
import com.zendavel.medialibrary.model.MultiMediaInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MediaScrollViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MultiMediaInfo> mMediaInfos;
    private MutiMediaHorizontalScrollView.OnItemClickListener onItemClickListener;

    public MediaScrollViewAdapter(List<MultiMediaInfo> mMediaInfos, Context mContext) {
        this.mMediaInfos = mMediaInfos;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return mMediaInfos.size();
    }

    public Object getItem(int position) {
        return mMediaInfos.get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call inflates a new item view.
        View view = View.inflate(mContext, R.layout.viewpager_item, null);
        ImageView photo = (ImageView) view.findViewById(R.id.viewpager_image);
        ImageView mark = (ImageView) view.findViewById(R.id.video_image);
        switch (mMediaInfos.get(position).type) {

            // Audio and photo hide the video mark only when a thumbnail loads; video keeps the
            // mark and brings it in front of the thumbnail.
            case MultiMediaInfo.TYPE_AUDIO:
                // For audio and video items, media must be non-null; only cover is null-checked.
                if (mMediaInfos.get(position).media.cover != null && !mMediaInfos.get(position).media.cover.equals("")) {
                    Picasso.with(mContext).load(mMediaInfos.get(position).media.cover).fit().centerCrop().into(photo);
                    mark.setVisibility(View.INVISIBLE);
                }
                break;
            case MultiMediaInfo.TYPE_VIDEO:
                if (mMediaInfos.get(position).media.cover != null && !mMediaInfos.get(position).media.cover.equals("")) {
                    Picasso.with(mContext).load(mMediaInfos.get(position).media.cover).fit().centerCrop().into(photo);
                    mark.bringToFront();
                }
                break;
            case MultiMediaInfo.TYPE_PHOTO:
                if (mMediaInfos.get(position).photoUrl != null && !mMediaInfos.get(position).photoUrl.equals("")) {
                    Picasso.with(mContext).load(mMediaInfos.get(position).photoUrl).fit().centerCrop().into(photo);
                    mark.setVisibility(View.INVISIBLE);
                }
                break;
        }

        // The listener is read at click time, so one set after getView still gets taps; with none
        // set, a click does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onClick(v);
            }
        });
        return view;
    }

    public void setOnItemClickListener(MutiMediaHorizontalScrollView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Swaps the list reference without notifyDataSetChanged; callers must call that for the strip
     * to refresh.
     */
    public void setmMediaInfos(List<MultiMediaInfo> multiMediaInfoList) {
        this.mMediaInfos = multiMediaInfoList;

    }
}
