/*
 * Callback that receives one SdkResult; GameSdk.init, login and pay each take one.
 */
package com.uc.gsdk.javame.api;

/**
 * 结果回调
 */
public interface ResultListener {

	public void onResult(SdkResult _r);

}
