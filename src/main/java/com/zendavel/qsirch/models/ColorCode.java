/*
 * Image color-extraction settings bound to JSON keys through Gson's SerializedName. The enable
 * setting is held as an int rather than a boolean, and the match ratio is kept as unparsed text.
 */
package com.zendavel.qsirch.models;

import com.google.gson.annotations.SerializedName;

public class ColorCode {
    @SerializedName("image_color_extract_enable")
    private int imageColorExtractEnable;

    @SerializedName("match_ratio")
    private String matchRatio;

    public int getImageColorExtractEnable() {
        return imageColorExtractEnable;
    }

    public void setImageColorExtractEnable(int imageColorExtractEnable) {
        this.imageColorExtractEnable = imageColorExtractEnable;
    }

    public String getMatchRatio() {
        return matchRatio;
    }

    public void setMatchRatio(String matchRatio) {
        this.matchRatio = matchRatio;
    }
}
