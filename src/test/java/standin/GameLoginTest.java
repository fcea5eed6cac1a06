package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.uc.gsdk.javame.api.StatusCallback;

import testsupport.Emulator;
import unnamed.GameScreen;
import unnamed.Input;

/**
 * The game's account login (request 107 over HTTP, through HttpRequest and NetworkWorker to
 * PacketHandler) against the stand-ins, which the JVM's HTTP proxy setting puts in front of the
 * game's fixed loginUrl.
 */
public class GameLoginTest {
    private static HttpStandIn standIn;
    private final LinkedBlockingQueue<Object[]> statuses = new LinkedBlockingQueue<Object[]>();

    @BeforeClass
    public static void start() throws Exception {
        standIn = HttpStandIn.start(0, HttpStandIn.ACCOUNTS_FILE);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(standIn.port()));
        Input.midlet = Emulator.midlet();
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        standIn.stop();
    }

    @Before
    public void signedInThroughTheSdk() {
        // what the SDK's AuthCallback leaves for the game: mode 0 (account and password)
        GameScreen.mapState = 0;
        GameScreen.loginMode = 0;
        GameScreen.sdkCallback = new StatusCallback() {
            public void onStatus(int status, String message, String result) {
                statuses.add(new Object[] {Integer.valueOf(status), message, result});
            }
        };
    }

    /** The game's own sender of request 107 (GameScreen.sendAccountLogin), then the SDK callback's answer. */
    private Object[] login(String account, String password) throws Exception {
        Method send = GameScreen.class.getDeclaredMethod("sendAccountLogin", String.class, String.class);
        send.setAccessible(true);
        send.invoke(null, account, password);
        Object[] status = statuses.poll(15, TimeUnit.SECONDS);
        assertNotNull("no answer to request 107", status);
        return status;
    }

    @Test
    public void aKnownAccountGetsTheServerListNamingTheWorldStandIn() throws Exception {
        Object[] status = login("tester", "secret123");
        // the handler calls the SDK back before it reads the server list that follows, then moves on
        for (int i = 0; i < 250 && GameScreen.mapState != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, status[0]);
        assertNotNull(status[2]);
        assertEquals(1, GameScreen.entryValues.length);
        assertEquals("127.0.0.1:" + standIn.worldPort(), GameScreen.entryValues[0]);
        assertEquals(0, GameScreen.itemIds[0]);
        assertNotNull(GameScreen.channelCode);
        assertEquals(3, GameScreen.mapState);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Object[] status = login("tester", "not-the-password");

        assertEquals(-1, status[0]);
        assertEquals("用户名或密码错误", status[1]);
        assertEquals(0, GameScreen.mapState);
    }
}
