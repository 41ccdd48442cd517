package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackNumber extends BaseDetailsModel implements Parcelable {


    /**
     * All state comes from super(in); this class adds no fields, so nothing else is read from the
     * parcel.
     */
    protected TrackNumber(Parcel in) {
        super(in);
    }


}
