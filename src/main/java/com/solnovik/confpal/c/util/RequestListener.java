package com.solnovik.confpal.c.util;

import java.io.IOException;

/**
 * Callbacks of a request made through AsyncRunner.
 */
public interface RequestListener {

	/**
	 * Called with the response body.
	 */
	public void onComplete(String response);

	public void onIOException(IOException e);

	/**
	 * Called when the request failed: no connection or a response status other than 2xx.
	 */
	public void onError(ConfpalException e);
}
