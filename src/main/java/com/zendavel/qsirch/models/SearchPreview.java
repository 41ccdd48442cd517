/*
 * Carries preview data for a search result: a default image string, a container type string and a
 * list of SearchPreviewInfo entries. It is Parcelable so it can be passed between Android
 * components, but only the two strings are written to and read from the parcel.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchPreview implements Parcelable {


    private String image_default;
    private String container_type;
    /**
     * This list is not part of the parcel, so an instance rebuilt through CREATOR has info left
     * null until setInfo is called.
     */
    private ArrayList<SearchPreviewInfo> info;

    protected SearchPreview(Parcel in) {
        image_default = in.readString();
        container_type = in.readString();
    }

    public String getImage_default() {
        return image_default;
    }

    public void setImage_default(String image_default) {
        this.image_default = image_default;
    }

    public String getContainer_type() {
        return container_type;
    }

    public void setContainer_type(String container_type) {
        this.container_type = container_type;
    }

    public ArrayList<SearchPreviewInfo> getInfo() {
        return info;
    }

    public void setInfo(ArrayList<SearchPreviewInfo> info) {
        this.info = info;
    }

    public static final Creator<SearchPreview> CREATOR = new Creator<SearchPreview>() {
        @Override
        public SearchPreview createFromParcel(Parcel in) {
            return new SearchPreview(in);
        }

        @Override
        public SearchPreview[] newArray(int size) {
            return new SearchPreview[size];
        }
    };

    /**
     * The write order must stay image_default then container_type to match the reads in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_default);
        dest.writeString(container_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
