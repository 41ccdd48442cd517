package com.zendavel.qsirch.widget.dialog.interfaces;

/**
 * Told the date filter string a date picker built.
 */
public interface OnCompleteListener {
    void onComplete(String dateString);
}
