/*
 * Handles the game's login status for a LoginPage. It ignores the status unless the page is still
 * logging in and shows the message for any nonzero code. Otherwise it sends the session id to
 * LoginController for verification and keeps the returned request id on the page.
 */
package belrinex;

import com.uc.gsdk.javame.api.StatusCallback;

final class GameLoginCallback implements StatusCallback {
    private LoginPage owner;

    GameLoginCallback(LoginPage owner) {
        this.owner = owner;
    }

    public final void onStatus(int resCode, String msg, String data) {
        // The session id is logged only as "null" or masked, never in full.
        this.owner.log.log(2,
                "method=onGameLogined, received logined message from game" + "`resCode=" + Integer
                        .toString(resCode) + "`msg=" + msg + "`sid=" + (data == null ? "null" : "***"));
        if (!this.owner.loggingIn) {
            return;
        }
        if (resCode != 0) {
            this.owner.dismissLoadingDialog();
            UiManager.showAlert(msg);
            return;
        }
        String sid = data;

        this.owner.loginRequestId = LoginController
                .verifyGameLogin(sid, this.owner);
    }
}
