/*
 * Duration metadata entry relying wholly on the inherited value and level. The CREATOR below
 * constructs Duration objects, which MetadataInfo needs when it reads its duration slot from a
 * parcel.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Duration extends BaseDetailsModel implements Parcelable {
    protected Duration(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
            return new Duration(in);
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
