/*
 * Reuses BaseDetailsModel's parcel format unchanged, adding no fields. The CREATOR restores
 * instances specifically as VideosQuality and builds typed arrays for Android's Parcelable
 * machinery.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideosQuality extends BaseDetailsModel implements Parcelable {


    protected VideosQuality(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<VideosQuality> CREATOR = new Parcelable.Creator<VideosQuality>() {
        @Override
        public VideosQuality createFromParcel(Parcel in) {
            return new VideosQuality(in);
        }

        @Override
        public VideosQuality[] newArray(int size) {
            return new VideosQuality[size];
        }
    };
}
