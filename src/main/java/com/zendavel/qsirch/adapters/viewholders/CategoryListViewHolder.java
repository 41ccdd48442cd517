/*
 * Looks up a category row's name text and icon once per inflated row, so rebinding reuses the
 * fields without repeated findViewById calls.
 */
package com.zendavel.qsirch.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;

public class CategoryListViewHolder extends RecyclerView.ViewHolder
{
    public TextView nameTextView;
    public AppCompatImageView iconImageView;

    public CategoryListViewHolder(View itemView)
    {
        super(itemView);
        this.nameTextView = (TextView)itemView.findViewById(R.id.category_name);
        // The cast requires the layout's icon view to be an AppCompatImageView, or construction
        // throws ClassCastException.
        this.iconImageView = (AppCompatImageView)itemView.findViewById(R.id.icon);
    }
}
