/*
 * Callback interface that receives an integer status together with two string values.
 */
package com.uc.gsdk.javame.api;

/**
 * SDK回调
  */
public interface StatusCallback {

	public void onStatus(int _status, String _ptEnabled, String _balance);

}
