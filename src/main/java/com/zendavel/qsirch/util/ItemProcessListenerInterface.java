/*
 * Callbacks reporting that processing started, completed, was cancelled or failed, with a
 * FailedReason.
 */
package com.zendavel.qsirch.util;

public interface ItemProcessListenerInterface {
    void onProcessingStarted();
    void onProcessingComplete();
    void onProcessingCancelled();
    void onProcessingFailed(FailedReason reason);
}
