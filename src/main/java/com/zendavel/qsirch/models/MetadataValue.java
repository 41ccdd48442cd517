/*
 * Generic display/key pair with an i18n flag, used as the payload of each metadata entry.
 * Parceling treats both values as Strings: the constructor reads two strings and casts them to T,
 * and writeToParcel casts them back to String. Because of those casts, only String-typed values
 * can be written to a parcel.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataValue<T> implements Parcelable {
    private boolean is_i18n;
    private T display;
    private T key;

    public boolean is_i18n() {
        return is_i18n;
    }

    public void setIs_i18n(boolean is_i18n) {
        this.is_i18n = is_i18n;
    }

    public T getDisplay() {
        return display;
    }

    public void setDisplay(T display) {
        this.display = display;
    }

    public T getKey() {
        return key;
    }

    public void setKey(T key) {
        this.key = key;
    }


    protected MetadataValue(Parcel in) {
        // The flag travels as one byte. True is written as 1, and any nonzero byte reads back as
        // true.
        is_i18n = in.readByte() != 0;
        display = (T) in.readString();
        key = (T) in.readString();
    }

    /**
     * Uses the raw type, so unparceled values carry no type argument and callers receive a plain
     * MetadataValue.
     */
    public static final Creator<MetadataValue> CREATOR = new Creator<MetadataValue>() {
        @Override
        public MetadataValue createFromParcel(Parcel in) {
            return new MetadataValue(in);
        }

        @Override
        public MetadataValue[] newArray(int size) {
            return new MetadataValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (is_i18n ? 1 : 0));
        dest.writeString((String) display);
        dest.writeString((String) key);
    }
}
