/*
 * Stands in for the device's external-storage documents provider so that storage-access calls made
 * under Robolectric reach real files under the test's external storage directory. Uris are mapped
 * to files through their document ids, and each storage-access request is answered directly on
 * those files. query answers single-document and child-listing requests, call performs deletes,
 * renames and creates, and openFile hands out descriptors. install must run before the app
 * resolves any of these uris, and tree builds the folder uri that a test returns as if the user
 * had picked it.
 */
package com.zendavel.qsirch.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.lanmetro.common.library.sdcard.QCL_SAFFunc;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Test helper: the device's storage documents provider, which Robolectric lacks, over its storage folder, answering
 * what the storage-access framework asks (a document, a folder's children, open, create, rename, delete). Ids are "primary:" + the path
 * under the storage root, as on a device.
 */
public class StorageDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** Registers the provider; the app reads the storage volumes again (each test has its own storage folder). */
    public static void install(Context context) {
        QCL_SAFFunc.getStorageInfo(context);
        Robolectric.setupContentProvider(StorageDocuments.class, AUTHORITY);
    }

    /** The tree of a folder, as the system folder picker returns it. */
    public static Uri tree(File folder) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, id(folder));
    }

    /**
     * Relativizes against the storage root, so a folder at root/Download/docs gives
     * "primary:Download/docs", and the root itself gives "primary:" with an empty path.
     */
    public static String id(File file) {
        return "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
    }

    /**
     * Keeps everything after the first colon as a path under the storage root. An id with no colon
     * gives indexOf -1, so the whole id is used as the path.
     */
    private static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        return new File(Environment.getExternalStorageDirectory(), id.substring(id.indexOf(':') + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor has exactly the requested columns, and MatrixCursor's row builder drops any
        // added column that is not in the projection, so callers may ask for any subset.
        MatrixCursor cursor = new MatrixCursor(projection);
        File f = file(uri);
        // Child-listing uris end in "/children" and list the folder's entries. Any other uri
        // describes the document itself. A missing document, or listFiles on a non-folder, gives
        // null, and the result is an empty cursor.
        File[] files = uri.getPath().endsWith("/children") ? f.listFiles() : f.exists() ? new File[]{f} : null;
        // Every row reports delete and write support. Anything that is not a folder gets a generic
        // binary mime type.
        for (int i = 0; files != null && i < files.length; i++)
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(files[i])).add(Document.COLUMN_DISPLAY_NAME, files[i].getName())
                    .add(Document.COLUMN_MIME_TYPE, files[i].isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_SIZE, files[i].length()).add(Document.COLUMN_LAST_MODIFIED, files[i].lastModified())
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE);
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri", Uri.class);
        // For a rename the target is a sibling in the same parent with the new display name. For a
        // create it is a child of the given folder. For a delete the display name defaults to "",
        // so the target resolves to the document itself.
        File f = file(uri), to = new File(method.endsWith("renameDocument") ? f.getParentFile() : f, extras.getString(Document.COLUMN_DISPLAY_NAME, ""));
        // The operation is chosen by the end of the method name. A create makes a folder only when
        // the requested mime type is the folder type, and makes an empty file otherwise.
        boolean done = method.endsWith("deleteDocument") ? f.delete() : method.endsWith("renameDocument") ? f.renameTo(to)
                : Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? to.mkdir() : createFile(to);
        // Any operation that reports false fails loudly here, so a test sees the failed request
        // instead of receiving a uri for a file that does not exist.
        if (!done) throw new IllegalStateException(method + " " + uri);
        Bundle out = new Bundle();
        // The returned uri names the renamed or created document under the same tree, which lets
        // the caller go on using it.
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(to)));
        return out;
    }

    /**
     * createNewFile returns false when the file already exists. I/O errors are also turned into
     * false, so call throws for both cases.
     */
    private static boolean createFile(File f) {
        try {
            return f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r", "w" or "rw", is converted to descriptor flags, and the
        // file is opened directly.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * getType, insert, delete and update give fixed answers, and the document operations here are
     * served through query, call and openFile instead.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
