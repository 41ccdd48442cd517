/*
 * Release-date metadata entry built only from BaseDetailsModel state. It reads the MetadataValue
 * and then the level through super(in), and its CREATOR keeps the ReleaseDate type after
 * unparceling.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReleaseDate extends BaseDetailsModel implements Parcelable {
    protected ReleaseDate(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ReleaseDate> CREATOR = new Parcelable.Creator<ReleaseDate>() {
        @Override
        public ReleaseDate createFromParcel(Parcel in) {
            return new ReleaseDate(in);
        }

        @Override
        public ReleaseDate[] newArray(int size) {
            return new ReleaseDate[size];
        }
    };
}
