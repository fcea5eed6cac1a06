package belrinex;

import com.uc.gsdk.javame.api.GameSdk;

/**
 * Builds the request envelope of a service call, {"id", "service", "data", "game"}, and posts it
 * on a new thread. The answer echoes the id.
 */
public class BaseApi {
    private static long lastId = 0;

    /** Returns the request id; cb gets the answer. */
    public static long call(String url, JsonObject data, String service, Task cb) {
        long id;
        synchronized (BaseApi.class) {
            id = ++lastId;
        }
        GameSdk sdk = GameSdk.getInstance();
        JsonObject envelope = new JsonObject();
        try {
            JsonObject game = new JsonObject();
            game.put("appId", sdk.appId);
            game.put("channelId", sdk.channelId);
            game.put("screenWidth", sdk.screenWidth);
            game.put("screenHeight", sdk.screenHeight);
            game.put("screenRotation", sdk.screenRotation);
            envelope.put("id", new Long(id));
            envelope.put("service", service);
            envelope.put("data", data);
            envelope.put("game", game);
        } catch (GameException e) {
            // every key is set; put throws only on a null key
        }
        SdkHttpUtil.requestAsync(url, envelope.toString(), cb);
        return id;
    }
}
