/*
 * A timer task that passes its stored SdkResult to LoginPage.onResult when the timer fires, so the
 * handling runs on the timer's thread.
 */
package belrinex;

import java.util.TimerTask;

import com.uc.gsdk.javame.api.SdkResult;

final class DelayedResultTask extends TimerTask {
    private LoginPage host;
    private final SdkResult result;

    DelayedResultTask(LoginPage host, SdkResult result) {
        this.host = host;
        this.result = result;
    }

    public final void run() {
        this.host.onResult(this.result);
    }
}
