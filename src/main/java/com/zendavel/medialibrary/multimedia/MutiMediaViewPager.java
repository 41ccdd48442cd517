/*
 * A ViewPager whose touch handling can be switched off with setLock(false): it then neither
 * intercepts nor consumes touches, so swipes do not change pages and children still receive them.
 */
package com.zendavel.medialibrary.multimedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MutiMediaViewPager extends ViewPager {
    /**
     * true, the default, lets the pager handle swipes as usual.
     */
    private boolean isLock = true;

    public MutiMediaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MutiMediaViewPager(Context context) {
        super(context);
    }

    public void setLock(boolean lockState) {
        isLock = lockState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Page swiping is only handled while isLock is set
        if (isLock) {
            return super.onTouchEvent(ev);
        } else {
            // Returning false refuses the gesture, so no later events of it reach the pager.
            return false;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Page swiping is only handled while isLock is set
        if (isLock) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

}
