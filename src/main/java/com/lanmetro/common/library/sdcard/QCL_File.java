/*
 * Wraps java.io.File so that each file operation picks between plain file access and a granted
 * Storage Access Framework document tree. shouldGetPermission decides the route: on Android 11 and
 * later, the tree route applies unless the app holds all-files access, and on older releases it
 * applies to paths outside the internal storage root. getPermissionInfo finds and caches the
 * granted tree that covers the path. The overridden operations and the stream factories then call
 * QCL_SAFFunc with that tree, or fall back to the superclass when no tree matches. Listings wrap
 * children back into QCL_File so that later calls keep the same routing.
 */
package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class QCL_File extends File {

    /**
     * Static, so existsAndPermission is serialized across every instance, not per file.
     */
    private static Object mFileExistLock = new Object();

    private Context mContext;

    private QCL_ExternalStoragePermissionInfo mPermissionInfo = null;

    /**
     * Path snapshot taken in the constructor; later calls compare against it and return it instead
     * of recomputing.
     */
    private String mPath = null;

    /**
     * Filled lazily by shouldGetPermission on Android 10 and earlier; stays null if QCL_SAFFunc
     * reports no internal root.
     */
    private String mLocalStorageRoot = null;

    /**
     * Captured once per instance; a grant or revocation of all-files access after construction is
     * not seen by this object.
     */
    private boolean mIsGetScopedStoragePermission = false;

    public QCL_File(Context context, File file) {
        super(file.getPath());
        constructorCommon(context);
    }

    public QCL_File(Context context, String pathname){
        super(pathname);
        constructorCommon(context);
    }

    public QCL_File(Context context, String parent, String child){
        super(parent, child);
        constructorCommon(context);
    }

    /**
     * Every constructor runs this after super(...), so getPath() already holds the final path when
     * mPath is copied.
     */
    private void constructorCommon(Context context){
        mContext = context;
        mPath = getPath();
        mIsGetScopedStoragePermission = isGetScopedStoragePermission();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Above Android 10 the answer depends only on all-files access. On Android 10 and earlier, a
     * missing internal root counts as needing permission, and otherwise any path outside that root
     * needs it.
     */
    public boolean shouldGetPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return !mIsGetScopedStoragePermission;
        }

        if (mLocalStorageRoot == null) {
            QCL_SAFFunc.getStorageInfo(mContext);
            mLocalStorageRoot = QCL_SAFFunc.getInternalStorageRoot();
        }

        if (mLocalStorageRoot == null) {
            return true;
        }
        return !mPath.startsWith(mLocalStorageRoot); // internal storage directory
    }

    /**
     * The result is cached only when a match is found; a null result is looked up again on every
     * call.
     */
    public QCL_ExternalStoragePermissionInfo getPermissionInfo() {
        if (mPermissionInfo == null) {
            // A file is matched by its parent folder, which keeps the trailing separator:
            // "/storage/sd/Music/a.mp3" becomes "/storage/sd/Music/", while a directory uses its
            // own path.
            String path = isDirectory() ? mPath : FilenameUtils.getFullPath(mPath);
            List<QCL_ExternalStoragePermissionInfo> infoList = QCL_SAFFunc.getExternalStoragePermissionInfo(mContext);
            QCL_ExternalStoragePermissionInfo temp = null;
            if (infoList != null && infoList.size() > 0) { // have get permission
                for (QCL_ExternalStoragePermissionInfo info : infoList) {
                    // The first granted tree that contains the path wins, so list order decides
                    // between overlapping grants.
                    if (QCL_StorageHelper.isHasSubPath(path, info.mAbsolutePath)) {
                        temp = info;
                        break;
                    }
                }
            }
            mPermissionInfo = temp;
        }
        return mPermissionInfo;
    }

    /**
     * Any failure gives null. A position of zero or less opens a non-append stream from the start
     * of the file.
     */
    public OutputStream seek(long position) {
        OutputStream fos = null;
        try {
            fos = getOutputStream(false, position);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fos;
    }

    @Override
    public boolean canWrite() {
        // On the tree route, write access means only that a granted tree covers the path; the file
        // itself is not checked.
        boolean result = false;
        if (!shouldGetPermission()) {
            result = super.canWrite();
        } else {
            getPermissionInfo();
            result = mPermissionInfo != null;
        }
        return result;
    }

    @Override
    public String getAbsolutePath(){
        return mPath;
    }

    @Override
    public boolean createNewFile() throws IOException {
        boolean result = false;
        if (!shouldGetPermission()) {
            result = super.createNewFile();
        } else {
            getPermissionInfo();
            if (mPermissionInfo == null) {
                DebugLog.log("CreateNewFile not get permission");
                result = super.createNewFile();
            } else {
                // On the tree route the file is created by opening and then closing an output
                // stream, and success means a stream was returned.
                OutputStream os = getOutputStream(false);
                result = os != null;
                if (os != null)
                    os.close();
            }
        }
        return result;
    }

    @Override
    public boolean renameTo(File dest) {
        // An exact path match is treated as a finished rename without touching the file system.
        if(mPath.equals(dest.getPath()))
            return true;

        boolean result = false;
        if (!shouldGetPermission()) {
            // A name that differs only in letter case goes through a temporary name in dest's
            // folder. For example, "a.txt" to "A.txt" first becomes "A.txt-<millis>" and then
            // "A.txt". The result is false if the first step fails.
            if(mPath.equalsIgnoreCase(dest.getPath())){
                File tempFile = new QCL_File(mContext, dest.getParent() + File.separator + dest.getName() + "-" + System.currentTimeMillis());
                if(super.renameTo(tempFile)){
                    result = tempFile.renameTo(dest);
                }
            } else {
                result = super.renameTo(dest);
            }
        } else {
            getPermissionInfo();
            if (mPermissionInfo == null) {
                DebugLog.log("Rename not get permission");
                result = super.renameTo(dest);
            } else {
                String fullPath = FilenameUtils.getFullPath(dest.getPath());
                // Renames inside the source's folder by old and new name; a move to another folder
                // is not done here and returns false.
                result = fullPath.equals(FilenameUtils.getFullPath(mPath))
                        && QCL_SAFFunc.renameExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName(), dest.getName());
            }
        }
        return result;
    }

    @Override
    public boolean exists() {
        boolean result = false;
        if (!shouldGetPermission()) {
            result = super.exists();
        } else {
            getPermissionInfo();
            if (mPermissionInfo == null) { // no permission
                DebugLog.log("Exists not get permission");
                result = super.exists();
            } else {
                // A tree root's mAbsolutePath ends with "/", so "/storage/sd" matches a grant of
                // "/storage/sd/" and is reported present without a document lookup.
                if (isDirectory() && mPermissionInfo.mAbsolutePath.equals(getPath() + "/"))// root directory
                    result = true;
                else {
                    String fullPath = FilenameUtils.getFullPath(getPath());
                    result = QCL_SAFFunc.existExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName());
                }
            }
        }
        return result;
    }

    /**
     * Returns 1 if the file exists, 0 if it does not or the check threw, and -1 when the tree
     * route applies but no granted tree covers the path.
     */
    public int existsAndPermission() {
        int result = 0;
        synchronized (mFileExistLock) {
            try {
                if (!shouldGetPermission()) {
                    result = super.exists() ? 1 : 0;
                } else {
                    getPermissionInfo();
                    if (mPermissionInfo == null) { // no permission
                        DebugLog.log("Exists not get permission");
                        result = -1;
                    } else {
                        if (isDirectory() && mPermissionInfo.mAbsolutePath.equals(getPath() + "/"))// root directory
                            result = 1;
                        else {
                            String fullPath = FilenameUtils.getFullPath(getPath());
                            result = QCL_SAFFunc.existExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName()) ? 1 : 0;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                result = 0;
            }
        }
        return result;
    }

    @Override
    public boolean delete() {
        boolean result = false;
        if (!shouldGetPermission()) {
            result = super.delete();
        } else {
            getPermissionInfo();
            if (mPermissionInfo == null) {
                DebugLog.log("Delete not get permission");
                result = super.delete();
            } else {
                String fullPath = FilenameUtils.getFullPath(getPath());
                result = QCL_SAFFunc.deleteExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName());
            }
        }
        return result;
    }

    @Override
    public void deleteOnExit() {
        super.deleteOnExit();
    }

    @Override
    public boolean mkdir() {
        boolean result = false;
        if (!shouldGetPermission()) {
            result = super.mkdir();
        } else {
            getPermissionInfo();
            if (mPermissionInfo == null) {
                DebugLog.log("mkdir not get permission");
                result = super.mkdir();
            } else {
                String fullPath = FilenameUtils.getFullPath(getPath());
                result = QCL_SAFFunc.mkdirExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName());
            }
        }
        return result;
    }

    @Override
    public boolean mkdirs() {
        boolean result = false;
        if (!shouldGetPermission()) {
            result = super.mkdirs();
        } else {
            getPermissionInfo();
            if (mPermissionInfo == null) {
                DebugLog.log("mkdirs not get permission");
                result = super.mkdirs();
            } else {
                String fullPath = FilenameUtils.getFullPath(getPath());
                // Uses the same single-level document call as mkdir, creating getName() inside the
                // parent folder.
                result = QCL_SAFFunc.mkdirExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName());
            }
        }
        return result;
    }

    /**
     * Each child keeps this instance's Context; the array is typed QCL_File[] so callers can cast
     * elements back.
     */
    private File[] convertToQCLFile(File[] fileList) {
        int len = fileList.length;
        ArrayList<File> list = new ArrayList<File>();
        for (int i = 0; i < len; i++) {
            QCL_File file = new QCL_File(mContext, fileList[i].getPath());
            list.add(file);
        }
        File[] result = list.toArray(new QCL_File[len]);
        list.clear();
        return result;
    }

    @Override
    public File[] listFiles() {
        // This mirrors the Android 11 branch of shouldGetPermission; the older internal-root rule
        // is not applied to listings.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !mIsGetScopedStoragePermission){
            getPermissionInfo();
            if (mPermissionInfo == null) {
                DebugLog.log("listFiles not get permission");
                // Without a matching grant the superclass array is returned as is, with plain File
                // elements that are not wrapped.
                return super.listFiles();
            } else {
                DocumentFile[] docFileList = QCL_SAFFunc.listFile(mContext, mPermissionInfo, mPath);
                if(docFileList != null) {
                    List<File> result = new ArrayList<>();
                    for (DocumentFile temp : docFileList) {
                        // Each document URI is converted back to an absolute path so the child can
                        // be routed again as a QCL_File.
                        String path = QCL_SAFFunc.getAbsolutePath(mContext, temp.getUri(), false);
                        File tempFile = new QCL_File(mContext, path);
                        result.add(tempFile);
                    }
                    File[] fileList = result.toArray(new QCL_File[0]);
                    return fileList;
                }
                // A null document listing is passed on as null, matching File.listFiles on
                // failure.
                return null;
            }
        }
        else {
            File[] fileList = super.listFiles();
            if (fileList != null) {
                File[] result = convertToQCLFile(fileList);
                // Only the temporary source array is cleared; the wrapped copies are returned.
                Arrays.fill(fileList, null);
                return result;
            } else
                return fileList;
        }
    }

    @Override
    public File[] listFiles(FilenameFilter filter) {
        // This overload always lists through the superclass, and the wrapping happens only when a
        // filter is given.
        File[] fileList = super.listFiles(filter);
        if (filter != null && fileList != null) {
            File[] result = convertToQCLFile(fileList);
            Arrays.fill(fileList, null);
            return result;
        } else
            return fileList;
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        // Goes through listFiles() so the filter receives QCL_File children, and the document tree
        // is used when it applies.
        File[] fileList = listFiles();
        if (filter != null && fileList != null) {
            List<File> list = new ArrayList<File>(fileList.length);
            for (File temp : fileList) {
                if (filter.accept(temp))
                    list.add(temp);
            }
            return list.toArray(new QCL_File[list.size()]);
        } else
            return fileList;
    }

    @Override
    public File getParentFile() {
        File file = super.getParentFile();
        if (file == null)
            return null;
        // Rewrapped so the parent keeps the same Context and routing.
        return new QCL_File(mContext, file.getPath());
    }
    public OutputStream getOutputStream(boolean append) throws FileNotFoundException {
        // -1 marks no seek, so the stream opens at the start or in append mode.
        return getOutputStream(append, -1);
    }

    /**
     * On the tree route with a grant, any IOException from the document call gives null rather
     * than the plain-file fallback.
     */
    public OutputStream getOutputStream(boolean append, long offset) throws FileNotFoundException {
        boolean isNeedGetPermission = shouldGetPermission();
        if (isNeedGetPermission) {
            QCL_ExternalStoragePermissionInfo permissionInfo = getPermissionInfo();
            try {
                if (permissionInfo != null)
                    return QCL_SAFFunc.openExternalStorageDocumentFile(mContext, permissionInfo, getPath(), append, offset);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // no granted document tree: fall back to plain file access
        try {
            // A positive offset writes in place from that byte through a RandomAccessFile channel
            // and ignores append. With offset 0 or -1 and append false, FileOutputStream truncates
            // the file.
            if (offset > 0) {
                RandomAccessFile rf = new RandomAccessFile(this, "rw");
                rf.seek(offset);
                return Channels.newOutputStream(rf.getChannel());
            } else {
                return new FileOutputStream(this, append);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors getOutputStream: the document tree when granted, otherwise plain reads, with a
     * positive offset skipped through a seek. Failures return null.
     */
    public InputStream getInputStream(long offset) {
        boolean isNeedGetPermission = shouldGetPermission();
        if (isNeedGetPermission) {
            QCL_ExternalStoragePermissionInfo permissionInfo = getPermissionInfo();
            try {
                if (permissionInfo != null)
                    return QCL_SAFFunc.openExternalStorageDocumentFileInputStream(mContext, permissionInfo, getPath(), offset);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // no granted document tree: fall back to plain file access
        try {
            if (offset > 0) {
                RandomAccessFile rf = new RandomAccessFile(this, "r");
                rf.seek(offset);
                return Channels.newInputStream(rf.getChannel());
            } else {
                return new FileInputStream(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Environment.isExternalStorageManager is resolved by reflection. Where the method does not
     * exist, getMethod throws, the exception is swallowed, and the result stays false.
     */
    private boolean isGetScopedStoragePermission(){
        Method mExternalManager = null;
        boolean result = false;
        try {
            try {
                mExternalManager = Environment.class.getMethod("isExternalStorageManager");
            }catch (NoSuchMethodException | SecurityException e){}
            if(mExternalManager != null) {
                // The method is static, so the receiver passed to invoke is ignored.
                result = (Boolean) (mExternalManager.invoke(Environment.class));
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }
}
