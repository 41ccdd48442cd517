package com.zendavel.qdk.qtshttp.exception;

/** The password is right but expired: the NAS wants it changed before logging in. */
public class QtsHttpPasswordExpiryException extends QtsHttpException {

    public QtsHttpPasswordExpiryException(String message) {
        super(message);
    }
}
