package com.zendavel.qsirch.util;

/**
 * Why processing an item failed: a kind and the exception behind it.
 */
public class FailedReason {
    public enum FailedType {
        UNKNOWN
    }

    private final FailedType mType;
    private final Exception mException;

    public FailedReason(FailedType type, Exception exception) {
        mType = type;
        mException = exception;
    }
}
