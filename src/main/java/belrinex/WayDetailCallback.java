/*
 * On success, replaces the reply's JSON data with the decoded PayWayDetail and passes the same
 * SdkResult on. Failures reach the delegate unchanged.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

final class WayDetailCallback implements Task {

    private final Task delegate;

    WayDetailCallback(Task callback) {
        this.delegate = callback;
    }

    public final void onResult(SdkResult result) {
        if (!result.success) {
            delegate.onResult(result);
            return;
        }
        JsonObject json = (JsonObject) result.data;
        // Mutates the incoming result in place instead of building a new SdkResult.
        result.data = PayService.decodeWayDetail(json);
        delegate.onResult(result);
    }
}
