/*
 * Holds one HTTP result: status code, body text and content type, set only through the
 * constructors and read back by the getters.
 */
package com.zendavel.qdk.qtshttp;

public class QtsHttpResponse {

    private int mResponseCode;
    private String mContent;
    private String mContentType;

    public QtsHttpResponse(int responseCode, String content) {
        // Uses an empty content type, not null, when none is given.
        this(responseCode, content, "");
    }

    public QtsHttpResponse(int responseCode, String content, String contentType) {
        this.mResponseCode = responseCode;
        this.mContent = content;
        this.mContentType = contentType;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getContent() {
        return mContent;
    }

    public String getContentType() {
        return mContentType;
    }
}
