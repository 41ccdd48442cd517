package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds no fields, so it parcels exactly like BaseDetailsModel: the value, then the level.
 */
public class MusicalGenre extends BaseDetailsModel implements Parcelable {
    protected MusicalGenre(Parcel in) {
        super(in);
    }
}
