/*
 * Backs the list of background transfer tasks, turning each TransferItem into a task row or a
 * summary header and wiring row buttons to the shared DownloadService. Once startUpdateProgress is
 * called, a background thread asks the service for the current download list every second and
 * posts it to a Handler. That Handler runs on the constructing thread, swaps the list in and
 * refreshes the host BackgroundTaskActivity. Row actions (retry, play, stop, remove, open) go
 * through listener classes that may first show a confirmation dialog. Those dialogs depend on the
 * item's status code, then change the matching QsirchDownloadTask and restart the item through the
 * service.
 */
package com.zendavel.qsirch.transferstatus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.common.QsirchCommonResource;
import com.zendavel.qsirch.service.DownloadService;
import com.zendavel.qsirch.service.QsirchDownloadTask;
import com.zendavel.qsirch.util.GlideApp;
import com.zendavel.qsirch.widget.TransferItem;
import com.zendavel.qsirch.widget.TransferListItem;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import openintent.filemanager.util.MimeTypeParser;
import openintent.filemanager.util.MimeTypes;

import org.xmlpull.v1.XmlPullParserException;

/**
 * ListView adapter whose rows depend on mMode; most service-backed behaviour, such as the progress
 * polling, header counts, thumbnails and row actions, only takes effect in MODE_DOWNLOAD.
 */
public class TransferListItemAdapter extends BaseAdapter
{
    /**
     * Used for inflating headers, building dialogs and starting activities, and cast to
     * BackgroundTaskActivity when a poll result arrives, so it must be that activity.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    public static final int MODE_UPLOAD = 1;
    public static final int MODE_DOWNLOAD = 2;
    /**
     * Public and read on every getView and poll, so changing it takes effect on the next row bind
     * or the next poll cycle.
     */
    public int mMode = MODE_UPLOAD;
    /**
     * Stays null after the two-argument constructor until enqueue or a poll message sets it;
     * getCount and getItem need it non-null.
     */
    private ArrayList<TransferItem> mItemList = null;
    public Handler mHandler = new Handler();
    /**
     * Loop condition for every polling thread started by startUpdateProgress; each thread exits at
     * its next check after this becomes true, as long as a later start has not set it back to
     * false.
     */
    private boolean mStopUpdateProgress = false;
    /**
     * Taken once from QsirchCommonResource at construction and shared by row binding, polling and
     * every action listener.
     */
    private DownloadService mDownloadService = null;
    /**
     * Created with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that built the adapter; the adapter must be constructed on the UI thread for the list swap
     * and view changes in handleMessage to be allowed.
     */
    private Handler mNotifyDataSetChangedHandler = new mNotifyDataSetChanged(this);
    /**
     * Passed unchanged as the third argument of each task row's setData.
     */
    private int mStatus;
    private TransferItemActionNotifyListener mListener;
    private MimeTypes mMimeTypes;
    /**
     * Fallback server for thumbnail loading when an item carries no session of its own.
     */
    private QCL_Server SelServer;
    /**
     * getMimeTypes runs last because it reads mContext, which must already be assigned; a parse
     * failure there throws and the adapter is not created.
     */
    public TransferListItemAdapter(Context context,QCL_Server server)
    {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDownloadService = QsirchCommonResource.getDownloadService();
        SelServer = server;
        getMimeTypes();
    }

    /**
     * Picks a drawable id for a file extension: if the extension maps to a media MIME type, the
     * media icon for that type is used, otherwise the plain per-extension icon. Callers pass the
     * extension lowercased.
     */
    public int getIcon(String ext){
        int result = 0;
        String mimeType=com.zendavel.qsirch.preview.MimeTypes.getMimeTypeByExtension(ext);
        if(com.zendavel.qsirch.preview.MimeTypes.isMediaByMimeType(mimeType)){
            result=com.zendavel.qsirch.preview.MimeTypes.getMediaIconForMimeType(mimeType);
        }else{
            result=com.zendavel.qsirch.preview.MimeTypes.getIconForExt(ext);
        }
        return result;
    }


    /**
     * Unlike the two-argument constructor, this one fills mItemList right away, copying the
     * non-null entries of list, so getCount works immediately.
     */
    public TransferListItemAdapter(Context context, ArrayList<TransferItem> list, int mode,QCL_Server server)
    {
        this(context,server);
        mMode = mode;

        // set data
        enqueue(list);
    }

