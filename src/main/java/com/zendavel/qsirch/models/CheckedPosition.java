package com.zendavel.qsirch.models;

import java.io.Serializable;

/**
 * Where a checked filter value sits in the filter list: its group and child index.
 */
public class CheckedPosition implements Serializable, Cloneable {
    private int groupPosition;
    private int childPosition;

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    @Override
    public CheckedPosition clone() throws CloneNotSupportedException {
        return (CheckedPosition) super.clone();
    }
}
