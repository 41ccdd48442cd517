package com.zendavel.qdk.qtshttp.exception;

/** The NAS refused the user name and password (or the 2-step code or answer). It tells whether the phone was reported lost and how many emergency (mail/question) tries are used and allowed. */
public class QtsHttpAuthorizationFailedException extends QtsHttpException {

    private final String lostPhone;
    private final int emergencyTryCount;
    private final int emergencyTryLimit;

    public QtsHttpAuthorizationFailedException(String message, String lostPhone, int emergencyTryCount, int emergencyTryLimit) {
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
