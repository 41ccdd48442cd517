/*
 * Image-quality metadata entry, the first value MetadataInfo writes to and reads from a parcel. It
 * has no fields of its own, and its CREATOR keeps the ImagesQuality type on reading.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImagesQuality extends BaseDetailsModel implements Parcelable {
    protected ImagesQuality(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ImagesQuality> CREATOR = new Parcelable.Creator<ImagesQuality>() {
        @Override
        public ImagesQuality createFromParcel(Parcel in) {
            return new ImagesQuality(in);
        }

        @Override
        public ImagesQuality[] newArray(int size) {
            return new ImagesQuality[size];
        }
    };
}
