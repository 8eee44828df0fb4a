/*
 * Callback that receives a result as a map of named values.
 */
package com.normerix.pregnant.core;

import java.util.HashMap;

public interface ISessionResultListener {
	public void onResultData(HashMap<String, Object> data);
}
