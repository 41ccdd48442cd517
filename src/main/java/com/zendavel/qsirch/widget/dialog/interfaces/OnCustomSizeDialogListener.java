package com.zendavel.qsirch.widget.dialog.interfaces;

import com.zendavel.qsirch.models.CustomSize;

/**
 * Told the custom size picked in the custom size dialog, or that it was cancelled.
 */
public interface OnCustomSizeDialogListener {
    void onPositiveButtonClick(CustomSize customSize);

    void onNegativeButtonButtonClick();
}
