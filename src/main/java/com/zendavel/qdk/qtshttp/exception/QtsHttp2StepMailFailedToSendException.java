package com.zendavel.qdk.qtshttp.exception;

/** The NAS could not send the 2-step verification code by mail. */
public class QtsHttp2StepMailFailedToSendException extends QtsHttpException {

    public QtsHttp2StepMailFailedToSendException(String message) {
        super(message);
    }
}
