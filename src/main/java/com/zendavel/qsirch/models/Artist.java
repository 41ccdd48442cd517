/*
 * Artist metadata entry whose whole state is the inherited value and level. Its CREATOR rebuilds
 * an Artist from a parcel by handing the parcel to the BaseDetailsModel constructor.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Artist extends BaseDetailsModel implements Parcelable {

    protected Artist(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
