package com.zendavel.qsirch.widget.dialog.interfaces;

import android.os.Bundle;

/**
 * Told the filter dialog's state when it is applied or cancelled.
 */
public interface OnFilterFinishListener {
    void onApply(Bundle bundle);

    void onCancel(Bundle bundle);
}
