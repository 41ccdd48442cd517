/*
 * Binds a list of QCL_Server entries to AutoScanListItem rows, each showing a name, a host and a
 * device icon tinted with the current style color. getView reuses a recycled row when one is
 * given. It pushes the server's data, position and the shared click handler into the row, then
 * loads the icon and applies the cached tint. The handler given to setClickItemNotifyHandler is
 * copied into each row as that row is bound, so it must be set before rows are drawn for their
 * clicks to reach it.
 */
package com.zendavel.login.widget;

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
import com.zendavel.mobile.R;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class AutoScanAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied; getCount and getView read it directly, so after changing
     * it callers need notifyDataSetChanged for the list to redraw.
     */
    private ArrayList<QCL_Server> serverlist;
    private Context context;
    private LayoutInflater mInflater= null;
    private Handler mClickItemNotifyHandler=null;
    /**
     * The last style color string seen and its parsed int, kept so the string is parsed again only
     * when it changes.
     */
    private String iconColor ;
    private int useColor;

    public AutoScanAdapter(Context context, ArrayList<QCL_Server> serverlist){
        this.context=context;
        this.serverlist=serverlist;
        mInflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return serverlist.size();
    }

    @Override
    public Object getItem(int position) {
        return serverlist.get(position);
    }
    public void setClickItemNotifyHandler(Handler mClickItemNotifyHandler) {
        this.mClickItemNotifyHandler = mClickItemNotifyHandler;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paret) {

        AutoScanListItem listItem=null;
        // Rows are bound only for positions inside the list; a new row is inflated without a
        // parent, and a recycled convertView is cast to the row type.
        if(serverlist!=null&&serverlist.size()>position) {

            if (convertView == null) {
                listItem = (AutoScanListItem) mInflater.inflate(R.layout.hd_listview_item_autoscan, null);
            } else {
                listItem = (AutoScanListItem) convertView;
            }
        if(listItem!=null){
        // Position is reset on every bind so a recycled row reports its current index when
        // clicked; the name is set before the image because the row looks up its child views on
        // the first text setter.
        listItem.setPosition(position);
            listItem.setServerName(serverlist.get(position).getName());
            listItem.setServerHost(serverlist.get(position).getHost());
            listItem.setClickItemNotifyHandler(mClickItemNotifyHandler);
            listItem.setImageResource(serverlist.get(position).getDisplayModelName(),serverlist.get(position));
        }
        }else{
            listItem=null;
        }

        final ImageView imgServer = listItem.getIconView();
        try {
            IconPath iconPath = QnapDeviceIcon.getPath(serverlist.get(position).getDisplayModelName().toLowerCase(Locale.ROOT));
            if (iconPath != null && !TextUtils.isEmpty(iconPath.path)) {
                Glide.with(imgServer.getContext()).as(BitmapDrawable.class)
                        .load(new DeviceIconModelNameWrapper(serverlist.get(position).getDisplayModelName().toLowerCase(Locale.ROOT), null))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imgServer);
            } else {
                imgServer.setImageResource(R.drawable.ic_nas_0b_t1);
            }

            // Example: the first call parses the style string once; later calls compare the new
            // string with the cached one and parse only if they differ, otherwise the cached int
            // is reused.
            if (iconColor == null) {
                iconColor = QnapDeviceIcon.getCurrentStyleColorString();
                useColor = Color.parseColor(iconColor);
            } else {
                String iconColorNew = QnapDeviceIcon.getCurrentStyleColorString();
                if (!iconColorNew.equals(iconColor)) {
                    iconColor = iconColorNew;
                    useColor = Color.parseColor(iconColor);
                }
            }
            imgServer.setColorFilter(useColor);

        }catch(Exception e){
            e.printStackTrace();
        }
        return listItem;
    }
}
