package com.zendavel.qdk.qtshttp;

/** Handed to each NAS call; carries the caller's object (its own result controller) along. */
public class QtsHttpCancelController {

    private Object mObject;

    public void setObject(Object object) {
        mObject = object;
    }
}
