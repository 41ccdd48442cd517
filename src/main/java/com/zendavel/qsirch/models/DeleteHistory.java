package com.zendavel.qsirch.models;

import java.util.ArrayList;

/**
 * The body of a history delete: the ids of the entries to remove.
 */
public class DeleteHistory {
    private ArrayList<String> ids = new ArrayList<>();

    public ArrayList<String> getIds() {
        return ids;
    }
}
