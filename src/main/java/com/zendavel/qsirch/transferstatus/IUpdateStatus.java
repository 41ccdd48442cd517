/*
 * Declares a callback asking an implementer to show options for one transfer item.
 */
package com.zendavel.qsirch.transferstatus;

import com.zendavel.qsirch.widget.TransferListItem;

public interface IUpdateStatus {
    public void showSingleTaskOption(TransferListItem item);
}
