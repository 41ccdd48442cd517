/*
 * Adapts a list of key-value rows to row views through SimpleAdapter's own binding, then puts the
 * matching entry of a parallel icon list into each row's first direct ImageView child. It also
 * gives every row the one shared click listener and tags each row view with its position, so the
 * listener can tell rows apart.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A SimpleAdapter whose rows may start with an icon and report taps (row view tagged with its position). */
public class QBU_CustomizedSimpleAdapter extends SimpleAdapter {

    private final List<Integer> mIconList;
    private View.OnClickListener mClickListener;

    public QBU_CustomizedSimpleAdapter(Context context, ArrayList<HashMap<String, Object>> data, List<Integer> iconList,
                                       int resource, String[] from, int[] to) {
        super(context, (List<? extends Map<String, ?>>) data, resource, from, to);
        mIconList = iconList;
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Icons are matched to rows by index. With 2 icons and 5 rows, rows 0 and 1 get icons and
        // rows 2 to 4 keep whatever image their view already has.
        if (mIconList != null && position < mIconList.size() && view instanceof ViewGroup) {
            ImageView icon = findImage((ViewGroup) view);
            if (icon != null) icon.setImageResource(mIconList.get(position));
        }
        // The tag and listener are set on every call because row views are reused for other
        // positions. A listener set later through setClickListener reaches only rows drawn after
        // that call.
        view.setTag(position);
        view.setOnClickListener(mClickListener);
        return view;
    }

    /**
     * Looks only at direct children, in order, so an ImageView nested deeper is not found.
     */
    private static ImageView findImage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) return (ImageView) group.getChildAt(i);
        }
        return null;
    }
}
