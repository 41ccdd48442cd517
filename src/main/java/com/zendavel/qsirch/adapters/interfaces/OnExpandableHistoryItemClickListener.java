/*
 * Callback for clicks and long clicks on child rows of an expandable history list, each passing
 * the view and its ClickItem.
 */
package com.zendavel.qsirch.adapters.interfaces;

import android.view.View;

import com.zendavel.qsirch.models.ClickItem;

public interface OnExpandableHistoryItemClickListener
{
    void onChildClickListener(View v, ClickItem item);
    void onChildLongClickListener(View v, ClickItem item);
}
