/*
 * Parcelable holder for one gallery item: a type code, photo strings and an optional libvlc
 * MediaInfo for audio or video. writeToParcel and the Parcel constructor handle the fields in the
 * same order, and the two must stay matched.
 */
package com.zendavel.medialibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.videolan.libvlc.util.MediaInfo;

public class MultiMediaInfo implements Parcelable {
    /**
     * Type codes stored in type; MediaScrollViewAdapter chooses the thumbnail source from them.
     */
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_OTHER = 3;
    public int type;
    public String photoUrl;
    public String photoTitle;
    public String largeThumbUrl;

    public MediaInfo media;

    public MultiMediaInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side garbles
     * the rebuilt object.
     */
    protected MultiMediaInfo(Parcel in) {
        type = in.readInt();
        photoUrl = in.readString();
        photoTitle = in.readString();
        largeThumbUrl = in.readString();
        media = in.readParcelable(MediaInfo.class.getClassLoader());
    }

    public static final Creator<MultiMediaInfo> CREATOR = new Creator<MultiMediaInfo>() {
        @Override
        public MultiMediaInfo createFromParcel(Parcel in) {
            return new MultiMediaInfo(in);
        }

        @Override
        public MultiMediaInfo[] newArray(int size) {
            return new MultiMediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(photoUrl);
        dest.writeString(photoTitle);
        dest.writeString(largeThumbUrl);
        // writeParcelable records the class name with the data, so reading needs MediaInfo's class
        // loader, as the constructor passes.
        dest.writeParcelable(media, flags);
    }

}
