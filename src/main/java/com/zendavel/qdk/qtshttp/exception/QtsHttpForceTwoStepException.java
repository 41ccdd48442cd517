package com.zendavel.qdk.qtshttp.exception;

/** The NAS requires 2-step verification for this account, and it is not set up yet. */
public class QtsHttpForceTwoStepException extends QtsHttpException {

    public QtsHttpForceTwoStepException(String message) {
        super(message);
    }
}
