/*
 * List adapter whose items are string resource ids. Each row shows the resolved text and also
 * carries it as the view tag. A row is either a recycled view or a fresh inflation of the given
 * layout.
 */
package com.zendavel.medialibrary.utility;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<Integer> {

	List<Integer> list;
	int resource;
	int field;
	Context m_context;

	public MenuAdapter(Context context, int resource, int textViewResourceId,
					   List<Integer> list) {
		super(context, resource, textViewResourceId, list);

		m_context = context;
		this.resource = resource;
		this.list = list;
		this.field = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

    	final View view;
		TextView text = null;

		if (convertView == null) {
			view = LayoutInflater.from(m_context).inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		try {
			// A zero field id means the whole row layout must itself be the TextView, as with
			// ArrayAdapter.
			if (field == 0) {
				text = (TextView) view;
			} else {
				text = (TextView) view.findViewById(field);
			}
		} catch (ClassCastException e) {
			Log.e("ArrayAdapter",
					"You must supply a resource ID for a TextView");
			e.printStackTrace();
			text = null;
		}

		int idRes = (Integer) getItem(position);

		// resolve the string resource id to its text
		String name = m_context.getResources().getString(idRes);

		if (text != null) {
			text.setText(name);
		}
		// The tag holds the resolved text even when no TextView was found.
		view.setTag(name);

		return view;
	}
}
