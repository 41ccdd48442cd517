/*
 * Author metadata entry carrying only inherited fields. Parcel looks up CREATOR by the written
 * class name, so a parceled Author comes back as an Author, with its value read before its level.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Author extends BaseDetailsModel implements Parcelable {
    protected Author(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
