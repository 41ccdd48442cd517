package com.lanmetro.base.wrapper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/**
 * Rows of servers: name, then address and model. The list type is the caller's kind of list
 * (2: servers found on the LAN); every kind shows the same row.
 */
public class QBW_ServerListAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private ArrayList<QCL_Server> mServerList = new ArrayList<QCL_Server>();
	private int mNextFocusRightId = View.NO_ID;
	private int mBackgroundId = 0;

	public QBW_ServerListAdapter(Context context, int listType)
	{
		mInflater = LayoutInflater.from(context);
	}

	/** Shows a copy of the list; notifies the list view when asked to. */
	public void resetServerList(ArrayList<QCL_Server> serverList, boolean notify)
	{
		mServerList = serverList != null ? new ArrayList<QCL_Server>(serverList) : new ArrayList<QCL_Server>();
		if(notify)
			notifyDataSetChanged();
	}

	public void setNextFocusRightId(int id)
	{
		mNextFocusRightId = id;
	}

	public void setBackgroundColorId(int resId)
	{
		mBackgroundId = resId;
	}

	@Override
	public int getCount()
	{
		return mServerList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mServerList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : mInflater.inflate(R.layout.qbw_serverlist_item, parent, false);
		QCL_Server server = mServerList.get(position);
		((TextView) row.findViewById(R.id.qbw_server_name)).setText(server.getName());
		((TextView) row.findViewById(R.id.qbw_server_info)).setText(server.getHost() + "  " + server.getDisplayModelName());
		row.setNextFocusRightId(mNextFocusRightId);
		if(mBackgroundId > 0)
			row.setBackgroundResource(mBackgroundId);
		return row;
	}
}
