/*
 * Builds one row per server for a list of NAS connections, showing name, host as an IP, user name,
 * status text, device icon, cloud ownership icon and a logged-in marker. Whether a server counts
 * as logged in is decided by matching its unique id, ignoring case, against the sessions in
 * CommonResource.LOGGEDIN_QCL_SERVERS. Status text is mapped to a colour by comparing it with
 * localized strings. Click, long-click and edit handlers are passed to each row, with the last two
 * only in edit mode.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.widget.MultipleServerListItem;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class MultipleServerListAdapter extends BaseAdapter {
    /**
     * Filled by copying each server from the constructor's list, so later adds or removes on the
     * caller's list do not reach the adapter.
     */
    private ArrayList<QCL_Server> arrayListServerData = new ArrayList<QCL_Server>();
    private Context context = null;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Edit mode is the default until setMode is called.
     */
    private int mMode = MODE_EDIT;
    private Handler mServerMoreEditNotifyHandler;
    private Handler mClickItemNotifyHandler;
    private Handler mLongClickItemNotifyHandler;
    /**
     * Caches the last icon colour string and its parsed value so Color.parseColor runs only when
     * the style colour changes.
     */
    private String iconColor = null;
    private int useColor =0;
    public MultipleServerListAdapter(Context context, ArrayList<QCL_Server> arrayMSServerData) {
        this.context = context;
        for (int i = 0; i < arrayMSServerData.size(); i++) {
            arrayListServerData.add(arrayMSServerData.get(i));
        }
    }

    public void setMode(int mode) {
        mMode = mode;
    }


    public void setServerMoreEditNotifyHandler(Handler handler) {
        mServerMoreEditNotifyHandler = handler;
    }

    public void setClickItemNotifyHandler(Handler handler) {
        mClickItemNotifyHandler = handler;
    }

    public void setLongClickItemNotifyHandler(Handler handler) {
        mLongClickItemNotifyHandler = handler;
    }

    @Override
    public int getCount() {
        return arrayListServerData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayListServerData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QCL_Server serverData = arrayListServerData.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, ignoring convertView.
        MultipleServerListItem rowView = (MultipleServerListItem) inflater.inflate(R.layout.multiple_serverlist_item, null, false);
        rowView.position = position;
        rowView.setServerData(serverData);
        rowView.setServerName(serverData.getName());
        rowView.setServerHostIP(QCL_BoxServerUtil.transferHostNameToIP(serverData.getHost()));
        rowView.setServerUsername(serverData.getUsername());

        rowView.setClickItemNotifyHandler(mClickItemNotifyHandler);
        boolean isServerLoggedin = false;
        // Each non-matching session sets the status to null, and the first match sets the real
        // status and stops; with no sessions at all the status is never set.
        for (QCL_Session s : CommonResource.LOGGEDIN_QCL_SERVERS) {
            if (s.getServer().getUniqueID().equalsIgnoreCase(serverData.getUniqueID())) {
                rowView.setServerStatus(serverData.getStatus());
                isServerLoggedin = true;
                break;
            } else {
                rowView.setServerStatus(null);
            }
        }
        // Status colours are chosen by comparing with localized strings: OK is the ok colour,
        // failed and search disabled are the failed colour, indexing and loading are the loading
        // colour, and the remaining listed states use the indexing colour.
        if(serverData.getStatus()!=null) {
            if (serverData.getStatus().equalsIgnoreCase(context.getString(android.R.string.ok))) {
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_ok,null));
            }else
            if (serverData.getStatus().equalsIgnoreCase(context.getString(R.string.str_message_failed))) {
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_failed,null));
            }else
            if(serverData.getStatus().equalsIgnoreCase(context.getString(R.string.search_function_disabled))){
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_failed,null));
            }else
            if(serverData.getStatus().equalsIgnoreCase(context.getString(R.string.str_indexing))){
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_loading,null));
            }else
            if(serverData.getStatus().equalsIgnoreCase(context.getString(R.string.str_loading))){
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_loading,null));
            }else
            if(serverData.getStatus().equalsIgnoreCase(context.getString(R.string.oom_msg))){
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_indexing,null));
            }else
            if(serverData.getStatus().equalsIgnoreCase(context.getString(R.string.unstable))){
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_indexing,null));
            }else
            if(serverData.getStatus().equalsIgnoreCase(context.getString(R.string.insufficient_storage))){
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_indexing,null));
            }else
            if(serverData.getStatus().equalsIgnoreCase(context.getString(R.string.extractor_failed))){
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_indexing,null));
            }else
            if(serverData.getStatus().equalsIgnoreCase(context.getString(R.string.indexing_paused))){
                rowView.setServerStatusTextViewColor(context.getResources().getColor(R.color.connect_nas_indexing,null));
            }
        }
        // Long-click and more-edit handlers are only wired in edit mode.
        if (mMode == MODE_EDIT) {
            rowView.showEditButton(true);
            rowView.setLongClickItemNotifyHandler(mLongClickItemNotifyHandler);
            rowView.setServerMoreEditNotifyHandler(mServerMoreEditNotifyHandler);
        } else {
            rowView.showEditButton(false);
        }

        ImageView imageView = (ImageView) rowView.getIconView();
        try {
            // The lowercased display model name selects the icon; when the icon library has a path
            // for it, Glide loads the icon through the model name wrapper without disk caching,
            // otherwise a default drawable is shown.
            IconPath iconPath = QnapDeviceIcon.getPath(serverData.getDisplayModelName().toLowerCase(Locale.ROOT));
            if (iconPath != null && !TextUtils.isEmpty(iconPath.path)) {
                Glide
                        .with(imageView.getContext())
                        .as(BitmapDrawable.class)
                        .load(new DeviceIconModelNameWrapper(serverData.getDisplayModelName().toLowerCase(Locale.ROOT),null))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_nas_0b_t1);
            }

            // The parsed colour is reused across rows and parsed again only when the current style
            // colour string changes.
            if(iconColor==null){
                iconColor =  QnapDeviceIcon.getCurrentStyleColorString();
                useColor = Color.parseColor(iconColor);
            } else {
                String currentIconColor = QnapDeviceIcon.getCurrentStyleColorString();
                if(!currentIconColor.equals(iconColor)){
                    iconColor = currentIconColor;
                    useColor = Color.parseColor(iconColor);
                }
            }
            imageView.setColorFilter(useColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Belong type -1 clears the cloud icon, 0, 1 and 4 pick their own drawables, and any other
        // value leaves the row's icon unchanged.
        if(serverData.getCloudDeviceBelongType() == -1){
            rowView.setCloudIconImage(0);
        }else if(serverData.getCloudDeviceBelongType() == 0){
            rowView.setCloudIconImage(R.drawable.qbu_cloud_mine_nas);

        }
        else if(serverData.getCloudDeviceBelongType() == 1){
            rowView.setCloudIconImage(R.drawable.qbu_cloud_share_nas);
        }
        else if(serverData.getCloudDeviceBelongType() == 4){
            rowView.setCloudIconImage(R.drawable.qbu_cloud_org);
        }

        // The session list is searched again by unique id before showing the selected marker.
        if(isServerLoggedin){
            for (QCL_Session s : CommonResource.LOGGEDIN_QCL_SERVERS) {
                if (s.getServer().getUniqueID().equalsIgnoreCase(serverData.getUniqueID())) {
                    rowView.setServerLoginImageResource(R.drawable.ic_action_selection_select_single_on);
                    break;
                }
            }
        }else{
            // Servers with no matching session show the unselected marker.
            rowView.setServerLoginImageResource(R.drawable.ic_action_selection_select_single_off);
        }

        return rowView;
    }
}
