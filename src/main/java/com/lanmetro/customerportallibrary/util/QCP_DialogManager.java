/*
 * Builds the waiting dialog in code, without a layout resource: a vertical, centred LinearLayout
 * holds an optional spinner above optional white text. The window background is then made
 * transparent, and the dialog is shown and returned to the caller.
 */
package com.lanmetro.customerportallibrary.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialogs of the customer portal.
 */
public class QCP_DialogManager {

    /**
     * Shows a borderless waiting dialog on a transparent window: a spinner when showProgress, and
     * the message when it is not empty. The caller dismisses it.
     */
    public static Dialog showTransparentDialog(Context context, boolean cancelable, boolean showProgress, String message, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (showProgress) {
            layout.addView(new ProgressBar(context));
        }
        if (!TextUtils.isEmpty(message)) {
            TextView textView = new TextView(context);
            textView.setText(message);
            // White text, because the window behind it is transparent and shows only what lies
            // under the dialog.
            textView.setTextColor(Color.WHITE);
            layout.addView(textView);
        }
        dialog.setContentView(layout);
        // getWindow can be null; the guard then just keeps the default background.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        // The listener may be null; Back cancels the dialog only when cancelable is true.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
