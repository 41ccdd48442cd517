/*
 * Static helpers for string and file-name tweaks, duration, date and size formatting, device icon
 * loading through Glide, opening a configured GET connection from a session, screen measures and a
 * download precheck. A current folder path list lives in a static field that setCurrentFolderPath
 * replaces and getCurrentFolderPath returns, so all callers share one list. The time helpers take
 * seconds since the epoch and format in the device's default time zone.
 */
package com.zendavel.login.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.login.common.CommonResource;
import com.zendavel.mobile.R;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class Utils {

    public static final int VIDEO_HD_VALUE = 720;
    public static LinkedList<String> currentFolderPath = new LinkedList<String>();
    public static String FOLDERVIEW_CURRENT_PATH = "";
    /**
     * Swaps every plus sign for %20, so "a+b" becomes "a%20b"; a null source throws.
     */
    public static String replaceBlank(String src) {
        if (src.contains("+")) {
            return src.replace("+", "%20");
        }
        return src;
    }

    /**
     * Hides the soft keyboard tied to focusView's window, and does nothing if the input method
     * service is absent.
     */
    public static void hideKeyboard(Context context, View focusView) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService("input_method");
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    /**
     * Takes seconds, and negative input counts as 0. 125 gives "02:05" and 3725 gives "01:02:05".
     * The hour field gets one "0" prepended when it is below 10.
     */
    public static String convertDuration(int duration) {

        long hour = 0;
        long minute = 0;
        long second = 0;
        String second_str;
        String minute_str;

        long mDurationLong = (long) duration;
        if (mDurationLong < 0) mDurationLong = 0;

        if (mDurationLong >= 3600L) {
            hour = mDurationLong / 3600L;
        }
        // Once the hours are taken off, the rest splits into minutes and seconds: 7384 gives hour
        // 2, leaving 184, so minute 3 and second 4, and the result is "02:03:04".
        mDurationLong -= (hour * 3600L);
        minute = mDurationLong / 60L;
        second = mDurationLong - (minute * 60L);

        if (minute < 0) minute = 0;
        if (hour < 0) hour = 0;
        if (second < 0) second = 0;

        if (second < 10)
            second_str = "0" + String.valueOf(second);
        else second_str = String.valueOf(second);
        if (minute < 10) minute_str = "0" + String.valueOf(minute);
        else minute_str = String.valueOf(minute);
        // With no hours the hour field is dropped, so 59 gives "00:59".
        if (hour <= 0)
            return minute_str + ":" + second_str;
        // Hours of 10 or more get no padding, so 36000 gives "10:00:00".
        return (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":" + minute_str + ":" + second_str;
    }

    /**
     * Looks up an icon path for the lowercased model; when one exists, Glide loads the icon keyed
     * by the server's display model name with disk caching off, otherwise a fixed default icon is
     * shown. Any exception, such as from a null model or server, is caught and printed, and the
     * view is left as it was.
     */
    public static void loadNasIcon(ImageView imageView, String model, QCL_Server mServer) {
        try {
            IconPath path = QnapDeviceIcon.getPath(model.toLowerCase(Locale.ROOT));
            if (null != path && !TextUtils.isEmpty(path.path)) {
                String brand = mServer.getDisplayModelName();
                Glide.with(imageView.getContext())
                        .as(BitmapDrawable.class)
                        .load(new DeviceIconModelNameWrapper(brand.toLowerCase(Locale.ROOT), null))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_nas_0b_t1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips the last extension only when the dot is neither first nor last: "a.b.mp4" gives
     * "a.b", while ".profile" and "clip." come back unchanged.
     */
    public static String removeExtention(String filePathName) {
        int index = filePathName.lastIndexOf('.');
        if (index > 0 && index < filePathName.length() - 1) {
            return filePathName.substring(0, index);
        }

        return filePathName;
    }
    /**
     * Stores the caller's own list with no copy, so later changes by either side are seen by both.
     */
    public static void setCurrentFolderPath(LinkedList<String>currentFolderPath){
        Utils.currentFolderPath = currentFolderPath;
    }
    public static LinkedList<String> getCurrentFolderPath(){
        return currentFolderPath;
    }
    /**
     * Seconds are multiplied by 1000 for Date, so 86400 gives "1970-01-02" in a UTC zone.
     */
    public static String convertTimeToDate(long time) {
        Date date = new Date(time * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return simpleDateFormat.format(date).toString();
    }
    /**
     * Gives the same output as convertTimeToDate.
     */
    public static String convertTimeOfYearAndMonth(long time){
        Date date = new Date(time * 1000l);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return simpleDateFormat.format(date).toString();
    }
    /**
     * Uses a 24-hour clock, so 3600 gives "01:00" in a UTC zone.
     */
    public static String convertTimeOfDay(long time){
        Date date = new Date(time * 1000l);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return simpleDateFormat.format(date).toString();
    }

    /**
     * digitGroups is the base-1024 exponent: for 1536, log10(1536)/log10(1024) is about 1.06,
     * truncated to 1, so 1536/1024 = 1.5 and the result is "1.5 KB". Zero or negative sizes give
     * "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most one decimal place and uses the default locale's separators.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Null, blank and the literal text "null" after trimming all count as empty, so " null " is
     * empty.
     */
    public static boolean isStringEmpty(String name) {
        return name == null || "".equals(name.trim()) || "null".equals(name.trim());
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz", while "clip." and a name with
     * no dot both give "".
     */
    public static String getVideoExtention(String fileName) {
        if (fileName == null) return "";
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos >= 0)
            return fileName.substring(dotPos + 1);
        else
            return "";
    }

    /**
     * True only when itemId equals the menu id that CommonResource records as highlighted.
     */
    public static boolean checkMenuIsSelect(boolean isPressed, int itemId) {
        return itemId == CommonResource.CURRENT_HIGHLIGHT_SELECT_MENU;
    }

    /**
     * Reads the platform's status_bar_height dimension by name; if the system has no such resource
     * the id is 0 and the method returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Scales by the display density, so 10 dip on a 2.0 density screen gives 20.0 px.
     */
    public static float dipToPx(int dip, Context context) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return px;
    }      

    /**
     * Uses the first of .mp4, .mkv and .avi found anywhere in the name and replaces each
     * occurrence of it, so "clip.mp4" gives "clip.JPG". The match is case-sensitive, so "CLIP.MP4"
     * comes back unchanged.
     */
    public static String changeVideoFileName(String videoFileName) {
        String[] extensions = {".mp4", ".mkv", ".avi"};
        for (int i = 0; i < extensions.length; i++) {
            if (videoFileName.contains(extensions[i])) {
                videoFileName = videoFileName.replace(extensions[i], ".JPG");
                break;
            }
        }
        return videoFileName;
    }

    public static HttpURLConnection getAndGetConnection(String urlStr ,final QCL_Session mSession) throws IOException {

        DebugLog.log("[QNAP]---getAndGetConnection url: " + urlStr);
        URL url = null;
        HttpURLConnection conn = null;
        HttpsURLConnection sslConn = null;
        if (mSession.getSSL().equals("http://")) {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
        } else {
            DebugLog.log("[QNAP]---getAndGetConnection ssl");
            url = new URL(urlStr);
            conn = (HttpsURLConnection) url.openConnection();
            sslConn = (HttpsURLConnection) conn;

            QCL_QNAPCommonResource.setConnectionInfo(sslConn, mSession.getServer().getUniqueID(), mSession.getServer().isSslCertificatePass(), null);
        }
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        if (mSession.getLoginMethod() == 5 || mSession.getLoginMethod() == 6) {
            conn.setReadTimeout(2 * 60000);// milliseconds
            conn.setConnectTimeout(2 * 60000);// milliseconds
        } else {
            conn.setReadTimeout(1 * 60000);// milliseconds
            conn.setConnectTimeout(1 * 60000);// milliseconds
        }
        // connect() runs before the return, so the caller gets a connection that is already open.
        conn.connect();
        return conn;
    }

    /**
     * Returns false at once if the download folder check fails; only after that is the network
     * checked, with a long no-network toast shown when it is down.
     */
    public static boolean checkDownloadStatus(Context mContext, boolean isMoniter) {
        if (!CommonResource.checkDownloadFolderAvailable(mContext, isMoniter)) {
            return false;
        } else if (!QCL_NetworkCheck.networkIsAvailable(mContext)) {
            Toast.makeText(mContext, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always returns 0; no action bar height is measured.
     */
    public static int getActionBarHeight(Context context) {
        return 0;

    }

}
