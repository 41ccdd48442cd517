package com.zendavel.qdk.qtshttp.exception;

/** A NAS request failed: no connection, an HTTP error or an answer that cannot be read. */
public class QtsHttpException extends Exception {

    public QtsHttpException(String message) {
        super(message);
    }

    public QtsHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
