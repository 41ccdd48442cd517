/*
 * Declares one callback that receives an integer position for updating a drawer.
 */
package com.zendavel.qsirch.util;

public interface SearchHistoryCallback {
    void updateDrawer(int position);

}
