/*
 * Feeds an expandable list where each group is a connected NAS entry and its children are that
 * entry's servers, all read straight from the list given to the constructor or to setNasArrayList.
 * Group rows show the entry name and an up or down arrow. Child rows show model name, host and a
 * status string. The status is matched case-insensitively against localized strings to pick the
 * text color, whether the status message line shows and whether the edit button appears. Only the
 * failed status wires that button, which opens the server editor through startActivityForResult.
 * Each device icon is loaded by model name through Glide or falls back to a bundled drawable.
 */
package com.zendavel.qsirch.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.login.naslogin.EditServer;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.ConnectedNAS;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class NASExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<ConnectedNAS> nasArrayList;
    /**
     * Only read and written through isExpand and setExpand; getGroupView picks the arrow from the
     * isExpanded argument the list view passes, not from this flag.
     */
    private boolean isExpand = false;
    private String iconColor;
    private int useColor;


    public NASExpandableListAdapter(Context context, ArrayList<ConnectedNAS> nasArrayList) {
        this.nasArrayList = nasArrayList;
        this.context = context;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    @Override
    public int getGroupCount() {
        // A null list means zero groups, so an adapter built with null shows an empty list until
        // setNasArrayList supplies data.
        if (nasArrayList != null) {
            return this.nasArrayList.size();
        } else {

            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group whose server list is null reports no children, so the list view asks for none of
        // them and getChild is not reached for it.
        if (nasArrayList != null && nasArrayList.get(groupPosition).getQcl_servers() != null) {

            return this.nasArrayList.get(groupPosition).getQcl_servers().size();
        } else {

            return 0;
        }


    }

    @Override
    public Object getGroup(int groupPosition) {
        // No null check here: the list view only asks for groups below getGroupCount, which is
        // zero when nasArrayList is null.
        return nasArrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return nasArrayList.get(groupPosition).getQcl_servers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only its index inside the group, so children of different groups share
        // ids; hasStableIds returning false tells the list view not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every view that varies per group is set again below.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(context);
            convertView = infalInflater.inflate(R.layout.connected_nas_group_list_row_item, null);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.menu_name);
        ConnectedNAS nas = nasArrayList.get(groupPosition);
        lblListHeader.setText(nas.getName());
        if (isExpanded) {
            ((ImageView) convertView.findViewById(R.id.expand_btn)).setBackgroundResource(R.drawable.ic_action_arrow_up_white);
        } else {
            ((ImageView) convertView.findViewById(R.id.expand_btn)).setBackgroundResource(R.drawable.ic_action_arrow_down_white);
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int clickgroupPosition, final int clickPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Recycled child rows keep the visibility and color of the server they last showed, which
        // is why every status branch below sets the edit button's visibility again.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(context);
            convertView = infalInflater.inflate(R.layout.connected_nas_child_list_row_item, null);
        }
        final TextView nasname = ((TextView) convertView.findViewById(R.id.menu_name));
        nasname.setText(nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getDisplayModelName());
        TextView nasip = convertView.findViewById(R.id.ip);
        nasip.setText(nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getHost());
        // Hidden first so that only the unstable, insufficient storage, extractor failed and
        // out-of-memory branches show the message line; otherwise a recycled row could keep it
        // visible.
        convertView.findViewById(R.id.status_message).setVisibility(View.GONE);
        if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus() != null) {
            // Each status is compared ignoring case with a string resource in the current locale,
            // so it must carry that exact localized text; for example a status equal to the
            // platform ok string in any letter case takes this green branch.
            if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(android.R.string.ok))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_ok, null));
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);

            } else if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(R.string.str_message_failed))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_failed, null));
                convertView.findViewById(R.id.edit_ip).setVisibility(View.VISIBLE);
                // The listener captures this row's group and child positions through the final
                // parameters, and it is set again each time a failed row is bound, so it opens the
                // server currently shown.
                convertView.findViewById(R.id.edit_ip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editServerInfo(nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition));

                    }
                });
            } else if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(R.string.search_function_disabled))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_failed, null));
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);

            } else if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(R.string.str_indexing))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_loading, null));
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);

            } else if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(R.string.unstable))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                convertView.findViewById(R.id.status_message).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);

            } else if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(R.string.insufficient_storage))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                convertView.findViewById(R.id.status_message).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);

            } else if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(R.string.extractor_failed))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                convertView.findViewById(R.id.status_message).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);

            } else if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(R.string.indexing_paused))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);
            } else if (nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus().equalsIgnoreCase(context.getString(R.string.oom_msg))) {
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_indexing, null));
                convertView.findViewById(R.id.status_message).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);
            } else {
                ((TextView) convertView.findViewById(R.id.status)).setText(context.getString(android.R.string.ok));
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.connect_nas_ok, null));
                // Any other non-null status gets the ok color and no edit button; the text set
                // just above is then replaced by the raw status after the branches.
                convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.status))
                    .setText(nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getStatus());
        } else {
            ((TextView) convertView.findViewById(R.id.status)).setText("");
            // With no status the row shows an empty status and no edit button; the text color is
            // not touched and keeps whatever a recycled row had.
            convertView.findViewById(R.id.edit_ip).setVisibility(View.GONE);
        }
            final ImageView svgimageView = (ImageView) convertView.findViewById(R.id.nas_icon);
            try {
                // A null display model name makes toLowerCase throw; the catch below then shows
                // the fallback icon and tint for this row.
                IconPath iconPath = QnapDeviceIcon.getPath(nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getDisplayModelName().toLowerCase(Locale.ROOT));
                // A known model with a non-empty icon path is loaded through Glide; anything else
                // gets the bundled default NAS drawable at once.
                if (iconPath != null && !TextUtils.isEmpty(iconPath.path)) {

                    // Glide is bound to this.context, so the load follows that context's lifecycle
                    // and is tied to the ImageView of this row.
                    Glide.with(this.context).
                            as(BitmapDrawable.class).
                            load(new DeviceIconModelNameWrapper(nasArrayList.get(clickgroupPosition).getQcl_servers().get(clickPosition).getDisplayModelName().toLowerCase(Locale.ROOT), null))
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(svgimageView);
                    // without external cached.
                } else {
                    svgimageView.setImageResource(R.drawable.ic_nas_0b_t1);
                }

                // The same filter color tints both the Glide-loaded icon and the default drawable.
                svgimageView.setColorFilter(context.getResources().getColor(R.color.left_drawer_nas_icon_filter));
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing cancels any Glide load still pending for this recycled ImageView, so it
                // cannot later overwrite the fallback icon set next.
                Glide.with(this.context).clear(svgimageView);
                svgimageView.setImageResource(R.drawable.ic_nas_0b_t1);
                svgimageView.setColorFilter(context.getResources().getColor(R.color.left_drawer_nas_icon_filter));
            }


        return convertView;
    }

    /**
     * Replaces the whole list by reference and redraws; groups and children are read from it again
     * on the next layout.
     */
    public void setNasArrayList(ArrayList<ConnectedNAS> nasArrayList) {
        this.nasArrayList = nasArrayList;
        this.notifyDataSetChanged();
    }

    private void editServerInfo(QCL_Server Server) {
        // The cast below requires the adapter's context to be an Activity; request code 1 is what
        // that activity receives back when the editor finishes.
        Intent intent = EditServer.createIntent(this.context, Server, false, 0);
        intent.setAction("editserver");
        intent.putExtra("from_multiple_search_nas_screen", true);
        intent.putExtra("LoginFromAdapter", true);
        ((Activity) context).startActivityForResult(intent, 1);
    }
}
