package com.zendavel.qsirch.models;

/**
 * One entry of the side menu: its id and title.
 */
public class LeftMenu {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
