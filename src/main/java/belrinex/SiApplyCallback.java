package belrinex;

final class SiApplyCallback implements Task {

    private SdkCtrl owner;

    SiApplyCallback(SdkCtrl owner) {
        this.owner = owner;
    }

    /**
     * Saves the "si" value. If there is no data or saving throws GameException, the result is a failure with code 3;
     * otherwise success with code 0.
     */
    public final void onResult(com.uc.gsdk.javame.api.SdkResult result) {
        JsonObject json = (JsonObject) result.data;
        if (json == null) {
            SdkCtrl.getCallback(owner).onResult(
                    new com.uc.gsdk.javame.api.SdkResult(false, "初始化SDK失败",
                            3, null));
            return;
        }
        try {
        	SdkCoreHolder.saveCore(json.getString("si"));
        } catch (GameException e) {
            SdkCtrl.getLogger()
                    .log(0, "method=fetchSI`json decode failed!");
            SdkCtrl.getCallback(owner).onResult(
                    new com.uc.gsdk.javame.api.SdkResult(false, "初始化SDK失败",
                            3, null));
            // Returning here makes the failure the only result sent.
            return;
        }
        SdkCtrl.getCallback(owner).onResult(new com.uc.gsdk.javame.api.SdkResult(true, "",
                0, null));
    }
}
