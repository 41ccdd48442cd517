package com.zendavel.qsirch.models;

/**
 * One row of a result's metadata "all" list: a key, its display label and its value (text, or a number as Double).
 */
public class SearchMetadataAll {
    private String key;
    private String display;
    private Object value;

    public String getKey() {
        return key;
    }

    public String getDisplay() {
        return display;
    }

    public Object getValue() {
        return value;
    }
}
