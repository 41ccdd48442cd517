package com.zendavel.qsirch.util;

/**
 *
 * Callback interface for opening the detail page.
 */

public interface OpenDetailCallback {
    /**
     * Called when the detail page has been opened by the implementer.
     */
    void openedDetail();
}
