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
import unnamed.Item;
import unnamed.SceneManager;
import unnamed.Unit;

/**
 * The game on the world socket against the world stand-in: GameScreen's connection (GameConnection
 * through NetworkWorker), its requests, and PacketHandler reading the replies as the game loop
 * hands them over. The game's frames (Input.run's loop body, without the painting) run on the
 * test's thread.
 */
public class WorldTest {
    private static final int LEFT = 52, UP = 50, FIRE = 53, ZERO = 48, LEFT_SOFT = -6;
    /** The weapon merchant, NPC 0 of the town (tile 6, 8 of the shipped map). */
    private static final int MERCHANT_X = 104, MERCHANT_Y = 136;
    private static HttpStandIn standIn;
    private static GameScreen screen;
    private static Method advanceInput, latchInput, keyPressed, keyReleased;

    @BeforeClass
    public static void start() throws Exception {
        standIn = HttpStandIn.start(0, HttpStandIn.ACCOUNTS_FILE);
        // the SDK's init at the end of loading goes to the stand-in too
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(standIn.port()));
        Input.midlet = Emulator.midlet();
        screen = new GameScreen(null);
        Input.midlet = Emulator.midlet();
        advanceInput = method("advanceInput");
        latchInput = method("latchInput");
        keyPressed = method("keyPressed", int.class);
        keyReleased = method("keyReleased", int.class);
        // the loading state, as after the splash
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

    /** One frame of Input.run: keys, then the update, which hands received frames to PacketHandler. */
    private static void frame() throws Exception {
        if (GameScreen.needsRedraw) {
            // a notice (the SDK's init result) waits for the left soft key
            keyPressed.invoke(screen, Integer.valueOf(LEFT_SOFT));
            keyReleased.invoke(screen, Integer.valueOf(LEFT_SOFT));
        }
        advanceInput.invoke(null);
        screen.onUpdate();
        latchInput.invoke(null);
    }

    /** Frames until the condition holds. */
    private static void frames(Condition until) throws Exception {
        for (int i = 0; i < 400 && !until.holds(); i++) {
            frame();
            Thread.sleep(25);
        }
        assertTrue("timed out", until.holds());
    }

    /** A key held for two frames, then released. */
    private static void press(int key) throws Exception {
        keyPressed.invoke(screen, Integer.valueOf(key));
        frame();
        Thread.sleep(20);
        frame();
        Thread.sleep(20);
        keyReleased.invoke(screen, Integer.valueOf(key));
        frame();
        Thread.sleep(20);
    }

    interface Condition {
        boolean holds();
    }

    /** Server chosen (the account service's channel code), a role created in slot 0 and chosen. */
    private static void enterWorld() throws Exception {
        if (GameScreen.currentState == 8) {
            return;
        }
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
        assertEquals("阿尔文", GameScreen.menuLabels[0]);

        GameScreen.createRequest(6).writeString(CryptoUtil.encrypt(GameScreen.intTable[0] + "\t", GameConfig2.codecKeys[1])).writeByte(0);
        GameScreen.connection.clearReceiveBuffer();
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.currentState == 8;
            }
        });
    }

    @Test
    public void aCreatedRoleChosenEntersTheWorld() throws Exception {
        enterWorld();

        assertEquals(8, GameScreen.currentState);
        assertEquals(GameScreen.intTable[0], SceneManager.playerObject.uid);
        assertEquals("阿尔文", SceneManager.playerObject.label);
        // a first login plays the client's intro map; skipping it (117) brings the town
        frames(new Condition() {
            public boolean holds() {
                return SceneManager.mapNumber == 0 && !GameScreen.timerActive;
            }
        });
    }

    @Test
    public void buyingMovesGoldIntoTheBag() throws Exception {
        enterWorld();
        final int gold = GameScreen.gold;
        BagScreen.panels[0].items = null;
        GameScreen.createRequest(27).writeByte(0);
        GameScreen.connection.flush();
        frames(new Condition() {
            public boolean holds() {
                return BagScreen.panels[0].items != null && BagScreen.panels[0].items.length > 0;
            }
        });
        final Item offered = BagScreen.panels[0].items[0];

        GameScreen.createRequest(29).writeByte(0).writeInt(offered.itemId).writeByte(1);
        GameScreen.connection.flush();
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.gold != gold;
            }
        });

        assertEquals(gold - offered.price, GameScreen.gold);
        boolean inBag = false;
        for (Item item : GameScreen.bagItems) {
            inBag |= item.itemId >= 0 && offered.name.equals(item.name);
        }
        assertTrue(offered.name + " in the bag", inBag);
    }

    /**
     * An NPC's panel as a player reaches it: in the town, the player walks up to the weapon merchant
     * with the arrow keys and presses fire; the NPC's map script (MapDecoder 0x30) asks the stand-in
     * (request 140), whose answer opens the shop screen, and choosing 购买装备 brings the stand-in's
     * wares (request 27).
     */
    @Test
    public void talkingToTheWeaponMerchantOpensHisShopWithTheStandInsWares() throws Exception {
        enterWorld();
        frames(new Condition() {
            public boolean holds() {
                return SceneManager.mapNumber == 0 && !GameScreen.timerActive && !SceneManager.isTransitioning();
            }
        });
        // the town's tutorial: its notes close with the left soft key, each other key is one step
        for (int i = 0; i < 40 && (GameScreen.modeSetting < 10 || GameScreen.hasActiveMessage); i++) {
            press(GameScreen.hasActiveMessage ? LEFT_SOFT : ZERO);
        }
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
        BagScreen.panels[0].items = null;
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

    /**
     * A fight: in the dungeon 野狼洞 (request 153, which puts the client in its fighting state), the
     * player stands beside a wolf facing it and presses fire until it dies; the client reports the
     * kill (73) and the stand-in's answer fills the experience bar.
     */
    @Test
    public void killingAWolfInTheDungeonBringsExperience() throws Exception {
        enterWorld();
        frames(new Condition() {
            public boolean holds() {
                return SceneManager.mapNumber == 0 && !GameScreen.timerActive && !SceneManager.isTransitioning();
            }
        });
        GameScreen.createRequest(153).writeInt(World.DUNGEON);
        GameScreen.connection.flush();
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.findActorById(World.monster(5, 0)) != null && !SceneManager.isTransitioning();
            }
        });
        final Unit wolf = GameScreen.findActorById(World.monster(5, 0));
        final int bar = GameScreen.barFill;

        for (int i = 0; i < 40 && wolf.isAlive(); i++) {
            SceneManager.playerObject.posX = wolf.posX + 16;
            SceneManager.playerObject.posY = wolf.posY;
            SceneManager.playerObject.setFacing(6);
            press(FIRE);
        }
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.barFill != bar;
            }
        });

        assertTrue("the bar fills", GameScreen.barFill > bar);
        GameScreen.createRequest(154);
        GameScreen.connection.flush();
        frames(new Condition() {
            public boolean holds() {
                return SceneManager.mapNumber == 0 && !SceneManager.isTransitioning();
            }
        });
    }
}
