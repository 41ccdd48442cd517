/*
 * Downloads several remote items into the app's cache directory on a background thread, then
 * offers them together to other apps with one multi-file send intent. onPreExecute builds a
 * horizontal progress dialog with a Cancel button. doInBackground fetches the items one after
 * another and reports a single percentage over their combined size, which onProgressUpdate writes
 * to the dialog. onPostExecute dismisses the dialog and turns the returned files into content
 * URIs. The mCancel flag is shared between the dialog button on the UI thread and the background
 * read loops.
 */
package com.zendavel.qsirch.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.util.DownloadUtils;
import com.zendavel.qsirch.widget.TransferItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class OnlineDirectlyShareTask extends AsyncTask<List<TransferItem>, Integer, List<File>> {

    /**
     * Replaced in onPreExecute by a newly built dialog, so the dialog passed to the constructor is
     * never shown by this task.
     */
    private ProgressDialog mDialog;
    private Context context;
    /**
     * Reset to false in onPreExecute and set to true only by the dialog's Cancel button.
     */
    private boolean mCancel;


    public OnlineDirectlyShareTask(Context mContext,ProgressDialog progressDialog) {
        super();
        context =mContext;
        mDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCancel = false;

        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getResources().getString(R.string.str_loading));
        mDialog.setCancelable(false);
        mDialog.setMax(100);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancel sets the flag the loops check before each item and after each buffer, and
        // interrupts the task. A cancelled task does not run onPostExecute, so nothing is shared.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancel = true;
                cancel(true);
            }
        });
        mDialog.show();
    }

    @Override
    protected List<File> doInBackground(List<TransferItem>... params) {
        List<TransferItem> downloadList = params[0];
       List<File> result = new ArrayList<>();
        // download counts bytes read across all items, and totalSize sums the sizes the items
        // report, so progress runs over the whole batch rather than per file.
        long download = 0;
        long totalSize = 0;
        for(TransferItem item :downloadList){
            totalSize +=item.getFileSize();
        }
        for(TransferItem item :downloadList){
            // After Cancel no further item is fetched.
            if (mCancel) {
                break;
            }
            try {
                HttpURLConnection urlconn ;
                if(item.getQclSession().getSSL().equals("https://")){
                    urlconn = DownloadUtils.SSLdoPost(item);
                }else{
                    urlconn = DownloadUtils.doPost(item);
                }

                InputStream is =urlconn.getInputStream();
                // The file is named from the item's name and extension and lives directly in the
                // cache directory; an existing file of that name is overwritten.
                File file = cacheFile(item.getFilename() + "."+item.getExtention());
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    download += len;

                    // Percentage of the batch read so far, truncated by intValue. Example: items
                    // of 4000 and 6000 bytes give totalSize 10000; after the first item and 1000
                    // bytes of the second, download is 5000 and the dialog shows 50.
                    Double value = Double.valueOf(Double.valueOf(Math.round(download)) / Double.valueOf(Math.round(totalSize))) * 100;
                    int progress = value.intValue();
                    publishProgress(progress);
                    fos.write(buffer, 0, len);
                    if (mCancel) {
                        break;
                    }
                }
                // only fully downloaded files are shared
                if (len <= 0) {
                    // Reached when read returned -1 at end of stream; a Cancel break leaves len at
                    // the positive size of the last buffer, so that file is left out.
                    result.add(file);
                }
                fos.flush();
                fos.close();
            }catch (IOException e){
                // A failure on one item is printed and the loop goes on with the next item; the
                // failed item's file is not added to the result.
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Resolves name inside the cache directory and rejects any name whose canonical path leaves
     * it. The trailing separator keeps the prefix test exact: with cache directory /c, the name
     * "../a.jpg" resolves to /a.jpg and throws, and "../cx/a.jpg" resolves to /cx/a.jpg, which
     * starts with /c but not with /c/.
     */
    private File cacheFile(String name) throws IOException {
        File base = context.getCacheDir();
        File target = new File(base, name);
        String basePath = base.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // 取得下載進度
        int p = values[0];
        mDialog.setProgress(p);
        // 用dialog顯示進度
    }

    @Override
    protected void onPostExecute(List<File> files) {
        super.onPostExecute(files);
        mDialog.dismiss();
        // doInBackground always returns a list, so an empty one still launches the send intent,
        // with no attachments.
        if(files!=null){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_Title));
            // Every attachment is labelled image/jpeg, whatever its extension.
            shareIntent.setType("image/jpeg");
            // The grant flags let the receiving app open the content URIs without its own access
            // to the cache directory.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ArrayList<Uri> attachmentUris = new ArrayList<>();
            for(File f :files){
                // Rebuilds the path from the cache directory and the text after the last "/"; for
                // a plain file name this is the path cacheFile produced. getUriForFile throws
                // IllegalArgumentException if the file is not under a root configured for the
                // given authority.
                File newfile = new File(context.getCacheDir(), f.toString().substring(f.toString().lastIndexOf("/") + 1));
                Uri contentUri = FileProvider.getUriForFile(context, "com.example.myfileprovider", newfile);
                attachmentUris.add(contentUri);
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,attachmentUris);
            context.startActivity(shareIntent);
        }
    }

}
