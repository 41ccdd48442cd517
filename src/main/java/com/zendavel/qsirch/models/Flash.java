/*
 * Flash metadata entry adding no state. Its CREATOR rebuilds a Flash through the base parcel
 * constructor, which reads the MetadataValue first and the level second.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Flash extends BaseDetailsModel implements Parcelable {

    protected Flash(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Flash> CREATOR = new Parcelable.Creator<Flash>() {
        @Override
        public Flash createFromParcel(Parcel in) {
            return new Flash(in);
        }

        @Override
        public Flash[] newArray(int size) {
            return new Flash[size];
        }
    };
}
