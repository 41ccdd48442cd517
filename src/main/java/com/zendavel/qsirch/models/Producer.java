/*
 * Producer metadata entry with no fields beyond the inherited ones. It is the second-to-last entry
 * MetadataInfo parcels, and this CREATOR gives it back as a Producer.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Producer extends BaseDetailsModel implements Parcelable {
    protected Producer(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Producer> CREATOR = new Parcelable.Creator<Producer>() {
        @Override
        public Producer createFromParcel(Parcel in) {
            return new Producer(in);
        }

        @Override
        public Producer[] newArray(int size) {
            return new Producer[size];
        }
    };
}
