/*
 * An ImageView that shows a frame animation and runs it as a busy indicator. Every constructor
 * calls init, which loads the animation drawable and posts its start to the view's message queue.
 * stop and start then control that same AnimationDrawable.
 */
package com.zendavel.medialibrary.image.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendavel.medialibrary.R;

public class ProgressLoader extends ImageView {
    private AnimationDrawable frameAnimation;

    public ProgressLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ProgressLoader(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public ProgressLoader(Context context) {
        super(context);
        init();
    }

    private void init() {
        setImageResource(R.drawable.song_playing_animation);
        // The cast assumes the resource is an animation list; any other drawable type throws
        // ClassCastException here.
        frameAnimation = (AnimationDrawable) getDrawable();
        // The start runs later on the view's queue, not during construction.
        post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
    }

    public void stop() {
        frameAnimation.stop();
    }

    public void start() {
        frameAnimation.start();
    }
}
