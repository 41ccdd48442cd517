package com.zendavel.qdk.qtshttp;

/** What a 2-step verification login sends: the code from the authenticator (or mail), or the answer to the security question. */
public enum QtsHttpVerifyType {
    QTS_HTTP_VERIFY_TYPE_CODE,
    QTS_HTTP_VERIFY_TYPE_ANSWER
}
