/*
 * Static helpers for a file-search client: walking, searching, renaming and deleting local
 * directory trees, opening files in outside apps or the in-app media viewer, building server URLs
 * for viewing and thumbnails, and formatting sizes, checksums, dates, screen units and saved query
 * strings. Local and remote result lists are each turned into a list of MultiMediaInfo entries by
 * a background task. The task shows a loading dialog first, then builds the media list and a
 * matching result list in step, finds the index of the tapped item and finally starts
 * MultiMediaViewPagerActivity. The openFile overloads choose between an ACTION_VIEW intent for
 * outside apps and that viewer path. The class keeps no mutable static state; getOffset reads the
 * logged-in server list held by CommonResource.
 */
package com.zendavel.qsirch.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.zendavel.login.common.CommonResource;
import com.zendavel.medialibrary.model.MultiMediaInfo;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.activity.MultiMediaViewPagerActivity;
import com.zendavel.qsirch.activity.OfflineSearchActivity;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.models.HistoryResultItem;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.preview.MimeTypes;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.service.OnlineOpenFileTask;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.videolan.libvlc.util.MediaInfo;

/**
 * Holds static methods only; the private constructor keeps it from being instantiated.
 */
public class SimpleUtils {

    private final static long ONE_KB = 1024;
    private final static int BUFFER = 16384;
    /**
     * Binary size steps built by repeated multiplication by 1024: MB_BI is 1,048,576, GB_BI is
     * 1,073,741,824 and TB_BI is 1,099,511,627,776. BigInteger keeps the TB step exact.
     */
    private static final BigInteger KB_BI = BigInteger.valueOf(ONE_KB);
    private static final String LOCAL_FOLDER_PATH="/Qsirch/localfolder/";
    private static final BigInteger MB_BI = KB_BI.multiply(KB_BI);
    private static final BigInteger GB_BI = KB_BI.multiply(MB_BI);
    private static final BigInteger TB_BI = KB_BI.multiply(GB_BI);

    private SimpleUtils() {}

    /**
     * Recursively appends to root the path of every non-hidden file whose lowercased name contains
     * the lowercased filename. A directory is entered only when its own name does not match, so a
     * matching directory is neither added nor searched. Child directories are not entered when
     * targetRoot is "/", so a search started at the root looks only at top-level files. An
     * unreadable directory or a null listing leaves root as it was.
     */
    private static void search_file(Context context, String targetRoot, String filename, ArrayList<String> root){
        QCL_File qclFile = new QCL_File(context, targetRoot);
        File[] l=(qclFile.listFiles(pathname -> !pathname.isHidden()));

        if (l!=null&&qclFile.canRead())
        {
            for (File f: l){

                String file_path_up=f.getName().toLowerCase();
                // Matching ignores case on both sides, so searching "rep" finds "Report.PDF".
                Boolean check=file_path_up.contains(filename.toLowerCase());
                if (f.isFile()&&!f.isHidden()&&check==true){
                    root.add(f.getPath());
                }
                else if (f.isDirectory()&&check==false&&f.canRead())
                {
                    if (!targetRoot.equals("/")){
                        search_file(context, f.getAbsolutePath(), filename, root);
                    }

                }

            }
        }
        else
        {
            return;
        }

    }

    /**
     * Works like search_file but with no name test: every non-hidden file under targetRoot is
     * appended to root, and readable subdirectories are walked depth first. The same "/" rule
     * stops descent below the root.
     */
    private static void search_all_file(Context context, String targetRoot, ArrayList<String> root){
        QCL_File qclFile = new QCL_File(context, targetRoot);
        File[] l=(qclFile.listFiles(pathname -> !pathname.isHidden()));

        if (l!=null&&qclFile.canRead())
        {
            for (File f: l){


                if (f.isFile()){
                    root.add(f.getPath());
                }
                else if (f.isDirectory()&&f.canRead())
                {
                    if (!targetRoot.equals("/")){
                        search_all_file(context, f.getAbsolutePath(), root);
                    }

                }

            }
        }
        else
        {
            return;
        }

    }

