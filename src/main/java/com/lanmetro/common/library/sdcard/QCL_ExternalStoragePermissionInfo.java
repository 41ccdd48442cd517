package com.lanmetro.common.library.sdcard;

import android.net.Uri;

/**
 * A document tree the user granted (Storage Access Framework): its tree uri and the folder it
 * stands for, as an absolute path ending with "/".
 */
public class QCL_ExternalStoragePermissionInfo {

    public String mAbsolutePath;
    private final Uri mUri;

    public QCL_ExternalStoragePermissionInfo(Uri uri, String absolutePath) {
        mUri = uri;
        mAbsolutePath = absolutePath;
    }

    public Uri getUri() {
        return mUri;
    }
}
