/*
 * Callback for a history row's check change, reporting the view, the new state and the row
 * position.
 */
package com.zendavel.qsirch.adapters.interfaces;

import android.view.View;

public interface OnHistoryItemCheckedListener {
    void onCheckChange(View v, boolean isChecked, int position);
}
