/*
 * Holds one search hit as the search service returns it, plus client-only state, and supplies
 * three comparators for sorting a result list. Actions carries the hit's action links and Metadata
 * its metadata. The transient session and checkbox fields start as null and false, and the client
 * sets them.
 */
package com.zendavel.qsirch.models;

import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * One file found by the search service. name is the file name with extension, title the name without it, path the
 * folder (no leading "/"), modified a "yyyy/MM/dd HH:mm:ss" text. qclSession and the two checkbox flags are set on
 * the client only.
 */
public class Search {
    private String id;
    private String name;
    private String title;
    private String extension;
    private String path;
    private long size;
    private String modified;
    private String type;
    private ArrayList<String> category;
    private Actions actions;
    private SearchPreview preview;
    private Metadata metadata;
    /**
     * The session the hit came from, set by the client.
     */
    private transient QCL_Session qclSession;
    private transient boolean fileCheckboxStatus;
    private transient boolean fileCheckboxClickable;

    /**
     * The hit's thumbnail and download action links; only the thumbnail can be read in this class.
     */
    public static class Actions {
        private String thumbnail;
        private String download;

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setDownload(String download) {
            this.download = download;
        }
    }

    public static class Metadata {
        private MetadataInfo info;
        private ArrayList<SearchMetadataAll> all;

        public MetadataInfo getInfo() {
            return info;
        }

        public ArrayList<SearchMetadataAll> getAll() {
            return all;
        }
    }

    /**
     * Sorts by file name in ascending order, ignoring case, so "b.txt" comes after "A.txt". A null
     * name throws.
     */
    public static class OrderByName implements Comparator<Search> {
        @Override
        public int compare(Search o1, Search o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    /**
     * Sorts by size in ascending order; Long.compare avoids the overflow that subtracting two
     * longs could cause.
     */
    public static class OrderBySize implements Comparator<Search> {
        @Override
        public int compare(Search o1, Search o2) {
            return Long.compare(o1.getSize(), o2.getSize());
        }
    }

    /**
     * Compares the modified text as strings. With the fixed-width "yyyy/MM/dd HH:mm:ss" form, this
     * orders hits by time, oldest first.
     */
    public static class OrderByModified implements Comparator<Search> {
        @Override
        public int compare(Search o1, Search o2) {
            return o1.getModified().compareTo(o2.getModified());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getExtension() {
        return extension;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getModified() {
        return modified;
    }

    public String getType() {
        return type;
    }

    public ArrayList<String> getCategory() {
        return category;
    }

    public Actions getActions() {
        return actions;
    }

    public SearchPreview getPreview() {
        return preview;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public QCL_Session getQclSession() {
        return qclSession;
    }

    public void setQclSession(QCL_Session qclSession) {
        this.qclSession = qclSession;
    }

    /**
     * Whether the row's checkbox is ticked; getFileCheckboxClickable below tells whether it can be
     * tapped.
     */
    public boolean getFileCheckboxStatus() {
        return fileCheckboxStatus;
    }

    public void setFileCheckboxStatus(boolean fileCheckboxStatus) {
        this.fileCheckboxStatus = fileCheckboxStatus;
    }

    public boolean getFileCheckboxClickable() {
        return fileCheckboxClickable;
    }

    public void setFileCheckboxClickable(boolean fileCheckboxClickable) {
        this.fileCheckboxClickable = fileCheckboxClickable;
    }
}
