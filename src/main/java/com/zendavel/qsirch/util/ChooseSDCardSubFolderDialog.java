/*
 * Shows a folder picker over the device's storage roots and reports the chosen path through
 * OnChooseFolderDialogListener. show builds an AlertDialog whose list is backed by FolderAdapter
 * and whose header TextView holds a readable label as text and the real current path as its tag.
 * Each row click works out the next path from that tag and calls folderChanged, which refills the
 * rows, rewrites both label and tag, and enables OK only inside a storage root. Static fields keep
 * the first non-writable storage root and the paths derived from it, and show, the click handler
 * and checkIsDefaultPath share them across calls.
 */
package com.zendavel.qsirch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendavel.qsirch.R;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class ChooseSDCardSubFolderDialog
{
    /**
     * First storage root that fails isWritablePath, set by show; it is never reset, so a value
     * from an earlier call survives when no root fails later.
     */
    public static String mReadOnlySdcardPath = "";
    /**
     * App-specific folder on that root: root "/storage/sdcard1" and package p give
     * "/storage/sdcard1/Android/data/p/"; when set, it ends with a slash.
     */
    public static String mDefaultExternalStoragePath = "";
    /**
     * The same folder plus "localfolder/"; created and reported when the special-mode default-path
     * row is clicked.
     */
    public static String mDefaultExternalStorageLocalFolderPath = "";
    private static final String UP_ONE_LEVEL = "..";
    /**
     * Internal storage root, refreshed by each show call; the adapter uses it to label internal
     * storage in rows and header text.
     */
    protected static String mInternalStoragePath;

    /**
     * Returns false and shows nothing when activity or listener is null, when the storage paths or
     * internal root are unavailable, or when the layout lacks its header or list; otherwise it
     * shows the dialog and returns true. currentFolderPath must be non-empty, and strFolderDefault
     * must be null or non-empty, because the last character of each is read.
     */
    public static boolean show(final Activity activity, final String currentFolderPath, final String strFolderDefault, final OnChooseFolderDialogListener listener)
    {
        if (activity != null && listener != null) {
            // Must run before getPaths so the helper has storage options to report; a null array
            // aborts.
            QCL_StorageHelper.determineStorageOptions(activity);
            if (QCL_StorageHelper.getPaths() == null) {
                return false;
            }
            mInternalStoragePath = QCL_SAFFunc.getInternalStorageRoot();
            if (mInternalStoragePath == null) {
                return false;
            }
            // Storage roots offered in the root list; each root row keeps its own path.
            List<String> sdcardsPathList = new ArrayList<String>();
            for (int idx = 0; idx < QCL_StorageHelper.getPaths().length; idx++) {
                sdcardsPathList.add(QCL_StorageHelper.getPaths()[idx]);
            }
            String currentFolderPathToUse = currentFolderPath;
            // Drops one trailing slash, so "/storage/x/" becomes "/storage/x" and joined child
            // paths get no double slash; "/" alone becomes empty, which folderChanged maps back to
            // "/".
            if (currentFolderPathToUse.charAt(currentFolderPathToUse.length() - 1) == '/') {
                currentFolderPathToUse = currentFolderPathToUse.substring(0, currentFolderPathToUse.length() - 1);
            }
            String strFolderDefaultUsed = strFolderDefault;
            // Same trimming for the default path, which the Default button reports in its trimmed
            // form.
            if (strFolderDefaultUsed != null && strFolderDefaultUsed.charAt(strFolderDefaultUsed.length() - 1) == '/') {
                strFolderDefaultUsed = strFolderDefaultUsed.substring(0, strFolderDefaultUsed.length() - 1);
            }

            LayoutInflater layoutInflater = LayoutInflater.from(activity);

            // Inflated without a parent because the dialog becomes its container through setView.
            View view = layoutInflater.inflate(R.layout.hd_content_choose_folder, null);

            if (view == null) {
                return false;
            }
            final TextView folderTextView = (TextView) view.findViewById(R.id.IDTV_CURRENT_FOLDER);
            if (folderTextView == null) {
                return false;
            }

            ListView folderListView = (ListView) view.findViewById(R.id.IDLV_FOLDERS);
            if (folderListView == null) {
                return false;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.selectFolder);
            builder.setView(view);

            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    String choosePath = "";
                    // The tag, not the text, holds the real path; the text is a display label
                    // written by folderChanged.
                    String folderPath = (String) folderTextView.getTag();
                    choosePath = folderPath;
                    if (!isWritablePath(activity, folderPath)) {
                        checkIsDefaultPath(folderPath);
                    }

                    dialog.dismiss();
                    // Reports the tag path as it is, whether or not isWritablePath accepts it.
                    listener.onChooseFolder(choosePath);
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            final String folderDefault = strFolderDefaultUsed;

            // The Default button exists only when a default path was given.
            if (folderDefault != null) {
                builder.setNeutralButton(R.string.default_btn, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        listener.onChooseFolder(folderDefault);
                    }
                });
            }

            // Created before the click listener, which captures it to pass to folderChanged and to
            // dismiss it.
            final AlertDialog dialog = builder.create();

            // Picks the first root that fails isWritablePath: with roots "/storage/emulated/0" and
            // "/storage/sdcard1", where only the second fails, the derived paths point under
            // "/storage/sdcard1".
            for (int idx = 0; idx < sdcardsPathList.size(); idx++) {
                if (!isWritablePath(activity, sdcardsPathList.get(idx))) {
                    mReadOnlySdcardPath = sdcardsPathList.get(idx);
                    if (!mReadOnlySdcardPath.isEmpty()) {
                        mDefaultExternalStoragePath = mReadOnlySdcardPath + "/Android/data/" + activity.getPackageName() + "/";
                        mDefaultExternalStorageLocalFolderPath = mDefaultExternalStoragePath + "localfolder" + "/";
                    }
                    break;
                }
            }

            // The adapter keeps the same root list, so the positions of root rows map to these
            // paths by index.
            final FolderAdapter folderAdapter = new FolderAdapter(activity, mInternalStoragePath, sdcardsPathList, layoutInflater, folderTextView);
            folderListView.setAdapter(folderAdapter);
            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    FolderItem fi = (FolderItem) folderAdapter.getItem(position);
                    // Level stays 0 in the root list or in special mode; otherwise it is the
                    // clicked row's level minus one for ".." and plus one for a folder.
                    int selectFolderLevel = 0;
                    if (fi.name.equals(UP_ONE_LEVEL)) {
                        if (!folderAdapter.isInRoot() && !folderAdapter.isIsSpecialProcess()) {
                            selectFolderLevel = fi.level - 1;
                        }
                    } else {
                        if (!folderAdapter.isInRoot() && !folderAdapter.isIsSpecialProcess()) {
                            selectFolderLevel = fi.level + 1;
                        }
                    }

                    String selectFolderPath = fi.name;
                    // A null name ends handling with no navigation.
                    if (selectFolderPath == null) {
                        return;
                    }
                    // The current real path, as last stored in the tag by folderChanged.
                    String currentFolderPath = (String) folderTextView.getTag();
                    // In the root list, each row carries the path of its storage root.
                    if (folderAdapter.isInRoot() && !selectFolderPath.equals(UP_ONE_LEVEL)) {
                        String sdcardPath = fi.path;
                        folderAdapter.folderChanged(dialog, sdcardPath, selectFolderLevel);
                    } else {
                        //check need create folder case [Select other path]
                        if(folderAdapter.isIsSpecialProcess()) {
                            //for readonly sdcard [default external path]
                            if (!mReadOnlySdcardPath.isEmpty() && selectFolderPath.endsWith(String.format(activity.getString(R.string.sdcard_default_path), getSdcardNumber(mReadOnlySdcardPath)))) {
                                // Reached when the row ends with the default-path label formatted
                                // with getSdcardNumber of the read-only root, so root
                                // "/storage/sdcard1" gives number 1; the localfolder directory is
                                // created when its path is known, then the dialog closes and
                                // reports that path.
                                if (!mDefaultExternalStorageLocalFolderPath.isEmpty()) {
                                    QCL_File DefaultExternalStorageLocalFolder = new QCL_File(activity, mDefaultExternalStorageLocalFolderPath);
                                    DefaultExternalStorageLocalFolder.mkdir();
                                }
                                dialog.dismiss();
                                listener.onChooseFolder(mDefaultExternalStorageLocalFolderPath);
                            }
                            //for other sdcard path
                            else if(!mReadOnlySdcardPath.isEmpty() && selectFolderPath.endsWith(activity.getString(R.string.other_path))) {
                                //open sdcard root
                                folderAdapter.folderChanged(dialog, mReadOnlySdcardPath, selectFolderLevel);
                            }
                            else{
                                // Any other row in special mode, including "..", goes up from the
                                // current path; the handler then returns without the normal path
                                // joining below.
                                processUpOneLevel(dialog , folderAdapter , currentFolderPath , selectFolderLevel);
                            }
                            return;
                        }
                        //root level has not up level case
                        if (currentFolderPath.equals("/")) {
                            // At "/" the child is appended without another slash, so "storage"
                            // gives "/storage".
                            fi.path = currentFolderPath + selectFolderPath;
                            folderAdapter.folderChanged(dialog, fi.path, selectFolderLevel);
                        } else if (!selectFolderPath.equals(UP_ONE_LEVEL)) {
                            // Elsewhere the name is joined with a slash: "/storage/x" and "Music"
                            // give "/storage/x/Music".
                            fi.path = currentFolderPath + '/' + selectFolderPath;
                            folderAdapter.folderChanged(dialog, fi.path, selectFolderLevel);
                        } else {
                            fi.path = currentFolderPath;
                            // ".." moves to the parent of the current path.
                            processUpOneLevel(dialog , folderAdapter , currentFolderPath , selectFolderLevel);
                        }
                    }
                }
            });

            dialog.show();

            // Runs after show because AlertDialog.getButton returns null until the dialog is
            // shown, and folderChanged needs the OK button to set whether it is enabled.
            folderAdapter.folderChanged(dialog, currentFolderPathToUse, 0);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Cuts the path at its last slash, so "/storage/x/Music" gives "/storage/x". A path without a
     * slash is left alone. A last slash at index 0, as in "/storage", gives "", which
     * folderChanged turns into "/", and a last slash at index 1 goes straight to "/". Going up
     * from "/storage/emulated/0" gives "/storage/emulated"; if no storage root is a prefix of
     * that, folderChanged shows the root list.
     */
    public static void processUpOneLevel(final AlertDialog dialog , final FolderAdapter folderAdapter , final String currentFolderPath ,int selectFolderLevel){
        int parentSlashPos = currentFolderPath.lastIndexOf("/");

        if (parentSlashPos < 0) {
            return;
        } else if (parentSlashPos == 1) {
            folderAdapter.folderChanged(dialog, "/", selectFolderLevel);
        } else {
            folderAdapter.folderChanged(dialog, currentFolderPath.substring(0, parentSlashPos), selectFolderLevel);
        }
    }
    /**
     * Appends a slash so the folder itself matches: with default path
     * "/storage/sdcard1/Android/data/p/", the input "/storage/sdcard1/Android/data/p" returns
     * true. Returns false while no read-only root has been found, because the default path is then
     * empty.
     */
    public static boolean checkIsDefaultPath(String choosePath)
    {
        boolean isDefaultPath = false;
        choosePath += "/";
        if(!mDefaultExternalStoragePath.isEmpty() && choosePath.startsWith(mDefaultExternalStoragePath)) {
            isDefaultPath = true;
        }
        return isDefaultPath;
    }

    /**
     * Receives the chosen path from OK, from Default, or from the special-mode default-path row.
     */
    public interface OnChooseFolderDialogListener
    {
        public void onChooseFolder(String folderPath);
    }



    /**
     * null is never writable, and before KitKat any non-null path counts as writable. From KitKat
     * on, the path must pass canWrite. A path containing "sdcard" whose digits form a number above
     * 0 is also refused: "/mnt/sdcard1" gives 1 and false, "/storage/sdcard1/d2" gives 12,
     * "/sdcard" has no digits and stays writable. Any number of digits is handled.
     */
    public static boolean isWritablePath(final Context context, final String path) {
        if(path != null ) {
            QCL_File clickedFile = new QCL_File(context, path);
            // Both the absolute path and the given path are logged on every call with a non-null
            // path.
            DebugLog.log("clickedFile.getAbsolutePath(): " + clickedFile.getAbsolutePath());
            DebugLog.log("clickedFile.getPath(): " + clickedFile.getPath());
            if (QCL_AndroidVersion.isKitKatOrLater()) {
                if (!QCL_StorageHelper.canWrite(context, clickedFile.getAbsolutePath())) {
                    return false;
                }
                // The substring test is case-sensitive, so a path that contains only "SDCARD1" is
                // not refused by this check.
                if(clickedFile.getAbsolutePath().contains("sdcard")) {
                    String tmpArray = Pattern.compile("[^0-9]").matcher(clickedFile.getAbsolutePath()).replaceAll("").trim();
                    if (tmpArray != null && !tmpArray.equals("") && !tmpArray.matches("0+")) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the digits of the first path segment that has any, so "/mnt/ext12/a3" gives "12". If
     * no segment has digits, the result is the last segment's empty string, so "/storage/emulated"
     * gives "". Only a null or empty path, or one that splits into no segments such as "/", keeps
     * "1".
     */
    private static String getSdcardNumber( String path ) {
        String folderName = "1";
        if( path != null && !path.equals("")) {
            String[] tmpArray = path.split("/");
            if( tmpArray != null && tmpArray.length > 0 ) {
                for(int i =0; i < tmpArray.length; i++) {
                    folderName = Pattern.compile("[^0-9]").matcher(tmpArray[i]).replaceAll("").trim();
                    if( folderName != null && !folderName.equals("")) {
                        break;
                    }
                }
            }
        }
        return folderName;
    }

    /**
     * Backs the folder list: folderChanged rebuilds mFoldersList and the header for a path, and
     * the click handler reads rows back through getItem.
     */
    private static class FolderAdapter extends BaseAdapter {
        private List<FolderItem> mFoldersList = null;
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<String> mSDCardsPathList;
        private String mInternalStorageRoot;
        private TextView mFolderTextView;
        /**
         * True while the list shows the storage roots instead of one folder's contents.
         */
        private boolean mIsInRoot = false;
        /**
         * Reset to false on every folderChanged; getView lays rows out differently when it is
         * true.
         */
        private boolean mIsSpecialProcess = false;
        private String mReadOnlySdcarPath = "";

        public FolderAdapter(Context context, String internalStorageRoot, List<String> sdcardsPathList, LayoutInflater layoutInflater, TextView folderTextView) {
            this.mContext = context;
            this.mLayoutInflater = layoutInflater;
            this.mInternalStorageRoot = internalStorageRoot;
            this.mSDCardsPathList = sdcardsPathList;
            this.mFolderTextView = folderTextView;

            // Stays empty, so the list shows nothing, until the first folderChanged.
            mFoldersList = new ArrayList<FolderItem>();

            for (int idx = 0; idx < mSDCardsPathList.size(); idx++) {
                if (!isWritablePath(context, mSDCardsPathList.get(idx))) {
                    mReadOnlySdcarPath = mSDCardsPathList.get(idx);
                    break;
                }
            }
        }

        public boolean isInRoot() {
            return this.mIsInRoot;
        }

        public boolean isIsSpecialProcess() {
            return mIsSpecialProcess;
        }

        /**
         * Picks the first root, in list order, that is a string prefix of the path; when none is,
         * the storage roots themselves are listed. The prefix test is textual, so
         * "/storage/sdcard10" matches a root "/storage/sdcard1".
         */
        public void folderChanged(final AlertDialog dialog, String strFolder, final int selectFolderLevel) {
            int sdcardRootIdx = -1;
            boolean isInSDcardRoot = false;
            String textVTagNameString = "";
            File[] files = null;

            // Null or empty becomes "/", which is also the path stored in the tag in that case.
            if (strFolder == null || strFolder.length() <= 0) {
                strFolder = "/";
            }
            mFoldersList.clear();
            this.mIsSpecialProcess = false;
            for (int idx = 0; idx < mSDCardsPathList.size(); idx++) {

                if (strFolder.startsWith(mSDCardsPathList.get(idx))) {
                    sdcardRootIdx = idx;
                    isInSDcardRoot = true;
                    break;
                }
            }

            if (isInSDcardRoot == false) {
                mIsInRoot = true;
                // One file per root at the same index as in mSDCardsPathList, so item.path below
                // can be taken from the list by that index.
                files = new QCL_File[mSDCardsPathList.size()];
                for (int idx = 0; idx < mSDCardsPathList.size(); idx++) {
                    files[idx] = new QCL_File(mContext, mSDCardsPathList.get(idx));
                }
                textVTagNameString = mContext.getString(R.string.str_local_storage);

            } else {
                mIsInRoot = false;
                String[] folders = strFolder.split("/");
                // A path such as "/storage/x" splits into three parts and gets a ".." row carrying
                // the passed level; a path without a slash gets none.
                if (folders.length > 1) {
                    mFoldersList.add(new FolderItem(UP_ONE_LEVEL, selectFolderLevel));
                }

                String sdcardRoot = mSDCardsPathList.get(sdcardRootIdx);

                // Header text for internal storage swaps the internal root for the local and
                // internal labels, so "/storage/emulated/0/DCIM" becomes
                // "<local>/<internal>/DCIM".
                if (sdcardRoot.startsWith(mInternalStorageRoot)) {
                    textVTagNameString = strFolder.replace(mInternalStorageRoot, mContext.getString(R.string.str_local_storage) + "/" + mContext.getString(R.string.str_internal_storage));

                } else {
                    // Other roots swap their parent folder for the local label: root
                    // "/storage/AB12" with path "/storage/AB12/x" gives "<local>/AB12/x". The root
                    // must contain a slash, because lastIndexOf returns -1 otherwise and
                    // subSequence throws; replace also swaps any later repeats of that text.
                    String currentFlodrName = sdcardRoot.subSequence(0, sdcardRoot.lastIndexOf("/")).toString();
                    textVTagNameString = strFolder.replace(currentFlodrName, mContext.getString(R.string.str_local_storage));
                }

                // A null listing leaves only the ".." row, if there is one.
                files = new QCL_File(mContext, strFolder).listFiles();
            }

            if (dialog != null) {
                Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (posBtn != null) {
                    // OK is enabled only inside a storage root, so the root list itself cannot be
                    // confirmed.
                    posBtn.setEnabled(isInSDcardRoot);
                }
            }

            if (files != null && files.length > 0) {
                for (int idx = 0; idx < files.length; idx++) {
                    // Only directories become rows; skipping a root keeps the index pairing,
                    // because idx indexes both files and the root list.
                    if (files[idx].isDirectory()) {
                        // Shows the internal root under its label; root-list clicks use the
                        // stored path, not this name.
                        FolderItem item;
                        if (files[idx].getPath().equals(mInternalStorageRoot)) {
                            item = new FolderItem(mContext.getString(R.string.str_internal_storage), selectFolderLevel);
                        } else {
                            item = new FolderItem(files[idx].getName(), selectFolderLevel);
                        }
                        if (mIsInRoot) {
                            item.path = mSDCardsPathList.get(idx);
                        }
                        mFoldersList.add(item);

                    }
                }
            }

            // The root list is left unsorted. Elsewhere ".." always sorts first, and other pairs
            // use natural order.
            if (isInSDcardRoot) {
                Collections.sort(mFoldersList, new Comparator<FolderItem>() {
                    @Override
                    public int compare(FolderItem lhs, FolderItem rhs) {
                        if (UP_ONE_LEVEL.equals(lhs.name)) {
                            return UP_ONE_LEVEL.equals(rhs.name) ? 0 : -1;
                        } else if (UP_ONE_LEVEL.equals(rhs.name)) {
                            return 1;
                        } else {
                            return new NaturalOrderComparator().compare(lhs.name, rhs.name);

                        }
                    }
                });
            }

            // The text is the readable label; the tag keeps the real path that OK and the click
            // handler read.
            mFolderTextView.setText(textVTagNameString);
            mFolderTextView.setTag(strFolder);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mFoldersList == null) {
                return 0;
            } else {
                return mFoldersList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null rather than throwing.
            if (position < 0 || position >= getCount()) {
                return null;
            } else {
                return mFoldersList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; otherwise a new row is inflated without a
            // parent.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.hd_folder_listview_item, null);
            }

            if (convertView == null) {
                return null;
            }
            final String folderName = ((FolderItem) getItem(position)).name;

            AppCompatImageView listImage = (AppCompatImageView) convertView.findViewById(R.id.listImage);
            if (listImage != null) {
                if (UP_ONE_LEVEL.equals(folderName)) {
                    listImage.setImageResource(R.drawable.ico_undo);
                } else {
                    listImage.setImageResource(R.drawable.qbu_ic_filetype_folder);
                }
                listImage.setVisibility(View.VISIBLE);
            }

            LinearLayout mainInfo = (LinearLayout) convertView.findViewById(R.id.linearLayout_MainInfo);
            LinearLayout mainInfoCenter = (LinearLayout) convertView.findViewById(R.id.linearLayout_MainInfoCenter);

            TextView ItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
            if (ItemTitle != null) {
                ItemTitle.setText(folderName);

                // Rows are recycled, so each branch sets the visibility of every part it uses. In
                // special mode ".." hides both layouts and other rows show their name centered
                // without an icon; otherwise the main layout shows and the centered one is hidden.
                if (this.mIsSpecialProcess == true) {
                    if (folderName.equals(UP_ONE_LEVEL)) {
                        mainInfo.setVisibility(View.GONE);
                        mainInfoCenter.setVisibility(View.GONE);
                    } else {
                        ItemTitle.setVisibility(View.VISIBLE);
                        if (listImage != null) {
                            listImage.setVisibility(View.GONE);
                        }
                        TextView ItemTitleCenter = (TextView)convertView.findViewById(R.id.ItemTitleCenter);
                        if( ItemTitleCenter != null) {
                            ItemTitleCenter.setText(folderName);
                        }
                        mainInfo.setVisibility(View.GONE);
                        mainInfoCenter.setVisibility(View.VISIBLE);
                    }
                } else {
                    ItemTitle.setVisibility(View.VISIBLE);
                    mainInfo.setVisibility(View.VISIBLE);
                    mainInfoCenter.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

    }

    /**
     * One list row: name is what is shown, path is set for root rows by the adapter and for
     * clicked rows by the click handler, and level is handed on to the next listing.
     */
    public static final class FolderItem {
        String name;
        String path;
        boolean isSelected = false;
        int level = 0;

        public FolderItem(String name, int level) {
            super();
            this.name = name;
            this.level = level;
        }

        /**
         * Leaves level at 0 and path null.
         */
        public FolderItem(String name, boolean isSelected) {
            super();
            this.name = name;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public int getLevel() {
            return level;
        }
    }
}
