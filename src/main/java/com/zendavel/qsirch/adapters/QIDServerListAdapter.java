/*
 * Shows a flat list of saved servers, copied from the constructor's list into a private one. Each
 * getView inflates a new MultipleServerListItem and fills it with name, host turned into an IP,
 * username, a badge picked by getCloudDeviceBelongType, and a selection mark. The mode set through
 * setMode decides whether the edit button shows and whether the long-click and more-edit handlers
 * are passed. The click handler is passed in every mode. Selection is read from the static
 * SELECTED_NAS by unique ID, so every instance shares it. The device icon is loaded by model name
 * and tinted with the current style color, which is parsed only when it changes.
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
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.widget.MultipleServerListItem;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class QIDServerListAdapter extends BaseAdapter {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Static, so the selected unique IDs are shared by every instance of this adapter and outlive
     * any one of them.
     */
    public static ArrayList<String> SELECTED_NAS = new ArrayList<String>();
    private String iconColor;
    private int useColor;
    private ArrayList<QCL_Server> arrayListServerData = new ArrayList<QCL_Server>();
    private Context context;
    /**
     * Read only while building rows; setMode does not redraw, so the caller must refresh the list
     * after changing it.
     */
    private int mMode = 0;

    private Handler mServerMoreEditNotifyHandler;
    private Handler mClickItemNotifyHandler;
    private Handler mLongClickItemNotifyHandler;

    public QIDServerListAdapter(Context context, ArrayList<QCL_Server> CheckBoxData) {
        this.context = context;
        // Copies the element references one by one into the adapter's own list, so adding to or
        // removing from the caller's list later does not change the rows shown.
        for (int i = 0; i < CheckBoxData.size(); i++) {
            arrayListServerData.add(CheckBoxData.get(i));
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

        QCL_Server item = arrayListServerData.get(position);
        MultipleServerListItem v;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so no state carries
        // over from another server.
        v = (MultipleServerListItem) inflater.inflate(R.layout.multiple_serverlist_item, null, false);

        // Stored on the row so it can report which position it is when it forwards clicks to the
        // handlers.
        v.position = position;
        v.setServerData(item);
        v.setServerName(item.getName());
        v.setServerHostIP(QCL_BoxServerUtil.transferHostNameToIP(item.getHost()));
        v.setServerUsername(item.getUsername());
        v.setClickItemNotifyHandler(mClickItemNotifyHandler);
        //For managing server item start
        if (mMode == MODE_EDIT) {
            v.showEditButton(true);
            // The long-click and more-edit handlers are handed over only in edit mode; in normal
            // mode the row is given neither.
            v.setLongClickItemNotifyHandler(mLongClickItemNotifyHandler);
            v.setServerMoreEditNotifyHandler(mServerMoreEditNotifyHandler);
        } else {
            v.showEditButton(false);


        }
        //For managing server item end
        v.setImageResource(item.getDisplayModelName(), item);
        // -1 clears the badge with resource 0, 0 and 1 pick the two badge drawables, and any other
        // value leaves the badge as the fresh layout defines it.
        if (item.getCloudDeviceBelongType() == -1)
            v.setCloudIconImage(0);
        else if (item.getCloudDeviceBelongType() == 0)
            v.setCloudIconImage(R.drawable.qbu_cloud_mine_nas);
        else if (item.getCloudDeviceBelongType() == 1)
            v.setCloudIconImage(R.drawable.qbu_cloud_share_nas);
        // Looked up by unique ID, so an ID added to SELECTED_NAS by any instance shows as selected
        // here too.
        if (SELECTED_NAS.contains(item.getUniqueID()))
            v.setServerLoginImageResource(R.drawable.ic_action_selection_select_single_on);
        else {
            v.setServerLoginImageResource(R.drawable.ic_action_selection_select_single_off);
        }
        final ImageView svgimageView = v.findViewById(R.id.img_serverlogin_server);
        try {
            // A null display model name throws here; the catch below then leaves the icon set by
            // setImageResource above and applies no tint.
            IconPath iconPath = QnapDeviceIcon.getPath(item.getDisplayModelName().toLowerCase(Locale.ROOT));
            if (iconPath != null && !TextUtils.isEmpty(iconPath.path)) {

                Glide.with(v.getContext()).
                        as(BitmapDrawable.class).
                        load(new DeviceIconModelNameWrapper(item.getDisplayModelName().toLowerCase(Locale.ROOT), null))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(svgimageView);
                // without external cached.
            } else {
                svgimageView.setImageResource(R.drawable.ic_nas_0b_t1);
            }
            // The first row of this adapter fetches and parses the style color; later rows reuse
            // useColor until getCurrentStyleColorString returns a different string.
            if (iconColor == null) {
                iconColor = QnapDeviceIcon.getCurrentStyleColorString();
                useColor = Color.parseColor(iconColor);
            } else {
                // Only parse the color again when the current style color differs from the last one used.
                String currentIconColor = QnapDeviceIcon.getCurrentStyleColorString();
                if (!currentIconColor.equals(iconColor)) {
                    iconColor = currentIconColor;
                    useColor = Color.parseColor(currentIconColor);
                }
            }
            // A string that Color.parseColor cannot read throws before this line, so the icon
            // stays untinted for that row.
            svgimageView.setColorFilter(useColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
