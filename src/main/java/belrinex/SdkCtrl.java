/*
 * Drives SDK start-up and session upkeep through one shared instance. init stores the caller's
 * Task and sends host.query. InitCallback passes the reply to parseHosts, which fills payUrl and
 * ucidUrl, and may then call applySi. storeSession saves the sid and arms a Timer whose
 * RefreshTask calls refreshLogin shortly before the session expires.
 */
package belrinex;

import java.util.Timer;

import com.uc.gsdk.javame.api.GameSdk;
import com.uc.gsdk.javame.api.SdkResult;

/**
 * 获取Host的Url地址
 */
public final class SdkCtrl extends BaseApi implements Task {

    /**
     * Empty until parseHosts finds an entry whose scope is pay; all PayService requests go here.
     */
    public String payUrl = "";
    public String ucidUrl = "";
    private static SdkCtrl instance = new SdkCtrl();
    private static Logger logger = Logger.create("BaseCtrl");
    private Timer timer = null;
    /**
     * onResult treats step 3 specially; init resets it to 1.
     */
    private byte step = 1;
    private Task callback = null;

    public static SdkCtrl getInstance() {
        return instance;
    }

    /**
     * The callback is stored first because InitCallback and parseHosts report to it later through
     * getCallback.
     */
    public final void init(Task callback) {
        this.callback = callback;
        step = 1;

        SdkCtrl ctrl = this;
        JsonObject hostRequest = new JsonObject();
        try {
            // The initialized flag chooses both the debug value sent (1 or 0) and the test or
            // production host URL below.
            boolean isDebugMode = GameSdk.getInstance().initialized;
            hostRequest.put("debug", isDebugMode ? 1 : 0);
        } catch (GameException ex) {
            logger.log(0, "method=populateUrls`msg=json_decode_failed`err=" + ex.toString());
            ctrl.callback.onResult(new SdkResult(false, "初始化参数解释失败", 1, null));
            return;
        }

        String hostServiceUrl = GameSdk.getInstance().initialized
                                ? "http://sdk-test.gamesdk.example/cs/data/host"
                                : "http://sdk.gamesdk.example/cs/data/host";

        BaseApi.call(hostServiceUrl, hostRequest, "host.query", new InitCallback(ctrl));
    }

    /**
     * Returns true only when result and its data are non-null and every entry decodes. A later
     * entry with the same scope overwrites the earlier URL. On a decode error it reports failure
     * code 2 to the init callback itself before returning false.
     */
    public final boolean parseHosts(SdkResult result) {
        if (result != null && result.data != null) {
            EncryptedData hostList = null;
            try {
                // If the data is not an EncryptedData list, the ClassCastException is caught by
                // the catch (Exception) below.
                hostList = (EncryptedData) result.data;
                for (int i = 0; i < hostList.items.size(); i++) {
                    JsonObject hostEntry = hostList.getObject(i);
                    // Comparing with "pay".equals means an entry with no scope simply matches
                    // neither branch.
                    if ("pay".equals(hostEntry.get("scope"))) {
                        payUrl = hostEntry.getString("url");
                    }
                    if ("ucid".equals(hostEntry.get("scope"))) {
                        ucidUrl = hostEntry.getString("url");
                    }
                }
                return true;
            } catch (Exception e) {
                logger.log(0, "method=populateUrls`msg=json_decode_failed`err=" + e.toString());
                this.callback.onResult(new SdkResult(false, "初始化SDK失败", 2, null));
                return false;
            }
        }
        return false;
    }

    public final void applySi() {
        String siApplyUrl = GameSdk.getInstance().initialized
                            ? "http://sdk-test.gamesdk.example/cs/data/si"
                            : "http://sdk.gamesdk.example/cs/data/si/";
        BaseApi.call(siApplyUrl, new JsonObject(), "si.apply", new SiApplyCallback(this));
    }

    /**
     * At step 3, a failed result clears the stored sid and a successful one stores the returned
     * sid and timeout. At any other step the result is ignored.
     */
    public final void onResult(SdkResult result) {
        if (!result.success) {
            if (this.step == 3) {
                LoginHisDao.hisStore.sid = "";
            }
            return;
        }
        if (this.step == 3) {
            JsonObject json = (JsonObject)result.data;
            try {
                storeSession(json.getString("sid"), json.getLong("timeout"));
            } catch (GameException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier timer before creating a new one, so at most one refresh is pending.
     */
    public final void storeSession(String sid, long expirationMillis) {
        LoginHisDao.hisStore.sid = sid;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The value is multiplied by 1000, so it is treated as seconds. A timeout of 1800 fires
        // after 1800000 − 100 = 1799900 ms. A timeout of 0 gives a negative delay, which
        // Timer.schedule rejects with IllegalArgumentException.
        timer.schedule(new RefreshTask(this), 1000L * expirationMillis - 100L);
    }

    /**
     * Runs on the Timer thread through RefreshTask. The request is sent even if the put failed.
     */
    public final void refreshLogin() {
        JsonObject request = new JsonObject();
        try {
            request.put("sid", LoginHisDao.hisStore.sid);
        } catch (GameException ex) {
            ex.printStackTrace();
        }
        BaseApi.call(this.ucidUrl, request, "ucid.user.refreshLogin", new RefreshSidCallback());
    }

    /**
     * Static accessor that lets InitCallback reach the private init callback.
     */
    static Task getCallback(SdkCtrl ctrl) {
        return ctrl.callback;
    }

    static Logger getLogger() {
        return logger;
    }

}
