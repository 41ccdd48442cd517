/*
 * ISO-speed metadata entry holding only the inherited value and level. Parcel looks up CREATOR by
 * the written class name, so this CREATOR is what turns the data back into an IsoSpeedRatings.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IsoSpeedRatings extends BaseDetailsModel implements Parcelable {
    protected IsoSpeedRatings(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<IsoSpeedRatings> CREATOR = new Parcelable.Creator<IsoSpeedRatings>() {
        @Override
        public IsoSpeedRatings createFromParcel(Parcel in) {
            return new IsoSpeedRatings(in);
        }

        @Override
        public IsoSpeedRatings[] newArray(int size) {
            return new IsoSpeedRatings[size];
        }
    };
}
