/*
 * Installed by UPointQueryListener as SdkManager's error handler before it opens the login screen.
 * On success it reruns loadAccountConfig on the RechargeFlow reached through the listener chain;
 * otherwise it shows the message.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

final class ReloadOnSuccessListener implements Task {
    private UPointQueryListener owner;

    ReloadOnSuccessListener(UPointQueryListener owner) {
        this.owner = owner;
    }

    public final void onResult(SdkResult result) {
        if (!result.success) {
            UiManager.showAlert(result.message);
            return;
        }
        this.owner.owner.owner.loadAccountConfig();
    }
}
