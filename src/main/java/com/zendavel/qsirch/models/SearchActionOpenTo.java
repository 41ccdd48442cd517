/*
 * Holds two string settings, browser and fileExplorer, and makes them Parcelable so they can pass
 * between Android components. writeToParcel and the Parcel constructor move the two fields in one
 * fixed order.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchActionOpenTo implements Parcelable {

    private String browser;
    private String fileExplorer;


    /**
     * Reads browser and then fileExplorer, the same order writeToParcel uses. Swapping either side
     * would put each value into the other field.
     */
    protected SearchActionOpenTo(Parcel in) {
        browser = in.readString();
        fileExplorer = in.readString();
    }



    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getFileExplorer() {
        return fileExplorer;
    }

    public void setFileExplorer(String fileExplorer) {
        this.fileExplorer = fileExplorer;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(browser);
        dest.writeString(fileExplorer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<SearchActionOpenTo> CREATOR = new Creator<SearchActionOpenTo>() {
        @Override
        public SearchActionOpenTo createFromParcel(Parcel in) {
            return new SearchActionOpenTo(in);
        }

        @Override
        public SearchActionOpenTo[] newArray(int size) {
            return new SearchActionOpenTo[size];
        }
    };
}
