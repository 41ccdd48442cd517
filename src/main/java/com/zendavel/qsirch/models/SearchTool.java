package com.zendavel.qsirch.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One filter group of a search reply (key e.g. "category", "modified", "size", "duration_group_raw"), its values with
 * their hit counts, and for size/modified groups a type and unit.
 */
public class SearchTool implements Serializable {
    private String key;
    private String display;
    private String type;
    private List<String> unit;
    private ArrayList<SearchToolValue> values;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getType() {
        return type;
    }

    public List<String> getUnit() {
        return unit;
    }

    public ArrayList<SearchToolValue> getValues() {
        return values;
    }

    public void setValues(ArrayList<SearchToolValue> values) {
        this.values = values;
    }
}
