/*
 * Orders Search items latest first by swapping the arguments of the ascending comparison of their
 * modified values.
 */
package com.zendavel.qsirch.util;

import com.zendavel.qsirch.models.Search;

import java.util.Comparator;

/**
 *
 * Class for the Modified Date Descending comparator.
 */

public class ModifiedDateDesComparator implements Comparator<Search> {
    @Override
    public int compare(Search search1, Search search2) {
        return  search2.getModified().compareTo(search1.getModified());
    }
}
