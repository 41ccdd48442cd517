/*
 * Bundle of two tool strings and a Preferences object, also marked Serializable. Gson reads and
 * writes toolsHits under the key tools_hits; tools and preferences carry no annotation and keep
 * their field names.
 */
package com.zendavel.qsirch.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterRequest implements Serializable {
    private String tools;

    @SerializedName("tools_hits")
    private String toolsHits;
    private Preferences preferences;

    public String getTools() {
        return tools;
    }

    public void setTools(String tools) {
        this.tools = tools;
    }

    public String getToolsHits() {
        return toolsHits;
    }

    public void setToolsHits(String toolsHits) {
        this.toolsHits = toolsHits;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }
}
