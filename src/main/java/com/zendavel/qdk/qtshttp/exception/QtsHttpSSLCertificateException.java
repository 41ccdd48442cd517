package com.zendavel.qdk.qtshttp.exception;

/** The NAS's certificate is not trusted (and the user has not accepted it). */
public class QtsHttpSSLCertificateException extends QtsHttpException {

    public QtsHttpSSLCertificateException(String message) {
        super(message);
    }
}
