/*
 * Holds one history entry as the server sends it, plus the state the history list needs. The
 * transient fields start at their declared values (null, false or an empty list) and get values
 * from client code.
 */
package com.zendavel.qsirch.models;

import java.util.ArrayList;

/**
 * One searched query. id, created_at, updated_at (epoch ms text), query, query_by_language and session_id are the
 * stored columns; keyword, path, modifiedDate and the kind/category/filename lists are parsed from the query; the
 * rest is list state.
 */
public class HistoryResultItem {
    private String id;
    private String created_at;
    private String updated_at;
    private String query;
    private String query_by_language;
    private String session_id;
    private transient String keyword;
    private transient String path;
    private transient String modifiedDate;
    /**
     * The three lists have no setters. Callers add to the list the getter returns, which is this
     * item's own list, so the lists are not null unless something skips the field initializers.
     */
    private transient ArrayList<String> kindList = new ArrayList<>();
    private transient ArrayList<String> categoryList = new ArrayList<>();
    private transient ArrayList<String> filenameList = new ArrayList<>();
    /**
     * Checkbox and expand state of this item's row in the list.
     */
    private transient boolean checked;
    private transient boolean expanded;
    private transient String uniqueServerID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The timestamps are stored as text, so they must be parsed as numbers before ordering.
     * Compared as strings, "999" sorts after "1000".
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery_by_language() {
        return query_by_language;
    }

    public void setQuery_by_language(String query_by_language) {
        this.query_by_language = query_by_language;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Returns the list itself, not a copy; adding through it changes this item.
     */
    public ArrayList<String> getKindList() {
        return kindList;
    }

    public ArrayList<String> getCategoryList() {
        return categoryList;
    }

    public ArrayList<String> getFilenameList() {
        return filenameList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setUniqueServerID(String uniqueServerID) {
        this.uniqueServerID = uniqueServerID;
    }
}
