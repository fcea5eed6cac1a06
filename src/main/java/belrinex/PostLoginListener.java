/*
 * Continues a request once a prior step succeeds; a failure goes straight to the caller's
 * callback. On success the callback becomes the owner's pending one. If hisStore already marks a
 * login, that callback is flushed at once; otherwise loginIfNeeded runs with a FallbackListener.
 */
package belrinex;

import com.uc.gsdk.javame.api.ResultListener;
import com.uc.gsdk.javame.api.SdkParams;
import com.uc.gsdk.javame.api.SdkResult;

final class PostLoginListener implements ResultListener {
	final SdkManager owner;

	private final ResultListener callback;

	private final SdkParams params;

	PostLoginListener(SdkManager owner, ResultListener callback, SdkParams params) {
		this.owner = owner;
		this.callback = callback;
		this.params = params;
	}

	public void onResult(SdkResult result) {
		if (!result.success) {
			callback.onResult(result);
			return;
		}
		SdkManager.setPendingCallback(owner, callback);
		// already logged in
		if (LoginHisDao.hisStore.loginStatus == 1) {
			SdkManager.flushPending(owner);
			return;
		}
		LoginController.loginIfNeeded(new FallbackListener(this, callback, params));
	}

	static SdkManager getOwner(PostLoginListener listener) {
		return listener.owner;
	}
}
