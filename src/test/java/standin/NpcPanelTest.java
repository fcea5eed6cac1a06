package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.CryptoUtil;
import testsupport.Emulator;
import unnamed.BagScreen;
import unnamed.GameConfig2;
import unnamed.GameScreen;
import unnamed.Input;
import unnamed.SceneManager;

/**
 * An NPC's panel as a player reaches it: in the town, the player walks up to the weapon merchant
 * with the arrow keys and presses fire; the NPC's map script (MapDecoder 0x30) asks the stand-in
 * (request 140), whose answer opens the shop screen, and choosing 购买装备 brings the stand-in's
 * wares (request 27). The game's frames run on the test's thread, as in WorldTest.
 */
public class NpcPanelTest {
    private static final int LEFT = 52, UP = 50, FIRE = 53, ZERO = 48, LEFT_SOFT = -6;
    /** The weapon merchant, NPC 0 of the town (tile 6, 8 of the shipped map). */
    private static final int MERCHANT_X = 104, MERCHANT_Y = 136;
    private static HttpStandIn standIn;
    private static GameScreen screen;
    private static Method advanceInput, latchInput, keyPressed, keyReleased;

    @BeforeClass
    public static void start() throws Exception {
        standIn = HttpStandIn.start(0, HttpStandIn.ACCOUNTS_FILE);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(standIn.port()));
        Input.midlet = Emulator.midlet();
        screen = new GameScreen(null);
        Input.midlet = Emulator.midlet();
        advanceInput = method("advanceInput");
        latchInput = method("latchInput");
        keyPressed = method("keyPressed", int.class);
        keyReleased = method("keyReleased", int.class);
        GameScreen.mapState = 1;
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.currentState == 2;
            }
        });
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        GameScreen.connection.shutdown();
        standIn.stop();
    }

    private static Method method(String name, Class<?>... types) throws Exception {
        Method m = Input.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }

    private static void frame() throws Exception {
        if (GameScreen.needsRedraw) {
            keyPressed.invoke(screen, Integer.valueOf(LEFT_SOFT));
            keyReleased.invoke(screen, Integer.valueOf(LEFT_SOFT));
        }
        advanceInput.invoke(null);
        screen.onUpdate();
        latchInput.invoke(null);
        Thread.sleep(20);
    }

    private static void frames(Condition until) throws Exception {
        for (int i = 0; i < 400 && !until.holds(); i++) {
            frame();
        }
        assertTrue("timed out", until.holds());
    }

    /** A key held for two frames, then released. */
    private static void press(int key) throws Exception {
        keyPressed.invoke(screen, Integer.valueOf(key));
        frame();
        frame();
        keyReleased.invoke(screen, Integer.valueOf(key));
        frame();
    }

    interface Condition {
        boolean holds();
    }

    /** A role created and chosen as in WorldTest, then the town after the intro's skip. */
    private static void enterTown() throws Exception {
        GameScreen.channelCode = standIn.accounts.newToken("tester");
        Method connect = GameScreen.class.getDeclaredMethod("connectServer", byte.class, String.class);
        connect.setAccessible(true);
        connect.invoke(null, Byte.valueOf((byte) 0), "127.0.0.1:" + standIn.worldPort());
        GameScreen.createRequest(4).writeString("null").writeString(GameScreen.channelCode).writeInt(0).writeByte(0);
        GameScreen.connection.clearReceiveBuffer();
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.mapState == 4;
            }
        });
        GameScreen.createRequest(5).writeByte(0).writeString("阿尔文").writeByte(1).writeByte(0);
        GameScreen.connection.clearReceiveBuffer();
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.intTable[0] >= 0;
            }
        });
        GameScreen.createRequest(6).writeString(CryptoUtil.encrypt(GameScreen.intTable[0] + "\t", GameConfig2.codecKeys[1])).writeByte(0);
        GameScreen.connection.clearReceiveBuffer();
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.currentState == 8 && SceneManager.mapNumber == 0 && !GameScreen.timerActive
                        && !SceneManager.isTransitioning();
            }
        });
        // the town's tutorial: its notes close with the left soft key, each other key is one step
        for (int i = 0; i < 40 && (GameScreen.modeSetting < 10 || GameScreen.hasActiveMessage); i++) {
            press(GameScreen.hasActiveMessage ? LEFT_SOFT : ZERO);
        }
    }

    @Test
    public void talkingToTheWeaponMerchantOpensHisShopWithTheStandInsWares() throws Exception {
        enterTown();
        for (int i = 0; i < 100 && SceneManager.playerObject.posX > MERCHANT_X + 8; i++) {
            press(LEFT);
        }
        for (int i = 0; i < 100 && SceneManager.playerObject.posY > MERCHANT_Y + 16; i++) {
            press(UP);
        }

        press(FIRE);
        frames(new Condition() {
            public boolean holds() {
                // the shop's menu open (its popup past the opening animation)
                return BagScreen.colorIndex == 11 && GameScreen.dialogState != 0 && BagScreen.busy == 2;
            }
        });
        // its first choice, 购买装备
        press(FIRE);
        frames(new Condition() {
            public boolean holds() {
                return BagScreen.panels[0].items != null && BagScreen.panels[0].items.length > 0;
            }
        });

        assertEquals(Goods.SWORD.name, BagScreen.panels[0].items[0].name);
        assertEquals(Goods.SWORD.price, BagScreen.panels[0].items[0].price);
    }
}
