/*
 * Focal-length metadata entry that is a typed shell over BaseDetailsModel. Parceling follows the
 * base layout, and the CREATOR lets MetadataInfo read its focal_length slot back as a FocalLength.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FocalLength extends BaseDetailsModel implements Parcelable {
    protected FocalLength(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FocalLength> CREATOR = new Parcelable.Creator<FocalLength>() {
        @Override
        public FocalLength createFromParcel(Parcel in) {
            return new FocalLength(in);
        }

        @Override
        public FocalLength[] newArray(int size) {
            return new FocalLength[size];
        }
    };
}
