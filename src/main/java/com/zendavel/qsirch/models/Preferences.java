/*
 * Preferences bound by Gson to snake_case keys: search_tools holds nested SearchTools settings,
 * and show_quick_start and show_recycled are flags. Missing flags stay false, and a missing
 * search_tools object leaves the field null.
 */
package com.zendavel.qsirch.models;

import com.google.gson.annotations.SerializedName;

public class Preferences {
    @SerializedName("search_tools")
    private SearchTools searchTools;
    @SerializedName("show_quick_start")
    private boolean showQuickStart;
    @SerializedName("show_recycled")
    private boolean showRecycled;

    public SearchTools getSearchTools() {
        return searchTools;
    }

    public void setSearchTools(SearchTools searchTools) {
        this.searchTools = searchTools;
    }

    public boolean isShowQuickStart() {
        return showQuickStart;
    }

    public void setShowQuickStart(boolean showQuickStart) {
        this.showQuickStart = showQuickStart;
    }

    public boolean isShowRecycled() {
        return showRecycled;
    }

    public void setShowRecycled(boolean showRecycled) {
        this.showRecycled = showRecycled;
    }
}
