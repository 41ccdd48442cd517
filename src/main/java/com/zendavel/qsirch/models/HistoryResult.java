package com.zendavel.qsirch.models;

import java.util.ArrayList;

/**
 * A page of the server's search history: total entries and this page's items.
 */
public class HistoryResult {
    private long total;
    private ArrayList<HistoryResultItem> items;

    public long getTotal() {
        return total;
    }

    public ArrayList<HistoryResultItem> getItems() {
        return items;
    }
}
