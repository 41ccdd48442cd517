/*
 * Public list of excluded directories, each entry holding only its path.
 */
package com.zendavel.qsirch.models;

import java.util.ArrayList;

public class ExcludedDirectoryContentModel {

    public ArrayList<ExcludedDirectoryModel> items;

    public class ExcludedDirectoryModel {

        public String path;
    }
}
