/*
 * Static helpers that fetch files from a server session and queue them for download. doPost and
 * SSLdoPost send the download request. When the session's server version is 5.1.0 or later, the
 * reply carries a download_url; getRealDownloadURL turns it into a full URL and doGet opens it.
 * Otherwise the POST connection itself is returned. get reads a whole GET response as text, and on
 * the HTTPS path both get and doGet apply the session's SSL settings through setSSLSetting before
 * connecting. DownloadItem converts search results to TransferItems, hands them to the shared
 * DownloadService and opens the transfer status screen, binding the service first if needed.
 */
package com.zendavel.qsirch.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.login.util.Utils;
import com.zendavel.qsirch.common.QsirchCommonResource;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.service.DownloadService;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class has no fields. The download service and the current folder
 * come from QsirchCommonResource, and the download path comes from SystemConfig.
 */
public class DownloadUtils {

    /**
     * Opens and connects a GET for url without reading the response, so the caller handles the
     * status and the body. The branch follows the session's SSL prefix rather than the scheme of
     * url. An IOException, including one from a malformed or empty url, is printed and yields
     * null, so callers must check for null.
     */
    public static HttpURLConnection doGet(String url, QCL_Session session){
        HttpURLConnection conn = null;
        try {
            if(session.getSSL().equals("https://")){
                HttpsURLConnection conn2 = (HttpsURLConnection)(new URL(url).openConnection());
                conn2.setUseCaches(false);
                conn2.setDoInput(true);
                conn2.setDoOutput(false);
                conn2.setRequestMethod("GET");
                // Login methods 5 and 6 use a 60 second timeout, all others 30 seconds.
                if(session.getLoginMethod() == 5 || session.getLoginMethod() == 6) {
                    conn2.setConnectTimeout(60 * 1000);
                    conn2.setReadTimeout(60 * 1000);
                } else {
                    conn2.setConnectTimeout(30 * 1000);
                    conn2.setReadTimeout(30 * 1000);
                }

                // Applied before connect() so the session's settings are in place when the socket
                // is opened.
                setSSLSetting(conn2,session);
                conn2.connect();
                return conn2;
            }else {
                conn = (HttpURLConnection)(new URL(url).openConnection());
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                // Login methods 5 and 6 use a 60 second timeout, all others 30 seconds.
                if(session.getLoginMethod() == 5 || session.getLoginMethod() == 6) {
                    conn.setConnectTimeout(60 * 1000);
                    conn.setReadTimeout(60 * 1000);
                } else {
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                }

                conn.connect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // doPost turns this null into an IOException, while SSLdoPost passes it on as its own
            // null result.
            conn = null;
        }

        return conn;
    }

    /**
     * Posts the download request for one item to the session's download endpoint, with the session
     * id as the auth_token query parameter. It throws IOException on network failure, or when the
     * callback step gives no URL or no connection. No SSL settings are applied to the POST itself;
     * SSLdoPost is the HTTPS form.
     */
    public static HttpURLConnection doPost(TransferItem fileItem) throws IOException{
        QCL_Session session = fileItem.getQclSession();
        // The formatted host is concatenated directly with download?auth_token=…, so it must
        // already end where the endpoint path begins.
        String redirectURL = QsirchStation.getFormattedHostUrl(session) + String.format("download?auth_token=%s", session.getSid());
        URL url = new URL(redirectURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The POST uses fixed 10 s read and 15 s connect timeouts; the login-method based timeouts
        // apply only to the later GET in doGet.
        conn.setReadTimeout(10000 /*milliseconds*/);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        // Build the form-encoded POST parameters
        List<NameValuePair> parms = new ArrayList<NameValuePair>();
        parms.add(new BasicNameValuePair("items[]",fileItem.getOriginalPath()));

        // True from 5.1.0 upward, including 5.1.0 itself, because versionGreaterThanTarget returns
        // true for equal versions. An empty version gives false and an unparsable one gives true.
        boolean isCallbackAvailable = versionGreaterThanTarget(session.getQsirchVer(),"5.1.0");
        if(isCallbackAvailable){
            parms.add(new BasicNameValuePair("get_cb_url","true"));
        }
        // Send the parameters to the server
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        // Example: original path /Public/a b.txt with the callback flag is sent as
        // items%5B%5D=%2FPublic%2Fa+b.txt&get_cb_url=true.
        writer.write(getQuery(parms));
        writer.flush();
        writer.close();
        os.close();

        // getResponseCode sends the request and waits for the reply, so the body must be fully
        // written first. The status is only logged and not used to branch.
        DebugLog.log("response code= "+conn.getResponseCode());
        DebugLog.log("content len= "+conn.getContentLength());
        if(isCallbackAvailable) {
            // Reads the POST response as JSON to obtain download_url. An empty string means
            // reading or parsing failed.
            String realDownloadURL = getRealDownloadURL(conn,session);
            if(realDownloadURL.isEmpty())
                throw new IOException("Download URL not available");
            // The actual transfer is a second request, a GET on the returned URL, opened with the
            // session's timeouts and SSL settings.
            HttpURLConnection callbackConn = doGet(realDownloadURL, session);
            if(callbackConn == null)
                throw new IOException("Download connection failed");
            return callbackConn;
        }
        else{
            // The connection is already open after getResponseCode, so connect() is ignored and
            // the caller reads this POST's response.
            conn.connect();
            return conn;
        }
    }

    /**
     * HTTPS variant of doPost that applies the session's SSL settings before writing the body.
     * Instead of throwing, it prints any IOException and returns null.
     */
    public static HttpsURLConnection SSLdoPost(TransferItem fileItem) throws IOException{

        QCL_Session session = fileItem.getQclSession();

        try {
            String redirectURL = QsirchStation.getFormattedHostUrl(session)+ String.format("download?auth_token=%s", session.getSid());
            URL url = new URL(redirectURL);
            HttpsURLConnection conn2 = (HttpsURLConnection) url.openConnection();
            conn2.setReadTimeout(10000 /*milliseconds*/);
            conn2.setConnectTimeout(15000 /* milliseconds */);
            conn2.setRequestMethod("POST");
            conn2.setDoInput(true);
            conn2.setDoOutput(true);

            // Must run before getOutputStream, which opens the connection implicitly.
            setSSLSetting(conn2,session);

            // Build the form-encoded POST parameters
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            parms.add(new BasicNameValuePair("items[]",fileItem.getOriginalPath()));

            boolean isCallbackAvailable = versionGreaterThanTarget(session.getQsirchVer(),"5.1.0");
            if(isCallbackAvailable){
                parms.add(new BasicNameValuePair("get_cb_url","true"));
            }
            // Send the parameters to the server
            OutputStream os = conn2.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(parms));
            writer.flush();
            writer.close();
            os.close();


            DebugLog.log("response code= "+conn2.getResponseCode());
            DebugLog.log("content len= "+conn2.getContentLength());

            // An empty URL from getRealDownloadURL makes doGet fail and return null, and the cast
            // passes that null to the caller.
            if(isCallbackAvailable)
                return (HttpsURLConnection) doGet(getRealDownloadURL(conn2,session), session);
            else{
                conn2.connect();
                return conn2;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the pairs in list order as name=value separated by &, URL-encoding both sides as
     * UTF-8, so spaces become + and brackets become %5B and %5D. An empty list gives an empty
     * string.
     */
    private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            // The first flag keeps a leading & off the result, so two pairs give a=1&b=2.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Reads the whole response body as JSON and builds host + download_url + ?auth_token=sid,
     * using the 5.1.0-onward host format. Lines are joined without separators. A missing
     * download_url still yields host plus token, because optString returns an empty string. An
     * error status makes getInputStream throw, and that or a JSON error returns "". Example:
     * download_url /dl/abc gives <host>/dl/abc?auth_token=<sid>.
     */
    public static String getRealDownloadURL(HttpURLConnection conn, QCL_Session session){
        try {
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            BufferedReader br = new BufferedReader(in);
            StringBuffer buff = new StringBuffer();
            String st = null;

            while((st = br.readLine()) != null){
                buff.append(st);
            }
            Log.d("DownloadUtil","[getRealDownloadURL] content= "+buff.toString());
            JSONObject jobj = new JSONObject(buff.toString());
            String realDownloadURL = QsirchStation.getFormattedHost_v510_Onward(session)+jobj.optString("download_url")+"?auth_token="+session.getSid();

            return realDownloadURL;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds a TransferItem from a search result, using the QCL_File string form of its path as
     * both the original path and the path. The name is the text after the last '/'. The extension
     * is the text after the last '.' of the whole string, or empty if there is none. Example:
     * /Public/docs/report.pdf gives report.pdf and pdf. The session and the size come from the
     * search model.
     */
    public static TransferItem toFileItem(Context context, FileSearchModel fileSearchModel) {
        DebugLog.log("[toFileItem] item path= " + fileSearchModel.getFilePath());
        QCL_File file = new QCL_File(context, fileSearchModel.getFilePath());
        String filename = file.toString();

        TransferItem qfi = new TransferItem();
        qfi.setFilename(filename.substring(filename.lastIndexOf("/")+1));

        qfi.setConvertFileExist(false);
        int dot = filename.lastIndexOf(".");
        String extention = "";
        if(dot >= 0)
            extention = filename.substring(dot + 1);
        qfi.setExtention(extention);
        qfi.setOriginalPath(filename);
        qfi.setPath(filename);
        qfi.setQclSession(fileSearchModel.getQclSession());
        qfi.setFileSize(fileSearchModel.getFileSize());

        return qfi;
    }

    /**
     * Returns a fixed folder under the external storage root, ending with a slash. DownloadItem
     * takes its destination from SystemConfig.getDownloadPath instead.
     */
    public static String getDownloadFolder(Context context){
        String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Qsirch/localfolder/";
        DebugLog.log("Only Path: " + localPath);
        return localPath;
    }

    /**
     * Compares dot-separated numeric versions after stripping any leading non-digit prefix. It
     * returns true when sVersion is greater than or equal to targetVersion. An empty or null
     * argument gives false, and any parse error gives true.
     */
    public static boolean versionGreaterThanTarget(String sVersion, String targetVersion)
    {
        boolean nRet = true;
        try{
            if(!TextUtils.isEmpty(sVersion) && !TextUtils.isEmpty(targetVersion)){
                DebugLog.log("versionGreaterThanTarget src = "+sVersion+", target = "+targetVersion);
                // Example: v5.2 becomes 5.2. Only the prefix is stripped, so a suffix such as
                // 5.1.0-beta makes parseInt throw.
                String v1 = sVersion.replaceAll("^[^0-9]+","");
                String v2 = targetVersion.replaceAll("^[^0-9]+","");
                String[] arrayV1 = v1.split("\\.");
                String[] arrayV2 = v2.split("\\.");

                int nDiffLen = 0;
                nDiffLen = (arrayV1.length > arrayV2.length) ? arrayV1.length : arrayV2.length;
                for(int i=0; i<nDiffLen; i++){
                    if(i == arrayV1.length){
                        DebugLog.log("versionGreaterThanTarget srcArray["+i+"] is empty, targetArray["+i+"] = "+arrayV2[i]);
                        nRet = false;
                        break;
                    }
                    else{
                        if(i == arrayV2.length){
                            DebugLog.log("versionGreaterThanTarget targetArray["+i+"] is empty, srcArray["+i+"] = "+arrayV1[i]);
                            nRet = true;
                            break;
                        }
                    }

                    DebugLog.log("versionGreaterThanTarget srcArray["+i+"] = "+arrayV1[i]+", targetArray["+i+"] = "+arrayV2[i]);
                    // The first differing part decides, compared as numbers: 5.2 vs 5.10 compares
                    // 2 < 10 and returns false. If every part matches, nRet keeps its initial
                    // true, so equal versions pass.
                    if(Integer.parseInt(arrayV1[i]) < Integer.parseInt(arrayV2[i])){
                        nRet = false;
                        break;
                    }
                    else if(Integer.parseInt(arrayV1[i]) > Integer.parseInt(arrayV2[i]))
                    {
                        nRet = true;
                        break;
                    }

                }
            }
            else
                nRet = false;
        } catch (Exception e) {
            // A non-numeric part ends up here and counts as newer, so callers take the 5.1.0
            // callback path.
            nRet = true;
            DebugLog.log("versionGreaterThanTarget Exception: " + e.getMessage());
        }
        return nRet;
    }

    /**
     * Copies a TransferItem into a fresh one rebuilt from its prefix. The original path becomes
     * "/" + prefix, and the path is that plus the file name. Example: prefix Public/docs/ and name
     * a.txt give /Public/docs/ and /Public/docs/a.txt. Only the name, extension, paths, size and
     * the two image fields carry over; the session does not.
     */
    public static TransferItem toFileItem(TransferItem ti) {
        TransferItem fileItem = new TransferItem();
        fileItem.setFilename(ti.getFilename());

        fileItem.setConvertFileExist(false);
        int dot = ti.getFilename().lastIndexOf(".");
        String extention = "";
        if(dot >= 0)
            extention = ti.getFilename().substring(dot + 1);
        fileItem.setExtention(extention);
        String fileOriginalPath = "/"+ti.getPrefix();
        DebugLog.log("[QNAP]---toFileItem OriginalPath:"+ fileOriginalPath);
        fileItem.setOriginalPath(fileOriginalPath);
        fileItem.setPath(fileOriginalPath+ti.getFilename());
        DebugLog.log("[QNAP]---toFileItem FileSize:"+ ti.getFileSize());
        fileItem.setFileSize(ti.getFileSize());
        fileItem.setImageUrl(ti.getImageUrl());
        fileItem.setImageloader_FileID(ti.getImageloader_FileID());
        return fileItem;
    }

    /**
     * Queues every search result for download, then opens the transfer status screen. Nothing
     * happens when checkDownloadStatus refuses or the list is empty. When no service is available
     * yet, the method returns after binding and runs again from onServiceConnected, repeating the
     * status check with the same activity and list.
     */
    public static void DownloadItem(Activity activity, List<FileSearchModel> fileSearchModelList) {
        DebugLog.log("[QNAP]---MainVideoActivity downloadVideoItem()");
        boolean isDownload = false;
        isDownload = Utils.checkDownloadStatus(activity, true);
        if (isDownload) {
            DownloadService ds = QsirchCommonResource.getDownloadService();

            // Binding is asynchronous: without a service yet, the batch is queued once it is connected.
            if (ds == null) {
                QsirchCommonResource.bindToDownloadService(activity.getApplicationContext(), new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) { DownloadItem(activity, fileSearchModelList); }
                    public void onServiceDisconnected(ComponentName name) { }
                });
            }

            if (ds != null ) {
                if(!fileSearchModelList.isEmpty()) {
                    // The intent carries no extras. Items reach the service object directly
                    // through addDownloadItem before startService is called.
                    Intent intent = new Intent(activity, DownloadService.class);
                    for (int i = 0; i < fileSearchModelList.size(); i++) {
                        TransferItem ti = DownloadUtils.toFileItem(activity, fileSearchModelList.get(i));
                        // Each item takes its destination from SystemConfig.getDownloadPath, not
                        // from getDownloadFolder.
                        String localPath = SystemConfig.getDownloadPath(activity.getApplicationContext());
                        DebugLog.log("[QNAP]---MainVideoActivity downloadVideoItem() localPath:" + localPath);
                        ti.setDownloadDestPath(localPath);
                        // Each item is queued under the server of its own session, together with
                        // the shared current folder path.
                        ds.addDownloadItem(fileSearchModelList.get(i).getQclSession().getServer(),ti, QsirchCommonResource.getCurrentFolderPath(),true);
                    }
                    activity.startService(intent);
                    Intent intent2 = new Intent(activity, BackgroundTaskActivity.class);
                    // The status screen is opened for the first item's server only.
                    intent2.putExtra("server",fileSearchModelList.get(0).getQclSession().getServer());
                    activity.startActivity(intent2);
                }
            }
        }
    }

    /**
     * Starts the download service only when none is registered. It returns nothing, so callers
     * fetch the service from QsirchCommonResource afterwards.
     */
    protected static void checkServiceStatus(Activity activity) {
        DownloadService ds = QsirchCommonResource.getDownloadService();
        if (ds == null) {
            QsirchCommonResource.startDownloadService(activity);
            ds = QsirchCommonResource.getDownloadService();
        }
    }

    /**
     * Convenience form with a 30 second timeout.
     */
    public static String get(String url, QCL_Session session) {
        return get(url, session, 30);
    }

    //Return the Response of doGet request URL.
    public static String get(String url, QCL_Session session, int timeout)
    {
        // Both connection variables are declared here so finally can disconnect whichever one was
        // opened. timeout is in seconds and applies to both connect and read; a value of 0 means
        // no timeout for HttpURLConnection.
        HttpURLConnection conn = null;
        HttpsURLConnection connSSL = null;
        StringBuilder response = null;

        try {
            if(session.getSSL().equals("https://")){
                connSSL = (HttpsURLConnection)(new URL(url).openConnection());
                connSSL.setUseCaches(false);
                connSSL.setDoInput(true);
                connSSL.setDoOutput(false);
                connSSL.setRequestMethod("GET");
                // Login methods 5 and 6 use a 60 second timeout, all others the given timeout.
                if(session.getLoginMethod() == 5 || session.getLoginMethod() == 6) {
                    connSSL.setConnectTimeout(60 * 1000);
                    connSSL.setReadTimeout(60 * 1000);
                } else {
                    connSSL.setConnectTimeout(timeout * 1000);
                    connSSL.setReadTimeout(timeout * 1000);
                }

                // Set before connect() so the socket opens with the session's settings.
                setSSLSetting(connSSL,session);
                connSSL.connect();
                BufferedReader in = new BufferedReader(new InputStreamReader(connSSL.getInputStream()));
                response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    // Each line gets a newline back, so a body with lines a and b returns
                    // "a\nb\n".
                    response.append(line).append("\n");
                }
                in.close();
            }
            else{
                conn = (HttpURLConnection)(new URL(url).openConnection());
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                // Login methods 5 and 6 use a 60 second timeout, all others the given timeout.
                if(session.getLoginMethod() == 5 || session.getLoginMethod() == 6) {
                    conn.setConnectTimeout(60 * 1000);
                    conn.setReadTimeout(60 * 1000);
                } else {
                    conn.setConnectTimeout(timeout * 1000);
                    conn.setReadTimeout(timeout * 1000);
                }
                conn.connect();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line).append("\n");
                }
                in.close();
            }

        }
        catch(Exception e)
        {
            // Any failure is only logged, including an error status that makes getInputStream
            // throw. Text read before a failure mid-stream is still returned, because response
            // already exists.
            DebugLog.log(e);
        }
        finally
        {
            if(conn != null){
                conn.disconnect();
            }
            if(connSSL != null){
                connSSL.disconnect();
            }
        }
        // An empty body and a failure before any reading both give "".
        return (response!=null)?response.toString():"";

    }

    /**
     * Applies the per-server SSL configuration, keyed by the server's unique ID and built with the
     * context from BaseActivity. Every caller runs it before connect or getOutputStream.
     */
    static private void setSSLSetting(HttpsURLConnection conn, QCL_Session currentSession){
        Context context = BaseActivity.getContext();
        HttpRequestSSLUtil sslsetting = new HttpRequestSSLUtil(context, currentSession.getServer().getUniqueID(), true);
        sslsetting.setConnectionInfo(conn);
    }

    /**
     * Calls the callback synchronously only when access is already granted. Otherwise it requests
     * the permissions with request code 0 and returns, so the outcome reaches the activity's
     * onRequestPermissionsResult and the callback is not called here. A null activity does
     * nothing.
     */
    public static void checkStoragePermission(Activity activity, PermissionCallback permissionCallback) {
        if (activity == null) {
            return;
        }
        // On Android 13 and later the three media read permissions are checked instead of storage
        // access, and all three must be granted.
        if (QCL_AndroidVersion.isTiramisuOrLatter()) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_AUDIO
                                , Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                        0);
            } else {
                permissionCallback.onPermissionGranted();
            }
        } else {
            // Older versions check read access only, but request write and read together.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                permissionCallback.onPermissionGranted();
            }
        }
    }

    /**
     * Same flow as the Activity overload, but the request goes through the fragment, so its
     * onRequestPermissionsResult gets the result. requireContext throws if the fragment is not
     * attached.
     */
    public static void checkStoragePermission(Fragment fragment, PermissionCallback permissionCallback) {
        if (fragment == null) {
            return;
        }
        if (QCL_AndroidVersion.isTiramisuOrLatter()) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_AUDIO
                                , Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                        0);
            } else {
                permissionCallback.onPermissionGranted();
            }
        } else {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                permissionCallback.onPermissionGranted();
            }
        }
    }

    /**
     * On Android 11 and later, a permission value of -1 for the configured download path opens the
     * folder chooser and returns false. Every other value, and all older versions, return true.
     */
    public static boolean checkDownloadFolderPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String localPath = SystemConfig.getDownloadPath(activity);
            int permission = new QCL_File(activity, localPath).existsAndPermission();
            if (permission == -1) {
                QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(activity, localPath);
                return false;
            }
        }
        return true;
    }

    /**
     * Fragment form of the same check. Here the chooser is launched from the fragment.
     */
    public static boolean checkDownloadFolderPermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String localPath = SystemConfig.getDownloadPath(fragment.requireContext());
            Log.d("DownloadUtils", "[checkDownloadFolderPermission] local path= " + localPath);
            int permission = new QCL_File(fragment.requireContext(), localPath).existsAndPermission();
            if (permission == -1) {
                QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(fragment, localPath);
                return false;
            }
        }
        return true;
    }

    /**
     * Handles the folder picker's result by turning the chosen URI into an absolute, formatted
     * directory path. A failure there, such as null data, is printed and leaves choosePath empty,
     * which still goes through isPermissionChooseTargetFolder. An accepted folder is saved as the
     * download path, and shouldSetDocumentFolderPermission gets the raw result before the callback
     * receives the path.
     */
    public static void setDownloadFolderPermission(Activity activity, int requestCode, int resultCode, Intent data, DownloadFolderPermissionCallback callback) {
        String choosePath = "";
        try {
            choosePath = QCL_SAFFunc.getAbsolutePath(activity,data.getData(), true);
            choosePath = QBW_ChooseFolderWithPermission.formatDir(choosePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("0512 choosePath :"+choosePath);

        if(QBW_ChooseFolderWithPermission.isPermissionChooseTargetFolder(choosePath)) {
            QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(activity,choosePath);
            QBW_ChooseFolderWithPermission.shouldSetDocumentFolderPermission(activity,requestCode,resultCode,data);
            callback.onDownloadFolderPermissionSet(choosePath);
        } else {
            callback.onDownloadFolderPermissionNotSet();
        }
    }
}
