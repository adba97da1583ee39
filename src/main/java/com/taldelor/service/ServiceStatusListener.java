/*
 * Callbacks that report a service status code, optionally with a message.
 */
package com.taldelor.service;

public interface ServiceStatusListener {

	public void onStatus(int status);

	public void onStatusMessage(int status, String message);
}
