package com.lanmetro.base.ui.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose adapters report a tapped row through {@link OnItemClickListener}.
 */
public class QBU_RecycleView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    public QBU_RecycleView(Context context) {
        super(context);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
