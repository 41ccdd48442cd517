/*
 * Declares a callback reporting an action, by int code, done on a transfer item.
 */
package com.zendavel.qsirch.transferstatus;

import com.zendavel.qsirch.widget.TransferListItem;

public interface TransferItemActionNotifyListener {
	public  void actionExecuted(int item, int action, TransferListItem listItem);
}
