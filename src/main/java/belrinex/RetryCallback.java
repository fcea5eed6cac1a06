/*
 * The last step of the fallback chain. On success it requests payment through the owner, reached
 * via FallbackListener and PostLoginListener. On failure it hands the result to the caller's
 * callback unchanged.
 */
package belrinex;

import com.uc.gsdk.javame.api.ResultListener;
import com.uc.gsdk.javame.api.SdkParams;
import com.uc.gsdk.javame.api.SdkResult;

final class RetryCallback implements ResultListener {

	private FallbackListener parent;

	private final ResultListener callback;

	private final SdkParams params;

	RetryCallback(FallbackListener parent, ResultListener callback,
			SdkParams params) {
		this.parent = parent;
		this.callback = callback;
		this.params = params;
	}

	public void onResult(SdkResult result) {
		if (result.success) {
			parent.parent.owner.requestPayment(callback, params);
			return;
		}
		callback.onResult(result);
	}
}