    /**
     * Static nested class holding the adapter only through a WeakReference, so messages still
     * queued after the screen goes away do not keep the adapter reachable.
     */
    private static class mNotifyDataSetChanged extends Handler
    {
        private final WeakReference<TransferListItemAdapter> mAdapter;

        public mNotifyDataSetChanged(TransferListItemAdapter adapter)
        {
            mAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // A cleared reference or a message without a list is ignored, so a poll landing after
            // the adapter is gone does nothing.
            TransferListItemAdapter adapter = mAdapter.get();
            if (adapter != null && msg.obj != null)
            {
                // Replaces the whole list rather than merging. In upload mode the polling thread
                // posts an empty list, so this empties the rows.
                adapter.mItemList = (ArrayList<TransferItem>) msg.obj;
                adapter.notifyDataSetChanged();
                // An empty result shows the no-task layout and hides the list; otherwise the
                // reverse. The total shown is the full list size, header rows included.
                if(adapter.mItemList.size()==0){
                    ((BackgroundTaskActivity) adapter.mContext).setNoTaskLayoutVisible(View.VISIBLE);
                    ((BackgroundTaskActivity) adapter.mContext).setListViewVisible(View.GONE);
                }else {
                    ((BackgroundTaskActivity) adapter.mContext).setNoTaskLayoutVisible(View.GONE);
                    ((BackgroundTaskActivity) adapter.mContext).setListViewVisible(View.VISIBLE);
                }
                ((BackgroundTaskActivity) adapter.mContext).setTotalCompleteTask(adapter.mItemList.size());
            }
        }
    }

