/*
 * Make metadata entry reusing BaseDetailsModel state and parcel order unchanged. Its CREATOR
 * exists so readParcelable returns a Make rather than the base class.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Make extends BaseDetailsModel implements Parcelable {
    protected Make(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Make> CREATOR = new Parcelable.Creator<Make>() {
        @Override
        public Make createFromParcel(Parcel in) {
            return new Make(in);
        }

        @Override
        public Make[] newArray(int size) {
            return new Make[size];
        }
    };
}
