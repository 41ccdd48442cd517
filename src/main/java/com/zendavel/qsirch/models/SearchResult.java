package com.zendavel.qsirch.models;

import java.util.ArrayList;

/**
 * One page of a search reply: total is the number of all matches on that server, items the page's files and tools
 * the filter groups with their counts.
 */
public class SearchResult {
    private long total;
    private ArrayList<Search> items;
    private ArrayList<SearchTool> tools;

    public long getTotal() {
        return total;
    }

    public ArrayList<Search> getItems() {
        return items;
    }

    public ArrayList<SearchTool> getTools() {
        return tools;
    }
}
