/*
 * Metadata entry of the album kind that adds no fields to BaseDetailsModel. Its own CREATOR lets
 * readParcelable restore an Album instead of a plain base object.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Album extends BaseDetailsModel implements Parcelable {
    protected Album(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
