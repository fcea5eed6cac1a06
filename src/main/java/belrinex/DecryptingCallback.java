package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

/** Turns the pay-way configuration answer into a Vector of PayType, then passes the result on. */
final class DecryptingCallback implements Task {
    private final Task next;

    DecryptingCallback(Task next) {
        this.next = next;
    }

    public void onResult(SdkResult result) {
        if (result.success) {
            result.data = PayService.decodePayTypes((EncryptedData) result.data);
        }
        next.onResult(result);
    }
}
