/*
 * Looks up a left-menu row's name text, background layout and indicator view once per inflated
 * row, so RecyclerView rebinds reuse them.
 */
package com.zendavel.qsirch.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;

public class LeftMenuListViewHolder extends RecyclerView.ViewHolder
{
    public TextView name;
    public LinearLayout backgroundLayout;
    public View indicator;

    public LeftMenuListViewHolder(View itemView)
    {
        super(itemView);
        this.name = (TextView)itemView.findViewById(R.id.menu_name);
        this.backgroundLayout = (LinearLayout)itemView.findViewById(R.id.background_ll);
        // The indicator is stored as a plain View without a cast, so any view type in the layout
        // is accepted.
        this.indicator = itemView.findViewById(R.id.indicator);
    }
}
