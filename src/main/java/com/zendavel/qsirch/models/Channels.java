/*
 * Channels metadata entry that is only a typed BaseDetailsModel. Parceling writes and reads the
 * inherited value and then the level, and this CREATOR keeps the Channels type when the entry is
 * unparceled.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Channels extends BaseDetailsModel implements Parcelable {
    protected Channels(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Channels> CREATOR = new Parcelable.Creator<Channels>() {
        @Override
        public Channels createFromParcel(Parcel in) {
            return new Channels(in);
        }

        @Override
        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };
}
