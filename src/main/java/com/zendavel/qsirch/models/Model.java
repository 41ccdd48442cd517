/*
 * Model metadata entry, a BaseDetailsModel subtype with no extra state. Its CREATOR restores a
 * Model from the inherited value-then-level parcel layout.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Model extends BaseDetailsModel implements Parcelable {
    protected Model(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel in) {
            return new Model(in);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };
}
