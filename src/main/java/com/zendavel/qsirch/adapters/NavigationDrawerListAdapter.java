/*
 * Builds the navigation drawer as an expandable list that has only top-level rows, because
 * getChildrenCount always returns 0. The constructor picks a title array and a matching icon array
 * by the offline flag and turns the icon array into drawable ids. getGroupView then indexes both
 * by the same position, so the two arrays must have the same length and order.
 * registerDataSetObserver and unregisterDataSetObserver are empty overrides, so no observer is
 * held and notifyDataSetChanged, as called from setSelectedPosition, reaches none.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.util.UIUtils;

public class NavigationDrawerListAdapter extends BaseExpandableListAdapter {
    /**
     * Child titles, indexed by child position in getChildView.
     */
    String[] accounts;
    String[] groups;
    /**
     * Drawable ids parallel to groups, built in the constructor from the selected icon array
     * resource.
     */
    int[] iconGroupID;
    Context context;
    int selectedPosition;
    int iconGroupArray = 0;

    public NavigationDrawerListAdapter(Context context, String[] textContainer, int selectedPosition, boolean isOffline) {
        this.accounts = textContainer;
        this.context = context;
        this.selectedPosition = selectedPosition;
        if (isOffline) {
            this.groups = this.context.getResources().getStringArray(R.array.nav_drawer_title_array_before_login);
            this.iconGroupArray = R.array.nav_drawer_icon_array_before_login;
        } else {
            this.groups = this.context.getResources().getStringArray(R.array.nav_drawer_title_array_after_login);
            this.iconGroupArray = R.array.nav_drawer_icon_array_after_login;
        }
        // Resolves the icon array into drawable ids once, so getGroupView can compare and set them
        // without touching resources again.
        this.iconGroupID = UIUtils.ResStringToResId(iconGroupArray, this.context);

    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Row count comes from the title array alone; an icon array shorter than it would fail in
        // getGroupView.
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // No group has children, so groups never expand and getChildView is not asked for a row.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0, which hasStableIds returning false tells the list view not to rely on.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        // Looks up the row's views once and keeps them in the view tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.left_menu_list_item_row, null);
            holder = new CommonViewHolder();
            holder.setTxtTitle((TextView) convertView
                    .findViewById(R.id.menu_name));
            holder.setMenuIcon((ImageView) convertView
                    .findViewById(R.id.menu_icon));
            holder.setBackground((RelativeLayout) convertView
                    .findViewById(R.id.background_ll));
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }

        holder.getTxtTitle().setText(groups[groupPosition]);
        holder.getMenuIcon().setImageResource(iconGroupID[groupPosition]);
        // The divider shows only on the row whose icon is the settings drawable, so it moves with
        // that entry if the resource arrays are reordered.
        if (iconGroupID[groupPosition] == R.drawable.ic_action_setting) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // This holder keeps only the title view, although it uses the same layout as the group
        // rows.
        CommonViewHolder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.left_menu_list_item_row, null);
            holder = new CommonViewHolder();
            holder.setTxtTitle((TextView) convertView
                    .findViewById(R.id.menu_name));
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }

        holder.getTxtTitle().setText(accounts[childPosition]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Reports non-empty even when the title array has no entries.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * Combined ids are all 0 as well, matching the per-group and per-child ids above.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Caches the row's child views in the row tag; the image title and background slots are filled
     * only where a setter is called, and only the group rows fill background and divider.
     */
    private class CommonViewHolder {
        ImageView imageTitle;
        TextView txtTitle;
        RelativeLayout background;
        ImageView menuIcon;
        View divider;

        public ImageView getImageTitle() {
            return imageTitle;
        }

        public void setImageTitle(ImageView imageTitle) {
            this.imageTitle = imageTitle;
        }

        public TextView getTxtTitle() {
            return txtTitle;
        }

        public void setTxtTitle(TextView txtTitle) {
            this.txtTitle = txtTitle;
        }

        public RelativeLayout getBackground() {
            return background;
        }

        public void setBackground(RelativeLayout background) {
            this.background = background;
        }

        public ImageView getMenuIcon() {
            return menuIcon;
        }

        public void setMenuIcon(ImageView menuIcon) {
            this.menuIcon = menuIcon;
        }
    }

}
