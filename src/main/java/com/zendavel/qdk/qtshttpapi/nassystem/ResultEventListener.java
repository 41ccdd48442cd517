package com.zendavel.qdk.qtshttpapi.nassystem;

import java.util.HashMap;

/**
 * Interface definition for a callback result to be invoked when execute finished.
 */
public interface ResultEventListener {
	/**
	 * Gets the finish code and the response map once execution finishes.
	 */
	public abstract void executeFinished(int finishCode, HashMap<String, Object> responseResult);
}
