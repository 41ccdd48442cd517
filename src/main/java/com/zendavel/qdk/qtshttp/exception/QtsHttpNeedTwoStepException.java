package com.zendavel.qdk.qtshttp.exception;

/** The password is right and the account uses 2-step verification: a code or an answer must follow. It tells whether the phone was reported lost and how many emergency (mail/question) tries are used and allowed. */
public class QtsHttpNeedTwoStepException extends QtsHttpException {

    private final String lostPhone;
    private final int emergencyTryCount;
    private final int emergencyTryLimit;

    public QtsHttpNeedTwoStepException(String message, String lostPhone, int emergencyTryCount, int emergencyTryLimit) {
        super(message);
        this.lostPhone = lostPhone;
        this.emergencyTryCount = emergencyTryCount;
        this.emergencyTryLimit = emergencyTryLimit;
    }

    public String getLostPhone() {
        return lostPhone;
    }

    public int getEmergencyTryCount() {
        return emergencyTryCount;
    }

    public int getEmergencyTryLimit() {
        return emergencyTryLimit;
    }
}
