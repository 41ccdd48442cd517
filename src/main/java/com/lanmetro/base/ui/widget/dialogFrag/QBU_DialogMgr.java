/*
 * Keeps at most one AlertDialog open through a process-wide singleton. createDialog hands out a
 * Builder that wraps the platform builder. The Builder's show closes whatever dialog the manager
 * holds, then shows and records the new one, so closeDialog can close the current dialog for any
 * caller holding the instance.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** Shows one dialog at a time and closes it from anywhere. */
public class QBU_DialogMgr {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final QBU_DialogMgr sInstance = new QBU_DialogMgr();
    private AlertDialog mDialog;

    /** Given to the dialog builders by the screen that will show their dialogs. */
    public interface QBU_DialogManagerInterface {
    }

    public static QBU_DialogMgr getInstance() {
        return sInstance;
    }

    public Builder createDialog(Context context, int dialogType) {
        return new Builder(context);
    }

    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The reference is dropped whether or not the dialog was still showing.
        mDialog = null;
    }

    /**
     * An inner class, not static, so show can reach the manager's mDialog.
     */
    public class Builder {
        private final AlertDialog.Builder mBuilder;

        Builder(Context context) {
            mBuilder = new AlertDialog.Builder(context);
        }

        public Builder setCustomView(View view) {
            mBuilder.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public AlertDialog show() {
            // Closing first keeps the one-dialog rule, so a second show replaces the first.
            closeDialog();
            mDialog = mBuilder.show();
            return mDialog;
        }
    }
}
