/*
 * Declares a callback through which a selected transfer list item is reported.
 */
package com.zendavel.qsirch.transferstatus;

import com.zendavel.qsirch.widget.TransferListItem;

public interface SelectedListener {
    void notifyItemSelected(TransferListItem item);
}
