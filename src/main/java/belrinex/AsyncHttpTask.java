/*
 * Runs one blocking SDK HTTP request on its own thread and hands the outcome to a Task. Any
 * exception is logged and turned into an SdkResult built from null, so the callback is reached on
 * every path.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

final class AsyncHttpTask implements Runnable {

    private final String url;
    private final String data;
    private final Task callback;

    AsyncHttpTask(String url, String data, Task callback) {
        this.url = url;
        this.data = data;
        this.callback = callback;
    }

    public final void run() {
        SdkResult result;
        try {
            JsonObject json;
            // request also returns null without throwing when there is no response or it catches a
            // network error, so json may be null here.
            json = SdkHttpUtil.request(url, data);
            result = new SdkResult(json);
        } catch (Exception e) {
            SdkHttpUtil.getLogger().log(2,
                                        "msg=err in asyncSdkHttpPos thread run()!`url="
                                        + url + "`err=" + e.toString());
            result = new SdkResult(null);
        }
        callback.onResult(result);
    }
}
