package com.zendavel.qdk.qtshttp.exception;

/** The NAS's mail service is disabled, so no 2-step verification code can be mailed. */
public class QtsHttp2StepMailFailedServiceDisabledException extends QtsHttpException {

    public QtsHttp2StepMailFailedServiceDisabledException(String message) {
        super(message);
    }
}
