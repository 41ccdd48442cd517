/*
 * Musical-genre metadata entry that only narrows BaseDetailsModel's type. MetadataInfo depends on
 * this CREATOR to read its musical_genre slot back as a MusicalGenre rather than the base class.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicalGenre extends BaseDetailsModel implements Parcelable {
    protected MusicalGenre(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MusicalGenre> CREATOR = new Parcelable.Creator<MusicalGenre>() {
        @Override
        public MusicalGenre createFromParcel(Parcel in) {
            return new MusicalGenre(in);
        }

        @Override
        public MusicalGenre[] newArray(int size) {
            return new MusicalGenre[size];
        }
    };
}
