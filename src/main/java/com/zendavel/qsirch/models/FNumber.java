/*
 * F-number metadata entry whose state and parcel layout come entirely from BaseDetailsModel. This
 * CREATOR makes a parceled FNumber come back with its own type.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FNumber extends BaseDetailsModel implements Parcelable {
    protected FNumber(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FNumber> CREATOR = new Parcelable.Creator<FNumber>() {
        @Override
        public FNumber createFromParcel(Parcel in) {
            return new FNumber(in);
        }

        @Override
        public FNumber[] newArray(int size) {
            return new FNumber[size];
        }
    };
}
