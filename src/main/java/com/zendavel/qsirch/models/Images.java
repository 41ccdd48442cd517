/*
 * Image settings wrapper holding one ColorCode, which Gson binds to the JSON key color_code.
 */
package com.zendavel.qsirch.models;

import com.google.gson.annotations.SerializedName;

public class Images {
    @SerializedName("color_code")
    private ColorCode colorCode;

    public ColorCode getColorCode() {
        return colorCode;
    }

    public void setColorCode(ColorCode colorCode) {
        this.colorCode = colorCode;
    }
}
