package com.zendavel.qsirch.models;

import java.util.ArrayList;

/**
 * The suggest reply: one group per kind of suggestion.
 */
public class SuggestionResponse {
    private ArrayList<SuggestionItem> items;

    public ArrayList<SuggestionItem> getItems() {
        return items;
    }
}
