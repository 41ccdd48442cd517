/*
 * Logs any uncaught exception (stdout, DebugLog, stack trace) and then forwards it to the default
 * handler captured when this object was built. Forwarding happens only when the handling thread's
 * looper is the main looper; on other threads the exception is only logged.
 */
package com.zendavel.qsirch.util;

import android.os.Looper;

import com.lanmetro.debugtools.DebugLog;

public class CustomDefaultUncaughtHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read at construction, so building this before passing it to
     * Thread.setDefaultUncaughtExceptionHandler keeps the earlier handler instead of this one; it
     * can be null.
     */
    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    @Override
    public void uncaughtException(Thread t, Throwable e) {
            System.out.println("You crashed thread " + t.getName());
            System.out.println("Exception was: " + e);
            DebugLog.log(e);
            e.printStackTrace();
        // Only crashes on the main thread are passed on to the default handler
        if(Looper.myLooper() == Looper.getMainLooper()) {
            if ( defaultUncaughtExceptionHandler != null ) {
                defaultUncaughtExceptionHandler.uncaughtException( t, e );
            }
        }
    }
}
