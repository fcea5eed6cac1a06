/*
 * Handles a login reply. On success it copies the account fields from the JSON payload into
 * LoginHisDao.hisStore, starts the session refresh timer through storeSession, and then forwards
 * the original result. If decoding fails, paramError is reported instead.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

final class LoginCallback implements Task {
	private final Task delegate;
	LoginCallback(Task delegate) { this.delegate = delegate; }

	public final void onResult(SdkResult result) {
		if (result.success) {
			try {
				JsonObject json = (JsonObject)result.data;
				LoginHisDao.hisStore.ucid = json.getString("ucid");
				// userName is copied from ucid, not from a name field in the reply.
				LoginHisDao.hisStore.userName = LoginHisDao.hisStore.ucid;
				LoginHisDao.hisStore.password = json.getString("password");
				LoginHisDao.hisStore.nickname = json.getString("nickName");
				LoginHisDao.hisStore.gameName = json.getString("gameName");
				SdkCtrl.getInstance().storeSession(
					json.getString("sid"), json.getLong("timeout"));
			} catch (GameException e) {
				e.printStackTrace();
				LoginController.getLog().log(0,
					"method=verifyGameLogin`msg=json_decode failed`err=" + e.toString());
				// The delegate may be null. The early return keeps the original result from also
				// being forwarded after paramError.
				if (delegate != null) {
					delegate.onResult(SdkResult.paramError());
				}
				return;
			}
		}
		if (delegate != null) {
			delegate.onResult(result);
		}
	}
}
