package com.zendavel.qsirch.models;

import java.io.Serializable;

/**
 * One end of a custom date range: its label (start or end date) and the date as "yyyy/MM/dd".
 */
public class CustomDate implements Serializable {
    private String type;
    private String date;

    public CustomDate(String type, String date) {
        this.type = type;
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
