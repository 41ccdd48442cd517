package com.zendavel.qsirch.models;

import java.io.Serializable;

/**
 * One value of a filter group and how many results carry it.
 */
public class SearchToolValue implements Serializable {
    private ToolValue value;
    private int count;

    public ToolValue getValue() {
        return value;
    }

    public void setValue(ToolValue value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
