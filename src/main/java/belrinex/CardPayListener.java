/*
 * On a successful result, calls payByCard on the RechargeFlow reached through the CardPayAction,
 * using the card number, password and amount captured at construction; a failure only shows the
 * result message.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

final class CardPayListener extends Object
        implements Task {
    private CardPayAction owner;
    private final String cardNo;
    private final String password;
    private final String amount;

    CardPayListener(final CardPayAction owner,
            final String cardNo,
            final String password,
            final String amount) {
        super();
        this.owner = owner;
        this.cardNo = cardNo;
        this.password = password;
        this.amount = amount;
    }

    public final void onResult(final SdkResult result) {
        if (!result.success) {
            UiManager.showAlert(result.message);

            return;
        }
        this.owner.owner.payByCard(this.cardNo,
                this.password, this.amount);

        return;
    }
}
