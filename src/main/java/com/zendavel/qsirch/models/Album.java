package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds no fields, so it parcels exactly like BaseDetailsModel: the value, then the level.
 */
public class Album extends BaseDetailsModel implements Parcelable {
    protected Album(Parcel in) {
        super(in);
    }
}
