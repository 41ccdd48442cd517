package com.android.volley;

/** Stand-in for the app's customised Volley library (outside code): timeout and tries of a request. */
public class DefaultRetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int mTimeoutMs;
    private final int mMaxRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        mTimeoutMs = timeoutMs;
        mMaxRetries = maxRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    /**
     * The timeout never grows here, unlike Volley, whose retry() raises it; RequestQueue.perform
     * applies the backoff to its own copy.
     */
    public int getCurrentTimeout() { return mTimeoutMs; }
    public int getMaxRetries() { return mMaxRetries; }
    public float getBackoffMultiplier() { return mBackoffMultiplier; }
}