    /**
     * Starts a new polling thread on each call; iscomplete is passed straight to getDownloadList
     * to choose which download set is fetched. Pair each call with stopUpdateProgress, or the
     * thread keeps posting once a second.
     */
    public void startUpdateProgress(final boolean iscomplete)
    {
        // Reset before the thread starts so a prior stopUpdateProgress does not end the new loop
        // at once.
        mStopUpdateProgress = false;
        Thread updateProgress = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (!mStopUpdateProgress)
                {
                    Message msg = Message.obtain();
                    if (msg != null)
                    {
                        // A fresh list is built on every pass, so the UI thread owns the object it
                        // receives and the service's own list is never handed over directly.
                        ArrayList list = new ArrayList();
                        if (mMode == MODE_DOWNLOAD)
                        {
                            list.addAll(mDownloadService.getDownloadList(iscomplete));
                        }
                        msg.obj = list;
                        // Hands the list to the UI thread; the adapter state is only touched in
                        // handleMessage, never on this worker thread.
                        mNotifyDataSetChangedHandler.sendMessage(msg);
                    }

                    try
                    {
                        // Sets the one-second refresh rate for progress and status; an interrupt
                        // is logged and the loop keeps going, so only the flag ends it.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        DebugLog.log(e);
                    }
                }
            }
        });

        updateProgress.start();
    }

    /**
     * Sets the shared flag; the thread notices it after finishing its current sleep, so one more
     * update may still arrive.
     */
    public void stopUpdateProgress()
    {
        mStopUpdateProgress = true;
    }

    /**
     * Appends to the current list instead of replacing it, and does not call notifyDataSetChanged
     * itself.
     */
    public void setViewList(ArrayList<TransferItem> list)
    {
        enqueue(list);
    }

    public ArrayList<TransferItem> getList()
    {
        return mItemList;
    }

    @Override
    public int getCount()
    {
        return mItemList.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return mItemList.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        // The position doubles as the id, so ids are not stable across the list swaps done by
        // polling.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every view this adapter returns carries an Integer tag equal to its list type, which
        // showTask relies on when deciding whether a recycled view can be reused.
        TransferItem item = mItemList.get(position);
        if (item != null)
        {
            // Items of any other type, or a null item, fall through and return the recycled view
            // untouched.
            int listType = item.getListType();
            // 0: task row, 1: incomplete-tasks header, 2: completed-tasks header
            if (listType == 0)
            {
                return showTask(position, convertView, item, parent);
            }
            else if (listType == 1)
            {
                return showIncompleteTaskHeader(position, convertView, item);
            }
            else if (listType == 2)
            {
                return showCompletedTaskHeader(position, convertView, item);
            }
        }
        return convertView;
    }

    /**
     * Only the download-mode row tap calls this listener, with both positions 0 and the tapped
     * row.
     */
    public void setTransferItemActionNotifyListener(TransferItemActionNotifyListener listener)
    {
        mListener = listener;
    }

    private int reversePosition(int oridinal)
    {
        if (mItemList == null || mItemList.size() <= 0 || oridinal >= mItemList.size())
        {
            return 0;
        }

        return (mItemList.size() - 1) - oridinal;
    }

    /**
     * Lazily creates the backing list, then appends each non-null item in order; null entries are
     * dropped, duplicates are kept, and a null list only ensures mItemList exists.
     */
    private void enqueue(ArrayList<TransferItem> list)
    {
        if (mItemList == null)
        {
            mItemList = new ArrayList<>();
        }

        if (list != null)
        {
            TransferItem item = null;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); )
            {
                item = (TransferItem) iterator.next();
                if (item != null)
                {
                    mItemList.add(item);
                }
            }
        }
    }

    /**
     * Loads the MIME table from the app's R.xml.mimetypes resource into mMimeTypes, which the Open
     * action uses to type the view intent.
     */
    private void getMimeTypes() {

        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);

        try
        {
            // Either parse failure is logged and turned into a RuntimeException, so construction
            // fails instead of leaving mMimeTypes null.
            mMimeTypes = mtp.fromXmlResource(in);
        }
        catch (XmlPullParserException e)
        {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        }
        catch (IOException e)
        {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
        finally
        {
            // Runs on success and on failure, so the XML resource parser is always released.
            in.close();
        }
    }

    /**
     * Always inflates a new view and never reuses convertView, so header rows are never recycled
     * between positions.
     */
    private View showIncompleteTaskHeader(int position, View convertView, TransferItem item)
    {
        View view = mInflater.inflate(R.layout.hd_listview_item_incomplete_summary_header, null, false);
        view.setTag(1);

        TextView textView = (TextView) view.findViewById(R.id.textView_IncompleteSummary);
        if (textView != null)
        {
            // Text is the label, the comma string, a space and then the count, for example label +
            // comma + " " + 3 when the service reports three incomplete downloads. In upload mode
            // the text from the layout is left as is.
            String message = mContext.getString(R.string.str_incomplete_tasks) + mContext.getString(R.string.comma) + " ";
            if (mMode == MODE_DOWNLOAD)
            {
                textView.setText(message + QsirchCommonResource.getDownloadIncompleteCount());
            }
        }

        return view;
    }

    private View showCompletedTaskHeader(int position, View convertView, TransferItem item)
    {
        View view = mInflater.inflate(R.layout.hd_listview_item_completed_summary_header, null, false);
        view.setTag(2);

        TextView textView = (TextView) view.findViewById(R.id.textView_CompletedSummary);
        if (textView != null)
        {
            // Built the same way as the incomplete header, using the completed download count
            // instead.
            String message = mContext.getString(R.string.str_completed_tasks) + mContext.getString(R.string.comma) + " ";
            if (mMode == MODE_DOWNLOAD)
            {
                textView.setText(message + QsirchCommonResource.getDownloadCompletedCount());
            }
        }

        return view;
    }

    /**
     * Binds one task row: reuses or inflates the view, sets the target-path line, status text and
     * style, and in download mode the service-backed figures, action listeners and thumbnail.
     */
    private TransferListItem showTask(int position, View convertView, TransferItem item, ViewGroup parent)
    {
        TransferListItem view = null;
        // A fresh row is inflated when there is no recycled view or the recycled one is a header
        // (tag 1 or 2), since a header view cannot be cast to TransferListItem.
        if (convertView == null)
        {
            view = (TransferListItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.hd_widget_listitem_transfer, null, false);
        }
        else
        {
            // reuse the recycled view only if it is a task row
            if ((int)convertView.getTag() == 0)
            {
                view = (TransferListItem)convertView;
            }
            else
            {
                view = (TransferListItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.hd_widget_listitem_transfer, null, false);
            }
        }
        view.setContext(parent.getContext());
        // Tag 0 marks this as a task row, so it can be reused for another task row later.
        view.setTag(0);
        view.setData(item, position, mStatus);
        // Stays empty when no rule below matches, for example in upload mode with a user policy
        // outside "0", "1" and "2" or a null policy.
        String targetpath = "";
        if (mMode == MODE_UPLOAD)
        {
            // First rule for uploads: a non-empty collection id uses the item's display target
            // path, or Multimedia/ plus today's date if that is empty.
            if(item.getCollectionId()!=null && item.getCollectionId().length()!=0) {
                if (item.getDisplayUploadTargetPath().isEmpty()) {
                    // The English locale keeps the date as ASCII digits in yyyy-MM-dd form
                    // whatever the device language.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
                    targetpath = "Multimedia/" + sdf.format(new Date());
                } else {
                    targetpath = item.getDisplayUploadTargetPath();
                }
            }else if(item.getTargetPath()!=null && item.getTargetPath().length()>0){
                targetpath = item.getTargetPath();
            }else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
                String date = sdf.format(new Date());
                // Last rule: the user policy string picks a default folder when the display path
                // is empty. For example, policy "1" with an empty display path gives homes/admin/
                // followed by today's date, while policy "2" gives homes/admin/.Qsync/ plus the
                // date.
                if (item.getUserPolicy() != null) {
                    if (item.getUserPolicy().equals("0")) {
                        if (item.getDisplayUploadTargetPath().isEmpty()) {
                            targetpath = "Multimedia/" + date;
                        } else {
                            targetpath = item.getDisplayUploadTargetPath();
                        }
                    } else if (item.getUserPolicy().equals("1")) {
                        if (item.getDisplayUploadTargetPath().isEmpty()) {
                            targetpath = "homes/admin/" + date;
                        } else {
                            targetpath = item.getDisplayUploadTargetPath();
                        }
                    } else if (item.getUserPolicy().equals("2")) {
                        if (item.getDisplayUploadTargetPath().isEmpty()) {
                            targetpath = "homes/admin/.Qsync/" + date;
                        } else {
                            targetpath = item.getDisplayUploadTargetPath();
                        }
                    }
                }
            }
        }
        else if (mMode == MODE_DOWNLOAD)
        {
            // Downloads show where the file came from rather than where it is going.
            targetpath = item.getOriginalPath();
        }
        view.setTextTargetPath(targetpath);

        view.setFileName(item.getFilename());
        // A new listener object is attached on every bind, so a reused row never keeps a listener
        // tied to its old data.
        view.setSelectedListener(new ListItemSelectedListener());

        DiskCacheStrategy defaultDiskCacheStrategy = DiskCacheStrategy.RESOURCE;

        int defaultLoadingThumbnail;
        // A media type of -1 gets the photo placeholder; any other value, including unknown ones,
        // gets the video placeholder.
        if(item.getMediaType()==-1){
            defaultLoadingThumbnail =R.drawable.icon_photo_preview;
        }else {
            defaultLoadingThumbnail =R.drawable.icon_video_preview;
        }

        // Maps the numeric status to a label and visual state; some labels depend on mode. For
        // example, 3 in download mode shows the download-failed-waiting-for-retry text with the
        // failed style.
        switch (item.mTransferStatus)
        {
            case 0: // waiting
                view.setTextStatus(R.string.wating);
                view.showWaitingStatus();
                break;

            case 2: // success
                if (mMode == MODE_UPLOAD)
                {
                    view.setTextStatus(R.string.uploaded);
                    view.showUploadSuccessStatus();
                }
                else if (mMode == MODE_DOWNLOAD)
                {
                    view.setTextStatus(R.string.downloaded);
                    view.showDownloadSuccessStatus();
                }
                break;

            case 3: // failed
                if (mMode == MODE_UPLOAD)
                {
                    view.setTextStatus(R.string.str_upload_failed_waiting_for_retry);
                }
                else if (mMode == MODE_DOWNLOAD)
                {
                    view.setTextStatus(R.string.str_download_failed_waiting_for_retry);
                }
                view.showTransferFailedStatus();
                break;

            // Shows the uploading label in either mode, while code 4 uses the downloading label.
            case 1: // uploading
                view.setTextStatus(R.string.uploading);
                view.showTransferringStatus();
                break;

            case 5: // stopped
                view.setTextStatus(R.string.str_stopped);
                view.showTransferStoppedStatus();
                break;

            case 4: // downloading
                view.setTextStatus(R.string.downloading);
                view.showTransferringStatus();
                break;

            case 6: // skipped
                if (mMode == MODE_UPLOAD)
                {
                    view.setTextStatus(R.string.str_upload_skipped);
                }
                else if (mMode == MODE_DOWNLOAD)
                {
                    view.setTextStatus(R.string.str_download_skipped);
                }
                view.showTransferSkippedStatus();
                break;

            // Both modes use the same Wi-Fi-only text; only the style call is specific to this
            // state.
            case 7: // paused, Wi-Fi only
                if (mMode == MODE_UPLOAD)
                {
                    view.setTextStatus(R.string.str_paused_wifi_only);
                }
                else if (mMode == MODE_DOWNLOAD)
                {
                    view.setTextStatus(R.string.str_paused_wifi_only);
                }
                view.showTransferFailedWifiOnlyStatus();
                break;

            // Uses the generic failed style, so it looks the same as codes 3, 9 and 10 apart from
            // the text.
            case 11: // not enough storage
                view.setTextStatus(R.string.str_no_available_storage);
                view.showTransferFailedStatus();
                break;

            case 9: // authentication failure
                if (mMode == MODE_UPLOAD)
                {
                    view.setTextStatus(R.string.str_failed_authentication_failure);
                }
                else if (mMode == MODE_DOWNLOAD)
                {
                    view.setTextStatus(R.string.str_failed_authentication_failure);
                }
                view.showTransferFailedStatus();
                break;

            case 10: // SSL certificate failure
                if (mMode == MODE_UPLOAD)
                {
                    view.setTextStatus(R.string.str_failed_sslcertificate_failure);
                }
                else if (mMode == MODE_DOWNLOAD)
                {
                    view.setTextStatus(R.string.str_failed_sslcertificate_failure);
                }
                view.showTransferFailedStatus();
                break;
            // Any code not listed, for example 8, is shown exactly like waiting.
            default:
                view.setTextStatus(R.string.wating);
                view.showWaitingStatus();
                break;
        }

        // Speed, progress, sizes and start time are read from the service on each bind, so they
        // change on the next poll's refresh and not through the item's own fields.
        if (mMode == MODE_DOWNLOAD)
        {
            view.setNasName(mDownloadService.getServerName(item));

            view.setAverageSpeed(mDownloadService.getAverageSpeed(item));
            view.setProgress(mDownloadService.getProgress(item));
            view.setTextTotalSize(mDownloadService.getTotalFileLengthInBytes(item));
            view.setTextStartTime(mDownloadService.getInsertTime(item));
            // A finished download (status 2) shows the total length as the transferred amount, so
            // completed rows read as full; other states show what the service reports so far.
            if(item.mTransferStatus == 2) {
                view.setTextTransferedSize(mDownloadService.getTotalFileLengthInBytes(item));
            }else{
                view.setTextTransferedSize(mDownloadService.getTransferedFileLengthInBytes(item));
            }

            // All five row actions are routed to the DownloadService; upload rows get none of
            // these listeners.
            view.setTransferItemRemoveActionNotifyListener(new RemoveDownloadItemActionNotifyListener());
            view.setTransferItemRetryActionNotifyListener(new RetryDownloadItemActionNotifyListener());
            view.setTransferItemOpenActionNotifyListener(new OpenDownloadItemActionNotifyListener());
            view.setTransferItemPauseActionNotifyListener(new StopDownloadItemActionNotifyListener());
            view.setTransferItemPlayActionNotifyListener(new PlayDownloadItemActionNotifyListener());

            QCL_Server server;
            // The item's own session server wins over the adapter's server, so items from
            // different servers load thumbnails against the right one.
            if(item.getQclSession()!=null){
                server = item.getQclSession().getServer();
            } else {
                server =SelServer;
            }

            // With no server from either source, no thumbnail request is made and only the icon
            // from setImage below is shown.
            if(server!=null){
                HashMap<String, String> headers = new HashMap<>();
                // The forwarding header is only added when the session carries a non-empty forward
                // IP; otherwise the map is sent empty.
                if(item.getQclSession()!=null && !TextUtils.isEmpty(item.getQclSession().getXForwardIp())){
                    headers.put("x-Forwarded-For",item.getQclSession().getXForwardIp());
                }
                // The placeholder is picked by media type above; a file without a thumbnail keeps
                // its type's icon. The wrapper carries the server's unique id together with the
                // image URL and file id.
                GlideApp.with(view.getItemImageView().getContext())
                        .asBitmap()
                        .load((new ServerUrlWrapper(server.getUniqueID(), item.getImageUrl(), item.getImageloader_FileID(), headers)))
                        .centerCrop()
                        .placeholder(defaultLoadingThumbnail)
                        .error(getIcon(item.getExtention().toLowerCase()))
                        .diskCacheStrategy(defaultDiskCacheStrategy)
                        .skipMemoryCache(false)
                        .into(view.getItemImageView());
            }
        }
        // Runs in both modes after the thumbnail request is issued; in upload mode this extension
        // icon is the only image set here.
        view.setImage(getIcon(item.getExtention().toLowerCase()));

        return view;
    }

    /**
     * Row tap handler; in download mode only a completed item (status 2) is passed to the external
     * listener, and taps on rows in other states do nothing.
     */
    class ListItemSelectedListener implements SelectedListener
    {
        @Override
        public void notifyItemSelected(TransferListItem item) {
            if (mMode == MODE_UPLOAD){
                int transferStatus = item.getData().mTransferStatus;
            }else if( mMode == MODE_DOWNLOAD ){
                if(item.getData().mTransferStatus == 2){
                    if(mListener != null ){
                        mListener.actionExecuted( 0, 0, item );
                    }
                }
            }
        }
    }

    /**
     * Retry button for download rows. A Wi-Fi-only pause on a mobile connection, a skip, or an SSL
     * failure first asks for confirmation; any other status restarts the item at once.
     */
    private class RetryDownloadItemActionNotifyListener implements TransferItemActionNotifyListener
    {
        @Override
        public void actionExecuted(int fromPosition, int toPosition, final TransferListItem item)
        {
            final TransferItem fileItem = item.getData();
            // Called before getConnectiveType is read below; its return value is not used here.
            QCL_NetworkCheck.networkIsAvailable(mContext);
            if (fileItem != null)
            {
                // paused for Wi-Fi only while on a mobile connection
                if (fileItem.mTransferStatus == 7 && QCL_NetworkCheck.getConnectiveType() == 3)
                {
                    // Confirming clears the task's network restriction and forces mobile transfer
                    // before restarting; cancel leaves the item paused.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessage(R.string.str_dialog_message_use_3G);
                    dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // A missing task is allowed: startItem still runs, just without the
                            // policy change, and any exception from the service is only logged.
                            try {
                                QsirchDownloadTask task = mDownloadService.getTask(fileItem);
                                if (task != null) {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                mDownloadService.startItem(fileItem);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    dialog.show();
                }
                // skipped
                else if (fileItem.mTransferStatus == 6)
                {
                    // Confirming switches the task to overwrite so the restarted download replaces
                    // the existing file instead of being skipped again.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try {
                                QsirchDownloadTask task = mDownloadService.getTask(fileItem);
                                if (task != null) {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                }
                                mDownloadService.startItem(fileItem);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    dialog.show();
                }
                // SSL certificate failure
                else if(fileItem.mTransferStatus == 10)
                {
                    // Looked up before the dialog so the same task is used in both the check and
                    // the confirm handler; it is final so the inner classes can read it.
                    final QsirchDownloadTask task = mDownloadService.getTask(fileItem);

                    // The dialog is shown when there is no task or its certificate is not yet
                    // accepted; an already accepted task restarts without asking.
                    if(task == null || !task.isSSLCertificatePass())
                    {
                        // The app name is put into the localized warning text through its format
                        // placeholder.
                        final String msg_str = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.app_name));

                        QBU_DialogManager.showMessageDialog2(mContext,
                                mContext.getResources().getString(R.string.app_name), msg_str,
                                false,
                                "",
                                null,
                                mContext.getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (task != null)
                                            task.setSSLCertificatePass(true);

                                        if (mDownloadService != null) {
                                            // applyTaskCertificatePass runs on its own thread
                                            // while startItem is called right away on the UI
                                            // thread, so the two are not ordered relative to each
                                            // other.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (task != null)
                                                        mDownloadService.applyTaskCertificatePass(task);
                                                }
                                            }).start();

                                            mDownloadService.startItem(fileItem);
                                        }
                                    }
                                },
                                mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                    } else {
                        // Certificate already accepted for this task, so the download restarts
                        // directly.
                        mDownloadService.startItem(fileItem);
                    }
                }
                else
                {
                    mDownloadService.startItem(fileItem);
                }
            }
        }
    }

    private class RemoveDownloadItemActionNotifyListener implements TransferItemActionNotifyListener
    {
        @Override
        public void actionExecuted(int fromPosition, int toPosition, final TransferListItem item)
        {
            // Removal goes straight to the service with no confirmation; the visible list only
            // changes when the next poll result replaces it.
            mDownloadService.removeItem(item.getData());
        }
    }

    /**
     * Play button for download rows; it mirrors the retry flow, with differences only in the SSL
     * branch.
     */
    private class PlayDownloadItemActionNotifyListener implements TransferItemActionNotifyListener
    {
        @Override
        public void actionExecuted(int fromPosition, int toPosition, TransferListItem item)
        {

            final TransferItem fileItem = item.getData();
            QCL_NetworkCheck.networkIsAvailable(mContext);
            if (fileItem != null)
            {
                // paused for Wi-Fi only while on a mobile connection
                if (fileItem.mTransferStatus == 7 && QCL_NetworkCheck.getConnectiveType() == 3)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessage(R.string.str_dialog_message_use_3G);
                    dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try {
                                QsirchDownloadTask task = mDownloadService.getTask(fileItem);
                                if (task != null) {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                mDownloadService.startItem(fileItem);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    dialog.show();
                }
                // skipped
                else if (fileItem.mTransferStatus == 6)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try {
                                QsirchDownloadTask task = mDownloadService.getTask(fileItem);
                                if (task != null) {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                }
                                mDownloadService.startItem(fileItem);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    dialog.show();
                }
                // SSL certificate failure
                else if(fileItem.mTransferStatus == 10)
                {
                    String msg_str = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.app_name));

                    // Both buttons restart the item here: confirm first marks the task's
                    // certificate as accepted, while cancel restarts it unchanged.
                    QBU_DialogManager.showMessageDialog2(mContext,
                            mContext.getResources().getString(R.string.app_name), msg_str,
                            false,
                            "",
                            null,
                            mContext.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The task is looked up when the button is pressed, not before
                                    // the dialog, and no certificate pass is sent to the service
                                    // in this path.
                                    QsirchDownloadTask task = mDownloadService.getTask(fileItem);
                                    if (task != null)
                                        task.setSSLCertificatePass(true);

                                    if (mDownloadService != null) {
                                        mDownloadService.startItem(fileItem);
                                    }
                                }
                            },
                            mContext.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (mDownloadService != null) {
                                        mDownloadService.startItem(fileItem);
                                    }
                                }
                            });

                }
                else
                {
                    // Every other status restarts the item directly.
                    if (mDownloadService != null) {
                        mDownloadService.startItem(fileItem);
                    }
                }
            }
        }
    }


    /**
     * Opens a finished download in another app by firing an ACTION_VIEW intent with a file URI and
     * the MIME type looked up from the file name.
     */
    private class OpenDownloadItemActionNotifyListener implements TransferItemActionNotifyListener
    {
        @Override
        public void actionExecuted(int fromPosition, int toPosition, TransferListItem item)
        {
            if(mMode == MODE_DOWNLOAD)
            {

                // The type comes from the table loaded by getMimeTypes, matched on the file name.
                String type = mMimeTypes.getMimeType(item.getData().getFilename());
                //創建檔案物件
                File file = new File(item.getData().getDownloadDestPath() + item.getData().getFilename());
                // The file path is the destination path followed directly by the file name, so the
                // destination path must already end with a separator.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //轉換檔案為URI物件
                Uri url = Uri.fromFile(file);
                //開啟檔案
                intent.setDataAndType(url, type);
                mContext.startActivity(intent);
            }

        }
    }

    private class StopDownloadItemActionNotifyListener implements TransferItemActionNotifyListener
    {
        @Override
        public void actionExecuted(int fromPosition, int toPosition, TransferListItem item)
        {
            // Stops the transfer through the service; the row's stopped state appears once a later
            // poll brings back the new status.
            mDownloadService.stopItem(item.getData());
        }
    }
}
