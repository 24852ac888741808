/*
 * Callback interface with a single onDone() notification.
 */
package com.dataeye.core;

public interface ConfigListener {
	public void onDone();
}
