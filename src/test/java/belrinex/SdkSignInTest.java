/*
 * Drives the SDK's init, sign-in, registration and game-account sign-in in the emulator against an
 * HttpStandIn, with the JVM's HTTP proxy properties pointed at its port. Class setup starts the
 * HttpStandIn and sets GameSdk's fields once. Each sign-in test runs init itself, empties the
 * login history, opens the page and uses Keypad to type and press keys. It then checks the
 * listener's result, which screen is current, and which account the HttpStandIn's accounts give
 * for the session id. Results queues listener results so the test thread can wait for them with a
 * timeout.
 */
package belrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.uc.gsdk.javame.api.GameSdk;
import com.uc.gsdk.javame.api.ResultListener;
import com.uc.gsdk.javame.api.SdkResult;

import standin.HttpStandIn;
import testsupport.Emulator;
import unnamed.GameScreen;
import unnamed.Input;

/**
 * The SDK's init and sign-in against the HTTP stand-in, which the JVM's HTTP proxy setting puts in
 * front of every address the SDK names.
 */
public class SdkSignInTest {
    /**
     * Shared by every test in the class; it is started in start and stopped in stop.
     */
    private static HttpStandIn standIn;
    private static Form gameScreen;

    @BeforeClass
    public static void start() throws Exception {
        standIn = HttpStandIn.start(0, HttpStandIn.ACCOUNTS_FILE);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is read back from the started HttpStandIn, so it is only known after
        // start returns.
        System.setProperty("http.proxyPort", Integer.toString(standIn.port()));
        gameScreen = Emulator.gameScreen();
        // as the game sets it at load step 50
        GameSdk sdk = GameSdk.getInstance();
        sdk.channelId = 101;
        sdk.appId = 65032;
        sdk.screenHeight = 1108;
        sdk.screenWidth = 2;
        sdk.initialized = false;
        sdk.screenRotation = -1;
        sdk.midlet = Emulator.midlet();
        // The game screen is kept so the tests can check that the SDK hands the display back to
        // it.
        sdk.displayable = gameScreen;
    }

    @AfterClass
    public static void stop() {
        // Both properties are cleared so that later test classes in the same JVM do not send
        // requests through a stopped HttpStandIn.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        standIn.stop();
    }

    /** The results one listener got, in order. */
    static final class Results extends LinkedBlockingQueue<SdkResult> implements ResultListener, Task {
        /**
         * The queue is thread-safe, so results added from the SDK's side reach the waiting test
         * thread in arrival order.
         */
        public void onResult(SdkResult r) {
            add(r);
        }

        SdkResult next() throws InterruptedException {
            // poll returns null after 15 seconds, and the assert turns that into a test failure
            // rather than a hang.
            SdkResult r = poll(15, TimeUnit.SECONDS);
            assertNotNull("no result", r);
            return r;
        }
    }

    /**
     * Every test that needs init runs it itself, so the tests do not depend on the order they run
     * in.
     */
    private static void init() throws InterruptedException {
        Results init = new Results();
        GameSdk.getInstance().init(init);
        assertTrue(init.next().success);
    }

    @Test
    public void initFetchesTheServiceHostsAndSucceeds() throws Exception {
        Results init = new Results();
        GameSdk.getInstance().init(init);
        SdkResult r = init.next();
        assertTrue(r.message, r.success);
        assertEquals(0, r.code);
        // The service URL fetched during init has to point at the HttpStandIn's port, which shows
        // that init used its reply.
        assertTrue(SdkCtrl.getInstance().ucidUrl.startsWith("http://127.0.0.1:" + standIn.port() + "/"));
    }

