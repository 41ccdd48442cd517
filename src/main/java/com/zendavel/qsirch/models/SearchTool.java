package com.zendavel.qsirch.models;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

    /** A copy that shares nothing with this one (made through serialization), for the filter dialog to change freely. */
    public Object deepClone() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
