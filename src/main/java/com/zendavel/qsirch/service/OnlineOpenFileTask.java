/*
 * Downloads one remote item into the app's cache directory behind a cancellable horizontal
 * progress dialog, then opens it or sends it to another app depending on openType. onPreExecute
 * builds the dialog. doInBackground streams the response body to a cache file, publishes a
 * percentage of the reported length for onProgressUpdate to show, and returns the file or null.
 * onPostExecute dismisses the dialog and dispatches on openType. The mCancel flag is shared by the
 * Cancel button and the read loops; after cancel(true), from the button or from an https failure,
 * onCancelled(File) runs instead of onPostExecute.
 */
package com.zendavel.qsirch.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.preview.MimeTypes;
import com.zendavel.qsirch.util.DownloadUtils;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.widget.TransferItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class OnlineOpenFileTask extends AsyncTask<TransferItem, Integer, File> {
    private ProgressDialog mDialog;
    private boolean mCancel;
    private Context context;
    /**
     * 0 opens the file, through openFileWithMMM when MimeTypes reports supported media; 1 always
     * uses openFile; 2 sends it through a chooser; any other value downloads the file and does
     * nothing with it.
     */
    private int openType;


    public OnlineOpenFileTask(Context mContext, ProgressDialog progressDialog, int type) {
        super();
        context = mContext;
        // Overwritten in onPreExecute by a newly built dialog.
        mDialog = progressDialog;
        openType = type;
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
    protected File doInBackground(TransferItem... file) {
        TransferItem item = file[0];
        if(item.getQclSession().getSSL().equals("https://")){
            long downloadfile = 0;
            FileOutputStream fos = null;
            InputStream is = null;
            HttpsURLConnection httpsehdu = null;
            long fileSize ;
            File retrunfile = null;
            try {
                httpsehdu = DownloadUtils.SSLdoPost(file[0]);
                is = httpsehdu.getInputStream();
                fileSize = httpsehdu.getContentLength();
                retrunfile = cacheFile(item.getFilename() + "." + item.getExtention());
                fos = new FileOutputStream(retrunfile);
                byte[] buffer = new byte[8192];
                int len = 0;
                long temp =SystemClock.uptimeMillis();
                while ((len = is.read(buffer)) > 0) {
                    downloadfile += len;
                    // Progress is measured against the length the server reports. Example: a
                    // length of 32768 with two 8192-byte buffers read gives 16384 / 32768 * 100 =
                    // 50.
                    Double value = Double.valueOf(Double.valueOf(Math.round(downloadfile)) / Double.valueOf(Math.round(fileSize))) * 100;
                    int progress = value.intValue();
                    publishProgress(progress);
                    long temp2 =SystemClock.uptimeMillis();
                    long time =temp2-temp;
                    temp=temp2;
                    fos.write(buffer, 0, len);
                    if (mCancel) {
                        break;
                    }
                }
                fos.flush();
                fos.close();

            }catch (IOException e){
                // cancel(true) makes AsyncTask call onCancelled(File) with the value returned
                // below instead of onPostExecute. retrunfile is non-null, and no toast appears, if
                // the failure came after the cache file was resolved.
                e.printStackTrace();
                mCancel =true;
                cancel(true);
                mDialog.dismiss();
            } finally {
                // Runs on every exit, including Cancel and failures, to release the output file,
                // the input stream and the connection; closing fos a second time after the normal
                // close has no effect.
                try { if (fos != null) fos.close(); } catch (IOException ignored) { }
                try { if (is != null) is.close(); } catch (IOException ignored) { }
                if (httpsehdu != null) httpsehdu.disconnect();
            }
            return retrunfile ;
        }
        // Non-https path. It runs the same download, but a failure is only logged. Any partly
        // written file is deleted and onPostExecute gets null.
        long time =SystemClock.uptimeMillis();
        File done = null;
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection httpsehdu = null;
        try{
            long downloadfile = 0;
            long fileSize ;
            if(file[0].getQclSession().getSSL().equals("https://")){
                httpsehdu = DownloadUtils.SSLdoPost(file[0]);
            }else{
                httpsehdu =DownloadUtils.doPost(file[0]);
            }
            is = httpsehdu.getInputStream();
            fileSize = httpsehdu.getContentLength();
            done = cacheFile(item.getFilename() + "." + item.getExtention());
            fos = new FileOutputStream(done);
            byte[] buffer = new byte[8192];
            int len = 0;
            long temp =SystemClock.uptimeMillis();
            while ((len = is.read(buffer)) > 0) {
                downloadfile += len;
                // Same progress formula as the https branch.
                Double value = Double.valueOf(Double.valueOf(Math.round(downloadfile)) / Double.valueOf(Math.round(fileSize))) * 100;
                int progress = value.intValue();
                publishProgress(progress);
                long temp2 =SystemClock.uptimeMillis();
                long time2 =temp2-temp;
                temp=temp2;
                fos.write(buffer, 0, len);
                if (mCancel) {
                    // A Cancel break still returns the partly written file; because cancel(true)
                    // was called, it reaches onCancelled(File) and not onPostExecute.
                    break;
                }
            }
            fos.flush();
            fos.close();
        }catch (IOException e){
            e.printStackTrace();
            if (done != null) {
                done.delete();
                done = null;
            }
        } finally {
            try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            try { if (is != null) is.close(); } catch (IOException ignored) { }
            if (httpsehdu != null) httpsehdu.disconnect();
        }
        return done;
    }

    private File cacheFile(String name) throws IOException {
        // Same check as in the https branch: the name must resolve to a canonical path inside the
        // cache directory, otherwise IOException ends the download before any byte is written.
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
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(File s) {
        // Receives doInBackground's return value; a toast is shown only when no file came back.
        super.onCancelled(s);
        if( s==null){
            Toast.makeText(context, R.string.check_chromecast_format_waring, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        mDialog.dismiss();

        if(file!=null){
            switch (openType){
                case 0:
                    // Media files that the MimeTypes check accepts go to openFileWithMMM; anything
                    // else goes to openFile.
                    if (MimeTypes.isSupportedMediaByFile(file)) {
                        SimpleUtils.openFileWithMMM(context, file);
                    } else {
                        SimpleUtils.openFile(context, file);
                    }
                    break;
                case 1:SimpleUtils.openFile(context, file);
                    break;
                case 2:
                    // Rebuilds the path from the cache directory and the text after the last "/",
                    // which for a plain file name is where cacheFile put it.
                    File newfile = new File(context.getCacheDir(), file.toString().substring(file.toString().lastIndexOf("/") + 1));
                    boolean flag = newfile.exists();
                    Uri contentUri = FileProvider.getUriForFile(context, "com.example.myfileprovider", newfile);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The MIME type here comes from the file itself, so the receiving apps are
                    // filtered by the real type.
                    String mimeType = MimeTypes.getMimeTypeByFile(file);
                    sendIntent.setType(mimeType);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_Title));
                    sendIntent.putExtra(Intent.EXTRA_STREAM,contentUri);
                    // The chooser is titled with the file name.
                    context.startActivity(Intent.createChooser(sendIntent,file.toString().substring(file.toString().lastIndexOf("/") + 1)));
                    break;
            }
        }
    }

}
