/*
 * Callback taking _ucsid, a channel result string and a StatusCallback.
 */
package com.uc.gsdk.javame.api;

/**
 * SDK回调
  */
public interface AuthCallback {

	/**
	 * Receives _ucsid, the channel result and a StatusCallback for later status reports.
	 */
	public void onAuth(String _ucsid, String _channelResult, StatusCallback _status);

}
