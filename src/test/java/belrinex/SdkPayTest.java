package belrinex;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.uc.gsdk.javame.api.GameSdk;
import com.uc.gsdk.javame.api.SdkParams;

import standin.HttpStandIn;
import testsupport.Emulator;

/** The SDK's recharge pages against the HTTP stand-in, whose billing never pays. */
public class SdkPayTest {
    private static HttpStandIn standIn;

    @BeforeClass
    public static void start() throws Exception {
        standIn = HttpStandIn.start(0, HttpStandIn.ACCOUNTS_FILE);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(standIn.port()));
        GameSdk sdk = GameSdk.getInstance();
        sdk.midlet = Emulator.midlet();
        sdk.displayable = Emulator.gameScreen();
        SdkSignInTest.Results init = new SdkSignInTest.Results();
        sdk.init(init);
        assertTrue(init.next().success);
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        standIn.stop();
    }

    @Test
    public void aCardRechargeFromTheSystemMenuEndsUnpaid() throws Exception {
        // signed in before and remembered on the phone: the recharge signs in again by itself
        SdkSignInTest.forgetLogins();
        LoginHisDao.addLoginHis(new CachedLogin("tester", "secret123", true, 0, false));
        LoginHisDao.hisStore.loginStatus = 0;
        SdkSignInTest.Results game = new SdkSignInTest.Results();
        SdkParams params = new SdkParams();
        params.callbackInfo = "0-0-sky01";
        GameSdk.pay(game, params);

        // the first pay type (card) is chosen; its one way leads to the card page
        Keypad.await("typeLst");
        Keypad.press(Canvas.FIRE);
        Keypad.typeInto(Keypad.await("cardNo"), "1234567890123456");
        Keypad.typeInto(Keypad.await("cardPwd"), "12345678");
        Keypad.key(Keypad.LEFT_SOFT);

        Keypad.awaitMessage("unpaid");
        assertSame(Keypad.canvas(), Emulator.current(Keypad.canvas()));
        assertNull(game.poll());
    }
}
