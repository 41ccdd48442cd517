/*
 * Field-less BaseDetailsModel subtype: the superclass constructor reads the parcel, and the
 * CREATOR below restores objects typed as TrackNumber.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackNumber extends BaseDetailsModel implements Parcelable {


    protected TrackNumber(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TrackNumber> CREATOR = new Parcelable.Creator<TrackNumber>() {
        @Override
        public TrackNumber createFromParcel(Parcel in) {
            return new TrackNumber(in);
        }

        @Override
        public TrackNumber[] newArray(int size) {
            return new TrackNumber[size];
        }
    };
}
