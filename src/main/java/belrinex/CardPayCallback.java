package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

/** Answer of a card payment: keeps the session it carries, then passes the result on. */
final class CardPayCallback implements Task {
    private final Task next;
    private final int wayId;

    CardPayCallback(Task next, int wayId) {
        this.next = next;
        this.wayId = wayId;
    }

    public void onResult(SdkResult result) {
        if (!result.success) {
            next.onResult(result);
            return;
        }
        JsonObject json = (JsonObject) result.data;
        try {
            SdkCtrl.getInstance().storeSession(json.getString("sid"), json.getLong("timeout"));
        } catch (GameException ex) {
            PayService.getLogger().log(0, "method=cardPay`wayId=" + wayId + "`err=" + ex.toString());
        }
        next.onResult(result);
    }
}
