package com.uc.gsdk.javame.api;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import belrinex.SdkManager;

/**
 * 游戏对外提供的API
 * 使用方式: 获取该对象之后, 对该对象属性进行赋值,
 * 再调用该对象的init方法初始化。
 */
public final class GameSdk {

    private static GameSdk instance = new GameSdk();
	
    public static GameSdk getInstance() {
        if (instance == null) {
            instance = new GameSdk();
        }
        return instance;
    }

    private GameSdk() {
        midlet = null;
        appId = 0;
        channelId = 0;
        screenWidth = 0;
        screenHeight = 0;
        initialized = false;
        screenRotation = 0;
        displayable = null;
    }
    // midlet and displayable must be set before init
    public MIDlet midlet;
    public int appId;
    public int channelId;
    public int screenWidth;
    public int screenHeight;
    public boolean initialized;
    public int screenRotation;
    public Displayable displayable;
	
    /**
     * SDK初始化
     * @param _result 初始化结果
     */
    public final void init(ResultListener _result) {
        if (midlet != null && displayable != null) {
            SdkManager.getInstance().initSdk(_result);
        } else {
            _result.onResult(new SdkResult(false, "sdk properties not set", 1, null));
        }
    }

    /**
     * 获取SDK版本信息
     *
     * @return Sdk版本信息
     */
    public static String getVersion() {
        return SdkManager.getInstance().getSessionId();
    }

    /**
     * Sdk相关用户操作
     *
     * @param _result 操作结果
     * @param _extra 附加数据
     * @param _callback 回调接口
     */
    public static void login(ResultListener _result, boolean _extra, AuthCallback _callback) {
        SdkManager.getInstance().requestWithListener(_result, _extra, _callback);
    }

    /**
     * Sdk支付操作
     *
     * @param _result 操作结果
     * @param _params 支付相关参数
     */
    public static void pay(ResultListener _result, SdkParams _params) {
        SdkManager.getInstance().requestPayment(_result, _params);
    }
}
