package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

/**
 * Answer of a platform points payment: a paid order ends the recharge with its result; code 11
 * (session expired) shows the login page and pays again after it; any other failure is shown.
 */
final class UPointPayListener implements Task {
    private final RechargeFlow owner;
    private final String amount;

    UPointPayListener(RechargeFlow owner, String amount) {
        this.owner = owner;
        this.amount = amount;
    }

    public void onResult(SdkResult result) {
        RechargeFlow.clearLoading(owner);
        if (!owner.payPending) {
            return;
        }
        owner.payPending = false;
        if (result.code == 11) {
            SdkManager.debugMode = true;
            SdkManager.getInstance().errorHandler = new Task() {
                public void onResult(SdkResult relogin) {
                    if (!relogin.success) {
                        UiManager.showAlert(relogin.message);
                        return;
                    }
                    owner.payByUPoint(amount);
                }
            };
            UiManager.get().showScreen(new LoginPage());
            return;
        }
        if (!result.success) {
            UiManager.showAlert(result.message);
            return;
        }
        UiManager.get().removeTask(owner);
        SdkManager.getInstance().setResultAndProcess(result);
    }
}
