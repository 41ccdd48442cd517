/*
 * Binds a list of Category objects to a RecyclerView, one row per category, with an icon and a
 * localized name chosen by matching the category's display string. Each bound row stores its
 * adapter position as the view tag and uses the adapter itself as its click listener. onClick
 * reads the tag back and reports the position and Category to the listener registered through
 * setOnItemClickListener.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.viewholders.CategoryListViewHolder;
import com.zendavel.qsirch.models.Category;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;

import java.util.ArrayList;

/**
 * CategoryAdapter
 * Adapter for Category.
 * This Adapter will display all predefined Category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryListViewHolder> implements View.OnClickListener {
    /**
     * Used both to inflate rows and to resolve the localized names.
     */
    private Context context;
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private ArrayList<Category> categories;

    /**
     * Stays null until setOnItemClickListener is called; until then, clicks are ignored.
     */
    private QBU_RecycleView.OnItemClickListener onItemClickListener;

    public CategoryAdapter(final ArrayList<Category> categories, final Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public CategoryListViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.predefined_category_list_item, null);
        final CategoryListViewHolder viewHolder = new CategoryListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CategoryListViewHolder holder, final int position) {

        // Matching is exact and case-sensitive against these English values. When no branch
        // matches, the icon and name are not set here, so the holder keeps whatever it already
        // showed.
        if (categories.get(position).getDisplay().equals("Images")) {
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_image);
            holder.nameTextView.setText(context.getString(R.string.images));

        }
        else if (categories.get(position).getDisplay().equals("Videos")) {
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_video);
            holder.nameTextView.setText(context.getString(R.string.videos));
        }
        else if (categories.get(position).getDisplay().equals("Music")) {
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_audio);
            holder.nameTextView.setText(context.getString(R.string.music));
        }
        else if (categories.get(position).getDisplay().equals("Documents")) {
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_doc);
            holder.nameTextView.setText(context.getString(R.string.documents));
        }
        else if (categories.get(position).getDisplay().equals("PDF")) {
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_pdf);
            holder.nameTextView.setText(context.getString(R.string.pdf));
        }
        else if (categories.get(position).getDisplay().equals("Email")) {
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_email);
            holder.nameTextView.setText(context.getString(R.string.email));
        }
        else if (categories.get(position).getDisplay().equals("Microsoft Office Documents")){
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_mcdoc);
            holder.nameTextView.setText(context.getString(R.string.microsoft_office_documents));
        }
        else if (categories.get(position).getDisplay().equals("Word")){
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_word);
            holder.nameTextView.setText(context.getString(R.string.word));
        }
        else if (categories.get(position).getDisplay().equals("Excel")){
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_excel);
            holder.nameTextView.setText(context.getString(R.string.excel));
        }
        else if (categories.get(position).getDisplay().equals("PowerPoint")){
            holder.iconImageView.setImageResource(R.drawable.ic_filetype_ppt);
            holder.nameTextView.setText(context.getString(R.string.powerpoint));
        }

        // The position stored at bind time is what onClick reports; for example, tapping the row
        // bound at position 3 calls onItemClick(3, categories.get(3)).
        holder.itemView.setTag(position);
        // Every row shares this one listener, which is the adapter itself; the tag set above tells
        // the rows apart.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return (categories != null ? categories.size() : 0);
    }

    public void setOnItemClickListener(QBU_RecycleView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The tag is the Integer stored in onBindViewHolder, so the cast matches what was set
            // there.
            onItemClickListener.onItemClick((Integer) v.getTag(), getItem((Integer) v.getTag()));
        }
    }

    private Category getItem(int pos) {
        return categories.get(pos);
    }


}
