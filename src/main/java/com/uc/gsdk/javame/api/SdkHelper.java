/*
 * Final class that declares no fields or methods.
 */
package com.uc.gsdk.javame.api;

public final class SdkHelper {
}
