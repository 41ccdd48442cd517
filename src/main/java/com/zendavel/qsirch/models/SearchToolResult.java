/*
 * Plain holder for a search-tools reply: a total count and the list of SearchTool entries. It is
 * the body type that IQsirchStation.getSearchToolsResult returns.
 */
package com.zendavel.qsirch.models;

import java.util.ArrayList;

public class SearchToolResult {

    private long total;
    private ArrayList<SearchTool> tools;

    public ArrayList<SearchTool> getTools() {
        return tools;
    }

    public void setTools(ArrayList<SearchTool> tools) {
        this.tools = tools;
    }



    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
