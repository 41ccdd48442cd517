/*
 * Asks the user, on the UI thread, whether to move every unfinished download to a new folder, but
 * only when a download service exists and reports work in progress. Yes runs the service's path
 * change on a new thread between the listener's started and complete callbacks, and No reports
 * cancellation. When the service is null or idle, no dialog appears and the listener receives no
 * callback.
 */
package com.zendavel.qsirch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.service.DownloadService;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

public class AlertDialogProcess {
    /**
     * The context must be an Activity because it is cast to one to post the dialog onto the UI
     * thread; any other context throws ClassCastException.
     */
    public static void changeAllIncompletedTaskDownloadPath(final Context context, final String downloadFolderPath,
                                                            QCL_Server server, final DownloadService service,
                                                            final ItemProcessListenerInterface listener, final boolean isCopyOldFile )
    {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                if( service != null && service.isWorking() ) {
                    String isCopy = context.getString(R.string.download_status_has_download_task_message);
                    // A folder that fails QCL_StorageHelper.canWrite gets a write-permission note
                    // in parentheses added to the message, but the question is still asked.
                    if(!QCL_StorageHelper.canWrite(context, downloadFolderPath)) {
                        isCopy += " (" + context.getString(R.string.note_download_folder_path_does_not_have_write_permission) + ")";
                    }
                    // Not cancelable, so back presses and outside taps cannot close it; it ends
                    // only through Yes or No.
                    new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle(R.string.warning)
                            .setMessage(isCopy)
                            .setPositiveButton(context.getString(R.string.str_yes), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    try {
                                        // Callbacks from this thread arrive off the UI thread, so
                                        // listener code that touches views must post back to it.
                                        Thread thread = new Thread(new Runnable(){
                                            @Override
                                            public void run(){
                                                if(listener != null) {
                                                    listener.onProcessingStarted();
                                                }
                                                if(service != null) {
                                                    service.changeAllIncompletedTaskDownloadPath(downloadFolderPath, isCopyOldFile);
                                                }
                                                if(listener != null) {
                                                    listener.onProcessingComplete();
                                                }
                                            }
                                        });
                                        thread.start();
                                    } catch( Exception e ) {
                                        // The try wraps only the creation and start of the thread;
                                        // a failure there is reported as UNKNOWN.
                                        DebugLog.log(e);
                                        if( listener != null ) {
                                            listener.onProcessingFailed(new FailedReason(FailedReason.FailedType.UNKNOWN, e));
                                        }
                                    }
                                }
                            }).setNegativeButton(context.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Cancellation is reported only for No; onProcessingStarted is never
                            // called on this path.
                            if( listener != null ) {
                                listener.onProcessingCancelled();
                            }
                        }
                    }).create().show();
                }else{
                    return;
                }
            }
        });

    }
}
