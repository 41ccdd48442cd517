/*
 * Binds the side menu entries to a RecyclerView, highlighting the entry whose id equals the static
 * selected position kept in LeftMenuFragment. Each row's view is tagged with its entry's id, and
 * the adapter itself handles row clicks, turning that tag back into the entry to report to the
 * registered listener.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.viewholders.LeftMenuListViewHolder;
import com.zendavel.qsirch.fragment.LeftMenuFragment;
import com.zendavel.qsirch.models.LeftMenu;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;

import java.util.ArrayList;

public class LeftMenuListAdapter extends RecyclerView.Adapter<LeftMenuListViewHolder> implements View.OnClickListener{
    private Context context;
    private ArrayList<LeftMenu> leftmenus;
    private QBU_RecycleView.OnItemClickListener onItemClickListener;

    public LeftMenuListAdapter(Context context, ArrayList<LeftMenu> leftmenus){
        this.context = context;
        this.leftmenus = leftmenus;
    }

    @Override
    public LeftMenuListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the row layout and wrap it in a view holder.
        View v = LayoutInflater.from(context).inflate(R.layout.left_menu_list_item_row, null);
        LeftMenuListViewHolder vh = new LeftMenuListViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(LeftMenuListViewHolder holder, int position) {
        holder.name.setText(leftmenus.get(position).getName());
        // The entry id is stored on the row view so the shared onClick handler can tell which
        // entry was tapped.
        holder.itemView.setTag(leftmenus.get(position).getId());
        holder.itemView.setOnClickListener(this);
        // The highlight compares against the entry id, not the adapter position.
        if(LeftMenuFragment.SELECTED_POSITION == leftmenus.get(position).getId()) {
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.sidebar_selected_bg, null));
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.sidebar_bg, null));
            holder.indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return leftmenus!=null?leftmenus.size():0;
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener, taps are ignored.
        if(onItemClickListener!=null) {
            int position = (int) v.getTag();
            // The entry is found at index id minus one, so for example id 3 gives
            // leftmenus.get(2); this relies on ids running from 1 in list order.
            onItemClickListener.onItemClick((Integer) v.getTag(), leftmenus.get(((Integer) v.getTag()).intValue()-1));
        }
    }

    public void setOnItemClickListener(QBU_RecycleView.OnItemClickListener listener){
        this.onItemClickListener = listener;
    }
}
