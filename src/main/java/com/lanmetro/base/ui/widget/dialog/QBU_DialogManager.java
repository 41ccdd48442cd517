/*
 * Builds the shared dialogs on the platform's ProgressDialog and AlertDialog. The waiting dialog
 * is driven by messages: the returned handler runs on the main looper and keeps its own dialog
 * between messages. Callers on any thread post WAITING_DIALOG_SHOW and later
 * WAITING_DIALOG_DISMISS to that same handler. The message box and the busy dialog are plain
 * builder calls with no shared state.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

/** The common dialogs of the apps: the waiting spinner, message boxes, a transparent busy dialog. */
public class QBU_DialogManager {

    public static final int WAITING_DIALOG_SHOW = 1;
    public static final int WAITING_DIALOG_DISMISS = 2;

    /** A handler that shows (message 1) or hides (message 2) a waiting dialog over the activity. */
    public static Handler getWaitingDialogHandler(final Activity activity, final String message, final boolean cancelable,
                                                  final DialogInterface.OnKeyListener keyListener) {
        // Bound to the main looper, so the dialog is created and dismissed on the UI thread
        // whichever thread sends the message. Each call returns a new handler with its own dialog
        // field, so a show and its dismiss must go to the same instance.
        return new Handler(Looper.getMainLooper()) {
            private ProgressDialog mDialog;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WAITING_DIALOG_SHOW) {
                    // A show while the activity is finishing, or while this handler's dialog is
                    // already up, is ignored, so repeated shows yield one dialog.
                    if (activity.isFinishing() || (mDialog != null && mDialog.isShowing())) return;
                    mDialog = new ProgressDialog(activity);
                    mDialog.setMessage(message);
                    mDialog.setCancelable(cancelable);
                    mDialog.setOnKeyListener(keyListener);
                    mDialog.show();
                } else if (msg.what == WAITING_DIALOG_DISMISS && mDialog != null) {
                    // Dismisses only while the activity still exists. The reference is dropped
                    // either way, so the next show builds a fresh dialog.
                    if (mDialog.isShowing() && !activity.isDestroyed()) mDialog.dismiss();
                    mDialog = null;
                }
            }
        };
    }

    /** A message box with up to three buttons; a button with empty text is left out. */
    public static AlertDialog showMessageDialog2(Context context, String title, String message, boolean cancelable,
                                                 String neutralText, DialogInterface.OnClickListener neutralListener,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves that button out.
        if (!TextUtils.isEmpty(neutralText)) builder.setNeutralButton(neutralText, neutralListener);
        if (!TextUtils.isEmpty(positiveText)) builder.setPositiveButton(positiveText, positiveListener);
        if (!TextUtils.isEmpty(negativeText)) builder.setNegativeButton(negativeText, negativeListener);
        return builder.show();
    }

    /** A busy dialog without frame; not shown yet. */
    public static Dialog showTransparentDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
