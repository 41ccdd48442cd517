/*
 * Common shape of every metadata entry: a MetadataValue plus an int level, flattened into a parcel
 * as the value followed by the level. Subclasses add no fields and reuse this layout through
 * super(in), so changing it here changes it for all of them.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseDetailsModel implements Parcelable {
    private MetadataValue value;
    private int level;

    public MetadataValue getValue() {
        return value;
    }

    public void setValue(MetadataValue value) {
        this.value = value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    /**
     * Reads in write order; the nested value comes back null when null was written for it.
     */
    protected BaseDetailsModel(Parcel in) {
        value = in.readParcelable(MetadataValue.class.getClassLoader());
        level = in.readInt();
    }

    /**
     * Produces plain BaseDetailsModel instances. Each subclass declares its own CREATOR so that
     * its type survives a round trip.
     */
    public static final Creator<BaseDetailsModel> CREATOR = new Creator<BaseDetailsModel>() {
        @Override
        public BaseDetailsModel createFromParcel(Parcel in) {
            return new BaseDetailsModel(in);
        }

        @Override
        public BaseDetailsModel[] newArray(int size) {
            return new BaseDetailsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in the Parcel constructor
        dest.writeParcelable(value,flags);
        dest.writeInt(level);
    }
}
