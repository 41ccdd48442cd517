package com.zendavel.qdk.qtshttp.exception;

/** The NAS answered a login without a login result (no session was given). It tells how many emergency tries are used and allowed. */
public class QtsHttpNotAuthorizedException extends QtsHttpException {

    private final int emergencyTryCount;
    private final int emergencyTryLimit;

    public QtsHttpNotAuthorizedException(String message, int emergencyTryCount, int emergencyTryLimit) {
        super(message);
        this.emergencyTryCount = emergencyTryCount;
        this.emergencyTryLimit = emergencyTryLimit;
    }

    public int getEmergencyTryCount() {
        return emergencyTryCount;
    }

    public int getEmergencyTryLimit() {
        return emergencyTryLimit;
    }
}
