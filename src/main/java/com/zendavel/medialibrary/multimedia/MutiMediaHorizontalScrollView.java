package com.zendavel.medialibrary.multimedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The viewer's thumbnail strip: the adapter's views go, in order, into the LinearLayout this view
 * holds (so a thumbnail's index among that layout's children is its position), and a tapped
 * thumbnail is reported to the listener.
 */
public class MutiMediaHorizontalScrollView extends HorizontalScrollView {
    public interface OnItemClickListener {
        void onClick(View view);
    }

    private MediaScrollViewAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    public MutiMediaHorizontalScrollView(Context context) {
        super(context);
    }

    public MutiMediaHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LinearLayout getContainer() {
        if (getChildCount() == 0)
            addView(new LinearLayout(getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return (LinearLayout) getChildAt(0);
    }

    public void setAdapter(MediaScrollViewAdapter adapter) {
        mAdapter = adapter;
        adapter.setOnItemClickListener(mOnItemClickListener);
        LinearLayout container = getContainer();
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++)
            container.addView(adapter.getView(i, null, container));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (mAdapter != null)
            mAdapter.setOnItemClickListener(listener);
    }

    /** Scrolls so that the thumbnail at the position is in the middle. */
    public void setCenter(int position) {
        LinearLayout container = getContainer();
        if (position < 0 || position >= container.getChildCount())
            return;
        View child = container.getChildAt(position);
        smoothScrollTo(child.getLeft() + child.getWidth() / 2 - getWidth() / 2, 0);
    }
}
