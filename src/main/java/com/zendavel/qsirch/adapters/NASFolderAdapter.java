/*
 * Lists the subfolders of one NAS directory and marks the ones on an exclusion list with a
 * different icon. setNasFolderItems supplies the directory and redraws the list.
 * setExcludedDirectoryContentModel only stores the exclusions without a redraw, so it has to come
 * before the folder items or be followed by one. getView builds each folder's path as the
 * directory's absolutePath plus "/" plus the folder name and compares it exactly with every
 * excluded path.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.DirectoryContentModel;
import com.zendavel.qsirch.models.ExcludedDirectoryContentModel;

public class NASFolderAdapter extends BaseAdapter {
    Context ctx;
    DirectoryContentModel mDirectoryContentModel;
    ExcludedDirectoryContentModel mExcludedDirectoryContentModel;

    public NASFolderAdapter(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        // Zero rows until setNasFolderItems is called, which keeps getView from running while the
        // model is null.
        return mDirectoryContentModel == null ? 0 : mDirectoryContentModel.items.size();
    }

    @Override
    public Object getItem(int position) {
        return mDirectoryContentModel == null ? null : mDirectoryContentModel.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_nas_folder_list, null);
        }
        // Safe to dereference here only because getCount returned zero while the model was null.
        DirectoryContentModel.DirectoryModel mDirectoryModel = mDirectoryContentModel.items.get(position);
        ((TextView) convertView.findViewById(R.id.txt_folder_name)).setText(mDirectoryModel.name);
        if (mExcludedDirectoryContentModel != null) {
            for (ExcludedDirectoryContentModel.ExcludedDirectoryModel item : mExcludedDirectoryContentModel.items) {
                // For example absolutePath "/share" and name "docs" give "/share/docs", which must
                // equal an excluded path character for character.
                if (item.path.equals(mDirectoryContentModel.absolutePath + "/" + mDirectoryModel.name)) {
                    // The flag is written onto the shared directory model, so it stays set on
                    // later draws even if the exclusion list is replaced.
                    mDirectoryModel.isExcluded = true;
                }
            }
        }
        if (mDirectoryModel.isExcluded) {
            ((AppCompatImageView) convertView.findViewById(R.id.img_folder_icon)).setImageResource(R.drawable.ic_disfolder);
        } else {
            ((AppCompatImageView) convertView.findViewById(R.id.img_folder_icon)).setImageResource(R.drawable.ic_filetype_folder);
        }
        return convertView;
    }

    public void setNasFolderItems(DirectoryContentModel mDirectoryContentModel) {
        this.mDirectoryContentModel = mDirectoryContentModel;
        notifyDataSetChanged();
    }

    public void setExcludedDirectoryContentModel(ExcludedDirectoryContentModel mExcludedDirectoryContentModel) {
        this.mExcludedDirectoryContentModel = mExcludedDirectoryContentModel;
    }
}
