/*
 * Display-resolution metadata entry with no fields of its own. It parcels through BaseDetailsModel
 * as value then level, and its own CREATOR returns a DisplayResolution so MetadataInfo can assign
 * it directly.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayResolution extends BaseDetailsModel implements Parcelable {
    protected DisplayResolution(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DisplayResolution> CREATOR = new Parcelable.Creator<DisplayResolution>() {
        @Override
        public DisplayResolution createFromParcel(Parcel in) {
            return new DisplayResolution(in);
        }

        @Override
        public DisplayResolution[] newArray(int size) {
            return new DisplayResolution[size];
        }
    };
}
