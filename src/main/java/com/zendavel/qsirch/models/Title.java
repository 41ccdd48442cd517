/*
 * Adds no state to BaseDetailsModel and delegates parcel reading to its constructor. Its CREATOR
 * lets Android restore the object as a Title rather than as the base type.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Title extends BaseDetailsModel implements Parcelable {


    protected Title(Parcel in) {

        super(in);
    }

    public static final Parcelable.Creator<Title> CREATOR = new Parcelable.Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel in) {
            return new Title(in);
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };
}
