/*
 * Binds a server list to rows showing the name, the host passed through
 * QCL_BoxServerUtil.transferHostNameToIP, the user name, a tinted device icon and an optional
 * cloud badge. Three Handlers receive Messages with arg1 set to the row position: one for taps,
 * one for long presses and one for the more-edit button. The last two are wired only in MODE_EDIT.
 * setServerList must be called with a list before getView runs, while getCount and getItem treat a
 * missing list as empty. Every bind resets the row's listeners and visibility, because rows are
 * recycled between positions and modes.
 */
package com.zendavel.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.mobile.R;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class ServerListAdapter extends BaseAdapter {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;

    private LayoutInflater mInflater = null;
    private ArrayList<QCL_Server> mServerList = null;
    /**
     * Defaults to MODE_EDIT, so rows show the more-edit button and accept long presses until
     * setMode(MODE_NORMAL) is called; a mode change shows only on rows bound afterwards.
     */
    private int mMode = MODE_EDIT;
    private Handler mServerMoreEditNotifyHandler = null;
    private Handler mClickItemNotifyHandler = null;
    private Handler mLongClickItemNotifyHandler = null;
    /**
     * Cache of the last style color string and its parsed value, shared by all rows.
     */
    private String iconColor ;
    private int useColor;

    public ServerListAdapter(Context context) {
        super();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setServerList(ArrayList<QCL_Server> serverList) {
        mServerList = serverList;
    }

    public void setMode(int mode){
        mMode = mode;
    }

    public void setServerMoreEditNotifyHandler(Handler handler) {
        mServerMoreEditNotifyHandler = handler;
    }
	public void setClickItemNotifyHandler(Handler handler){
		mClickItemNotifyHandler=handler;
	}
    public void setLongClickItemNotifyHandler(Handler handler) {
        mLongClickItemNotifyHandler = handler;
    }

	@Override
	public int getCount() {
		if(mServerList==null)
			return 0;
		else
			return mServerList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, and any position when no list is set, return null instead of
		// throwing.
		if(position>=0&&position<getCount()){
			return mServerList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        QCL_Server qnapServerInfo = null;

        // Unlike getCount, this reads mServerList directly, so the list must already be set; a
        // null entry returns no view.
        qnapServerInfo = mServerList.get(position);
        if(qnapServerInfo == null){
            return null;
        }else{
            if(convertView == null){
                // Inflated against the parent without attaching, so the row layout's root layout
                // params are honored.
                convertView = mInflater.inflate(R.layout.hd_serverlist_item, parent, false);
            }
            if(convertView == null){
                return null;
            }
            fillConvertView(convertView, qnapServerInfo, position);
        }
		return convertView;
	}

	private void fillConvertView(View convertView,QCL_Server qnapServerInfo, int position){
        if(convertView != null && qnapServerInfo != null){
            TextView serverName = convertView.findViewById(R.id.textview_servername);
            TextView hostIp = convertView.findViewById(R.id.textview_hostip);
            TextView userName = convertView.findViewById(R.id.textview_username);
            ImageView buttonServerMoreEdit = convertView.findViewById(R.id.button_ServerMoreEdit);

            final ImageView imgServer = convertView.findViewById(R.id.img_serverlogin_server);
            final ImageView imgCloudIcon = convertView.findViewById(R.id.img_cloud_icon);

            serverName.setText(qnapServerInfo.getName());
            hostIp.setText(QCL_BoxServerUtil.transferHostNameToIP(qnapServerInfo.getHost()));
            userName.setText(qnapServerInfo.getUsername());

            // Listeners are replaced on every bind, and each lambda captures this bind's position,
            // so a recycled row reports the position it now shows.
            convertView.setOnClickListener(new QBU_OnSingleClickListener(v -> {
                if(mClickItemNotifyHandler != null){
                    Message msg= Message.obtain();
                    if(msg != null){
                        msg.arg1 = position;
                        mClickItemNotifyHandler.sendMessage(msg);
                    }
                }
            }));

            if(mMode == MODE_EDIT){
                buttonServerMoreEdit.setVisibility(View.VISIBLE);
				// Returns true and consumes the long press only when a message was sent; with no
				// handler it returns false, so the press is not consumed.
				convertView.setOnLongClickListener(v -> {
					if (mLongClickItemNotifyHandler != null) {
						Message msg = Message.obtain();
						if (msg != null) {
							msg.arg1 = position;
							mLongClickItemNotifyHandler.sendMessage(msg);
							return true;
						}
					}
					return false;
				});
                buttonServerMoreEdit.setOnClickListener(new QBU_OnSingleClickListener(v -> {
                    if(mServerMoreEditNotifyHandler != null){
                        Message msg= Message.obtain();
                        if(msg != null){
                            msg.arg1 = position;
                            mServerMoreEditNotifyHandler.sendMessage(msg);
                        }
                    }
                }));
            }else{
                // The long-press listener is cleared so a row recycled from edit mode stops
                // reporting long presses; the more-edit button keeps its old listener but is
                // hidden.
                buttonServerMoreEdit.setVisibility(View.GONE);
                convertView.setOnLongClickListener(null);
            }

            try {
                // The icon path is looked up by the lowercased display model name. When a path
                // exists, Glide loads the icon through a model-name wrapper without the disk
                // cache; otherwise a fixed fallback drawable is shown.
                IconPath iconPath = QnapDeviceIcon.getPath(qnapServerInfo.getDisplayModelName().toLowerCase(Locale.ROOT));
                if (iconPath != null && !TextUtils.isEmpty(iconPath.path)) {
                    Glide.with(imgServer.getContext()).as(BitmapDrawable.class)
                            .load(new DeviceIconModelNameWrapper(qnapServerInfo.getDisplayModelName().toLowerCase(Locale.ROOT), null))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imgServer);
                } else {
                    imgServer.setImageResource(R.drawable.ic_nas_0b_t1);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // Example: if the style string stays the same across ten rows, it is parsed once and
            // the cached int tints all ten; a new string is parsed once and replaces the cache.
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

            // Belong type -1 hides the badge through setCloudIconImage's zero case, and 0, 1 and 4
            // each select a drawable; any other value leaves the badge as the recycled view last
            // had it.
            if(qnapServerInfo.getCloudDeviceBelongType() == -1){
                setCloudIconImage(imgCloudIcon, 0);
            }else if(qnapServerInfo.getCloudDeviceBelongType() == 0){
                setCloudIconImage(imgCloudIcon, R.drawable.qbu_cloud_mine_nas);
            }else if(qnapServerInfo.getCloudDeviceBelongType() == 1){
                setCloudIconImage(imgCloudIcon, R.drawable.qbu_cloud_share_nas);
            }else if(qnapServerInfo.getCloudDeviceBelongType() == 4){
                setCloudIconImage(imgCloudIcon, R.drawable.qbu_cloud_org);
            }

        }
	}

	/**
	 * A resID of zero or less hides the view, and any positive id is shown; for example
	 * setCloudIconImage(v, 0) sets it to GONE.
	 */
	private void setCloudIconImage(ImageView imageView, int resID){
	    if(resID > 0){
	        imageView.setVisibility(View.VISIBLE);
	        imageView.setImageResource(resID);
        }else{
	        imageView.setVisibility(View.GONE);
        }
    }
}
