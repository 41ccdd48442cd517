package com.zendavel.qsirch.models;

/**
 * One row of a result's metadata "all" list: a key, its display label and its value as text.
 */
public class SearchMetadataAll {
    private String key;
    private String display;
    private String value;

    public String getKey() {
        return key;
    }

    public String getDisplay() {
        return display;
    }

    public String getValue() {
        return value;
    }
}
