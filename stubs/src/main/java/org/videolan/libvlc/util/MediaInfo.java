package org.videolan.libvlc.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the media description of the player library the app was built with: where a media
 * is, its title, artist, album, cover and length (ms).
 */
public class MediaInfo implements Parcelable {
    public String location;
    public String artist;
    public String album;
    public String title;
    public String cover;
    public long length;

    public MediaInfo() {
    }

    public MediaInfo(String location, String artist, String album, String title, String cover) {
        this.location = location;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.cover = cover;
    }

    protected MediaInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        length = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeLong(length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
