/*
 * Turns absolute paths into walks through a document tree the user granted. getStorageInfo fills
 * the shared static volume list; getInternalStorageRoot reads it, and getAbsolutePath uses it to
 * map a document id's volume to a root, filling it first if empty. The expected order is
 * chooseDocumentFolderForPermission, then setDocumentFolderPermission with the returned uri, after
 * which getExternalStoragePermissionInfo lists the tree with its path. The file methods take that
 * info plus a path under its root, cut off the root's length, and find or create each folder name
 * in turn through DocumentFile.
 */
package com.lanmetro.common.library.sdcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage Access Framework helpers: the storage volumes, the document trees the user granted, and
 * file operations inside such a tree addressed by absolute paths ("/storage/1A2B-3C4D/Movies/a.mp4").
 */
public class QCL_SAFFunc {

    /**
     * Last result of getStorageInfo, replaced as a whole on each call; it starts empty, which
     * makes getAbsolutePath fill it on first use.
     */
    private static List<QCL_StorageInfo> mStorageInfos = new ArrayList<>();

    /** Internal storage first, then each removable volume (found through the app's external dirs). */
    public static List<QCL_StorageInfo> getStorageInfo(Context context) {
        List<QCL_StorageInfo> infos = new ArrayList<>();
        infos.add(new QCL_StorageInfo(QCL_StorageInfo.StorageType.InternalSD,
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "primary"));
        // Index 0 of the app's external dirs lies on the internal storage, already added above, so
        // the loop starts at 1; null entries, for volumes not currently available, are skipped.
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null || !dirs[i].getPath().contains("/Android/data"))
                continue;
            // Cuts off the app-specific tail: "/storage/1A2B-3C4D/Android/data/pkg/files" gives
            // root "/storage/1A2B-3C4D" and volume id "1A2B-3C4D".
            String root = dirs[i].getPath().substring(0, dirs[i].getPath().indexOf("/Android/data"));
            infos.add(new QCL_StorageInfo(QCL_StorageInfo.StorageType.ExternalSD, root + "/", new File(root).getName()));
        }
        // Stored for getInternalStorageRoot and getAbsolutePath; the caller gets the same list
        // object.
        mStorageInfos = infos;
        return infos;
    }

    /** Root of the internal storage ("/storage/emulated/0/"), null before getStorageInfo ran. */
    public static String getInternalStorageRoot() {
        for (QCL_StorageInfo info : mStorageInfos)
            if (info.mStorageType == QCL_StorageInfo.StorageType.InternalSD)
                return info.mAbsolutePath;
        return null;
    }

    /** The granted trees that may be written. */
    public static List<QCL_ExternalStoragePermissionInfo> getExternalStoragePermissionInfo(Context context) {
        List<QCL_ExternalStoragePermissionInfo> result = new ArrayList<>();
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // Only grants with write access are listed; read-only trees are dropped.
            if (!permission.isWritePermission())
                continue;
            String path = getAbsolutePath(context, permission.getUri(), true);
            if (path != null)
                result.add(new QCL_ExternalStoragePermissionInfo(permission.getUri(), path.endsWith("/") ? path : path + "/"));
        }
        return result;
    }

    /** Maps a document uri ("primary:Download/x" or "1A2B-3C4D:Movies") to an absolute path. */
    public static String getAbsolutePath(Context context, Uri uri, boolean isTreeUri) {
        // A tree uri carries the granted folder's id, a document uri the item's own id; both read
        // as volume, colon, relative path.
        String docId = isTreeUri ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
        int colon = docId.indexOf(':');
        // "1A2B-3C4D:Movies" gives volume "1A2B-3C4D" and relative "Movies"; an id with no colon
        // is a volume root with relative "".
        String volume = colon < 0 ? docId : docId.substring(0, colon);
        String relative = colon < 0 ? "" : docId.substring(colon + 1);
        // Fills the volume list on first use so the volume id can be matched below.
        if (mStorageInfos.isEmpty())
            getStorageInfo(context);
        // Fallback when no known volume has this id. For "primary:Download/x" the internal entry's
        // id "primary" matches instead, and the result is its root plus "Download/x", e.g.
        // "/storage/emulated/0/Download/x".
        String root = "/storage/" + volume + "/";
        for (QCL_StorageInfo info : mStorageInfos) {
            if (info.mUUID.equals(volume))
                root = info.mAbsolutePath;
        }
        return root + relative;
    }

    /** Opens the system folder picker; the result comes back to the activity with requestCode. */
    public static void chooseDocumentFolderForPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag is what lets setDocumentFolderPermission keep the grant later; read
        // and write are both asked for because the file methods here write.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Keeps read/write access to the picked tree across restarts. */
    public static void setDocumentFolderPermission(Activity activity, Uri uri) {
        // Must be called with the uri the picker returned; only then does the tree appear among
        // the persisted permissions, and so in getExternalStoragePermissionInfo.
        activity.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** The document of a folder inside the tree, created on the way when create is true. */
    private static DocumentFile getFolder(Context context, QCL_ExternalStoragePermissionInfo info, String folderPath, boolean create) {
        // folderPath must lie under info.mAbsolutePath: only that root's length is cut off, and
        // the rest is walked one name at a time from the tree's top.
        DocumentFile folder = DocumentFile.fromTreeUri(context, info.getUri());
        // A path no longer than the root, e.g. the root itself, leaves relative empty, so the
        // tree's top folder is returned.
        String relative = folderPath.length() > info.mAbsolutePath.length() ? folderPath.substring(info.mAbsolutePath.length()) : "";
        for (String name : relative.split("/")) {
            // Empty names from doubled or trailing slashes are skipped; once the walk has failed,
            // folder stays null for the remaining names.
            if (folder == null || name.isEmpty())
                continue;
            DocumentFile child = folder.findFile(name);
            if (child == null && create)
                child = folder.createDirectory(name);
            // A missing name (when create is false) or a name held by a file ends the walk with
            // null; e.g. "Movies/a.mp4/x" fails at "a.mp4" if that is a file.
            folder = child != null && child.isDirectory() ? child : null;
        }
        return folder;
    }

    private static DocumentFile getFile(Context context, QCL_ExternalStoragePermissionInfo info, String folderPath, String name) {
        DocumentFile folder = getFolder(context, info, folderPath, false);
        return folder == null ? null : folder.findFile(name);
    }

    /**
     * "/storage/X/Movies/a.mp4" gives "/storage/X/Movies/"; a path with no "/" gives "".
     */
    private static String folderOf(String fullPath) {
        return fullPath.substring(0, fullPath.lastIndexOf('/') + 1);
    }

    /**
     * The same example gives "a.mp4"; with no "/", the whole string.
     */
    private static String nameOf(String fullPath) {
        return fullPath.substring(fullPath.lastIndexOf('/') + 1);
    }

    /** Output stream on a file of the tree (created if missing), appending or from the start. */
    public static OutputStream openExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String fullPath, boolean append) throws IOException {
        return openExternalStorageDocumentFile(context, info, fullPath, append, -1);
    }

    /** As above; an offset above 0 keeps the file's content and writes from that offset. */
    public static OutputStream openExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String fullPath, boolean append, long offset) throws IOException {
        // Missing parent folders are created first, so writing into a new subfolder needs no
        // separate mkdir.
        DocumentFile folder = getFolder(context, info, folderOf(fullPath), true);
        if (folder == null)
            throw new FileNotFoundException(fullPath);
        DocumentFile file = folder.findFile(nameOf(fullPath));
        // An existing file is reused, so its content is kept or cut according to the mode chosen
        // below.
        if (file == null)
            file = folder.createFile("application/octet-stream", nameOf(fullPath));
        if (file == null)
            throw new FileNotFoundException(fullPath);
        // The flags pick the mode: append gives "wa"; otherwise an offset of, say, 1024 gives
        // "rw", keeping the content, and 0 or -1 gives "rwt", which truncates the file first.
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(file.getUri(), append ? "wa" : offset > 0 ? "rw" : "rwt");
        if (pfd == null)
            throw new FileNotFoundException(fullPath);
        // Closing the stream also closes the descriptor the resolver opened, so the caller has
        // only one thing to close.
        FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor()) {
            @Override
            public void close() throws IOException {
                super.close();
                pfd.close();
            }
        };
        // Sets where the next write starts, e.g. at byte 1024, leaving the earlier bytes in place.
        if (offset > 0)
            out.getChannel().position(offset);
        return out;
    }

    public static InputStream openExternalStorageDocumentFileInputStream(Context context, QCL_ExternalStoragePermissionInfo info, String fullPath, long offset) throws IOException {
        DocumentFile file = getFile(context, info, folderOf(fullPath), nameOf(fullPath));
        if (file == null)
            throw new FileNotFoundException(fullPath);
        InputStream in = context.getContentResolver().openInputStream(file.getUri());
        // The stream may be null if the resolver returns none. A short skip is only logged, and
        // the stream is still returned, positioned wherever skip stopped.
        if (in != null && offset > 0 && in.skip(offset) < offset)
            DebugLog.log("openExternalStorageDocumentFileInputStream: short skip " + fullPath);
        return in;
    }

    public static boolean existExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String folderPath, String name) {
        DocumentFile file = getFile(context, info, folderPath, name);
        // False both when the folder or file cannot be found and when the found document no longer
        // exists.
        return file != null && file.exists();
    }

    public static boolean deleteExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String folderPath, String name) {
        DocumentFile file = getFile(context, info, folderPath, name);
        return file != null && file.delete();
    }

    public static boolean renameExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String folderPath, String oldName, String newName) {
        DocumentFile file = getFile(context, info, folderPath, oldName);
        return file != null && file.renameTo(newName);
    }

    public static boolean mkdirExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String folderPath, String name) {
        // getFolder skips the empty name a doubled "/" makes, and every missing folder on the way
        // is created; the result is false when a name on the path is a file or a creation fails.
        return getFolder(context, info, folderPath + "/" + name, true) != null;
    }

    public static DocumentFile[] listFile(Context context, QCL_ExternalStoragePermissionInfo info, String path) {
        DocumentFile folder = getFolder(context, info, path, false);
        // Null, not an empty array, when the folder cannot be found.
        return folder == null ? null : folder.listFiles();
    }
}
