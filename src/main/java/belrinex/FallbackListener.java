/*
 * Handles the result of the fallback login that PostLoginListener starts. On success it goes
 * straight to the owner's payment request. On failure it calls the owner's requestWithListener
 * with a RetryCallback, which requests payment on success or reports the failure.
 */
package belrinex;

import com.uc.gsdk.javame.api.ResultListener;
import com.uc.gsdk.javame.api.SdkParams;
import com.uc.gsdk.javame.api.SdkResult;

final class FallbackListener implements Task {

	final PostLoginListener parent;

	private final ResultListener callback;

	private final SdkParams params;

	FallbackListener(PostLoginListener parent, ResultListener callback,
			SdkParams params) {
		this.parent = parent;
		this.callback = callback;
		this.params = params;
	}

	public void onResult(SdkResult result) {
		if (result.success) {
			PostLoginListener.getOwner(parent).requestPayment(callback, params);
			return;
		}
		PostLoginListener.getOwner(parent).requestWithListener(new RetryCallback(this, callback, params),
				PostLoginListener.getOwner(parent).authRequired, PostLoginListener.getOwner(parent).listener);
	}
}