    /**
     * Returns the full paths of the direct children of target, built by joining target and each
     * child name with "/". For example, "/sdcard/Docs" with a child "a.txt" gives
     * "/sdcard/Docs/a.txt", and a target ending in "/" gives a double slash. The list is empty
     * when the directory is missing or unreadable. No recursion is done and hidden entries are
     * kept.
     */
    public static ArrayList<String> listFiles(String target, Context context) {
        ArrayList<String> files = new ArrayList<>();
        if(!files.isEmpty()) files.clear();
        File dir = new File(target);

        if (dir != null && dir.exists() && dir.canRead()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                files.add(target + "/" + children[i]);
            }
        }
        return files;
    }

    /**
     * Renames within the same parent folder: everything up to the last "/" of target is kept and
     * newName replaces the last segment. Target must contain a "/", because otherwise substring(0,
     * -1) throws StringIndexOutOfBoundsException.
     */
    public static boolean renameTarget(String target, String newName) {
        File from = new File(target);
        File to = new File(target.substring(0, target.lastIndexOf("/")) + "/" + newName);

        if (from.renameTo(to)) {
            return true;
        }

        // A plain File.renameTo is tried first. If it fails, the rename is tried again by name
        // through a DocumentFile wrapper for the same file. False means both attempts failed.
        if(DocumentFile.fromFile(from).renameTo(to.getName())){
            return true;
        }

        return false;
    }

    /**
     * Deletes a file, or a directory with all its contents, depth first. A file needs write access
     * and a directory needs read and write access; otherwise nothing is done. Results of the
     * individual deletes are not checked, so a partial failure leaves the rest in place and
     * nothing is reported.
     */
    public static void deleteTarget(Context context, String path) {
        QCL_File qclFile = new QCL_File(context, path);

        if (qclFile.isFile() && qclFile.canWrite()) {
            qclFile.delete();
            return;
        } else if (qclFile.isDirectory() && qclFile.canRead() && qclFile.canWrite()) {
            String[] files = qclFile.list();
            if (files != null && files.length == 0) { // empty dir
                qclFile.delete();
                return;
            }

            // Subdirectories are emptied through recursion before their parent is deleted. Entries
            // that are neither a file nor a directory are skipped.
            if (files != null && files.length > 0) {
                for (String file : files) {
                    QCL_File file_delete = new QCL_File(context, qclFile.getAbsolutePath() + "/" + file);
                    if (file_delete.isDirectory()) {
                        deleteTarget(context, file_delete.getAbsolutePath());
                    } else if (file_delete.isFile()) {
                        file_delete.delete();
                    }
                }
            }


            // The directory itself goes last, once its children have been removed. The exists
            // check skips it if it is already gone.
            if (qclFile.exists()) {
                qclFile.delete();
            }
        }
    }

    /**
     * Wraps search_file with a fresh result list. The list is empty when nothing matches or the
     * path cannot be read.
     */
    public static ArrayList<String> searchInDirectory(Context context, String path, String searchText) {
        ArrayList<String> fileList = new ArrayList<>();
        search_file(context, path, searchText, fileList);
        return fileList;
    }
    /**
     * Wraps search_all_file and returns every non-hidden file path found below path.
     */
    public static ArrayList<String> searchAllInDirectory(Context context, String path) {
        ArrayList<String> fileList = new ArrayList<>();
        search_all_file(context, path, fileList);
        return fileList;
    }

    /**
     * Opens a local file in any app that handles ACTION_VIEW for its MIME type. The read-grant
     * flag lets the receiving app read a content URI from the provider.
     */
    public static void openFile(Context context, File file) {
        String mime_type = MimeTypes.getMimeTypeByFile(file);

        Intent openAnything = new Intent();
        openAnything.setAction(Intent.ACTION_VIEW);
        openAnything.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri u;
        try {
            // FileProvider throws IllegalArgumentException when the file lies outside the
            // provider's configured paths. In that case a plain file URI is used instead.
            u = FileProvider.getUriForFile(context, "com.example.myfileprovider", file);
        } catch (IllegalArgumentException e) {
            u = Uri.fromFile(file);
        }

        openAnything.setDataAndType(u, mime_type);
        if (mime_type != null) {
            openAnything.setDataAndType(u, mime_type);
        } else {
            openAnything.setDataAndType(u, "*/*");
        }
        // Toasts the cantopenfile message if startActivity throws, for example when no activity
        // can handle the intent.
        try {
            context.startActivity(openAnything);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.cantopenfile), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a local file for the offline search screen, aimed at packageName when the MIME type is
     * known. If no activity resolves, supported media go to the in-app viewer together with the
     * whole current result list, and any other file falls back to the generic openFile(Context,
     * File).
     */
    public static void openFile(Context context, QCL_File file, String packageName) {
        String mime_type = MimeTypes.getMimeTypeByFile(file);

        Intent openAnything = new Intent();
        openAnything.setAction(Intent.ACTION_VIEW);
        openAnything.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri u;
        try {
            u = MyProvider.getUriForFile(file);
        } catch (IllegalArgumentException e) {
            u = Uri.fromFile(file);
        }

        openAnything.setDataAndType(u, mime_type);
        if (mime_type != null) {
            openAnything.setDataAndType(u, mime_type);
            openAnything.setPackage(packageName);
        } else {
            openAnything.setDataAndType(u, "*/*");
        }

        PackageManager packageManager = context.getPackageManager();
        // queryIntentActivities tells whether the intent can resolve before startActivity is
        // tried. An empty result switches to the fallbacks below.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(openAnything, 0);
        if (activities.isEmpty()) {
            if (MimeTypes.isSupportedMediaByFile(file)) {
                // The cast requires context to be an OfflineSearchActivity, and any other context
                // throws ClassCastException here. Its search fragment supplies the list of results
                // the viewer can page through.
                OfflineSearchActivity offlineSearchActivity = (OfflineSearchActivity) context;
                ArrayList<? extends FileSearchModel> dataList = offlineSearchActivity.mSearchFragment.getmDatas();
                openFileListWithMMM(context, file, dataList);
            } else{
                openFile(context, file);
            }
        } else {
            openAnything.setDataAndType(u, mime_type);
            try {
                context.startActivity(openAnything);
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.cantopenfile), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens a single local file in the in-app viewer as a one-item list that starts at index 0. A
     * file that is not an image, video or audio gives an empty list, and the viewer is still
     * started.
     */
    public static void openFileWithMMM(Context context, File file) {
        ArrayList<MultiMediaInfo> mediaList = new ArrayList<>();
        boolean isImage = MimeTypes.isPictureByFile(file);
        boolean isVideo = MimeTypes.isVideoByFile(file);
        boolean isAudio = MimeTypes.isAudioByFile(file);

        // media types: 2 image, 1 video, 0 audio
        if (isImage) {
            MultiMediaInfo multiMediaInfo = new MultiMediaInfo();
            multiMediaInfo.type = 2;
            multiMediaInfo.photoUrl = file.getPath();
            multiMediaInfo.photoTitle = file.getName();
            mediaList.add(multiMediaInfo);
        } else if (isVideo) {
            MultiMediaInfo multiMediaInfo = new MultiMediaInfo();
            multiMediaInfo.type = 1;
            // Video and audio entries carry a MediaInfo built from the file path and name. They do
            // not use the photo fields that image entries use.
            multiMediaInfo.media = new MediaInfo(file.toString(), "", "", file.getName(), "http://blogs-images.forbes.com/olliebarder/files/2015/06/dragon_ball_super_logo.jpg");
            mediaList.add(multiMediaInfo);
        } else if (isAudio) {
            MultiMediaInfo multiMediaInfo = new MultiMediaInfo();
            multiMediaInfo.type = 0;
            multiMediaInfo.media = new MediaInfo(file.toString(), "", "", file.getName(), "http://blogs-images.forbes.com/olliebarder/files/2015/06/dragon_ball_super_logo.jpg");
            mediaList.add(multiMediaInfo);
        }

        MultiMediaViewPagerActivity.start(context, mediaList, null, null, 0);
    }

    /**
     * Starts the background task that turns the local result list into viewer entries and opens
     * the viewer at target.
     */
    public static void openFileListWithMMM(Context context, QCL_File target, ArrayList<? extends  FileSearchModel> fileSearchList) {
        new OpenFileListWithMMMTask(context, target, fileSearchList).execute();
    }

    /**
     * Builds the local media list off the main thread. Control runs from onPreExecute to
     * doInBackground to onPostExecute. mediaList and searchList grow together, so index i of one
     * matches index i of the other, and position indexes both.
     */
    private static class OpenFileListWithMMMTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private QCL_File target;
        /**
         * Stays 0 when target is not among the media results, so the viewer then opens at the
         * first item.
         */
        private int position;
        private ArrayList<FileSearchModel> searchList = new ArrayList<>();
        private ArrayList<? extends FileSearchModel> fileSearchList;
        private ArrayList<MultiMediaInfo> mediaList = new ArrayList<>();

        public OpenFileListWithMMMTask(Context context, QCL_File target, ArrayList<? extends FileSearchModel> fileSearchList) {
            this.context = context;
            this.target = target;
            this.fileSearchList = fileSearchList;
        }

        /**
         * Runs on the main thread before doInBackground. The loading dialog is shown only when the
         * context is an OfflineSearchActivity.
         */
        @Override
        protected void onPreExecute() {
            if(context instanceof OfflineSearchActivity){
                ((OfflineSearchActivity) context).getLoadingDialog().show();
            }
        }

        /**
         * Keeps only results whose file type is a supported media extension, then sorts them by
         * the type code from MimeTypes.getMediaType. A code other than 0, 1 or 2 is dropped, so
         * the two lists stay aligned.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            for(FileSearchModel fileSearchModel: fileSearchList){
                if(MimeTypes.isSupportedMediaByExtension(fileSearchModel.getFileType())){
                    QCL_File qclFile = new QCL_File(context, fileSearchModel.getFilePath());
                    MultiMediaInfo multiMediaInfo = new MultiMediaInfo();
                    multiMediaInfo.type = MimeTypes.getMediaType(fileSearchModel.getFileType());

                    // media types: 2 image, 1 video, 0 audio
                    if(multiMediaInfo.type == 2){
                        multiMediaInfo.photoUrl = qclFile.getPath();
                        multiMediaInfo.photoTitle = qclFile.getName();
                        mediaList.add(multiMediaInfo);
                        searchList.add(fileSearchModel);
                    }else if(multiMediaInfo.type == 1 || multiMediaInfo.type == 0){
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.title = qclFile.getName();
                        mediaInfo.location = qclFile.getPath();
                        // For local video and audio the cover is set to the media file's own path.
                        mediaInfo.cover = qclFile.getPath();
                        multiMediaInfo.media = mediaInfo;
                        mediaList.add(multiMediaInfo);
                        searchList.add(fileSearchModel);
                    }
                }
            }

            // Finds target by comparing absolute paths. If several entries match, the last one
            // wins, because the loop does not break.
            for(int count = 0; count< searchList.size(); count++){
                QCL_File qclFile = new QCL_File(context, searchList.get(count).getFilePath());
                if(qclFile.getAbsolutePath().equals(target.getAbsolutePath())){
                    position = count;
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground has filled the lists. It closes the dialog
         * and passes searchList in the slot for local results.
         */
        @Override
        protected void onPostExecute(Void unused) {
            if(context instanceof OfflineSearchActivity){
                ((OfflineSearchActivity) context).getLoadingDialog().dismiss();
            }

            MultiMediaViewPagerActivity.start(context, mediaList, null, searchList, position);
        }
    }

    /**
     * Starts the background task that turns remote search results into viewer entries and opens
     * the viewer at search.
     */
    public static void openMediaListWithMMM(Context context, Search search, ArrayList<Search> searchResults, boolean isSingleNAS, String thumbnailUrl, String authToken) {
        new OpenMediaListWithMMMTask(context, search, searchResults, isSingleNAS, thumbnailUrl, authToken).execute();
    }

    /**
     * Builds the server viewer URL for a remote result. Each path segment is URL-encoded on its
     * own and rejoined with "/". For example, "/Public/My Photos" splits into "", "Public" and "My
     * Photos" and becomes "/Public/My%20Photos", where the leading empty segment keeps the first
     * slash.
     */
    public static String covertOpenURL(Search search, String extension){
        try {
            String encodedPath = "";

            try {
                String[] path = search.getPath().split("/");

                for (int i = 0; i < path.length; i++) {
                    if (i != path.length - 1) {
                        // URLEncoder uses form encoding, which turns spaces into "+". Replacing
                        // "+" with "%20" therefore affects only spaces, because a literal "+" has
                        // already become "%2B".
                        encodedPath += URLEncoder.encode(path[i], "UTF-8").replaceAll("\\+", "%20").toString() + "/";
                    } else {
                        encodedPath += URLEncoder.encode(path[i], "UTF-8").replaceAll("\\+", "%20").toString();
                    }
                }
            } catch (Exception e) {
                // If per-segment encoding fails, the whole path is encoded in one call with the
                // platform default charset. That also encodes the "/" separators and leaves spaces
                // as "+".
                encodedPath = URLEncoder.encode(search.getPath()).toString();
            }

            // The file name is name plus "." plus extension, so an empty extension leaves a
            // trailing dot.
            String encodedFilename = URLEncoder.encode(search.getName() + "." + extension, "UTF-8").replaceAll("\\+", "%20").toString();

            String url = "";

            url = "" + QsirchStation.getFormattedNASIp(search.getQclSession());

            // The session id and the encoded path and name go into a get_viewer request on the
            // formatted server address. An empty string is returned only when
            // UnsupportedEncodingException is thrown.
            url += String.format("/cgi-bin/filemanager/utilRequest.cgi?sid=%s&func=get_viewer&source_path=%s&source_file=%s", search.getQclSession().getSid(), encodedPath, encodedFilename);

            return url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Same path and name encoding as covertOpenURL, but builds a get_thumb request with size 400
     * and fixed option flags. Image entries use it as their large thumbnail.
     */
    public static String covertLargeThumbURL(Search search, String extension){
        try {
            String encodedPath = "";

            try {
                String[] path = search.getPath().split("/");

                for (int i = 0; i < path.length; i++) {
                    if (i != path.length - 1) {
                        encodedPath += URLEncoder.encode(path[i], "UTF-8").replaceAll("\\+", "%20").toString() + "/";
                    } else {
                        encodedPath += URLEncoder.encode(path[i], "UTF-8").replaceAll("\\+", "%20").toString();
                    }
                }
            } catch (Exception e) {
                encodedPath = URLEncoder.encode(search.getPath()).toString();
            }

            String encodedFilename = URLEncoder.encode(search.getName() + "." + extension, "UTF-8").replaceAll("\\+", "%20").toString();

            String url = "";

            url = "" + QsirchStation.getFormattedNASIp(search.getQclSession());

            url += String.format("/cgi-bin/filemanager/utilRequest.cgi?sid=%s&func=get_thumb&path=%s&name=%s&size=400&option=3&open_op=1", search.getQclSession().getSid(), encodedPath, encodedFilename);

            return url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opens a remote result. In mode 0, a supported media extension opens the whole searchResults
     * list in the in-app viewer at search. Any other mode or extension hands the item to
     * OnlineOpenFileTask together with the given progress dialog and mode.
     */
    public static void openFile(Context context, TransferItem item, Search search, ArrayList<Search> searchResults, boolean isSingleNAS, String thumbnailUrl, String authToken, int mode, OnlineOpenFileTask task, ProgressDialog progressDialog) {

        // A null extension becomes "", which keeps the media check and string building below from
        // failing.
        String extension = item.getExtention() == null ? "" : item.getExtention();

        if (mode == 0 && MimeTypes.isSupportedMediaByExtension(extension)) {
            String[] path;
            try {
                HashMap<String, String> unsupportedMap = new HashMap<>();
                String encodedPath = "";

                try {
                    path = item.getPath().split("/");

                    for (int i = 0; i < path.length; i++) {
                        if (i != path.length - 1) {
                            encodedPath += URLEncoder.encode(path[i], "UTF-8").replaceAll("\\+", "%20").toString() + "/";
                        } else {
                            encodedPath += URLEncoder.encode(path[i], "UTF-8").replaceAll("\\+", "%20").toString();
                        }
                    }
                } catch (Exception e) {
                    encodedPath = URLEncoder.encode(item.getPath()).toString();
                }

                String encodedFilename = URLEncoder.encode(item.getFilename() + "." + extension, "UTF-8").replaceAll("\\+", "%20").toString();

                openMediaListWithMMM(context, search, searchResults, isSingleNAS, thumbnailUrl, authToken);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                new OnlineOpenFileTask(context, progressDialog, mode).execute(item);
            }
        } else {
            new OnlineOpenFileTask(context, progressDialog, mode).execute(item);
        }
    }

    /**
     * In multi-server mode the result's thumbnail value is returned unchanged. In single-server
     * mode it is wrapped by plain concatenation as thumbnailUrl + thumbnail + authToken, so both
     * extra values must already be in URL form.
     */
    public static String getThumbnail(Search search, boolean isSingleNAS, String thumbnailUrl, String authToken) {
        if (! isSingleNAS) {
            return search.getActions().getThumbnail();
        } else {
            return thumbnailUrl + search.getActions().getThumbnail() + authToken;
        }
    }

    /**
     * Remote counterpart of OpenFileListWithMMMTask, with the same order of steps and the same
     * parallel mediaList and searchList. Entries here point at server URLs built from each
     * result's session rather than at local paths.
     */
    private static class OpenMediaListWithMMMTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String thumbnailUrl;
        private String authToken;
        private boolean isSingleNAS;
        private Search mSearch;
        /**
         * Stays 0 when mSearch is not among the media results.
         */
        private int position;
        private ArrayList<Search> searchResults;
        private ArrayList<Search> searchList = new ArrayList<>();
        private ArrayList<MultiMediaInfo> mediaList = new ArrayList<>();

        public OpenMediaListWithMMMTask(Context context, Search mSearch, ArrayList<Search> searchResults, boolean isSingleNAS, String thumbnailUrl, String authToken) {
            this.context = context;
            this.mSearch = mSearch;
            this.searchResults = searchResults;
            this.isSingleNAS = isSingleNAS;
            this.thumbnailUrl = thumbnailUrl;
            this.authToken = authToken;
        }

        /**
         * Shows the loading dialog only when the context is a BasePageActivity. It is dismissed
         * again in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            if(context instanceof BasePageActivity){
                ((BasePageActivity) context).getLoadingDialog().show();
            }
        }

        /**
         * Keeps only results with a supported media extension and builds their URLs. Images get a
         * viewer URL and a large-thumbnail URL. Video and audio get a stream location and a cover
         * from getThumbnail. Type codes other than 0, 1 and 2 are skipped.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            for(Search search: searchResults){

                String extension = search.getExtension() == null ? "" : search.getExtension();

                if(MimeTypes.isSupportedMediaByExtension(extension)){
                    MultiMediaInfo multiMediaInfo = new MultiMediaInfo();
                    multiMediaInfo.type = MimeTypes.getMediaType(extension);

                    String url = covertOpenURL(search, extension);

                    // media types: 2 image, 1 video, 0 audio
                    if(multiMediaInfo.type == 2){
                        multiMediaInfo.photoUrl = url;
                        multiMediaInfo.photoTitle = search.getName();
                        multiMediaInfo.largeThumbUrl = covertLargeThumbURL(search, extension);
                        mediaList.add(multiMediaInfo);
                        searchList.add(search);
                    }else if(multiMediaInfo.type == 1 || multiMediaInfo.type == 0){
                        // An https viewer URL is passed through
                        // CommonResource.getUrlFromTransferHttpServer, keyed by the server's
                        // unique ID. An empty URL, which means encoding failed, is left as it is.
                        if(!url.isEmpty()){
                            if (url.startsWith("https")) {
                                url = CommonResource.getUrlFromTransferHttpServer(context, url, search.getQclSession().getServer().getUniqueID());
                            }
                        }
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.title = search.getTitle();
                        mediaInfo.location = url;

                        if(isSingleNAS){
                            mediaInfo.cover = getThumbnail(search, isSingleNAS, thumbnailUrl, authToken);
                        }else{
                            mediaInfo.cover = getThumbnail(search, isSingleNAS, thumbnailUrl, authToken);
                        }
                        multiMediaInfo.media = mediaInfo;
                        mediaList.add(multiMediaInfo);
                        searchList.add(search);
                    }
                }
            }

            // Matching needs both the result ID and the server unique ID, so a result with the
            // same ID from another server is not taken as the target. The last match wins.
            for(int count = 0; count< searchList.size(); count++){
                if(searchList.get(count).getId().equals(mSearch.getId()) && searchList.get(count).getQclSession().getServer().getUniqueID().equals(mSearch.getQclSession().getServer().getUniqueID())){
                    position = count;
                }
            }

            return null;
        }

        /**
         * Passes searchList in the slot for remote results, the opposite slot from the local task.
         */
        @Override
        protected void onPostExecute(Void unused) {
            if(context instanceof BasePageActivity){
                ((BasePageActivity) context).getLoadingDialog().dismiss();
            }

            MultiMediaViewPagerActivity.start(context, mediaList, searchList, null, position);
        }
    }

    /**
     * Collects display values for a photo into a map keyed by fixed names such as "modifydate" and
     * "iso". Each EXIF value is the raw attribute string, or null when the tag is missing.
     * "filesize" comes from the search model, formatted by formatCalculatedSize, and not from
     * EXIF.
     */
    public static ArrayMap GetExif(FileSearchModel fileSearchModel, ExifInterface exif)
    {
        ArrayMap<String,String> exifinfo = new ArrayMap<String, String>();
        exifinfo.put("modifydate", getTagString(ExifInterface.TAG_DATETIME, exif));
        exifinfo.put("filesize", formatCalculatedSize(fileSearchModel.getFileSize()));
        exifinfo.put("filelength", getTagString(ExifInterface.TAG_IMAGE_LENGTH, exif));
        exifinfo.put("filewidth", getTagString(ExifInterface.TAG_IMAGE_WIDTH, exif));
        exifinfo.put("cameramodel", getTagString(ExifInterface.TAG_MODEL, exif));
        exifinfo.put("exposuretime", getTagString(ExifInterface.TAG_EXPOSURE_TIME, exif));
        exifinfo.put("focallength", getTagString(ExifInterface.TAG_FOCAL_LENGTH, exif));
        exifinfo.put("iso", getTagString(ExifInterface.TAG_ISO_SPEED_RATINGS, exif));
        exifinfo.put("flash", getTagString(ExifInterface.TAG_FLASH, exif));
        exifinfo.put("fnumber", getTagString(ExifInterface.TAG_F_NUMBER, exif));

        return exifinfo;
    }

    /**
     * Thin wrapper that returns ExifInterface.getAttribute(tag), which is null when the tag is
     * absent.
     */
    public static String getTagString(String tag, ExifInterface exif) {
        return(exif.getAttribute(tag));
    }


    /**
     * Hashes the file with the named MessageDigest algorithm and returns lowercase hex, two
     * characters per byte. It returns null on any exception, including an unknown algorithm or an
     * unreadable file. The stream is closed in every case.
     */
    public static String getChecksum(final File file, final String type) {
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            final MessageDigest digest  = MessageDigest.getInstance(type);
            final byte[]        buffer  = new byte[32*1024];
            int                 len;
            // read returns -1 at end of stream, so the loop ends there. The len bound makes sure
            // only the bytes actually read are hashed.
            while ( (len = input.read(buffer)) > 0)
                digest.update(buffer, 0, len);
            final byte[]        raw     = digest.digest();
            String              hash    = "";
            for (byte b : raw)
                hash += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
            return hash;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null)
                try {
                    input.close();
                }
                catch (final IOException ignored) {
                }
        }
    }


    /**
     * Picks the largest 1024-based unit with a nonzero whole quotient and truncates toward zero.
     * For example, 1536 gives "1 KB", 1,048,575 gives "1023 KB" and 500 gives "500 bytes". A
     * negative size never has a positive quotient, so it falls through to "bytes".
     */
    public static String formatCalculatedSize(long size) {

        BigInteger size1 = BigInteger.valueOf(size);

        if (size1.divide(TB_BI).compareTo(BigInteger.ZERO) > 0) {
            return
                    String.valueOf(size1.divide(TB_BI)) + " TB";
        }
        if (size1.divide(GB_BI).compareTo(BigInteger.ZERO) > 0) {
            return
                    String.valueOf(size1.divide(GB_BI)) + " GB";
        }
        if (size1.divide(MB_BI).compareTo(BigInteger.ZERO) > 0) {
            return
                    String.valueOf(size1.divide(MB_BI)) + " MB";
        }
        if (size1.divide(KB_BI).compareTo(BigInteger.ZERO) > 0) {
            return
                    String.valueOf(size1.divide(KB_BI)) + " KB";
        }

        return size1 + " bytes";
    }

    /**
     * Sums sizes below directory recursively through sizeOf, skipping symbolic links so linked
     * trees are not counted twice or followed in a loop. It returns 0 when the listing is null.
     */
    public static long getDirectorySize(File directory) {
        long answer=0;

        File[] children = directory.listFiles();
        if (children==null)
            return 0;
        for(File file : children) {
            try {
                if (isSymlink(file))
                    continue;
                answer += sizeOf(file);
                // A negative total means the long sum has overflowed, so summing stops and the
                // overflowed value is returned.
                if (answer < 0)
                    break;
            } catch (IOException e) {
            }
        }
        return answer;
    }

    /**
     * Treats a file as a link when its canonical form differs from its absolute form. The parent
     * is canonicalized first, so links in ancestor folders are ignored and only the last path
     * segment is tested.
     */
    private static boolean isSymlink(File file) throws IOException {
        File fileInCanonicalDir = null;
        if (file.getParent() == null) {
            fileInCanonicalDir = file;
        } else {
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
        }

        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }

    /**
     * Together with getDirectorySize this forms a mutual recursion: directories are summed, and a
     * file contributes its length.
     */
    private static long sizeOf(File file) {
        return file.isDirectory() ? getDirectorySize(file) : file.length(); //covers both folders and files
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot. For example, "a.tar.gz"
     * gives "gz", ".hidden" gives "hidden" and "name." gives "". A null filename throws
     * NullPointerException.
     */
    public static String getExtension(String filename) {
        if (filename.lastIndexOf(".") == -1) {
            return "";
        } else {
            return filename.substring(filename.lastIndexOf(".") + 1, filename.length());
        }

    }

    /**
     * Only a "zip" extension counts, and the case of the letters is ignored.
     */
    public static boolean isSupportedArchive(File file) {
        String extension = getExtension(file.getName());
        if (extension.equalsIgnoreCase("zip")) {
            return true;
        }

        return false;
    }

    /**
     * Recursive total of file lengths below folder, logging each file and the total. Unlike
     * getDirectorySize it does not skip symbolic links and has no overflow check.
     */
    public static long getFileSize(File folder) throws Exception {
        Log.d("SimpleUtils", "[getFileSize] folder path= " + folder.getPath());
        File[] children = folder.listFiles();
        long total = 0;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                long childSize;
                if (children[i].isDirectory()) {
                    childSize = getFileSize(children[i]);
                } else {
                    Log.d("SimpleUtils", "[getFileSize] file name= " + children[i].getPath() + ", size= " + children[i].length());
                    childSize = children[i].length();
                }
                total += childSize;
            }
        }
        Log.d("SimpleUtils", "[getFileSize] total size= " + total);
        return total;
    }


    /**
     * Masks the screen-size bits of screenLayout, so both large and xlarge layouts count as a
     * tablet.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline. For example, 10 dp at 480 dpi gives 10 × 3 =
     * 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel. For example, 30 px at 480 dpi gives 30 / 3 = 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Splits a saved query string into its filter fields. For example, report kind:"Document"
     * path:"/share" gives kind list ["Document"], path "/share" and keyword "report". Kind,
     * category and name can repeat and are collected into lists.
     */
    public static HistoryResultItem parseQuery(String query) {
        HistoryResultItem history = new HistoryResultItem();
        // all patterns run on the original query; matches are stripped from the remainder
        String remaining = query;

        Pattern kindPattern = Pattern.compile("kind:\"[^\"]*\"");
        Matcher kindMatcher = kindPattern.matcher(query);

        while (kindMatcher.find()) {
            String found = kindMatcher.group();
            history.getKindList().add(found.replace("kind:\"", "").replace("\"", ""));
            // String.replace removes every occurrence of the exact matched text from the
            // remainder, including repeats of the same filter.
            remaining = remaining.replace(found, "");
        }

        Pattern categoryPattern = Pattern.compile("category:\"[^\"]*\"");
        Matcher categoryMatcher = categoryPattern.matcher(query);

        while (categoryMatcher.find()) {
            String found = categoryMatcher.group();
            history.getCategoryList().add(found.replace("category:\"", "").replace("\"", ""));
            remaining = remaining.replace(found, "");
        }

        Pattern filenamePattern = Pattern.compile("name:\"[^\"]*\"");
        Matcher filenameMatcher = filenamePattern.matcher(query);

        while (filenameMatcher.find()) {
            String found = filenameMatcher.group();
            history.getFilenameList().add(found.replace("name:\"", "").replace("\"", ""));
            remaining = remaining.replace(found, "");
        }

        Pattern pathPattern = Pattern.compile("path:\"[^\"]*\"");
        Matcher pathMatcher = pathPattern.matcher(query);

        while (pathMatcher.find()) {
            String found = pathMatcher.group();
            // path holds a single value, so when several path filters appear the last one wins.
            // The same applies to modified below.
            history.setPath(found.replace("path:\"", "").replace("\"", ""));
            remaining = remaining.replace(found, "");
        }

        Pattern modifiedPattern = Pattern.compile("modified:\"[^\"]*\"");
        Matcher modifiedMatcher = modifiedPattern.matcher(query);

        while (modifiedMatcher.find()) {
            String found = modifiedMatcher.group();
            history.setModifiedDate(found.replace("modified:\"", "").replace("\"", ""));
            remaining = remaining.replace(found, "");
        }

        // Whatever remains after the filters are removed becomes the keyword, with quotes removed
        // and whitespace trimmed. When nothing remains, the keyword is left unset.
        if (remaining.trim().length() > 0) {
            history.setKeyword(remaining.replace("\"", "").trim());
        }

        return history;
    }

    /**
     * Returns milliseconds since the epoch as a decimal string, which is the form the timestamp
     * parsers below read.
     */
    public static String getCurrentTimestamp() {
        return Long.valueOf(System.currentTimeMillis()).toString();
    }

    /**
     * Parses a millisecond timestamp string and formats it in the device's default time zone with
     * English month names. A non-numeric or null string throws NumberFormatException.
     */
    public static String convertTimestampToDate(String timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

        long lastModifiedMillisec = Long.parseLong(timestamp);
        Calendar lastModifiedCal = Calendar.getInstance();
        lastModifiedCal.setTimeInMillis(lastModifiedMillisec);
        return formatter.format(lastModifiedCal.getTime());
    }

    /**
     * Same parsing as convertTimestampToDate, but gives a short month name, the day and the year.
     */
    public static String convertTimestampToDay(String timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd.yyyy", Locale.ENGLISH);

        long lastModifiedMillisec = Long.parseLong(timestamp);
        Calendar lastModifiedCal = Calendar.getInstance();
        lastModifiedCal.setTimeInMillis(lastModifiedMillisec);
        return formatter.format(lastModifiedCal.getTime());
    }

    /**
     * Two timestamps count as the same date when their local yyyyMMdd strings are equal. Instants
     * a minute apart on either side of local midnight therefore differ. Either string being
     * non-numeric throws NumberFormatException.
     */
    public static boolean checkIsSameDate(String firstTime, String secondTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        long firstModifiedMillisec = Long.parseLong(firstTime);
        Calendar firstModifiedCal = Calendar.getInstance();
        firstModifiedCal.setTimeInMillis(firstModifiedMillisec);
        String firstDate = formatter.format(firstModifiedCal.getTime());

        long secondModifiedMillisec = Long.parseLong(secondTime);
        Calendar secondModifiedCal = Calendar.getInstance();
        secondModifiedCal.setTimeInMillis(secondModifiedMillisec);
        String secondDate = formatter.format(secondModifiedCal.getTime());

        return firstDate.equals(secondDate);
    }

    /**
     * Reads the history switch from the private "qsirch_preferences" file. It returns false when
     * the key has never been written.
     */
    public static boolean isSavingHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("historySetting", false);
    }

    /**
     * Picks a value from the number of logged-in servers. One server gives 50, two give 25, three
     * give 17, four give 12 and five give 10, which is 50 split across the servers and rounded.
     * Zero or more than five servers fall to the default of 50.
     */
    public static int getOffset() {
        int serverSize = CommonResource.LOGGEDIN_QCL_SERVERS.size();
        int offset = 0;

        switch (serverSize) {
            case 1:
                offset = 50;
                break;
            case 2:
                offset = 25;
                break;
            case 3:
                offset = 17;
                break;
            case 4:
                offset = 12;
                break;
            case 5:
                offset = 10;
                break;
            default:
                offset = 50;
        }

        return offset;
    }
}
