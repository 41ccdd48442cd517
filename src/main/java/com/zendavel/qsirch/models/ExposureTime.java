/*
 * Exposure-time metadata entry stored in MetadataInfo's exposure_time_f field. It adds nothing to
 * BaseDetailsModel, and its CREATOR restores an ExposureTime rather than a base instance.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ExposureTime extends BaseDetailsModel implements Parcelable {
    protected ExposureTime(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ExposureTime> CREATOR = new Parcelable.Creator<ExposureTime>() {
        @Override
        public ExposureTime createFromParcel(Parcel in) {
            return new ExposureTime(in);
        }

        @Override
        public ExposureTime[] newArray(int size) {
            return new ExposureTime[size];
        }
    };
}
