package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

/**
 * Answer of a card payment on the recharge pages: a paid order ends the recharge with its result;
 * code 11 (session expired) shows the login page and pays again after it; any other failure is
 * shown and the page stays.
 */
final class CardPayAction implements Task {
    final RechargeFlow owner;
    private final String amount;
    private final String cardNo;
    private final String password;

    CardPayAction(RechargeFlow owner, String amount, String cardNo, String password) {
        this.owner = owner;
        this.amount = amount;
        this.cardNo = cardNo;
        this.password = password;
    }

    public void onResult(SdkResult result) {
        RechargeFlow.clearLoading(owner);
        if (!owner.payPending) {
            return;
        }
        owner.payPending = false;
        if (result.code == 11) {
            SdkManager.debugMode = true;
            SdkManager.getInstance().errorHandler = new CardPayListener(this, cardNo, password, amount);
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
