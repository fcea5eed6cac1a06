/*
 * Bridges a status callback into the Task flow. A non-zero status reports failure code 5 with the
 * given message. Status 0 passes the token and the same delegate to
 * LoginController.verifyGameLogin.
 */
package belrinex;

import com.uc.gsdk.javame.api.StatusCallback;
import com.uc.gsdk.javame.api.SdkResult;

final class TokenCallback implements StatusCallback {

    private final Task delegate;

    TokenCallback(Task callback) {
        delegate = callback;
    }

    public final void onStatus(int status, String msg, String token) {
        if (status != 0) {
            delegate.onResult(new SdkResult(
                                      false, msg, 5, null));
            return;
        }
        LoginController.verifyGameLogin(token, delegate);
    }
}
