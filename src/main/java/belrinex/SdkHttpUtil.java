/*
 * Sends one encoded POST to the SDK server and decodes the JSON reply. request blocks the caller,
 * while requestAsync starts a new thread for each call. request logs the request, the reply or the
 * failure, and returns null when there is no response or an exception is caught.
 */
package belrinex;

import com.uc.gsdk.javame.api.GameSdk;

final public class SdkHttpUtil {

    private static Logger logger = Logger.create("SdkHttplUtil");

    public static void requestAsync(String url, String data, Task callback) {
        new Thread(new AsyncHttpTask(url, data, callback)).start();
    }


    public static JsonObject request(String method, String data) {
        boolean isTestMode = GameSdk.getInstance().initialized;
        String targetHost = isTestMode ? "sdk-test.gamesdk.example" : "sdk.gamesdk.example";
        String targetPath = method;

        if (method.startsWith("http://")) {
            // If there is no slash after the host, indexOf returns -1 and substring throws before
            // the try block, so the address must contain a path.
            int pathIdx = method.indexOf("/", 7);
            targetHost = method.substring(7, pathIdx);
            targetPath = method.substring(pathIdx);
        }

        JsonObject result = null;
        logger.log(2, "msg=req`url=" + method + "`data=" + data);

        try {
            byte[] encryptedRequest = Codec.encode(data);
            byte[] responseRaw = NetUtil.post(targetHost, targetPath, encryptedRequest);

            if (responseRaw != null) {
                byte[] decryptedResult = Codec.decode(responseRaw);
                result = new JsonObject(decryptedResult);
                logger.log(2, "msg=res`url=" + method + "`data=" + result);
                return result;
            }
            logger.log(2, "msg=no response`url=" + method + "`data=" + data);
            return null;
        } catch (Exception ex) {
            logger.log(2, "msg=err in network!`url=" + method + "`err=" + ex.toString());
            // result is still null here unless the exception came after the reply was parsed.
            return result;
        }
    }

    static Logger getLogger() {
        return logger;
    }
}
