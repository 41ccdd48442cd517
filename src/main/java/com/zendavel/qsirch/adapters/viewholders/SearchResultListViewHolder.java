/*
 * Looks up a search result row's file icon, file name text and modified date text once when the
 * row is inflated, so rebinding only touches these fields.
 */
package com.zendavel.qsirch.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;

public class SearchResultListViewHolder extends RecyclerView.ViewHolder
{
    public ImageView fileIcon;
    public TextView filenameTextView;
    public TextView fileDateModifiedTextView;


    public SearchResultListViewHolder(View itemView)
    {
        super(itemView);
        // Each cast must match the layout's view type or construction throws; an id missing from
        // the layout leaves its field null.
        this.fileIcon = (ImageView)itemView.findViewById(R.id.file_icon);
        this.filenameTextView = (TextView)itemView.findViewById(R.id.filename_textview);
        this.fileDateModifiedTextView = (TextView)itemView.findViewById(R.id.datemodified_textview);
    }
}
