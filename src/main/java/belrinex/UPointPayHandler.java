/*
 * Turns a successful pay reply into a stored session and an SdkHelper result before passing it on.
 * Failed replies are forwarded untouched.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkHelper;
import com.uc.gsdk.javame.api.SdkResult;

final class UPointPayHandler implements Task {
	private final Task next;

	UPointPayHandler(Task next) {
		this.next = next;
	}

	public void onResult(SdkResult result) {
		if (!result.success) {
			next.onResult(result);
			return;
		}
		JsonObject json = (JsonObject) result.data;
		try {
			SdkCtrl.getInstance().storeSession(json.getString("sid"),
					json.getLong("timeout"));
			SdkHelper data = new SdkHelper();
			// the order id is read but not kept
			json.getString("orderId");
			result.data = data;
		} catch (GameException ex) {
			PayService.getLogger().log(0,
					"method=uPointPay`err=" + ex.toString());
		}
		next.onResult(result);
	}
}
