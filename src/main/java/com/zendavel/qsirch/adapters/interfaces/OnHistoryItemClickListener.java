/*
 * Callback for click and long click on a history item, each passing the clicked view and its
 * ClickItem.
 */
package com.zendavel.qsirch.adapters.interfaces;

import android.view.View;

import com.zendavel.qsirch.models.ClickItem;

public interface OnHistoryItemClickListener
{
    void onItemClick(View v, ClickItem item);
    void onItemLongClick(View v, ClickItem item);
}
