/*
 * On failure it passes the result to the delegate. On success it keeps the delegate as the owner's
 * pending callback, pushes a new LoginPage and shows the owner's main screen.
 */
package belrinex;

import com.uc.gsdk.javame.api.ResultListener;
import com.uc.gsdk.javame.api.SdkResult;

final class SdkLoginCallback implements ResultListener {

	private SdkManager owner;

	private final ResultListener delegate;

	SdkLoginCallback(SdkManager owner, ResultListener delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	public void onResult(SdkResult result) {
		if (!result.success) {
			delegate.onResult(result);
			return;
		}
		SdkManager.setPendingCallback(owner, delegate);
		Display2.getInstance().push(new LoginPage());
		SdkManager.showMain(owner);
	}
}
