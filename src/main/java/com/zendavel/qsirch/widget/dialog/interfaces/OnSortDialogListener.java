package com.zendavel.qsirch.widget.dialog.interfaces;

/**
 * Told the sort rule (name, size, modified or relevance) and direction (asc or desc) picked in the sort dialog, or that it was cancelled.
 */
public interface OnSortDialogListener {
    void onPositiveButtonClick(String sortBy, String sortType);

    void onNegativeButtonButtonClick();
}
