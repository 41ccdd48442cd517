package com.zendavel.qdk.qtshttp.exception;

/** The NAS accepts logins over https only and redirected the http request to its https address and port. */
public class QtsHttpForceSSLRedirectException extends QtsHttpException {

    private final String redirectIPAddress;
    private final String redirectPort;

    public QtsHttpForceSSLRedirectException(String redirectIPAddress, String redirectPort) {
        super("redirected to https://" + redirectIPAddress + ":" + redirectPort);
        this.redirectIPAddress = redirectIPAddress;
        this.redirectPort = redirectPort;
    }

    public String getRedirectIPAddress() {
        return redirectIPAddress;
    }

    public String getRedirectPort() {
        return redirectPort;
    }
}
