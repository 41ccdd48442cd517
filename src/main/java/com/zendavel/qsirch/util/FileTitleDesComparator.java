/*
 * Orders Search items by title in descending order by comparing the second title to the first.
 */
package com.zendavel.qsirch.util;

import com.zendavel.qsirch.models.Search;

import java.util.Comparator;

public class FileTitleDesComparator implements Comparator<Search> {

    @Override
    public int compare(Search o1, Search o2) {
        return o2.getTitle().compareTo(o1.getTitle());
    }
}
