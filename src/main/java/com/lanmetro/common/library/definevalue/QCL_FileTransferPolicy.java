package com.lanmetro.common.library.definevalue;

/**
 * Rules shared by the transfer tasks: what to do when the destination file exists, and how long
 * to wait before each automatic retry of a failed transfer.
 */
public class QCL_FileTransferPolicy {

    public static final int OVERWRITE_RULE_OVERWRITE = 0;
    public static final int OVERWRITE_RULE_SKIP_EXISTING = 1;

    /** Waits, in seconds, between automatic retries; the last one repeats. */
    public static final int[] THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS = {30, 60, 300, 900};
}
