/*
 * Parcelable subtype of BaseDetailsModel that adds no fields. BaseDetailsModel's Parcel
 * constructor reads all the state, and CREATOR rebuilds the object as a TakenDate.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TakenDate extends BaseDetailsModel implements Parcelable {


    protected TakenDate(Parcel in) {

        super(in);
    }

    public static final Parcelable.Creator<TakenDate> CREATOR = new Parcelable.Creator<TakenDate>() {
        @Override
        public TakenDate createFromParcel(Parcel in) {
            return new TakenDate(in);
        }

        @Override
        public TakenDate[] newArray(int size) {
            return new TakenDate[size];
        }
    };
}
