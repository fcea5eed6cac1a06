package belrinex;

import javax.microedition.lcdui.Display;

import com.uc.gsdk.javame.api.AuthCallback;
import com.uc.gsdk.javame.api.GameSdk;
import com.uc.gsdk.javame.api.ResultListener;
import com.uc.gsdk.javame.api.SdkParams;
import com.uc.gsdk.javame.api.SdkResult;

/**
 * The SDK behind GameSdk: runs init, opens the sign-in page (login) and the recharge pages (pay)
 * on the SDK screen, and hands the one result of each to the game's listener, putting the game's
 * screen back.
 */
public final class SdkManager {
    private static SdkManager instance = new SdkManager();
    /** Set while the login page is shown inside a recharge; errorHandler then gets the sign-in result. */
    public static boolean debugMode = false;
    public Task errorHandler = null;
    /** The game's own login (login type 1). */
    public AuthCallback listener = null;
    /** Whether the login page offers the game's own login. */
    public boolean authRequired = false;
    public SdkParams payParams = null;
    private ResultListener pending = null;
    private boolean ready = false;

    public static SdkManager getInstance() {
        return instance;
    }

    public void initSdk(final ResultListener r) {
        SdkCtrl.getInstance().init(new Task() {
            public void onResult(SdkResult result) {
                ready = result.success;
                r.onResult(result);
            }
        });
    }

    /** The session id of the signed-in account; the game sends it as its login. */
    public String getSessionId() {
        return LoginHisDao.hisStore.sid;
    }

    public void requestWithListener(ResultListener r, boolean authRequired, AuthCallback listener) {
        this.authRequired = authRequired;
        this.listener = listener;
        ensureInit(new SdkLoginCallback(this, r));
    }

    public void requestPayment(ResultListener r, SdkParams params) {
        payParams = params;
        ensureInit(new PostLoginListener(this, r, params));
    }

    /** Runs init first unless it has succeeded already. */
    private void ensureInit(ResultListener next) {
        if (ready) {
            next.onResult(SdkResult.successUnverified(null));
        } else {
            initSdk(next);
        }
    }

    /** Gives the result to the listener of the open login or pay, and shows the game's screen again. */
    public void setResultAndProcess(SdkResult result) {
        ResultListener r = pending;
        pending = null;
        GameSdk sdk = GameSdk.getInstance();
        Display.getDisplay(sdk.midlet).setCurrent(sdk.displayable);
        if (r != null) {
            r.onResult(result);
        }
    }

    /** The back key on the SDK screen: leaves the SDK as the page's exit does. */
    public void finishCurrent() {
        setResultAndProcess(SdkResult.userExit(null));
    }

    static void setPendingCallback(SdkManager manager, ResultListener r) {
        manager.pending = r;
    }

    /** Makes the SDK screen current. */
    static void showMain(SdkManager manager) {
        Display.getDisplay(GameSdk.getInstance().midlet).setCurrent(Display2.getInstance().getCanvas());
    }

    static void flushPending(SdkManager manager) {
        Display2.getInstance().push(new RechargeFlow());
        showMain(manager);
    }
}
