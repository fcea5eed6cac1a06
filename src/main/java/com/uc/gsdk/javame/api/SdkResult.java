/*
 * Uniform result object for SDK calls. The explicit constructor and the static factories build
 * fixed outcomes and set valid, while the JsonObject constructor maps a server response and leaves
 * valid false. Code 0 means success; the failures use 1 for parameter encoding, 2 for invalid or
 * precondition errors, 3 for network errors and -1 for user exit or a malformed response.
 */
package com.uc.gsdk.javame.api;

import belrinex.GameException;
import belrinex.JsonObject;

/**
 * 所有的SDK API返回该类对象。<pre>
 *
 * success:请求结果标记。<br/>
 * true代表请求已成功。<br/>
 * code:请求结果状态码, 请求成功时为0。<br/>
 * data:请求结果数据
 * </pre>
 *
 */
public final class SdkResult {

	public SdkResult() {
	}
	
	public SdkResult(boolean _success, String _msg, int _code, Object _data) {
        this.success = _success;
        this.message = _msg;
        this.code = _code;
        this.data = _data;
        this.valid = true;
    }

	public static SdkResult success(Object _data) {
		return new SdkResult(true, "", 0, _data);
	}
	
	/**
	 * Same as success, but with valid cleared so callers can tell it apart from a result built
	 * from an explicit state.
	 */
	public static SdkResult successUnverified(Object _data) {
		SdkResult result = new SdkResult(true, "", 0, _data);
		result.valid = false;
		return result;
	}
	
	public static SdkResult paramError() {
		return new SdkResult(false, "参数编码出错", 1, null);
	}
	
	public static SdkResult paramInvalid() {
		return new SdkResult(false, "参数非法", 2, null);
	}
	
	public static SdkResult notInitialized() {
		return new SdkResult(false, "游戏SDK尚未初始化", 2, null);
	}
	
	public static SdkResult needLogin() {
		return new SdkResult(false, "尚未登录，请先登录", 2, null);
	}
	
	public static SdkResult networkError() {
		return new SdkResult(false, "网络错误，请稍候重试", 3, null);
	}

    public static SdkResult userExit(Object _data) {
        return new SdkResult(false, "user exit sdk", -1, _data);
    }

	/**
	 * Expects {state:{code,msg}, id, data}; a null object gives code 3, and a GameException while
	 * reading gives code -1 with null data.
	 */
	public SdkResult(JsonObject _j) {
		if (_j == null) {
			// 网络错误
			this.success = false;
			this.code = 3;
			this.message = "网络连接错误,请稍候再试";
			this.data = null;
			return;
		}

		try {
			JsonObject state = _j.getObject("state");
			int s = state.getInt("code");
			this.message = state.getString("msg");
			// the server reports success as 1
			if (s == 1) {
				this.code = 0;
				this.success = true;
			} else {
				// Any other server code is passed through, e.g. server code 5 gives code 5 and
				// success false.
				this.code = s;
				this.success = false;
			}

			this.requestId = _j.getLong("id");
			this.data = _j.get("data");
		} catch (GameException ex) {
			// 数据异常
			this.success = false;
			this.code = -1;
			this.message = "网络错误";
			this.data = null;
		}
	}

    /**
     * true for results built from an explicit state, false for unverified
     * results and results parsed from a server response.
     */
    public boolean valid;
    /**
     * 请求ID
     */
	public long requestId = 0;
    /**
     * 请求结果标记 true代表请求已成功。
     */
	public boolean success = false;
    /**
     * 请求结果状态码, 请求成功时为0。
     */
	public int code = 0;
    /**
     * 请求结果状态消息
     */
	public String message = null;
    /**
     * 请求结果数据
     */
	public Object data = null;
}
