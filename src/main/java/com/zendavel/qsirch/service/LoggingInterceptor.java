/*
 * Declares one callback, getRequestUrl, that takes no arguments and returns nothing.
 */
package com.zendavel.qsirch.service;

public interface LoggingInterceptor {
	public void getRequestUrl();
}
