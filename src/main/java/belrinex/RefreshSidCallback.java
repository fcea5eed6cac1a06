package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

/** Answer of ucid.user.refreshLogin: keeps the new session, or drops the sid when refused. */
final class RefreshSidCallback implements Task {

    public void onResult(SdkResult result) {
        if (!result.success) {
            LoginHisDao.hisStore.sid = "";
            return;
        }
        JsonObject json = (JsonObject) result.data;
        try {
            SdkCtrl.getInstance().storeSession(json.getString("sid"), json.getLong("timeout"));
        } catch (GameException ex) {
            ex.printStackTrace();
        }
    }
}
