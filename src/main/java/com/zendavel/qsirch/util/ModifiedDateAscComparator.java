/*
 * Orders Search items by modified value, earliest first, through that value's own compareTo; a
 * null value throws NullPointerException.
 */
package com.zendavel.qsirch.util;

import com.zendavel.qsirch.models.Search;

import java.util.Comparator;

/**
 *
 * Class for the Modified Date Ascending comparator.
 */
public class ModifiedDateAscComparator implements Comparator<Search> {
    @Override
    public int compare(Search search1, Search search2) {
        return  search1.getModified().compareTo(search2.getModified());
    }
}
