package com.lanmetro.common.library.thread;

import android.os.Handler;
import android.os.Looper;

/** A thread with its own message loop, started at once; its handler runs the given callback on it. */
public class QCL_EasyHandlerThread {

    private final long mWaitMillis;
    private Handler mHandler;

    /** priority: a java.lang.Thread priority; waitMillis: how long useHandler waits for the loop to be ready. */
    public QCL_EasyHandlerThread(String name, int priority, long waitMillis, final Handler.Callback callback) {
        mWaitMillis = waitMillis;
        Thread thread = new Thread(() -> {
            Looper.prepare();
            synchronized (QCL_EasyHandlerThread.this) {
                mHandler = new Handler(Looper.myLooper(), callback);
                QCL_EasyHandlerThread.this.notifyAll();
            }
            Looper.loop();
        }, name);
        thread.setPriority(priority);
        thread.setDaemon(true);
        thread.start();
    }

    /** The thread's handler; null if its loop did not start in time. */
    public synchronized Handler useHandler() {
        long end = System.currentTimeMillis() + mWaitMillis;
        try {
            for (long left = mWaitMillis; mHandler == null && left > 0; left = end - System.currentTimeMillis())
                wait(left);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }
}
