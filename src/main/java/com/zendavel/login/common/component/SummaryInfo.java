/*
 * Holds transfer summary counts as strings together with a formatted transfer rate. The
 * constructor keeps the empty-string defaults for any null argument, and getInQueueCount derives
 * the queued number from the stored counts.
 */
package com.zendavel.login.common.component;

import openintent.util.FileSizeConvert;

public class SummaryInfo {

    private String mTotalCount = "";
    private String mCompletedCount = "";
    private String mFailedCount = "";
    private String mIncompleteCount = "";
    private String mTransferRate = "";

    public SummaryInfo() {

    }

    public SummaryInfo(String totalCount, String completedCount, String failedCount, String incompleteCount, String transferRate) {

        if (totalCount != null)
            mTotalCount = totalCount;
        if (completedCount != null)
            mCompletedCount = completedCount;
        if (failedCount != null)
            mFailedCount = failedCount;
        if (incompleteCount != null)
            mIncompleteCount = incompleteCount;
        // The rate is parsed as a float, truncated to a long byte count, passed to FileSizeConvert
        // and suffixed with "/s", so "1536.7" becomes the converted form of 1536 followed by "/s";
        // non-numeric text throws NumberFormatException.
        if (transferRate != null)
            mTransferRate = FileSizeConvert.convertToStringRepresentation((long) Float.parseFloat(transferRate)) + "/s";
    }

    public String getTotalCount() {
        return mTotalCount;
    }

    public String getCompletedCount() {
        return mCompletedCount;
    }

    public String getFailedCount() {
        return mFailedCount;
    }

    public String getIncompleteCount() {
        return mIncompleteCount;
    }

    public String getTransferRate() {
        return mTransferRate;
    }

    /**
     * Queued equals total minus completed minus failed, with the incomplete count left out; "10",
     * "6" and "1" give "3". Integer.valueOf throws NumberFormatException for any empty or
     * non-numeric count, including the defaults left by the no-argument constructor.
     */
    public String getInQueueCount() {

        return Integer.toString(Integer.valueOf(mTotalCount) -
                Integer.valueOf(mCompletedCount) -
                Integer.valueOf(mFailedCount));
    }
}
