/*
 * Callback that receives a background task's final status string.
 */
package com.pelralor.li.net;

public interface AsyncTaskListener {
	void onResult(String status);
}
