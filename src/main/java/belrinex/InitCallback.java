/*
 * Handles the host.query reply during start-up. When parseHosts accepts the host list, it reports
 * success at once if a core name is already set, and otherwise moves on to the si.apply request.
 * When parseHosts rejects it, the init callback gets networkError.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

final class InitCallback implements Task {

    private SdkCtrl owner;

    InitCallback(SdkCtrl parent) {
        this.owner = parent;
    }

    public final void onResult(SdkResult result) {
        if (owner.parseHosts(result)) {
            if (SdkCoreHolder.getCoreName() != null) {
                SdkCtrl.getCallback(owner).
                onResult(SdkResult.success(null));
                return;
            }
            owner.applySi();
        } else {
            SdkCtrl.getCallback(owner).onResult(SdkResult.networkError());
            return;
        }
    }
}
