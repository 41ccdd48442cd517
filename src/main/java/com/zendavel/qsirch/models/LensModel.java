/*
 * Lens-model metadata entry with no extra fields. It shares the base value-then-level parcel
 * layout and supplies a CREATOR so that unparceling yields a LensModel.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LensModel extends BaseDetailsModel implements Parcelable {
    protected LensModel(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LensModel> CREATOR = new Parcelable.Creator<LensModel>() {
        @Override
        public LensModel createFromParcel(Parcel in) {
            return new LensModel(in);
        }

        @Override
        public LensModel[] newArray(int size) {
            return new LensModel[size];
        }
    };
}
