/*
 * Sample-rate metadata entry reusing the base parcel layout. It opens the second group of entries
 * MetadataInfo writes after f_number, and its CREATOR restores it as a SampleRate.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SampleRate extends BaseDetailsModel implements Parcelable {
    protected SampleRate(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SampleRate> CREATOR = new Parcelable.Creator<SampleRate>() {
        @Override
        public SampleRate createFromParcel(Parcel in) {
            return new SampleRate(in);
        }

        @Override
        public SampleRate[] newArray(int size) {
            return new SampleRate[size];
        }
    };
}
