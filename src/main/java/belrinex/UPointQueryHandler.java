/*
 * Turns a successful balance query into a stored session and an Integer balance. Failed replies
 * are forwarded untouched.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

final class UPointQueryHandler implements Task {
	private final Task next;

	UPointQueryHandler(Task next) {
		this.next = next;
	}

	public void onResult(SdkResult result) {
		if (!result.success) {
			next.onResult(result);
			return;
		}
		JsonObject data = (JsonObject) result.data;
		try {
			SdkCtrl.getInstance().storeSession(data.getString("sid"),
					data.getLong("timeout"));
			result.data = new Integer(data.getInt("balance"));
		} catch (GameException ex) {
			PayService.getLogger().log(0,
					"method=queryUPoint`err=" + ex.toString());
			// A JSON read error marks the result as failed, so the next handler sees a failure
			// that still holds the unparsed data.
			result.success = false;
		}
		next.onResult(result);
	}
}
