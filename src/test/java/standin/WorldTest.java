package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.ByteBuffer;
import net.CryptoUtil;
import testsupport.Emulator;
import unnamed.BagScreen;
import unnamed.GameConfig2;
import unnamed.GameScreen;
import unnamed.GameUtils;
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
    private static final int LEFT = 52, UP = 50, RIGHT = 54, DOWN = 56, FIRE = 53, ZERO = 48, ONE = 49, THREE = 51, POUND = 35, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The weapon merchant, NPC 0 of the town (tile 6, 8 of the shipped map). */
    private static final int MERCHANT_X = 104, MERCHANT_Y = 144;
    /** The smith, NPC 2 of the town, eight tiles right of the merchant on the same row. */
    private static final int SMITH_X = 232, SMITH_Y = 144;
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

        GameScreen.createRequest(5).writeByte(0).writeString("阿尔文").writeByte(0).writeByte(0);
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

    /**
     * In the town, past its tutorial and out of any open screen, the player walks with the arrow
     * keys down to the open row, across and up to the NPC standing at x, y, and presses fire.
     */
    private static void talkTo(int x, int y) throws Exception {
        inTown();
        for (int i = 0; i < 100 && SceneManager.playerObject.posY < World.START_Y; i++) {
            press(DOWN);
        }
        for (int i = 0; i < 100 && SceneManager.playerObject.posX > x + 8; i++) {
            press(LEFT);
        }
        for (int i = 0; i < 100 && SceneManager.playerObject.posX < x - 8; i++) {
            press(RIGHT);
        }
        for (int i = 0; i < 100 && SceneManager.playerObject.posY > y + 16; i++) {
            press(UP);
        }

        press(FIRE);
    }

    /** A menu of BagScreen's screen open and past its opening animation. */
    private static Condition menuOpen(final int screen) {
        return new Condition() {
            public boolean holds() {
                return BagScreen.colorIndex == screen && GameScreen.dialogState != 0 && BagScreen.busy == 2;
            }
        };
    }

    /** In the town with its tutorial done, and no screen open (one a test before left). */
    private static void inTown() throws Exception {
        enterWorld();
        frames(new Condition() {
            public boolean holds() {
                // past the map change's wipe too, which keeps the keys from the panels
                return SceneManager.mapNumber == 0 && !GameScreen.timerActive && !SceneManager.isTransitioning()
                        && GameUtils.getState() == GameUtils.STATE_IDLE;
            }
        });
        // the town's tutorial: its notes close with the left soft key, each other key is one step
        for (int i = 0; i < 40 && (GameScreen.modeSetting < 10 || GameScreen.hasActiveMessage); i++) {
            press(GameScreen.hasActiveMessage ? LEFT_SOFT : ZERO);
        }
        for (int i = 0; i < 10 && GameScreen.dialogState != 0; i++) {
            press(RIGHT_SOFT);
        }
    }

    /**
     * An NPC's panel as a player reaches it: in the town, the player walks up to the weapon merchant
     * with the arrow keys and presses fire; the NPC's map script (MapDecoder 0x30) asks the stand-in
     * (request 140), whose answer opens the shop screen, and choosing 购买装备 brings the stand-in's
     * wares (request 27).
     */
    @Test
    public void talkingToTheWeaponMerchantOpensHisShopWithTheStandInsWares() throws Exception {
        talkTo(MERCHANT_X, MERCHANT_Y);
        // the shop's menu open (its popup past the opening animation)
        frames(menuOpen(11));
        BagScreen.panels[0].items = null;
        // its first choice, 购买装备
        press(FIRE);
        frames(new Condition() {
            public boolean holds() {
                return BagScreen.panels[0].items != null && BagScreen.panels[0].items.length > 0;
            }
        });
    }

    /**
     * The character panel's 任务 tab as a player opens it (left soft key, two tabs to the left, left
     * soft key) and sees it drawn: a new role's two quests, and the down key takes the cursor to the
     * second.
     */
    @Test
    public void theQuestTabListsANewRolesQuestsAndItsCursorReachesTheSecond() throws Exception {
        inTown();
        press(LEFT_SOFT);
        press(LEFT);
        press(LEFT);
        press(LEFT_SOFT);
        screen.paint(Image.createImage(240, 320).getGraphics());
        assertEquals(5, BagScreen.colorIndex);
        assertEquals(2, BagScreen.guildList.count);

        press(DOWN);

        assertEquals(1, BagScreen.guildList.getSelectedIndex());
    }

    /** The town's wolves stand in the town: it is no dungeon map, whose monsters the client leaves out. */
    @Test
    public void theTownsWolvesStandInTheTown() throws Exception {
        inTown();

        assertNotNull(GameScreen.findActorById(World.monster(World.TOWN, 0)));
    }

    /** # flips the quick bar's page (the tool keys' bank, which the bar draws) and leaves the idle off. */
    @Test
    public void thePoundKeyFlipsTheQuickBarsPage() throws Exception {
        inTown();

        press(POUND);
        assertEquals(1, GameScreen.cancelFlag);
        assertEquals(0, GameScreen.animState);
        press(POUND);
        assertEquals(0, GameScreen.cancelFlag);
    }

    /**
     * 挂机 → 开始挂机 → 新手挂机点 (190) starts the idle and asks 是否前往新手挂机点？; its yes (153)
     * goes on into the idle ground, where the role fights its wolves and still idles after two.
     */
    @Test
    public void theIdleFightsOnInTheIdleGround() throws Exception {
        inTown();
        press(RIGHT_SOFT);
        // the system menu's 挂机, bottom right
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(RIGHT);
        press(LEFT_SOFT);
        press(DOWN);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        frames(new Condition() {
            public boolean holds() {
                // the question open, past its opening
                return GameScreen.animState == 1 && BagScreen.subState == 1 && BagScreen.busy == 2;
            }
        });
        press(FIRE);
        for (int kill = 0; kill < 2; kill++) {
            final int bar = GameScreen.barFill;
            frames(new Condition() {
                public boolean holds() {
                    return GameScreen.barFill != bar || GameScreen.animState == 0;
                }
            });
            assertEquals(1, GameScreen.animState);
        }
        leaveDungeon();
    }

    /** A 小红药 set on key 1 as the bag's 快捷键 sets it (by its kind, Item.slotIndex) is drunk with key 1. */
    @Test
    public void aPotionSetOnKeyOneIsDrunkWithKeyOne() throws Exception {
        inTown();
        Item potion = null;
        for (Item item : GameScreen.bagItems) {
            if (item.itemId >= 0 && Goods.RED_POTION.name.equals(item.name)) {
                potion = item;
            }
        }
        final Item drunk = potion;
        final int count = drunk.value;
        GameScreen.setHandyTool(0, 0, drunk.slotIndex, true);

        press(ONE);
        frames(new Condition() {
            public boolean holds() {
                return drunk.value != count;
            }
        });

        assertEquals(count - 1, drunk.value);
        // key 1 keeps the potion, with the stack's count
        assertEquals(count - 1, GameScreen.handyValues[0] & 0xFF);
    }

    /**
     * 退出游戏 as a player reaches it: the right soft key opens the menu grid, 系统 (its fifth row)
     * the system menu, 退出游戏 (its fifth entry) asks, and 是 sends request 8, whose answer brings
     * the title back with the world's connection closed. The role entered again finds the town's
     * NPCs and wolves, and isn't idling as the role that logged out was.
     */
    @Test
    public void loggingOutFromTheSystemMenuReturnsToTheTitle() throws Exception {
        inTown();
        // idling, as 190 starts it
        GameScreen.setPlayerState(1);
        press(RIGHT_SOFT);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        frames(new Condition() {
            public boolean holds() {
                // the question open, past its opening
                return BagScreen.colorIndex == 38 && BagScreen.state == 1 && BagScreen.busy == 2;
            }
        });
        press(LEFT_SOFT);
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.currentState == 2;
            }
        });

        assertFalse(GameScreen.connection.isConnected());

        enterWorld();
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.findActorById(World.npc(World.TOWN, 0)) != null
                        && GameScreen.findActorById(World.monster(World.TOWN, 0)) != null;
            }
        });
        assertEquals(0, GameScreen.animState);
    }

    /**
     * The town smith's menu: 装备打孔 (its third entry) opens the drill screen with the bag in its
     * panel, and the right soft key brings the menu back.
     */
    @Test
    public void theSmithsDrillEntryOpensTheDrillScreenAndReturnsToHisMenu() throws Exception {
        talkTo(SMITH_X, SMITH_Y);
        frames(menuOpen(32));

        press(DOWN);
        press(DOWN);
        press(FIRE);
        frames(new Condition() {
            public boolean holds() {
                return BagScreen.colorIndex == 33 && BagScreen.busy == 0;
            }
        });
        assertTrue(BagScreen.panels[0].items == GameScreen.bagItems);

        press(RIGHT_SOFT);
        frames(menuOpen(32));
    }

    /**
     * A fight: in the dungeon 野狼洞 (request 153, which puts the client in its fighting state), the
     * player stands beside a wolf facing it and presses fire until it dies; the client reports the
     * kill (73) and the stand-in's answer fills the experience bar.
     */
    @Test
    public void killingAWolfInTheDungeonBringsExperience() throws Exception {
        final Unit wolf = inDungeon(World.monster(5, 0));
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
        leaveDungeon();
    }

    /**
     * The swordsman's 旋风斩 (skill 101, the role's second) set on key 3 hurts a wolf in 野狼洞: its
     * hit on the action's frame 6, with the power that the login's skill table gives.
     */
    @Test
    public void aSkillOnKeyThreeHurtsAWolfInTheDungeon() throws Exception {
        final Unit wolf = inDungeon(World.monster(5, 1));
        final int health = wolf.health;
        GameScreen.setHandyTool(1, 1, 1, true);
        // down to the wolf's row, then right up to it
        for (int i = 0; i < 100 && SceneManager.playerObject.posY < wolf.posY; i++) {
            press(DOWN);
        }
        for (int i = 0; i < 100 && SceneManager.playerObject.posX < wolf.posX - 24; i++) {
            press(RIGHT);
        }
        final Condition ready = new Condition() {
            public boolean holds() {
                return wolf.health < health || SceneManager.playerObject.actionId == 0 && GameScreen.castingSkill == -1
                        && GameScreen.copyMapTimes[1] < 0;
            }
        };
        // a hit can be blocked or missed (performAttack's rolls): cast again once the key is ready
        for (int i = 0; i < 5 && wolf.health == health; i++) {
            frames(ready);
            if (wolf.health == health) {
                press(THREE);
            }
            frames(ready);
        }

        assertTrue("the wolf is hurt", wolf.health < health);
        leaveDungeon();
    }

    /**
     * The 村长 stands in 野狼洞 too: fire beside him asks 是否接受任务？, and 是 there takes his
     * quest and lets his scene end (it waited for an answer to the accept).
     */
    @Test
    public void acceptingTheHeadmansQuestInTheDungeonEndsHisScene() throws Exception {
        Unit headman = inDungeon(World.npc(5, World.QUEST_NPC));
        // a wolf stands below him: up the column to his right, then left to him
        for (int i = 0; i < 100 && SceneManager.playerObject.posX < headman.posX + 24; i++) {
            press(RIGHT);
        }
        for (int i = 0; i < 100 && SceneManager.playerObject.posY > headman.posY; i++) {
            press(UP);
        }
        int x = -1;
        for (int i = 0; i < 100 && SceneManager.playerObject.posX != x; i++) {
            x = SceneManager.playerObject.posX;
            press(LEFT);
        }
        press(FIRE);
        frames(menuOpen(27));

        press(FIRE);
        for (int i = 0; i < 10 && SceneManager.sceneScriptState != 0; i++) {
            // 是否自动寻路？: 否
            press(RIGHT_SOFT);
        }

        assertEquals(0, SceneManager.sceneScriptState);
        leaveDungeon();
    }

    /** In 野狼洞 (request 153, which puts the client in its fighting state) with the unit uid on the map. */
    private static Unit inDungeon(final int uid) throws Exception {
        inTown();
        GameScreen.createRequest(153).writeInt(World.DUNGEON);
        GameScreen.connection.flush();
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.findActorById(uid) != null && !SceneManager.isTransitioning();
            }
        });
        return GameScreen.findActorById(uid);
    }

    private static void leaveDungeon() throws Exception {
        GameScreen.createRequest(154);
        GameScreen.connection.flush();
        frames(new Condition() {
            public boolean holds() {
                // past the map change's wipe, which keeps the keys from the town's panels
                return SceneManager.mapNumber == 0 && !SceneManager.isTransitioning() && GameUtils.getState() == GameUtils.STATE_IDLE;
            }
        });
    }
    /**
     * The PK game of a duel: a second role in the town (driven through the stand-in) challenges
     * the player, who accepts in the game's dialog (172 yes); reply 175 puts the player in the PK
     * scene (screen 49) in the arena, where the player hits the other fighter with fire until it
     * falls; reply 176's result opens screen 50, whose request 176 brings the player back to town,
     * out of the copy, with the stake won.
     */
    @Test
    public void anAcceptedDuelIsFoughtToItsResultAndEndsInTown() throws Exception {
        inTown();
        World world = standIn.world().world;
        Session other = new Session(null, world);
        world.handle(other, 4, body(new ByteBuffer(64).writeString("null").writeString(standIn.accounts.newToken("tester")).writeInt(0).writeByte(0)));
        world.handle(other, 5, body(new ByteBuffer(64).writeByte(1).writeString("贝拉").writeByte(0).writeByte(0)));
        String id = CryptoUtil.encrypt(world.roleNamed("贝拉").uid + "\t", GameConfig2.codecKeys[1]);
        world.handle(other, 6, body(new ByteBuffer(64).writeString(id).writeByte(0)));
        world.handle(other, 117, body(new ByteBuffer(8).writeByte(1)));
        final int silver = GameScreen.silver;

        world.handle(other, 171, body(new ByteBuffer(16).writeInt(SceneManager.playerObject.uid).writeInt(100)));
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.hasActiveMessage;
            }
        });
        // past the dialog's opening, 接受 (it opens on 拒绝) and the left soft key
        frame();
        frame();
        frame();
        press(LEFT);
        press(LEFT_SOFT);
        // the PK scene's screen 49, then the arena
        frames(new Condition() {
            public boolean holds() {
                return BagScreen.colorIndex == 49 && GameScreen.dialogState != 0;
            }
        });
        frames(new Condition() {
            public boolean holds() {
                return GameScreen.dialogState == 0 && SceneManager.mapNumber == Pk.MAP && !SceneManager.isTransitioning();
            }
        });
        assertTrue(GameScreen.isSpecialScene());
        Unit fighter = GameScreen.findActorById(other.role.uid);
        for (int i = 0; i < 60 && BagScreen.colorIndex != 50; i++) {
            SceneManager.playerObject.setPosX(fighter.posX - 16);
            SceneManager.playerObject.setPosY(fighter.posY);
            SceneManager.playerObject.setFacing(2);
            press(FIRE);
        }
        assertEquals(50, BagScreen.colorIndex);
        assertEquals(0, BagScreen.pkResult);

        frames(new Condition() {
            public boolean holds() {
                return SceneManager.mapNumber == 0 && GameScreen.copyMapId == -1 && !SceneManager.isTransitioning();
            }
        });
        assertEquals(silver + 100, GameScreen.silver);
        world.leave(other);
    }

    private static byte[] body(ByteBuffer b) {
        byte[] bytes = new byte[b.getPosition()];
        System.arraycopy(b.buffer, 0, bytes, 0, bytes.length);
        return bytes;
    }
}
