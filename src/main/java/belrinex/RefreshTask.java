/*
 * Timer task that, when fired, calls refreshLogin on the SdkCtrl it was built with.
 */
package belrinex;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private SdkCtrl owner;

	RefreshTask(SdkCtrl owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.refreshLogin();
	}
}
