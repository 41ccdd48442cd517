/*
 * Offers the dialogs of the newer screens as thin AlertDialog builders. Each dialog is built and
 * shown in one call and returned, so the caller can dismiss it. The waiting-dialog handler is not
 * built here but taken from QBU_DialogManager, so both managers share one message protocol. The
 * update dialog turns its download choice into an ACTION_VIEW intent for the given link.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;

/** Dialogs of the newer screens: waiting spinner, alerts, the app-update notices. */
public class QBU_DialogManagerV2 {

    public static Handler getWaitingDialogHandler(Activity activity, String message, boolean cancelable,
                                                  DialogInterface.OnKeyListener keyListener) {
        // Returns QBU_DialogManager's handler, so WAITING_DIALOG_SHOW and WAITING_DIALOG_DISMISS
        // must be posted to the instance returned here.
        return QBU_DialogManager.getWaitingDialogHandler(activity, message, cancelable, keyListener);
    }

    /** An alert with OK and, if showNegative, Cancel; iconResId 0 for none. */
    public static AlertDialog showAlertDialog3(Activity activity, String title, String message, int iconResId, boolean cancelable,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener,
                                               DialogInterface.OnCancelListener cancelListener,
                                               boolean showPositive, boolean showNegative) {
        // The cancel listener fires when the dialog is cancelled, which back or an outside touch
        // can do only when cancelable is true.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setIcon(iconResId).setCancelable(cancelable).setOnCancelListener(cancelListener);
        // Labels come from the platform's ok and cancel strings, not from the caller. With both
        // flags false the dialog has no buttons at all.
        if (showPositive) builder.setPositiveButton(android.R.string.ok, positiveListener);
        if (showNegative) builder.setNegativeButton(android.R.string.cancel, negativeListener);
        return builder.show();
    }

    /** A message with two labelled buttons (the folder-permission explanation). */
    public static AlertDialog showMessageImageDialog(Activity activity, String title, String message,
                                                     String positiveText, DialogInterface.OnClickListener positiveListener,
                                                     String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The dialog is not cancelable, so back and outside touches are ignored and one of the two
        // buttons must close it. It shows text only, with the caller's labels.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener).show();
    }

    /** Offers the download of a newer app version (downloadUrl) found on the update server. */
    public static AlertDialog showNewVersionReleaseDialog(final Context context, final String downloadUrl, String newVersion,
                                                          boolean cancelable) {
        // The title is the version string and the message is the link itself. OK parses
        // downloadUrl and starts an ACTION_VIEW activity from the given context; if no app can
        // handle the link, startActivity throws ActivityNotFoundException. Cancel only closes the
        // dialog.
        return new AlertDialog.Builder(context).setTitle(newVersion).setMessage(downloadUrl).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, w) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Tells that the app was updated to newVersion. */
    public static AlertDialog showSoftwareFeatureDialog(Context context, String newVersion) {
        // Only the version is shown, as the title, with an OK button whose null listener just
        // closes the dialog.
        return new AlertDialog.Builder(context).setTitle(newVersion).setPositiveButton(android.R.string.ok, null).show();
    }
}
