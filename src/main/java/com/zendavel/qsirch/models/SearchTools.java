/*
 * Gson-mapped tool preferences, where the SerializedName annotations bind the JSON keys
 * prefers_args and stickies_on_check to these camelCase fields.
 */
package com.zendavel.qsirch.models;

import com.google.gson.annotations.SerializedName;

public class SearchTools {

     /**
      * Leaves stickiesOnCheck false and prefersArgs null whenever the JSON omits those keys.
      */
     public SearchTools() {
     }

    @SerializedName("prefers_args")
     private PrefersArgs prefersArgs;

    @SerializedName("stickies_on_check")
    private boolean stickiesOnCheck;



    public PrefersArgs getPrefersArgs() {
        return prefersArgs;
    }

    public void setPrefersArgs(PrefersArgs prefersArgs) {
        this.prefersArgs = prefersArgs;
    }

    public boolean isStickiesOnCheck() {
        return stickiesOnCheck;
    }

    public void setStickiesOnCheck(boolean stickiesOnCheck) {
        this.stickiesOnCheck = stickiesOnCheck;
    }

}
