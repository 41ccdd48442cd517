package com.lanmetro.base.ui.widget.listener;

import android.os.SystemClock;
import android.view.View;

/** Passes on a click only if the previous one is at least a second ago (no double starts). */
public class QBU_OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 1000;
    private final View.OnClickListener mListener;
    private long mLastClickTime = -MIN_INTERVAL_MS;

    public QBU_OnSingleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_INTERVAL_MS) return;
        mLastClickTime = now;
        mListener.onClick(v);
    }
}
