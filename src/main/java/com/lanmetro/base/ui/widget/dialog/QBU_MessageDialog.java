/*
 * Shows an alert built wholly from string resource ids, whose one positive button reports to an
 * onClickPositiveButtonListener, a DialogInterface.OnClickListener that adds no methods.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A message box with one button. */
public class QBU_MessageDialog {

    public interface onClickPositiveButtonListener extends DialogInterface.OnClickListener {
    }

    public static AlertDialog show(Context context, int titleResId, int messageResId, int positiveResId,
                                   onClickPositiveButtonListener listener) {
        return new AlertDialog.Builder(context).setTitle(titleResId).setMessage(messageResId)
                .setPositiveButton(positiveResId, listener).show();
    }
}
