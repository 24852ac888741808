package com.dataeye.core;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a request that failed with an IOException up to 2 times.
 */
public class RetryHandler implements HttpRequestRetryHandler {
	private static final int MAX_RETRIES = 2;

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// executionCount is the number of attempts made so far
		boolean retry = executionCount <= MAX_RETRIES;
		if (retry)
			DebugLogger.logError("upload retry " + executionCount + ", reason:" + exception.getMessage());
		return retry;
	}
}
