/*
 * Holds the name, value and delete views of one selected-category row, looked up once from the
 * item view so binding code can reach them without repeated lookups.
 */
package com.zendavel.qsirch.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;

public class SelectedCategoryListViewHolder extends RecyclerView.ViewHolder {
    public TextView categoryTextView, categoryValueTextView;
    public ImageView deleteImageView;


    public SelectedCategoryListViewHolder(View itemView) {
        super(itemView);
        categoryTextView = (TextView) itemView.findViewById(R.id.category_name);
        categoryValueTextView = (TextView) itemView.findViewById(R.id.category_value);
        deleteImageView = (ImageView) itemView.findViewById(R.id.delete);
    }
}
