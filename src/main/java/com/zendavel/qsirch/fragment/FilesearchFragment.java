/*
 * Scans this app's download folder and each folder named in the arguments, lists the files newest
 * first, and narrows them by the text in the search box. mAllFiles holds every scanned file,
 * mDatas holds the filtered subset the adapter shows, and mSelected holds the checked rows; filter
 * trims mSelected to mDatas on every run. Files are rescanned on each onResume and after each
 * delete. Multi-select is tied to the hosting OfflineSearchActivity's action mode: setCheckBoxView
 * starts or ends it, and updateActionMode sends the count and the select-all, share and delete
 * states back to the activity.
 */
package com.zendavel.qsirch.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.OfflineSearchActivity;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.preview.MimeTypes;
import com.zendavel.qsirch.util.MyProvider;
import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import openintent.util.FileSizeConvert;

/**
 * The offline files: every file in this app's download folder and in the download folders other
 * apps reported (argument "QnapAppFolder": package -> folder), newest first, filtered by the text
 * typed in the search box. A row opens the file's action sheet; a long press starts multi-select
 * (share, delete, select all) through the activity's action mode.
 */
public class FilesearchFragment extends Fragment {

    /**
     * Every file from the last scan, newest first; loadFiles rebuilds it from scratch.
     */
    private final ArrayList<FileSearchModel> mAllFiles = new ArrayList<>();
    /**
     * The rows the adapter shows: the entries of mAllFiles whose name contains mQuery, in the same
     * order.
     */
    private final ArrayList<FileSearchModel> mDatas = new ArrayList<>();
    /**
     * FileSearchModel keeps identity equality. After a rescan the new objects match nothing in
     * this set, so the retainAll in filter empties it.
     */
    private final HashSet<FileSearchModel> mSelected = new HashSet<>();
    /**
     * True while rows show checkboxes; in that mode a tap toggles the row instead of opening the
     * action sheet.
     */
    private boolean mCheckBoxView = false;
    /**
     * The activity's action mode while multi-select is on; null otherwise.
     */
    private ActionMode mActionMode;
    /**
     * The trimmed, lower-cased search text. The empty string is contained in every name, so
     * nothing is filtered out before the first keystroke.
     */
    private String mQuery = "";
    private RecyclerView.Adapter<FileHolder> mAdapter;
    private TextView mEmptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filesearch, container, false);
        mEmptyText = view.findViewById(R.id.offline_empty_text);
        RecyclerView list = view.findViewById(R.id.offline_file_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new FileAdapter();
        list.setAdapter(mAdapter);
        ((EditText) view.findViewById(R.id.offline_search_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Matching ignores case because both the query and each file name are lower-cased
                // with the default locale. For example, typing " Report " leaves "report", which
                // matches "Q3_REPORT.pdf".
                mQuery = s.toString().trim().toLowerCase(Locale.getDefault());
                filter();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A rescan on every resume picks up files that were downloaded or removed while another
        // screen was on top.
        loadFiles();
    }

    /**
     * Builds mAllFiles again in this order: this app's download path tagged with this app's
     * package name, then each "QnapAppFolder" folder tagged with its map key. The result is then
     * sorted and filtered.
     */
    private void loadFiles() {
        mAllFiles.clear();
        addFolder(new QCL_File(requireContext(), SystemConfig.getDownloadPath(requireContext())), requireContext().getPackageName());
        // The argument is optional; without it, only this app's folder is scanned.
        Map<String, String> appFolders = getArguments() == null ? null : (HashMap<String, String>) getArguments().getSerializable("QnapAppFolder");
        if (appFolders != null)
            for (Map.Entry<String, String> entry : appFolders.entrySet())
                addFolder(new QCL_File(requireContext(), entry.getValue()), entry.getKey());
        // Comparing b with a sorts in descending order, so the newest file is first. addFolder
        // sets a date on every model, so none is null here.
        mAllFiles.sort((a, b) -> b.getFileModifiedDate().compareTo(a.getFileModifiedDate()));
        filter();
    }

    /** Adds the finished files under folder (partial ".download" files are left out). */
    private void addFolder(File folder, String app) {
        // listFiles returns null for a missing or unreadable folder, and that folder is skipped.
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Recurses into subfolders, so nested files appear as flat rows tagged with the
                // same app.
                addFolder(file, app);
            } else if (!file.getName().endsWith(".download")) {
                FileSearchModel model = new FileSearchModel();
                model.setFilePath(file.getAbsolutePath());
                model.setFileSize(file.length());
                model.setFileModifiedDate(new Date(file.lastModified()));
                model.setFileApp(app);
                mAllFiles.add(model);
            }
        }
    }

    /**
     * Rebuilds mDatas by name match, drops selections that are no longer visible, and refreshes
     * the list and the empty-state text. The null checks keep it working when no view has been
     * created yet.
     */
    private void filter() {
        mDatas.clear();
        for (FileSearchModel model : mAllFiles)
            if (new File(model.getFilePath()).getName().toLowerCase(Locale.getDefault()).contains(mQuery))
                mDatas.add(model);
        mSelected.retainAll(mDatas);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        if (mEmptyText != null)
            mEmptyText.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the live filtered list, not a copy, so later filtering changes what the caller
     * holds.
     */
    public ArrayList<? extends FileSearchModel> getmDatas() {
        return mDatas;
    }

    /**
     * Deletes the file and rescans, so its row and any selection of it disappear.
     */
    public void deleteFile(QCL_File file) {
        file.delete();
        loadFiles();
    }

    public boolean getCheckBoxView() {
        return mCheckBoxView;
    }

    /** Multi-select on (starts the activity's action mode) or off (ends it, clears the selection). */
    public void setCheckBoxView(boolean show) {
        mCheckBoxView = show;
        // Both entering and leaving the mode start from an empty selection; a long press adds its
        // own row after this call.
        mSelected.clear();
        OfflineSearchActivity activity = (OfflineSearchActivity) getActivity();
        // The null check stops a second call from starting another action mode on top of the
        // first.
        if (show && mActionMode == null) {
            mActionMode = ((AppCompatActivity) activity).startSupportActionMode(activity.getmCallback());
        } else if (!show && mActionMode != null) {
            // mActionMode is cleared before finish, so if finishing calls back into
            // setCheckBoxView(false), the guard sees null and does not finish a second time.
            ActionMode mode = mActionMode;
            mActionMode = null;
            mode.finish();
        }
        mAdapter.notifyDataSetChanged();
        updateActionMode();
    }

    public int getSelectedItems() {
        return mSelected.size();
    }

    public boolean multiSelectDirectlyShare() {
        return !mSelected.isEmpty();
    }

    /**
     * Toggles between selecting all and selecting none. With 3 of 5 rows selected, all 5 become
     * selected; with 5 of 5, the set is cleared; with no rows, 0 < 0 is false and the set stays
     * empty.
     */
    public void setmActionModeSelectAll() {
        boolean all = mSelected.size() < mDatas.size();
        mSelected.clear();
        if (all)
            mSelected.addAll(mDatas);
        mAdapter.notifyDataSetChanged();
        updateActionMode();
    }

    /**
     * Shares all selected files in one chooser, using content URIs from MyProvider and granting
     * read access to the receiving app, then leaves multi-select.
     */
    public void setActionModeShareDirectly() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (FileSearchModel model : mSelected)
            uris.add(MyProvider.getUriForFile(new File(model.getFilePath())));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_Title)));
        // The intent already holds its own list of URIs, so clearing mSelected here does not
        // change what gets shared.
        setCheckBoxView(false);
    }

    /**
     * Asks for confirmation and shows the selected count. Only OK deletes the files; multi-select
     * then ends and the folders are rescanned.
     */
    public void setActionModeDelete() {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete)
                .setMessage(String.format(getString(R.string.really_delete), mSelected.size() + " " + getString(R.string.items_selected)))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    // Deletes while iterating over mSelected; setCheckBoxView, which clears the
                    // set, runs only after the loop has finished.
                    for (FileSearchModel model : mSelected)
                        new QCL_File(requireContext(), model.getFilePath()).delete();
                    setCheckBoxView(false);
                    loadFiles();
                })
                .show();
    }

    /**
     * Does nothing when no action mode is running or the fragment is detached. Select-all shows as
     * on only when there is at least one row and every row is selected, so 0 of 0 shows it off.
     */
    private void updateActionMode() {
        OfflineSearchActivity activity = (OfflineSearchActivity) getActivity();
        if (mActionMode == null || activity == null)
            return;
        activity.setActionModeText(mSelected.size());
        activity.setActionModeSelectAll(!mDatas.isEmpty() && mSelected.size() == mDatas.size());
        activity.updateActionModeShareStatus();
        activity.updateActionModeDeleteStatus();
    }

    /**
     * Holds the row views of item_offline_file so binding does not look them up again.
     */
    static class FileHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final AppCompatImageView icon;
        final TextView name;
        final TextView info;
        final ImageView more;

        FileHolder(View view) {
            super(view);
            check = view.findViewById(R.id.offline_item_check);
            icon = view.findViewById(R.id.offline_item_icon);
            name = view.findViewById(R.id.offline_item_name);
            info = view.findViewById(R.id.offline_item_info);
            more = view.findViewById(R.id.offline_item_more);
        }
    }

    private class FileAdapter extends RecyclerView.Adapter<FileHolder> {
        /**
         * Shows dates as year/month/day and hour:minute on a 24-hour clock, with English digits.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_file, parent, false));
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            FileSearchModel model = mDatas.get(position);
            holder.name.setText(new File(model.getFilePath()).getName());
            holder.info.setText(FileSizeConvert.convertToStringRepresentation(model.getFileSize()) + "  " + mDateFormat.format(model.getFileModifiedDate()));
            // getFileType takes the text after the last dot of the whole path; for a path with no
            // dot, that is the full path.
            holder.icon.setImageResource(MimeTypes.getIconForExt(model.getFileType()));
            holder.check.setVisibility(mCheckBoxView ? View.VISIBLE : View.GONE);
            holder.check.setChecked(mSelected.contains(model));
            // In multi-select a tap toggles the row: remove returns false when the row was not
            // selected, and the row is then added.
            holder.itemView.setOnClickListener(v -> {
                if (mCheckBoxView) {
                    if (!mSelected.remove(model))
                        mSelected.add(model);
                    // The position is read when the row is tapped, because it may have changed
                    // since the row was bound.
                    notifyItemChanged(holder.getAdapterPosition());
                    updateActionMode();
                } else {
                    ((OfflineSearchActivity) requireActivity()).OpenDrawer(requireActivity(), model);
                }
            });
            // The more icon opens the action sheet even while multi-select is on.
            holder.more.setOnClickListener(v -> ((OfflineSearchActivity) requireActivity()).OpenDrawer(requireActivity(), model));
            // Outside multi-select, a long press enters the mode, which clears the selection, and
            // then selects this row, so it becomes the only selected row. Inside the mode it only
            // adds the row and never unchecks it.
            holder.itemView.setOnLongClickListener(v -> {
                if (!mCheckBoxView)
                    setCheckBoxView(true);
                mSelected.add(model);
                notifyItemChanged(holder.getAdapterPosition());
                updateActionMode();
                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }
}
