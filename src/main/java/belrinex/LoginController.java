package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

/** Sign-in service calls on the user service (ucidUrl from host.query). */
public final class LoginController {
    private static Logger log = Logger.create("LoginCtrl");

    /** Signs in with a platform account; returns the request id. */
    public static long login(String user, String pwd, Task cb) {
        return accountCall("ucid.user.login", user, pwd, cb, new LoginCallback(cb));
    }

    /** Registers a platform account (the register page); returns the request id. */
    public static long register(String user, String pwd, Task cb) {
        return accountCall("ucid.user.register", user, pwd, cb, cb);
    }

    /** A user service call with an account name and password; answer gets the answer. */
    private static long accountCall(String service, String user, String pwd, Task cb, Task answer) {
        JsonObject request = new JsonObject();
        try {
            request.put("userName", user);
            request.put("password", pwd);
        } catch (GameException ex) {
            log.log(0, "method=" + service + "`err=" + ex.toString());
            cb.onResult(SdkResult.paramError());
            return 0;
        }
        return BaseApi.call(SdkCtrl.getInstance().ucidUrl, request, service, answer);
    }

    /** Turns the token the game's own login gave into a platform session; returns the request id. */
    public static long verifyGameLogin(String token, Task cb) {
        JsonObject request = new JsonObject();
        try {
            request.put("token", token);
        } catch (GameException ex) {
            log.log(0, "method=verifyGameLogin`err=" + ex.toString());
            cb.onResult(SdkResult.paramError());
            return 0;
        }
        return BaseApi.call(SdkCtrl.getInstance().ucidUrl, request, "ucid.user.verifyGameLogin", new LoginCallback(cb));
    }

    /** Signs in again without a page, with the last remembered login; needLogin if there is none. */
    public static void loginIfNeeded(final Task cb) {
        CachedLogin last = LoginHisDao.lastLogin();
        if (last == null || !last.remember) {
            cb.onResult(SdkResult.needLogin());
            return;
        }
        Task done = new Task() {
            public void onResult(SdkResult result) {
                if (result.success) {
                    LoginHisDao.hisStore.loginStatus = 1;
                }
                cb.onResult(result);
            }
        };
        if (last.loginType == 0) {
            login(last.userName, last.password, done);
        } else {
            SdkManager.getInstance().listener.onAuth(last.userName, last.password, new TokenCallback(done));
        }
    }

    static Logger getLog() {
        return log;
    }
}
