package com.zendavel.qsirch.widget.dialog.interfaces;

import com.zendavel.qsirch.models.CustomDate;

import java.util.ArrayList;

/**
 * Told the start and end dates picked in the custom date dialog.
 */
public interface OnCustomDateFinishListener {
    void onApply(ArrayList<CustomDate> customDateList);
}
