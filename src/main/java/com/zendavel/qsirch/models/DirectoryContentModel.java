/*
 * Listing of one directory with its child entries and a total count; all fields are public and set
 * directly.
 */
package com.zendavel.qsirch.models;

import java.util.ArrayList;

public class DirectoryContentModel {

    public ArrayList<DirectoryModel> items;
    public String directoryName;
    public String absolutePath;
    public int total;

    /**
     * Equality uses only absolutePath and directoryName. Items and total are ignored, so two
     * listings of the same folder with different contents compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        return absolutePath.equals(((DirectoryContentModel) obj).absolutePath)
                && directoryName.equals(((DirectoryContentModel) obj).directoryName);
    }

    public class DirectoryModel {
        public boolean isExcluded;
        public String name;

        /**
         * Child entries match by name alone, whatever their isExcluded value.
         */
        @Override
        public boolean equals(Object obj) {
            return this.name.equals(((DirectoryModel) obj).name);
        }
    }
}
