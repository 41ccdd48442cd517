package com.zendavel.qsirch.models;

import java.util.ArrayList;

/**
 * A suggestion group: key "history" for past queries, otherwise a tool key (e.g. "name", "category"); values are the
 * suggested entries.
 */
public class SuggestionItem {
    private String key;
    private String display;
    private ArrayList<Category> values;

    public String getKey() {
        return key;
    }

    public String getDisplay() {
        return display;
    }

    public ArrayList<Category> getValues() {
        return values;
    }
}
