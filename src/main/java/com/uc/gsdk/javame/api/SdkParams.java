package com.uc.gsdk.javame.api;

/**
 *  SDK调用参数信息
 */
public final class SdkParams{

    public boolean enabled = true;
    public String cpOrderId = null;
    public String productId = null;
    public String extraInfo = null;
    public String notifyUrl = null;
}
