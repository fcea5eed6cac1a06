/*
 * Handles the U-point balance reply for way 1022 and always clears the loading popup first. Code
 * 11 opens the login screen, with a handler that reloads the account config afterwards. A failure
 * shows its message. On success it stores the balance, caps the preset amount and opens the
 * U-point input page.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

final class UPointQueryListener implements Task {
    final AccountConfigListener owner;

    UPointQueryListener(AccountConfigListener owner) {
        this.owner = owner;
    }

    public final void onResult(SdkResult result) {
        RechargeFlow.clearLoading(owner.owner);

        // Code 11 is tested before success, and it also turns on SdkManager.debugMode.
        if (result.code == 11) {
            SdkManager.debugMode = true;

            SdkManager.getInstance().errorHandler = new ReloadOnSuccessListener(
                    this);

            UiManager.get().showScreen(new LoginPage());

            return;
        }
        if (!result.success) {
            UiManager.showAlert(result.message);
            return;
        }
        owner.owner.remainingUPoint = ((Integer) result.data).intValue();

        // The preset amount is lowered to the balance rounded down to a multiple of 10. For
        // example, a balance of 37 with amount "50" becomes "30", and a balance under 10 gives
        // "0".
        if (Integer.parseInt(this.owner.owner.valuesModel.amount)
                > this.owner.owner.remainingUPoint) {
            this.owner.owner.valuesModel.setAmount(Integer.toString(
                    this.owner.owner.remainingUPoint / 10 * 10));
        }
        this.owner.owner.valuesModel.uPointRemain = this.owner.owner
                .remainingUPoint;
        this.owner.owner.valuesModel.refresh("uPointRemain");

        final XmlPage page = UiManager.loadPage(
                "/xml/pay/payInputUpoint.xml", this.owner.owner
                .valuesModel);
        page.load();
        page.show();
    }
}
