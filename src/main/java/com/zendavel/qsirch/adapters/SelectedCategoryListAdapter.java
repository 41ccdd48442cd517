/*
 * Lists the chosen search categories as rows showing each category's type and display value, each
 * with a delete icon. Clicks on any delete icon reach this adapter, which reads the row position
 * from the icon's tag. It then forwards that position and its Category to the registered
 * item-click listener.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.viewholders.SelectedCategoryListViewHolder;
import com.zendavel.qsirch.models.Category;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;

import java.util.ArrayList;

public class SelectedCategoryListAdapter extends RecyclerView.Adapter<SelectedCategoryListViewHolder> implements View.OnClickListener{
    private ArrayList<Category> categories;
    private QBU_RecycleView.OnItemClickListener onItemClickListener;
    private Context context;
    public SelectedCategoryListAdapter(ArrayList<Category> categories, Context context) {
        this.categories = categories;
        this.context =context;
    }

    @Override
    public SelectedCategoryListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent ignores the layout parameters declared on the item's root
        // view.
        View view = LayoutInflater.from(context).inflate(R.layout.category_list_item, null);
        SelectedCategoryListViewHolder holder = new SelectedCategoryListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectedCategoryListViewHolder holder, int i) {
        holder.categoryTextView.setText(categories.get(i).getType());
        holder.categoryValueTextView.setText(categories.get(i).getDisplay());
        // The position is stored on the icon so the single shared click handler can tell which row
        // was tapped.
        holder.deleteImageView.setTag(i);
        holder.deleteImageView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * Keeps the given list itself as the backing data and rebinds all rows.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(QBU_RecycleView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener!=null) {
            // With no listener registered, delete taps are ignored.
            onItemClickListener.onItemClick((Integer) v.getTag(),getCategory((Integer) v.getTag()));
        }
    }

    public Category getCategory(int position){
        return categories.get(position);
    }
}
