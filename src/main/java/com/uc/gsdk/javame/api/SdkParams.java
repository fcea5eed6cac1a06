/*
 * Mutable holder passed to GameSdk.pay; continuable defaults to true, the strings to null.
 */
package com.uc.gsdk.javame.api;

/**
 *  SDK调用参数信息
 */
public final class SdkParams{

    public boolean continuable = true;
    public String callbackInfo = null;
    public String roleId = null;
    public String roleName = null;
    public String grade = null;
}