    /** The login history kept on the phone is emptied, so the sign-in page doesn't sign in by itself. */
    static void forgetLogins() {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("LoginHis");
        } catch (Exception none) {
            // no history yet
        }
    }

    /** The title menu's sign-in, up to the sign-in page on the SDK screen. */
    private static Results openSignIn() throws Exception {
        init();
        forgetLogins();
        Results game = new Results();
        GameSdk.login(game, true, null);
        // Keypad can only press keys once the SDK canvas is current, so this is checked before the
        // page is used.
        assertSame(Keypad.canvas(), Emulator.current(Keypad.canvas()));
        return game;
    }

    @Test
    public void theLoginButtonSignsInWithWhatWasTypedAndReturnsToTheGameWithASession() throws Exception {
        Results game = openSignIn();
        Keypad.typeInto(Keypad.await("account"), "tester");
        Keypad.typeInto(Keypad.await("password"), "secret123");
        Keypad.focus(Keypad.await("login"));
        Keypad.press(Canvas.FIRE);

        // Blocks for up to 15 seconds for the login result sent to the game's listener.
        SdkResult r = game.next();
        assertTrue(r.message, r.success);
        assertSame(gameScreen, Emulator.current(gameScreen));
        // The value from GameSdk.getVersion is used as the session id, and the HttpStandIn has to
        // map it back to the account just typed.
        String sid = GameSdk.getVersion();
        assertEquals("tester", standIn.accounts.accountOfSid(sid));
        assertEquals("tester", LoginHisDao.lastLogin().userName);
    }

    @Test
    public void aWrongPasswordIsShownOnTheSignInPageAndOpensNoSession() throws Exception {
        Results game = openSignIn();
        // Read before the attempt, so the check after it can show that a refused login stores no
        // new sid.
        String sidBefore = LoginHisDao.hisStore.sid;
        Keypad.typeInto(Keypad.await("account"), "tester");
        // The account was typed with "secret123", so this password does not match.
        Keypad.typeInto(Keypad.await("password"), "tester123");
        Keypad.focus(Keypad.await("login"));
        Keypad.press(Canvas.FIRE);

        // The page is expected to show its wrong-name-or-password message and to stay current.
        Keypad.awaitMessage("用户名或密码错误");
        assertSame(Keypad.canvas(), Emulator.current(Keypad.canvas()));
        assertEquals(sidBefore, LoginHisDao.hisStore.sid);
        // poll does not wait here: null means no result reached the game's listener.
        assertNull(game.poll());
    }

    /**
     * The title menu's sign-in as the game opens it (GameScreen.loginWithUc), then 帐号类型 →
     * 游戏帐号 on the page, the account and password typed and 登录: the page hands them to the
     * game, which asks its account service (request 107).
     */
    private static void signInWithGameAccount(String password) throws Exception {
        init();
        forgetLogins();
        // The GameScreen is built once and then reused by later tests; Input.midlet has to be set
        // before its constructor runs.
        if (GameScreen.instance == null) {
            Input.midlet = Emulator.midlet();
            new GameScreen(null);
        }
        // as the SDK's init result leaves it
        GameScreen.isLoggedIn = true;
        // loginWithUc is not public, so it is opened with setAccessible before it is invoked.
        Method login = GameScreen.class.getDeclaredMethod("loginWithUc");
        login.setAccessible(true);
        login.invoke(GameScreen.instance);
        Keypad.focus(Keypad.await("loginType"));
        // FIRE opens the type choice, DOWN moves to its second entry, and FIRE picks it; the check
        // below reads the new label.
        Keypad.press(Canvas.FIRE);
        Keypad.press(Canvas.DOWN);
        Keypad.press(Canvas.FIRE);
        assertEquals("游戏帐号", ((TextElement) Keypad.await("loginType").firstChild).getText());
        Keypad.typeInto(Keypad.await("account"), "tester");
        Keypad.typeInto(Keypad.await("password"), password);
        Keypad.focus(Keypad.await("login"));
        Keypad.press(Canvas.FIRE);
    }

    @Test
    public void aGameAccountWithItsPasswordReachesTheServerList() throws Exception {
        signInWithGameAccount("secret123");

        // the page gives the screen back after its loading box's three seconds at least
        for (int i = 0; i < 5 && Emulator.current(gameScreen) != gameScreen; i++) {
        }
        assertSame(gameScreen, Emulator.current(gameScreen));
        assertEquals(3, GameScreen.mapState);
    }

    @Test
    public void aGameAccountWithAWrongPasswordIsRefusedOnThePage() throws Exception {
        signInWithGameAccount("tester123");

        // A game account gets the same refusal message on the page as an SDK account does.
        Keypad.awaitMessage("用户名或密码错误");
        assertSame(Keypad.canvas(), Emulator.current(Keypad.canvas()));
    }

    @Test
    public void aNewAccountRegisteredOnTheRegisterPageIsFilledInAndSignsIn() throws Exception {
        Results game = openSignIn();
        Keypad.focus(Keypad.await("register"));
        Keypad.press(Canvas.FIRE);
        Keypad.typeInto(Keypad.await("newAccount"), "newbie");
        Keypad.typeInto(Keypad.await("newPassword"), "newbie123");
        Keypad.focus(Keypad.await("submit"));
        Keypad.press(Canvas.FIRE);

        // After submit, the page goes back to sign-in, and the account field's text attribute
        // already holds the new name.
        Widget account = Keypad.await("account");
        assertEquals("newbie", account.getAttribute("text"));
        Keypad.focus(Keypad.await("login"));
        Keypad.press(Canvas.FIRE);
        SdkResult r = game.next();
        assertTrue(r.message, r.success);
        // The new account now has a session that the HttpStandIn knows.
        assertEquals("newbie", standIn.accounts.accountOfSid(GameSdk.getVersion()));
    }
}
