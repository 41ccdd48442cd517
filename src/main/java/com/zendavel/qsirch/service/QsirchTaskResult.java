/*
 * Holds the outcome of one operation: a ReturnCode that starts as UNKNOWN, an optional exception,
 * untyped extra data and the related TransferItem, each of which is set independently.
 */
package com.zendavel.qsirch.service;

import com.zendavel.qsirch.widget.TransferItem;

public class QsirchTaskResult {
	private ReturnCode mReturnCode = ReturnCode.UNKNOWN;
	private Object mExtraInfo = null;
	private Exception mException = null;
	/**
	 * Public and accessed directly; unlike the other three fields, it has no getter or setter.
	 */
	public TransferItem mFileItem = null;
	
	public ReturnCode getError() {
		return mReturnCode;
	}

	public void setError(ReturnCode res) {
		this.mReturnCode = res;
	}

	public Object getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Object extra) {
		this.mExtraInfo = extra;
	}

	public Exception getException() {
		return mException;
	}

	public void setException(Exception ex) {
		this.mException = ex;
	}

	public enum ReturnCode {
		SUCCESS, 
		UNKNOWN, 
		FAILED,
		CANCELED, 
		SKIPPED, 
		INVALIDPARAM,
		AUTHFAILED,
		CONNECTFAILED,
		EXCEPTIONTHROWN, 
		INSUFFICIENTSPACE,
		FAILED_WIFI_ONLY,
		FAILED_PERMISSION_DENIED,
		FAILED_SSLCERTIFICATE,
	}

}
