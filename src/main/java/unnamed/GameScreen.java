package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import com.uc.gsdk.javame.api.AuthCallback;
import com.uc.gsdk.javame.api.GameSdk;
import com.uc.gsdk.javame.api.ResultListener;
import com.uc.gsdk.javame.api.SdkParams;
import com.uc.gsdk.javame.api.SdkResult;
import com.uc.gsdk.javame.api.StatusCallback;

import net.ByteBuffer;
import net.GameConnection;
import net.HttpRequest;
import net.NetworkWorker;


public final class GameScreen extends Input implements CommandListener, PlayerListener {
    /** 服务器 IP 地址 */
    public static String serverHost = "203.0.113.10";
    public static String serverPort = "7191";
    /**
     * This is built once at class initialisation. Assigning serverHost or serverPort later does
     * not change loginUrl.
     */
    public static String loginUrl = new StringBuffer().append("http://").append(serverHost).append(":").append(serverPort).append("/l9/login").toString();
    // One connection object is shared by every screen state. connectServer only changes its
    // host and session before restarting it.
    public static GameConnection connection = new GameConnection(null);
    public static PacketHandler dataStore = new PacketHandler();
    public static byte currentState = -1;
    public static byte mapState = 0;
    public static int frameCounter = 0;
    public static boolean enabled = true;
    public static Image[] images = new Image[120];
    /**
     * Forty image slots. Slots 0, 1 and 19 are checked for null before some draws. Slots 10, 11,
     * 14, 15, 16 and 25 to 30 are used without a check.
     */
    public static Image[] images2 = new Image[40];
    public static Image backgroundImage = null;
    public static int loadTimer = 0;
    public static GameScreen instance = null;
    // One Date and one Calendar are reused by the status panel clock on every frame.
    public static Date startTime = new Date();
    /**
     * The calendar is fixed at GMT+08:00, whatever the device's own time zone is.
     */
    public static Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
    /* 0 = day, otherwise night */
    public static byte isNight = 0;
    public static byte hudMode = 0;
    public static byte pendingAction2 = -1;
    public static boolean copyMapFlagB = false;
    public static int frameCounter2 = 0;
    public static boolean copyMapFlagC = false;
    public static byte loadState = 0;
    public static GameSdk hostConnection = null;
    public static boolean isLoggedIn = false;
    // 1 = login through the SDK, otherwise with account and password
    public static byte loginMode = 0;
    public static boolean connecting = false;
    // Countdown before the queued login is sent
    public static byte actionCode = 0;
    public static StatusCallback sdkCallback = null;
    private static int displayMode = 2;
    public static int loadPhase = 0;
    public static int menuCursor = 0;
    public static int overlayMode = 0;
    public static int accountCursor = 0;
    // Input delay counter, set to 10 on screen changes and counted down every update
    public static byte frameDelay = 0;
    public static String[][] actors = null;
    public static int animFrame = 0;
    public static boolean firstLogin = false;
    public static byte softKeyMode = 0;
    public static int namingCursor = 0;
    // Screen to return to when the text page of phase 7 is left
    public static int saveRecordId = 0;
    /** 账号输入框（字母与数字组合） */
    public static TextInput accountPrompt = new TextInput("请输入帐号(字母与数字组合)", null, 0);
    public static TextInput passwordField = new TextInput("请输入密码(1-12位)", null, 0);
    public static TextInput passwordPrompt = new TextInput("输入确认密码(1-12位)", null, 0);

    static {
        new TextInput("请输入手机号码", null, 0);
    }

    public static TextInput accountTxt = new TextInput("请输入帐号(字母与数字组合)", null, 0);
    public static TextInput passwordTxt = new TextInput("请输入密码(1-12位)", null, 0);
    public static TextInput newPwdTxt = new TextInput("请输入密码(1-12位)", null, 0);
    public static TextInput confirmNewPasswordField = new TextInput("输入确认密码(1-12位)", null, 0);
    public static TextInput phoneTxt = new TextInput("请输入手机号码", null, 0);

    static {
        new TextInput("请输入新手机号码", null, 0);
        new TextInput("请输入金额", "1", 2);
    }

    public static TextInput partnerAccTxt = new TextInput("请输入乐乐号或用户名", null, 0);
    public static TextInput partnerPwdTxt = new TextInput("请输入当乐网密码", null, 0);
    public static byte accountType = 0;

    static {
        int[] sizes = {1, 2, 1, 2, 4, 4, 8, 8};
    }

    public static int pendingAction = -1;
    public static int count = 0;
    public static short[] itemIds = null;
    public static byte[] byteTable = null;
    public static String[] entryNames = null;
    public static String[] entryValues = null;
    public static String lastError = "";
    public static String channelId = null;
    public static int[] intTable = new int[3];
    public static String[] menuLabels = new String[3];
    public static short[] levelCounts = new short[3];
    public static byte[] roleClasses = new byte[3];
    public static byte[][] byteTable2D = new byte[3][];
    public static byte loadStep = 0;
    public static byte challengeState = 0;
    public static byte animFrame2 = 0;
    public static byte busyFlag = 0;
    public static byte panelMode = 0;
    public static byte fieldIndex = 0;
    public static byte classIndex = 0;
    public static byte genderIndex = 0;
    public static byte[] roleTypes = new byte[]{0, 1, 2, 3};
    public static byte[] appearance = new byte[]{0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, -1, -1, -1};
    public static byte barFill = 0;
    public static short currentMana = 0;
    public static short maxMana = 1;
    /**
     * Chooses which skill handlers run, 0, 1, 2 or 3. Each value reads actionIds 12 and up
     * differently.
     */
    public static byte attackState = 0;
    public static short statPoints = 0;
    public static short strength = 10;
    public static short agility = 0;
    public static short intellect = 0;
    public static short spirit = 0;
    public static short curHpBase = 0;
    public static short curMpBase = 0;
    public static short attackBase = 0;
    public static short defenseBase = 0;
    public static short defense = 0;
    public static short bonusDefense = 0;
    public static short dodgeBase = 0;
    public static short critBase = 0;
    public static String stat0MinText = null;
    public static String stat0MaxText = null;
    public static String stat1MinText = null;
    public static String stat1MaxText = null;
    public static String stat2MinText = null;
    public static String stat2MaxText = null;
    public static String stat3MinText = null;
    public static String stat3MaxText = null;
    public static String nameSuffix = null;
    public static String defenseStatText = null;
    public static short critChance = 20;
    public static short bonusB = 100;
    public static short skillPoints = 0;
    public static short bonusD = 0;
    public static int gold = 0;
    public static int silver = 0;
    public static int giftCoupon = 0;
    public static int energy = 0;
    public static int selectionIndex = 0;
    public static int copyMapRank = 0;
    public static int idleMinutes = 0;
    public static int bagSlotCount = 30;
    public static int bagUsedCount = 0;
    /**
     * The array length comes from bagSlotCount (30) at class initialisation. Changing bagSlotCount
     * later does not resize the bag.
     */
    public static Item[] bagItems = new Item[bagSlotCount];

    static {
        // Every slot is filled, so code reading bagItems never sees a null entry.
        for (int i = 0; i < bagItems.length; i++) {
            bagItems[i] = new Item();
        }
    }

    public static Item selectedItem = new Item();
    /** 装备栏 */
    public static Item[] equipItems = new Item[11];

    static {
        // All 11 equipment slots hold an Item object, never null.
        for (int i = 0; i < equipItems.length; i++) {
            equipItems[i] = new Item();
        }
    }

    public static int[] handyIds = new int[10];
    public static byte[] handyTypes = new byte[10];
    public static long[] copyMapTimes = new long[10];
    public static short[] cooldownSeconds = new short[10];
    public static int[] handyValues = new int[10];
    public static short castingSkill = -1;
    /**
     * Taken from System.currentTimeMillis(). Cast states compare the time since this value against
     * castDuration.
     */
    public static long castStartTime = 0;
    /**
     * In whole seconds, because it is compared with elapsed milliseconds divided by 1000.
     */
    public static short castDuration = 0;
    public static byte dialogState = 0;
    public static BagScreen dialog = null;
    // When set, the next frame fills the screen white once
    public static boolean clearScreen = false;
    public static Image minimapImage = null;
    /**
     * Starts at -1, a value no direction key produces, so the first direction read always counts
     * as a turn.
     */
    public byte lastDirection = -1;
    public static int cameraX = -1;
    public static int cameraY = -1;
    public static long lastPositionSendTime = 0;
    /**
     * Any positive value stops updatePlayerState from doing anything.
     */
    public static byte animState = 0;
    /**
     * Any positive value stops updatePlayerState from doing anything.
     */
    public static byte autoBattle = 0;
    public static byte errorState = 0;
    public static short targetMapId = -1;
    public static short targetPos = -1;
    public static short currentRoadActor = 0;
    public static int pathMapId = -1;
    public static int[] pathPoints = null;
    public static long lastStatusTime = 0;
    public static byte missionFlag = 5;
    public static int pendingHitTargetId = 0;
    public static int lastHitTargetId = 0;
    public static short pendingHitCount = 0;
    public static byte flagB = 0;
    public static int[] killedMonsterIds = new int[30];
    public static byte[] killedMonsterCounts = new byte[30];
    public static byte flagC = 0;
    public static int[] hitMonsterIds = new int[30];
    public static byte[] hitMonsterCounts = new byte[30];
    public static byte deadMonsterCount = 0;
    public static short[] deadMonsterMapIds = new short[30];
    public static short[] deadMonsterX = new short[30];
    public static short[] deadMonsterY = new short[30];
    public static long lastBattleReportTime = 0;
    public static int reportCycle = 0;
    public static byte battleState = 0;
    public static int[] skillTargetIds = new int[30];
    public static byte[] skillTargetHits = new byte[30];
    public static Unit hero = null;
    public static int messageTimer = -1;
    public static byte messageType = 0;
    public static int messageValue = 0;
    public static int slideState = 0;
    public static int slideDistance = 0;
    public static short attackSequence = 0;
    public static short battleStatusB = 0;
    public static short lastBattleStatus = 0;
    public static short blinkCounter = 0;
    public static byte attackFlag = 0;
    public static byte confirmFlag = 0;
    /**
     * Toggled by 1 - cancelFlag, so it stays 0 or 1 as long as it starts there. It picks tool
     * indices 0 to 4 or 5 to 9.
     */
    public static byte cancelFlag = 0;
    public static String[] textLines = null;
    public static short textScroll = 0;
    public static boolean hasMoreBelow = false;
    public static boolean hasMoreAbove = false;
    public static boolean loopMusic = false;
    public static VolumeControl volumeControl = null;
    public static int volume = 50;
    public static String[] soundFiles;
    public static int currentSound = -1;
    public static int pausedSound = -1;
    public static Player[] players;
    public static String textBoxResult;
    public static byte backFlag = 0;
    static TextBox textBox;
    /**
     * Both commands read GameConfig2.commandLabels when this class initialises, so that array
     * needs at least two entries by then.
     */
    static Command okCommand = new Command(GameConfig2.commandLabels[0], Command.OK, 1);
    static Command cancelCommand = new Command(GameConfig2.commandLabels[1], Command.BACK, 1);
    public static String channelCode = null;
    /**
     * While non-null, direction keys in the idle state pick a target instead of moving the player.
     */
    public static Unit targetActor = null;
    public static int targetDistance = 0;
    public static int sceneParam = -1;
    public static int launchMode = -1;
    public static String npcName = null;
    public static short taskId = 0;
    public static short taskStep = 0;
    public static String[] npcDialogLines;
    public static byte[][] npcScripts;
    public static boolean needsRedraw = false;
    public static byte confirmAction = 0;
    public static String downloadUrl = null;
    public static boolean timerActive = false;
    private static long waitStartTime = 0;
    public static String mapName = null;
    public static short mapLayerUnused = 0;
    /**
     * Without this, holding the attack key in the idle state does not start the combo.
     */
    public static boolean autoAttack = false;
    public static String[] monsterNames = null;
    public static short[] cityLevels = null;
    public static byte[] monsterTypes = null;
    public static SpawnPoint[] monsterTemplates = null;
    public static int[] npcIds = null;
    public static byte[] npcMissionFaces = null;
    public static String[] npcNames = null;
    public static byte[] npcKinds = null;
    public static byte[] npcPropertyIds = null;
    public static byte[] npcLevels = null;
    public static short[] npcX = null;
    public static short[] npcY = null;
    public static short mapLayer = -1;
    public static int missionCapacity = 20;
    public static int lastTick = 0;
    /**
     * The array length comes from missionCapacity, which is 20 at this point.
     */
    public static EntryData[] effects = new EntryData[missionCapacity];
    public static int frameCount = -1;
    public static byte tipWriteIndex = 0;
    public static byte tipReadIndex = 0;
    public static String[] tipQueue = new String[10];
    public static Dialog[] buttons = new Dialog[10];
    public static boolean hasActiveMessage = false;

    static {
        // Every button slot is pre-filled, so the array holds no null entries.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Dialog();
        }
    }

    public static int listCount = 0;
    public static DataBlock[] dialogs = null;
    public static int bagCount = 0;
    public static String[] stringList = null;
    public static int handyCount = 0;
    public static int[] rankingsScores = null;
    public static int slotCount = 3;
    /**
     * Number of leading entries of skillIds that are read. It must not exceed skillIds.length.
     */
    public static int activeCount = 0;
    public static String sessionToken = null;
    /**
     * The skill arrays and slotX/slotY all have slotCount (3) entries. Resizing one of them
     * without the others breaks the indexing they share.
     */
    public static int[] skillIds = new int[slotCount];
    public static String[] skillNames = new String[slotCount];
    public static byte[] skillLevels = new byte[slotCount];
    public static byte[] skillCosts = new byte[slotCount];
    public static byte[] skillIcons = new byte[slotCount];
    public static byte[] slotDirty = new byte[slotCount];
    // high nibble: operation flag, low nibble: effect
    public static byte[] skillStats = new byte[slotCount];
    public static int pageIndex = 0;
    public static short[] slotX = new short[slotCount];
    public static short[] slotY = new short[slotCount];
    public static int battleState2 = -1;
    public static byte inCopyMapLevel = 0;
    public static String copyMapName = null;
    public static byte copyMapMode = 0;
    public static short[] copyMapSlots = new short[30];
    static {
        // every slot starts empty (-1, as 153 and 155 reset them), so no map counts as a dungeon's
        for (int i = 0; i < copyMapSlots.length; i++) {
            copyMapSlots[i] = -1;
        }
    }
    public static DataBlock[] attachments = null;
    public static String marqueeText = null;
    public static short marqueeX = 0;
    public static byte marqueePhase = 0;
    // 0 = off, 1 = sliding in, 2 = scrolling, 3 = sliding out
    public static byte marqueeState = 0;
    public static boolean showWarning = false;
    public static byte modeSetting = 0;
    public static int animTick = -1;
    public static int frameTick = -1;
    public static int copyMapId = -1;
    /**
     * A negative value turns off the send-time backdating on turns.
     */
    public static int mapId;
    public static int pendingDirection;

    public GameScreen(XMessage message) {
        super(message);
        // instance is published before initConfig() runs, so code reached from there can already
        // see this screen. The message handler is attached last, after the resource index is
        // loaded.
        instance = this;
        setFullScreenMode(true);
        initConfig();
        if (GameUtils.isConnectionAvailable()) {
            Input.stop2();
        }
        ResourceLoader.loadIndex();
        connection.handler = dataStore;
    }

    private void initConfig() {
        GameConfig.screenWidth = 240;
        GameConfig.screenHeight = 320;
        GameConfig.offsetX = -6;
        GameConfig.offsetY = -7;
        Input.keysNormal = true;
        Input.keysNormal = true;

        SceneManager.setCanvas(this);
        GameConfig.setTileSize(16);
        GameConfig.viewY = 0;
        // The map area is the screen minus viewY. With viewY at 0, it is the full 240 by 320.
        GameConfig.setMapSize(GameConfig.screenWidth, GameConfig.screenHeight - GameConfig.viewY);
        GameConfig.loaded = true;
        Input.setFrameRate(12);
        GameConfig.imageExt = ".png";
        GameConfig.fastMode = false;
        SceneManager.useBigMapFiles = false;
        SceneManager.useBigTiles = false;
        byte[] scriptData = new byte[]{-1, -1, 95, 0, 0, 0, 0, 0, -1, -1, 95, 1, 0, 0, 0, 0, -1, -1, 95, 2, 0, 0, 0, 0, -1, -1, 95, 3, 0, 0, 0, 0, -1, -1, 95, 4, 0, 0, 0, 0, -1, -1, 95, 5, 0, 0, 0, 0, -1, -1, 95, 6, 0, 0, 0, 0, -1, -1, 95, 7, 0, 0, 0, 0};
        SceneManager.setScriptData(scriptData);
        GameConfig.mode = 1;
        // There is one flag per pair of tileTable entries. For example, 40 entries give 20 flags,
        // and an odd trailing entry gets none.
        GameConfig2.mapSpawnUsed = new boolean[GameConfig2.mapSpawnTable.length / 2];

        // Detect Nokia's DirectGraphics extension
        try {
            Class cls;
            // Class.forName throws when the class is absent, and the catch ignores that. So
            // lowMemory becomes true only on devices that provide this class.
            cls = Class.forName("com.nokia.mid.ui.DirectGraphics");
            if (cls != null) {
                GameConfig.lowMemory = true;
            }
        } catch (Exception e) {
            ;
        }

        GameConfig.debug = true;
        GameConfig.paused = false;
    }

    public final void hideNotify() {
        super.hideNotify();

        // Sound errors are swallowed so the hide callback always completes.
        try {
            stopAllSounds();
        } catch (Exception e) {
            ;
        }

    }

    public final void showNotify() {
        super.showNotify();

        try {
            // Music resumes, looping track 0, only in state 2 and only when loopMusic is set.
            if (currentState == 2 && loopMusic) {
                playSound(0, true);
            }
        } catch (Exception e) {
            ;
        }

    }

    public final void onDestroy() {
        releaseAllSounds();
    }

    public final void onUpdate() {
        if (Input.paused) {
            return;
        }

        // Received frames are dispatched only when no scene transition is running.
        if (!SceneManager.isTransitioning()) {
            connection.releaseSendBuffer();
        }

        // While needsRedraw is set, each frame only drives launchDownload(). No state change or
        // state update happens.
        if (needsRedraw) {
            updateConfirmDialog();
            return;
        }

        if (timerActive) {
            Input.clearInput();
        }

        // While an SMS purchase is in progress, it owns the whole frame. State changes wait until
        // sendState returns to -1.
        if (SmsPurchase.sendState != -1) {
            SmsPurchase.update();
            return;
        }

        // A state change runs with enabled set to true, so render() draws nothing while the old
        // stage is torn down and the new one is built. leaveStage() runs while currentState still
        // holds the old value, and enterStage() runs after it holds the new one, so do not reorder
        // these lines. Input is cleared afterwards so that keys pressed in the old state are not
        // handled by the new one.
        if (mapState != currentState) {
            enabled = true;
            leaveStage();
            System.gc();
            currentState = mapState;
            enterStage();
            Input.clearInput();
            enabled = false;
        }

        // This counts only frames that reach the state update, not paused or early-returned ones.
        ++frameCounter;
        // States 5, 6 and 9 have no update step. State 9 is only drawn.
        switch (currentState) {
            case 0:
                updateLoading();
                break;
            case 1:
                updateStage();
                break;
            case 2:
                updateState();
                break;
            case 3:
                updateServerSelect();
                break;
            case 4:
                updateRoleSelect();
                break;
            case 7:
                advanceState();
                break;
            case 8:
                updateGame();
                break;
            case 10:
                updateTimer();
        }

        updateMarquee();
    }

    public final void render(Graphics graphics) {
        // While a state change is in progress, the frame is skipped entirely rather than painting
        // a half-built stage.
        if (enabled) {
            return;
        }

        if (SmsPurchase.sendState != -1) {
            SmsPurchase.draw(graphics);
            return;
        }

        switch (currentState) {
            case 0:
                paintSplash(graphics);
                break;
            case 1:
                paintLoading(graphics);
                break;
            case 2:
                // An exception while painting these states ends only the current frame's drawing,
                // not the paint loop.
                try {
                    drawCurrentScreen(graphics);
                } catch (Exception e) {
                    ;
                }
                break;
            case 3:
                try {
                    paintServerSelect(graphics);
                } catch (Exception e) {
                    ;
                }
                break;
            case 4:
                try {
                    paintRoleSelect(graphics);
                } catch (Exception e) {
                    ;
                }
                break;
            case 7:
                drawOverlay(graphics);
                break;
            case 8:
                renderFrame(graphics);
                break;
            case 9:
                drawGameOver(graphics);
                break;
            case 10:
                drawCredits(graphics);
                break;
            default:
                break;
        }

        // The overlay state (7) draws no tips, download screen or marquee over itself.
        if (currentState != 7) {
            if (frameCount != -1) {
                drawTips(graphics);
            }

            if (needsRedraw) {
                drawConfirmDialog(graphics);
            }

            drawMarquee(graphics);
        }

        if (timerActive) {
            // The connecting indicator is drawn last, so it sits above everything else, including
            // the overlay.
            drawWaiting(graphics);
        }
    }

    public static void sendRequest(int value) {
        ByteBuffer request;
        (request = createRequest(76)).writeInt(value);
        // Request 76 is committed here and handled when its reply
        // arrives. The player is stopped and faced in direction 0 before the timer starts.
        connection.clearReceiveBuffer();
        SceneManager.playerObject.setAction(0, true);
        SceneManager.playerObject.moveInDirection(0);
        startTimer();
        SceneManager.animRewriteEnabled = true;
    }

    public final boolean prepareMapChange(boolean flag) {
        SceneManager.animRewriteEnabled = false;
        // This cast assumes playerObject is a Unit. Any other type throws ClassCastException.
        Unit player = (Unit) SceneManager.playerObject;
        player.flashTimer = -1;
        messageTimer = -1;
        // The camera is reset to the player's position after enterState(), so it reflects wherever
        // that call leaves the player.
        enterState(flag);
        cameraX = SceneManager.playerObject.posX;
        cameraY = SceneManager.playerObject.posY;
        return true;
    }

    public final void onShow() {
        // Images are released for every animation slot whose index is not listed in
        // excludedAnimIds. Null slots are skipped. The cost is slots times excluded ids.
        for (int i = 0; i < SceneManager.animations.length; ++i) {
            int found = 0;

            for (int j = 0; j < GameConfig2.excludedAnimIds.length; ++j) {
                if (i == GameConfig2.excludedAnimIds[j]) {
                    found = 1;
                    break;
                }
            }

            if (found == 0 && SceneManager.animations[i] != null) {
                SceneManager.animations[i].releaseImages();
            }
        }

        System.gc();
        // The night variant is used only when useNightVariant is on. Otherwise, variant 0 is
        // always loaded.
        SceneManager.setLoadVariant(GameConfig2.useNightVariant ? (int) isNight : 0);
        clearTargetActor();
        updateMessages();
        if (BagScreen.isReady()) {
            BagScreen.refreshScreen();
        }

        GameUtils.debugLog("callInitMapBegin()");
    }

    public final void onKeyAction() {
        GameUtils.debugLog("callBgCreateFinish()");
        if (monsterTypes != null) {
            for (int i = 0; i < monsterTypes.length; ++i) {
                // Indices in monsterTypes match scene object indices. Only entries equal to 1 are
                // activated.
                if (monsterTypes[i] == 1) {
                    SceneManager.setObjectActive(i);
                }
            }

            // The table is cleared after use, so activation runs once for each table received and
            // is skipped while it is null.
            monsterTypes = null;
        }

    }


    /**
     * Returns 65535 for ids that Unit.isNeutralId accepts, 16711935 for ids 1000 to 9998 and for
     * -10, and -1 for every other id. The 9999 bound is exclusive.
     */
    public final int mapKeyToAction(int keyCode) {
        if (Unit.isNeutralId(keyCode)) {
            return 65535;
        }
        if (keyCode >= 1000 && keyCode < 9999) {
            return 16711935;
        }
        if (keyCode == -10) {
            return 16711935;
        }
        return -1;
    }

    /**
     * Loads the assets for the state held in currentState and restarts frameCounter. Each case
     * here must match a release case in leaveStage. States 5 and 6, and any unlisted state, load
     * nothing.
     */
    private void enterStage() {
        frameCounter = 0;
        switch (currentState) {
            case 0:
                loadStartAssets();
                break;
            case 1:
                resetImageCache();
                break;
            case 2:
                loadResources();
                break;
            case 3:
                initServerList();
                break;
            case 4:
                initRoleSelect();
                break;
            case 7:
                resetState();
                break;
            case 8:
                resetSelection();
                break;
            case 9:
                loadGameOverImage();
                break;
            case 10:
                loadForeword();
                break;
        }

    }

    /**
     * Releases what enterStage loaded for the same currentState, so it must run before
     * currentState changes. States 1 and 7 hold nothing to release.
     */
    private void leaveStage() {
        switch (currentState) {
            case 0:
                releaseBackground();
                break;
            case 1:
                break;
            case 2:
                releaseResources();
                break;
            case 3:
                releaseServerList();
                break;
            case 4:
                releaseRoleImages();
                break;
            case 7:
                break;
            case 8:
                releaseImages();
                break;
            case 9:
                unloadGameOverImage();
                break;
            case 10:
                unloadForeword();
        }

    }

    /**
     * Restores the player and its music, binds NPC faces and names, and spawns enemies once a map
     * has loaded.
     */
    public final void onPause() {
        loadMinimap();
        SceneManager.playerObject.moveInDirection(0);
        // Action 9 is used only when battleState2 is non-negative and the player is dead.
        // Otherwise the player goes back to action 0.
        SceneManager.playerObject.setAction(battleState2 >= 0 && !SceneManager.playerObject.isAlive() ? 9 : 0, false);
        enterIdleState();
        setMessage((byte) 7, 0);
        // Only one looping track stays loaded at a time. The other tracks are released before the
        // new one starts. Maps not listed here release all three and play nothing.
        if (SceneManager.mapNumber == 0) {
            GameScreen.releaseSound(2);
            GameScreen.releaseSound(3);
            playSound(1, true);
        } else if (SceneManager.mapNumber == 3) {
            GameScreen.releaseSound(1);
            GameScreen.releaseSound(3);
            playSound(2, true);
        } else if (SceneManager.mapNumber == 5 | SceneManager.mapNumber == 10 | SceneManager.mapNumber == 8 | SceneManager.mapNumber == 9) {
            GameScreen.releaseSound(1);
            GameScreen.releaseSound(2);
            playSound(3, true);
        } else {
            GameScreen.releaseSound(1);
            GameScreen.releaseSound(2);
            GameScreen.releaseSound(3);
        }
        mapLayer = (short) SceneManager.unpackData(GameConfig2.mapBytes);
        // Everything in this block depends on a fresh NPC table. npcIds is cleared at the end, so
        // a later call skips this block until the table is set again.
        if (npcIds != null) {
            // Slot 0 is never examined. Only active units that pass isNeutralType take a face and
            // name, from the first table entry whose id matches their uid.
            for (int i = 1; i < SceneManager.maxObjects; ++i) {
                Unit unit;
                if (!SceneManager.objects[i].active || !(unit = (Unit) SceneManager.objects[i]).isNeutralType()) continue;
                for (int j = 0; j < npcIds.length; ++j) {
                    if (npcIds[j] != unit.uid) continue;
                    // An exception here, for example from npcMissionFaces or npcNames being
                    // shorter than npcIds, is only logged. The search for this unit still stops.
                    try {
                        unit.selectMode = npcMissionFaces[j];
                        GameUtils.debugLog("obj.uid = " + unit.uid + " obj.missionFace=" + unit.selectMode);
                        unit.chatText = npcNames[j];
                        break;
                    }
                    catch (Exception e) {
                        GameUtils.debugLog("NPC\u8868\u60c5\u521d\u59cb\u5316\u5931\u8d25");
                        break;
                    }
                }
            }
            boolean isCopyMap = false;
            // copyMapSlots ends at the first -1 or at the array end, whichever comes first.
            for (int i = 0; i < copyMapSlots.length && copyMapSlots[i] != -1; ++i) {
                if (copyMapSlots[i] == SceneManager.mapNumber) {
                    isCopyMap = true;
                    break;
                }
            }
            // Enemies are spawned only when the current map is not a copy map
            if (!isCopyMap) {
                for (int i = 0; i < npcIds.length; ++i) {
                    Unit enemy;
                    // Only entries with kind 1 are spawned. Entries whose spawn returns null are
                    // skipped. The level byte is masked so it reads as 0 to 255.
                    if (npcKinds[i] != 1 || (enemy = (Unit) SceneManager.spawnObject(mapLayer, -1, npcLevels[i] & 255, 0, 2, 10, npcPropertyIds[i], npcX[i], npcY[i])) == null) continue;
                    enemy.uid = npcIds[i];
                    // npcPropertyIds must be non-negative and below monsterTemplates.length. A null entry
                    // still leaves the enemy spawned, but with default stats.
                    SpawnPoint property = monsterTemplates[npcPropertyIds[i]];
                    if (property != null) {
                        enemy.targetInfo = property;
                        enemy.maxHealth = enemy.health = property.speed;
                        enemy.hpPercent = 15;
                        // layer and priority are read unsigned. group is multiplied by cellSize,
                        // so a group of 3 with a cellSize of 16 gives 48.
                        enemy.setSenseRanges(property.layer & 255, property.priority & 255, property.group * GameConfig.tileSize);
                        enemy.sightRadius = property.size;
                        enemy.setRole(property.kind);
                        enemy.setTeam(property.tier);
                        // Tier 0 adds bit 1 and keeps the other flags. Any other tier clears every
                        // flag.
                        if (property.tier == 0) {
                            enemy.stateFlags |= 1;
                        } else {
                            enemy.stateFlags = 0;
                        }
                    } else {
                        GameUtils.debugLog("error enemy have no property");
                    }
                    enemy.onHit();
                }
            }
            npcIds = null;
            npcMissionFaces = null;
            SceneManager.setCameraTarget(SceneManager.playerObject, -1, -1, true);
        }
        // The camera copy is taken after the camera target is set, from the player's current
        // position.
        cameraX = SceneManager.playerObject.posX;
        cameraY = SceneManager.playerObject.posY;
        if (getTutorialStep() < 10 && SceneManager.mapNumber == 0) {
            updateTutorialStep(0);
        } else if (getTutorialStep() == 10 && SceneManager.mapNumber == 0) {
            updateTutorialStep(10);
        } else if (getTutorialStep() == 11 && SceneManager.mapNumber == 8) {
            updateTutorialStep(12);
        }
        // A special scene opens screen 49 last, after all map setup above has finished.
        if (GameScreen.isSpecialScene()) {
            setState((byte) 1);
            BagScreen.changeScreen((byte) 49);
        }
        GameUtils.debugLog("callInitMapFinish()");
    }

    public final void drawPanel(Graphics g, int x3, int y3, int width, int height) {
        GameScreen.drawPanel2(g, x3, y3, width, height);
    }

    /**
     * The black copy is drawn first, one pixel down and right, so the white text lands on top of
     * it.
     */
    public final void drawShadowText(Graphics g, String text, int x, int y, int width) {
        g.setColor(0);
        Input.drawColoredText(g, text, x + 1, y + 1, width, false);
        g.setColor(0xFFFFFF);
        Input.drawColoredText(g, text, x, y, width, true);
    }

    public final void drawBlinkArrow(Graphics g) {
        // Frames are 15 by 16 and laid out side by side. animPhase % 3 picks the source x: 0, 15
        // or 30.
        GameScreen.drawClippedImage(g, images[10], GameConfig.screenWidth - 15, GameConfig.screenHeight - 16, Input.frameCount % 3 * 15, 0, 15, 16);
    }

    /**
     * Draws a face and a name plate above y = top. Mode 0 aligns them left and mode 1 aligns them
     * right. A faceIcon with no head entry, or a -1 entry, shows the plate only.
     */
    public final void drawOverlay(Graphics g, byte mode, int top, byte faceIcon) {
        int textWidth;
        int name_temp_x;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int x_name = 0;
        int y_name = 0;
        if (mode == 1) {
            x_name = GameConfig.screenWidth;
        }
        if (faceIcon < GameConfig2.headIds.length && GameConfig2.headIds[faceIcon] != -1) {
            name_temp_x = 0;
            int name_temp_y = 0;
            // The face image is cached in images[71] and reloaded only when faceIcon changes.
            // pendingAction2 starts at -1, so the first call always loads.
            if (faceIcon != pendingAction2) {
                images[71] = ResourceLoader.loadImage("head_" + GameConfig2.headIds[faceIcon] + ".png", false, name_temp_x, name_temp_y);
                pendingAction2 = faceIcon;
            }
            if (images[71] != null) {
                if (mode == 0) {
                    // Anchor 36 is BOTTOM|LEFT, so the face's bottom edge sits at top + 1.
                    g.drawImage(images[71], x_name, top + 1, 36);
                    g.setColor(0x492E16);
                    x_name += images[71].getWidth();
                } else {
                    x_name = GameConfig.screenWidth - images[71].getWidth();
                    g.drawImage(images[71], x_name, top + 1, 36);
                    g.setColor(0x492E16);
                }
            }
        }
        String name2 = "";
        if (faceIcon == 0) {
            name2 = Input.playerName;
        } else if (targetActor != null) {
            name2 = targetActor.label;
        } else if (faceIcon < GameConfig2.nameLabels.length) {
            name2 = GameConfig2.nameLabels[faceIcon];
        }
        // The plate is 10 pixels wider than the name. A 40-pixel name gives a 50-pixel plate.
        textWidth = GameUtils.font.stringWidth(name2) + 10;
        int width2 = textWidth;
        int name2_y = GameUtils.fontHeight + 4;
        int name2_height = name2_y;
        // Worked example in mode 1, with screenWidth 240, a 36-pixel face and a 50-pixel plate:
        // 240 - 36 - 50 - 1 + 2 puts the plate at x 155.
        if (mode == 1) {
            x_name -= width2;
        }
        x_name -= 1;
        y_name = top - name2_height;
        if (mode == 1) {
            x_name += 2;
        }
        ++name2_height;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        BagScreen.drawTiledImage(g, x_name, y_name, width2, name2_height, 1);
        GameScreen.drawPanelCorners(g, x_name - 1, y_name - 1, width2 + 2, name2_height + 2);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The text starts 5 pixels into the plate and is centred vertically. A 19-pixel plate with
        // a 14-pixel font gives 1 + (5 >> 1), which is 3.
        GameUtils.drawTextWithShadow(g, name2, x_name += 5, y_name + 1 + (name2_height - GameUtils.fontHeight >> 1), 20, 0, 0xFFFFFF, 0);
    }

    public final void drawLoading(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xFFFFFF);
        // The loading text appears only in the covered state. Anchor 17 is HCENTER|TOP.
        if (GameUtils.getState() == GameUtils.STATE_COVERED) {
            g.drawString("\u8f7d\u5165\u4e2d...", GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) - (GameUtils.gap + GameUtils.fontHeight), 17);
            g.setColor(0xFFFF00);
        }
    }

    /**
     * Returns true once the step for missionType is finished. Cases 0, 1 and 13 take several calls
     * and share copyMapFlagB, so one of them must finish before another starts.
     */
    public final boolean acceptInput(byte missionType) {
        switch (missionType) {
            case 8: {
                SceneManager.animRewriteEnabled = true;
                // The 117 message is committed before the state is
                // entered.
                createRequest(117).writeByte(1);
                connection.clearReceiveBuffer();
                enterState(true);
                startTimer();
                GameUtils.debugLog("\u8df3\u8fc7\u524d\u60c5");
                return true;
            }
            case 4: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 32);
                return true;
            }
            case 3: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 11);
                return true;
            }
            case 7: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 8);
                return true;
            }
            case 6: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 42);
                return true;
            }
            case 5: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 9);
                return true;
            }
            case 2: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 47);
                return true;
            }
            case 0: {
                // The first call opens the task dialog and returns false. Later calls keep
                // returning false while dialogState is 1, then clear the flag and report done.
                if (!copyMapFlagB) {
                    setState((byte) 1);
                    GameScreen.dialog.acceptTask(npcName, sceneParam);
                    copyMapFlagB = true;
                    return false;
                }
                if (dialogState == 1) {
                    return false;
                }
                copyMapFlagB = false;
                return true;
            }
            case 1: {
                // The first call starts the scrolling text, then breaks out and returns false.
                // Later calls return true once the scroll has ended, which also leaves
                // copyMapFlagB cleared.
                if (!copyMapFlagB) {
                    GameScreen.setMyInfo("\u51e0\u5e74\u540e\uff0c\u68ee\u4e4b\u56fd\u7684\u4e00\u4e2a\u5c0f\u6751\u4e2d\uff0c\u5e78\u5b58\u8005\u4eec\u5373\u5c06\u5f00\u59cb\u4e66\u5199\u9f99\u4e16\u7eaa\u65b0\u7684\u7bc7\u7ae0\u3002");
                    copyMapFlagB = true;
                    break;
                }
                copyMapFlagB = GameScreen.advanceMyInfo();
                if (!copyMapFlagB) {
                    return true;
                }
                return false;
            }
            case 13: {
                if (!copyMapFlagB) {
                    GameScreen.setMyInfo("\u51e0\u5e74\u4e4b\u540e\uff0c\u68ee\u4e4b\u56fd\u7684\u4e00\u4e2a\u5c0f\u6751\u4e2d\uff0c\u5e78\u5b58\u8005\u4eec\u5373\u5c06\u5f00\u59cb\u4e66\u5199\u9f99\u4e16\u7eaa\u7684\u7bc7\u7ae0\u3002");
                    copyMapFlagB = true;
                    break;
                }
                copyMapFlagB = GameScreen.advanceMyInfo();
                if (!copyMapFlagB) {
                    return true;
                }
                return false;
            }
            default:
                // An unknown missionType is only logged and returns false.
                GameUtils.debugLog("call my script does not define");
                break;
        }
        return false;
    }

    /**
     * Restarts the scroll offset. The text is wrapped 10 pixels narrower than the screen, and
     * drawMyInfo draws GameUtils.wrappedLines.
     */
    private static void setMyInfo(String info) {
        GameScreen.copyMapFlagC = true;
        frameCounter2 = 0;
        GameUtils.wrapText(info, null, GameConfig.screenWidth - 10);
    }

    /**
     * Each call scrolls 1 pixel. While any listed key is held it scrolls 5 pixels instead. Which
     * soft key counts depends on keysNormal. The return value stays true until drawMyInfo clears
     * copyMapFlagC.
     */
    private static boolean advanceMyInfo() {
        int n = frameCounter2;
        frameCounter2 = n + 1;
        if (Input.isKeyHeld(0x100000) || Input.isKeyHeld(2) || Input.isKeyHeld(1) || Input.keysNormal && Input.isKeyHeld(65536) || !Input.keysNormal && Input.isKeyHeld(131072)) {
            int n2 = frameCounter2;
            frameCounter2 = n2 + 4;
        }
        return GameScreen.copyMapFlagC;
    }

    // Scrolls the wrapped text upward, fading lines as they reach the top edge
    private static void drawMyInfo(Graphics g) {
        if (!GameScreen.copyMapFlagC) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int y2 = GameConfig.screenHeight / 2;
        // Worked example with screenHeight 320: y2 is 160 and top is 10 + 80, which is 90. With
        // fontHeight 14, bottom is 320 - 14 - 80, which is 226.
        int top = 10 + (GameConfig.screenHeight - y2 >> 1);
        int lineHeight = GameUtils.fontHeight + GameUtils.gap;
        g.setClip(0, top, GameConfig.screenWidth, GameConfig.screenHeight - top);
        int bottom = GameConfig.screenHeight - GameUtils.fontHeight - (GameConfig.screenHeight - y2 >> 1);
        int offsety = frameCounter2;
        for (int i = 0; i < GameUtils.wrappedLines.length; i++) {
            int curY = bottom - offsety;
            int curColor = 0xFFFFFF;
            int lastColor = 0;
            int arg = offsety;
            // A line in the band one lineHeight below top fades from white to black. arg is
            // rebased so the fade starts at 0 when the line enters that band.
            if (curY < top + lineHeight) {
                curColor = 0;
                lastColor = 0xFFFFFF;
                arg = offsety - (bottom - (top + lineHeight));
            }
            g.setColor(GameUtils.blendColor(curColor, lastColor, arg, lineHeight));
            g.drawString(GameUtils.wrappedLines[i], GameConfig.screenWidth >> 1, bottom - offsety, 17);
            offsety -= lineHeight;
        }
        // The scroll ends when the last line reaches top. With 3 lines, a lineHeight of 16, top 90
        // and bottom 226, that happens once frameCounter2 passes 48 + 136 - 16, which is 168.
        if (frameCounter2 > GameUtils.wrappedLines.length * lineHeight + (bottom - top) - lineHeight) {
            GameScreen.copyMapFlagC = false;
        }
        GameScreen.drawSoftKeys(g, 0, -1, GameConfig2.overlayIndex);
    }

    /**
     * Draws the clipW by clipH region at (clipX, clipY) of img to (x, y). The clip stays narrowed
     * afterwards, so later full-screen draws must reset it.
     */
    public static void drawClippedImage(Graphics g, Image img, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        g.setClip(x, y, clipW, clipH);
        g.drawImage(img, x - clipX, y - clipY, 20);
    }

    /**
     * When pressed is false, this draws soft key backgrounds from images[11], and rightIndex 3
     * draws nothing. When pressed is true, it draws images2[12], or text from statusTexts if
     * images2[13] is missing. keysNormal swaps the left and right sides.
     */
    public static void drawSoftKeys(Graphics g, int leftIndex, int rightIndex, boolean pressed) {
        if (!pressed) {
            if (rightIndex == 3) {
                return;
            }
            if (Input.keysNormal) {
                if (leftIndex != -1) {
                    if (leftIndex == 2) {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(images[11], 0, GameConfig.screenHeight - images[11].getHeight(), 20);
                        if (images2[13] != null) {
                            // The images2[13] strip holds 28 by 16 icons at source y 0, 16 and 32.
                            // Source y 32 is used only for leftIndex 2.
                            GameScreen.drawClippedImage(g, images2[13], 0 + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 32, 28, 16);
                        }
                    } else {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(images[11], 0, GameConfig.screenHeight - images[11].getHeight(), 20);
                        if (images2[13] != null) {
                            GameScreen.drawClippedImage(g, images2[13], 0 + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 0, 28, 16);
                        }
                    }
                }
                if (rightIndex == 1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    Input.drawRotatedRegion(g, images[11], 0, 0, images[11].getWidth(), images[11].getHeight(), 2, GameConfig.screenWidth - images[11].getWidth(), GameConfig.screenHeight - images[11].getHeight(), 20);
                    if (images2[13] != null) {
                        GameScreen.drawClippedImage(g, images2[13], GameConfig.screenWidth - images[11].getWidth() + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 16, 28, 16);
                        return;
                    }
                }
            } else {
                if (leftIndex == 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(images[11], GameConfig.screenWidth - 32, GameConfig.screenHeight - images[11].getHeight(), 20);
                    if (images2[13] != null) {
                        GameScreen.drawClippedImage(g, images2[13], 0 + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 16, 28, 16);
                    }
                }
                if (rightIndex == 1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    Input.drawRotatedRegion(g, images[11], 0, 0, images[11].getWidth(), images[11].getHeight(), 2, 0, GameConfig.screenHeight - images[11].getHeight(), 20);
                    if (images2[13] != null) {
                        GameScreen.drawClippedImage(g, images2[13], GameConfig.screenWidth - images[11].getWidth() + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 0, 28, 16);
                        return;
                    }
                }
            }
        } else {
            g.setColor(0xFFFFFF);
            if (Input.keysNormal) {
                if (images2[13] != null) {
                    if (leftIndex != -1) {
                        if (leftIndex == 2) {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            g.drawImage(images2[12], -1, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                            GameScreen.drawClippedImage(g, images2[13], 5, GameConfig.screenHeight - images2[12].getHeight() + 5 + 6, 0, 32, 28, 16);
                        } else {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            g.drawImage(images2[12], -1, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                            GameScreen.drawClippedImage(g, images2[13], 5, GameConfig.screenHeight - images2[12].getHeight() + 5 + 6, 0, 0, 28, 16);
                        }
                    }
                    if (rightIndex != -1) {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(images2[12], GameConfig.screenWidth - images2[12].getWidth() + 6, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                        GameScreen.drawClippedImage(g, images2[13], GameConfig.screenWidth - images2[12].getWidth() + 6 + 6, GameConfig.screenHeight - images2[12].getHeight() + 5 + 6, 0, 16, 28, 16);
                    }
                } else {
                    if (leftIndex != -1) {
                        // Outside -1, leftIndex and rightIndex must be valid statusTexts indices.
                        g.drawString(GameConfig2.statusTexts[leftIndex], 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
                    }
                    if (rightIndex != -1) {
                        g.drawString(GameConfig2.statusTexts[rightIndex], GameConfig.screenWidth - g.getFont().stringWidth(GameConfig2.statusTexts[rightIndex]) - 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
                    }
                }
            } else if (images2[13] != null) {
                if (rightIndex != -1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(images2[12], -1, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                    GameScreen.drawClippedImage(g, images2[13], 5, GameConfig.screenHeight - images2[13].getHeight() + 5 + 6, 0, 18, 18, 18);
                }
                if (leftIndex != -1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(images2[12], GameConfig.screenWidth - images2[12].getWidth() + 6, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                    GameScreen.drawClippedImage(g, images2[13], GameConfig.screenWidth - images2[13].getWidth() + 6 + 6, GameConfig.screenHeight - images2[13].getHeight() + 5 + 6, 0, 0, 18, 18);
                }
            } else {
                if (rightIndex != -1) {
                    g.drawString(GameConfig2.statusTexts[rightIndex], 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
                }
                if (leftIndex != -1) {
                    g.drawString(GameConfig2.statusTexts[leftIndex], GameConfig.screenWidth - g.getFont().stringWidth(GameConfig2.statusTexts[leftIndex]) - 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
                }
            }
        }
    }

    /**
     * Sets mapState, not pendingAction2.
     */
    public static final void setPendingAction(byte state) {
        GameScreen.mapState = state;
    }

    /**
     * Tries three splash images in order. The first one found sets how long the splash countdown
     * runs. If none loads, the splash is skipped and the screen goes straight to loadState 1.
     */
    private static void loadStartAssets() {
        loadState = 0;
        loadOptions();
        Input.playerName = "\u7d22\u83f2\u4e9a";
        resetTable();
        // Worked example with a cellSize of 16: the first image gives 80 ticks. updateLoading
        // swaps to the second image at 48, the third at 16, and ends at 0.
        loadTimer = GameConfig.tileSize * 2;
        boolean flag = false;
        try {
            GameScreen.images[0] = Image.createImage("/cmcc.png");
            flag = true;
            GameScreen.loadTimer = GameConfig.tileSize * 5;
        }
        catch (Exception e) {
            flag = false;
        }
        if (!flag) {
            try {
                GameScreen.images[0] = Image.createImage("/sp.png");
                flag = true;
                GameScreen.loadTimer = GameConfig.tileSize * 3;
            }
            catch (Exception e) {
                flag = false;
            }
        }
        if (!flag) {
            try {
                GameScreen.images[0] = Image.createImage("/cp.png");
                flag = true;
                GameScreen.loadTimer = GameConfig.tileSize * 1;
            }
            catch (Exception e) {
                flag = false;
                loadState = 1;
            }
        }
        GameScreen.loadOptions();
    }

    private static void releaseBackground() {
        GameScreen.images[0] = null;
    }

    /**
     * The check happens after the decrement. So a countdown that starts at cellSize * 3 never
     * matches its own value and only swaps at cellSize * 1.
     */
    private static void updateLoading() {
        if (loadState == 0) {
            if (loadTimer <= 0) {
                loadState = 1;
                return;
            }
            loadTimer--;
            if (loadTimer == GameConfig.tileSize * 3) {
                try {
                    GameScreen.images[0] = null;

                    GameScreen.images[0] = Image.createImage("/sp.png");
                    return;
                } catch (Exception e) {}
            } else if (loadTimer == GameConfig.tileSize * 1) {
                try {
                    GameScreen.images[0] = null;

                    // If the last image fails to load, the splash ends at once.
                    GameScreen.images[0] = Image.createImage("/cp.png");
                } catch (Exception e) {
                    loadState = 1;
                }
            }
        } else if (loadState == 1) {
            byte action;
            if (Input.isLeftSoftPressed()) {
                // The left soft key enables sound and restores volume 50 only if it was 0. The
                // right soft key mutes. Both set mapState to 1. With no key pressed, nothing
                // changes.
                if (volume == 0) {
                    volume = 50;
                }
                action = 1;
            } else if (Input.isRightSoftPressed()) {
                volume = 0;
                action = 1;
            } else {
                return;
            }
            GameScreen.setPendingAction(action);
        }
    }

    // Loading screens, UC SDK setup, the login and recharge flows, and the builders for login requests.

  private static void paintSplash(Graphics graphics) {
    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    if (loadState == 0) {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if (images[0] != null) {
        graphics.drawImage(images[0], GameConfig.screenWidth - images[0].getWidth() >> 1, GameConfig.screenHeight - images[0].getHeight() >> 1, 20);
      }
    } else if (loadState == 1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.setColor(0xffffff);
      graphics.drawString(GameConfig2.labels[0], GameConfig.screenWidth >> 1, GameConfig.screenHeight - GameUtils.fontHeight >> 1, 17);
      if (Input.keysNormal) {
        graphics.drawString(GameConfig2.statusTexts[4], 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
        graphics.drawString(GameConfig2.statusTexts[5], GameConfig.screenWidth - GameUtils.cjkCharWidth - 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
      } else {
        graphics.drawString(GameConfig2.statusTexts[5], 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
        graphics.drawString(GameConfig2.statusTexts[4], GameConfig.screenWidth - GameUtils.cjkCharWidth - 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
      }
      drawSoftKeys(graphics, 4, 5, true);
    }
  }

  private static void resetImageCache() {
    loadTimer = 8;
    for (int i = 0; i < images2.length; i++) {
      images2[i] = null;
    }

  }

  private void updateStage() {
    loadTimer++;
    switch (loadTimer) {
      case 10:
        if (dialog == null) {
          dialog = new BagScreen(this);
        }
        loadTimer += 9;
        return;

      case 20:
        Unit units[] = new Unit[SceneManager.maxObjects];
        for (int i = 0; i < SceneManager.maxObjects; i++) {
          units[i] = new Unit();
        }

        SceneManager.initScene(GameConfig2.sceneNames, units);
        clearHandyTools();
        initPlayer();
        SceneManager.setCameraTarget(SceneManager.playerObject, -1, -1, true);
        loadTimer += 9;
        return;

      case 30:
        loadTimer += 9;
        return;

      case 40:
        setSoundFiles(GameConfig2.soundFiles);
        loadTimer += 9;
        return;

      case 50:
        initUcSdk();
        setPendingAction((byte) 2);
        break;
    }
  }

  private static void paintLoading(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    int centerY = GameConfig.screenHeight >> 1;
    graphics.setColor(0xffffff);
    graphics.drawString("\u8F7D\u5165\u4E2D...", GameConfig.screenWidth >> 1, centerY - (GameUtils.gap + GameUtils.fontHeight), 17);
    int barWidth = GameUtils.font.stringWidth("\u8F7D\u5165\u4E2D...") + 30;
    int step = barWidth / 50;
    int filled = loadTimer * step;
    int barX = (GameConfig.screenWidth - barWidth >> 1) + (barWidth % 50 >> 1);
    graphics.setColor(0xffffff);
    graphics.drawRect(barX, centerY, 50 * step, 3);
    graphics.fillRect(barX, centerY, filled, 3);
    graphics.drawRect(barX - 15, centerY - 30, 50 * step + 30, 40);
    drawSoftKeys(graphics, -1, -1, GameConfig2.cellStyle);
  }

  private void initUcSdk() {
    displayMode = 2;
    try {
      String label = midlet.getAppProperty("ucchannel");
      if ((label != null) && (!label.equals(""))) {
        displayMode = Integer.parseInt(label);
      }
    } catch (Exception e) {
      displayMode = 2;
    }
    hostConnection = GameSdk.getInstance();
    hostConnection.channelId = 101;
    hostConnection.appId = 65032;
    hostConnection.screenHeight = 1108;
    hostConnection.screenWidth = displayMode;
    hostConnection.initialized = false;
    hostConnection.screenRotation = -1;
    hostConnection.midlet = midlet;
    hostConnection.displayable = this;
    hostConnection.init(new ResultListener() {

        public final void onResult(SdkResult event) {
          if (!event.success) {
            showMessage(0, "UC版本初始化失败:" + event.message);
            return;
          }
          showMessage(0, "UC版本初始化成功");
          isLoggedIn = true;
        }
    });
    addTip("UC版本初始化中");
  }

  private void loginWithUc() {
    if (!isLoggedIn) {
      showMessage(0, "UC版本正在初始化，请稍候再登陆");
      return;
    }
    connecting = false;
    startWaiting(false);
    loginMode = 1;
    GameSdk.getInstance();
    GameSdk.login(new ResultListener() {

      public final void onResult(SdkResult event) {
        if (event.success) {
          String msg = "登录成功!";
          GameUtils.debugLog("登录成功!");
          if (loginMode == 1) {
            connecting = true;
            actionCode = 30;
          }
          return;
        }
        if (event.valid) {
          GameUtils.debugLog("evt.sdkExited");
          stopTimer();
          // left without signing in (退出): the title menu takes keys again
          overlayMode = 0;
        }
        String msg1 = event.message;
        GameUtils.debugLog(msg1);
      }

    }, true, new AuthCallback() {

      public final void onAuth(String sid, String pwd, StatusCallback statuscallback) {
        GameUtils.debugLog("name=" + sid);
        GameUtils.debugLog("loginListener9game==gameLoginListener" + (sdkCallback == statuscallback));
        loginMode = 0;
        final StatusCallback page = statuscallback;
        sdkCallback = new StatusCallback() {
          public void onStatus(int code, String msg, String token) {
            if (code != 0) {
              // refused: the page stays, and a UC sign-in there next is the sid login again
              loginMode = 1;
            }
            page.onStatus(code, msg, token);
          }
        };
        accountTxt.setText(sid);
        passwordTxt.setText(pwd);
        // sent now: the game's frames stand still while the sign-in page waits for the answer
        sendAccountLogin(sid, pwd);
      }

    });
  }

  private static void sendSidLogin(String sid) {
    GameUtils.debugLog("发送SID登陆消息");
    HttpRequest request = new HttpRequest(loginUrl);
    request.handler = dataStore;
    request.setPost(true);
    request.setContentType("game/http");
    request.setSecure(softKeyMode == 1);
    ByteBuffer b = request.getBody();
    b.writeByte(107);
    b.writeByte(loginMode);
    b.writeString(sid);
    String platform = String.valueOf(displayMode);
    b.writeString(platform);
    b.writeInt(readUnionId());
    platform = System.getProperty("microedition.platform");
    if ((platform == null) || (platform.equals(""))) {
      platform = "null";
    } else if (platform.length() > 10) {
      platform = platform.substring(0, 10);
    }
    b.writeString(platform);
    b.writeShort(10);
    b.writeByte(0);
    NetworkWorker worker = new NetworkWorker(request);
    worker.start();
  }

  private static void sendAccountLogin(String account, String password) {
    GameUtils.debugLog("发送用户名密码登陆消息");
    HttpRequest request = new HttpRequest(loginUrl);
    request.handler = dataStore;
    request.setPost(true);
    request.setContentType("game/http");
    request.setSecure(softKeyMode == 1);
    ByteBuffer b = request.getBody();
    b.writeByte(107);
    b.writeByte(loginMode);
    b.writeString(account);
    b.writeString(password);
    b.writeInt(readUnionId());
    String platform = System.getProperty("microedition.platform");
    if ((platform == null) || (platform.equals(""))) {
      platform = "null";
    } else if (platform.length() > 10) {
      platform = platform.substring(0, 10);
    }
    b.writeString(platform);
    b.writeShort(10);
    b.writeByte(0);
    NetworkWorker worker = new NetworkWorker(request);
    worker.start();
  }

  public static void recharge() {
    GameSdk gamesdk = GameSdk.getInstance();
    gamesdk.screenHeight = 1108;
    SdkParams params = new SdkParams();
    // order id: "0-<player uid>-<channel>", or "0-0-<channel>" before a player exists
    params.callbackInfo = SceneManager.playerObject.uid >= 0 ? "0-" + SceneManager.playerObject.uid + "-" + channelId : "0-0-" + (channelId == null ? "sky01" : channelId);
    GameSdk.getInstance();
    GameSdk.pay(new ResultListener() {

      public final void onResult(SdkResult event) {
        if (event.valid) {
          stopTimer();
          return;
        }
        String str = null;
        try {
          if (event.success) {
            str = "您的充值已提交";
            addTip(str);
          } else {
            str = "充值失败处理";
            GameUtils.debugLog(str);
          }
        } catch (Exception exception) {
          str = "异常处理逻辑";
          GameUtils.debugLog(str);
        }
        stopTimer();
      }

    }, params);
  }

  private static void loadResources() {
    if ((connection != null) && (connection.isConnected())) {
      connection.shutdown();
    }
    loadPhase = 18;
    menuCursor = 0;
    overlayMode = 0;
    accountCursor = 0;
    namingCursor = 0;
    animFrame = 0;
    frameDelay = 10;
    actors = (String[][]) null;
    try {
      images[11] = ResourceLoader.loadImage("soft_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[19] = ResourceLoader.loadImage("logo" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[25] = ResourceLoader.loadImage("op0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[26] = ResourceLoader.loadImage("op1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[27] = ResourceLoader.loadImage("op2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[28] = ResourceLoader.loadImage("op3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[29] = ResourceLoader.loadImage("op4" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[30] = ResourceLoader.loadImage("op5" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[0] = ResourceLoader.loadImage("menu_bg" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[5] = ResourceLoader.loadImage("foreword" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[6] = ResourceLoader.loadImage("foreword_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[7] = ResourceLoader.loadImage("foreword_2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[8] = ResourceLoader.loadImage("foreword_3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[4] = ResourceLoader.loadImage("menu_string" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[1] = ResourceLoader.loadImage("copyright" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[9] = ResourceLoader.loadImage("menu_ui_frame_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[10] = ResourceLoader.loadImage("menu_ui_frame_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[11] = ResourceLoader.loadImage("menu_ui_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[24] = ResourceLoader.loadImage("menu_ui_0_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[12] = ResourceLoader.loadImage("menu_ui_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[13] = ResourceLoader.loadImage("menu_ui_word0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[14] = ResourceLoader.loadImage("menu_ui_word1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[15] = ResourceLoader.loadImage("menu_ui_word2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[16] = ResourceLoader.loadImage("menu_ui_word3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[17] = ResourceLoader.loadImage("menu_ui_word4" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[18] = ResourceLoader.loadImage("menu_ui_word5" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[31] = ResourceLoader.loadImage("menu_ui_word6" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[32] = ResourceLoader.loadImage("menu_ui_word7" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[33] = ResourceLoader.loadImage("dcnlogin" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    playSound(0, true);
    tickAll();
    resetAllSlots();
    battleState2 = -1;
    images[5] = null;
    selectionIndex = 0;
    SceneManager.resetObjects();
    SceneManager.playerObject.reset();
    initPlayer();
    autoBattle = 0;
    // the player's reset took the idle AI's phase: the idle goes too
    setPlayerState(0);
  }

  private static void releaseResources() {
    System.gc();
    animFrame = 0;
    loadPhase = 6;
    overlayMode = 0;
    frameDelay = 10;
    namingCursor = 2;
    if (actors != null) {
      for (int i = 0; i < actors.length; i++) {
        actors[i] = null;
      }

      actors = (String[][]) null;
    }
    images2[26] = null;
    images2[27] = null;
    images2[28] = null;
    images2[29] = null;
    images2[30] = null;
  }

	private void updateState() {
		int nextPhase;

		// ── Input delay ─────────────────────────────────────────────────────
		frameDelay--;
		if (frameDelay < 0) {
			frameDelay = 0;
		}

		// ── Phase transitions waiting on a key press ───────────────────────
		if (loadPhase == 18) {
			if (!Input.isRightSoftPressed() && !Input.hasTap()) return;
			nextPhase = 14;
			loadPhase = nextPhase;
			return;
		}
		if (loadPhase == 19) {
			if (!Input.isRightSoftPressed() && !Input.hasTap()) return;
			nextPhase = 14;
			loadPhase = nextPhase;
			return;
		}
		if (loadPhase == 14) {
			if (!Input.isRightSoftPressed() && !Input.hasTap()) return;
			nextPhase = 17;
			loadPhase = nextPhase;
			return;
		}
		if (loadPhase == 17) {
			if (!Input.isRightSoftPressed() && !Input.hasTap()) return;
			nextPhase = 15;
			loadPhase = nextPhase;
			return;
		}
		if (loadPhase == 15) {
			if (!Input.isRightSoftPressed() && !Input.hasTap()) return;
			loadPhase = 0;
			frameDelay = 10;
			return;
		}

		// ── Phase 0: main menu ─────────────────────────────────────────────
		if (loadPhase == 0) {
			if (overlayMode == 0) {
				byte menuLen = (byte)GameConfig2.titleMenu.length;
				if (Input.isKeyPressed(2)) {
					if (menuCursor < menuLen - 2) {
						menuCursor = menuCursor + 2;
					}
				} else {
					if (Input.isKeyPressed(1)) {
						if (menuCursor > 1) {
							menuCursor = menuCursor - 2;
						}
					} else {
						if (Input.isKeyPressed(4)) {
							menuCursor = menuCursor - 1;
							if (menuCursor < 0) {
								menuCursor = 0;
							}
						} else {
							if (Input.isKeyPressed(8)
									&& menuCursor < menuLen - 1) {
								menuCursor = menuCursor + 1;
							}
						}
					}
				}

				if (Input.isLeftSoftPressed()) {
					if (menuCursor == 0) {
						loginWithUc();
						overlayMode = isLoggedIn ? 3 : 0;

					} else if (menuCursor == 1) {
						loginWithUc();
						overlayMode = isLoggedIn ? 3 : 0;

					} else if (menuCursor == 2) {
						setTextLines(
								"[C:00AEEF]\u79fb\u52a8&\u653b\u51fb[/C]:|"
										+ "\u3010\u6570\u5b57\u952e\u30112\u30014\u30016\u30018\u6216\u65b9\u5411\u952e\u63a7\u5236\u89d2\u8272\u79fb\u52a8\uff0c\u8fde\u7eed\u63092\u6b21\u540c\u4e00\u65b9\u5411\u6309\u952e\uff0c\u53ef\u5411\u8be5\u65b9\u5411\u51b2\u523a\u4e00\u6bb5\u8ddd\u79bb\u3002|"
										+ "\u30105\u952e\u3011\u6216\u3010\u786e\u8ba4\u3011\u8fdb\u884c\u653b\u51fb\u6216\u548cNPC\u8fdb\u884c\u5bf9\u8bdd\u3002|"
										+ "[C:00AEEF]\u5feb\u6377\u952e[/C]:|"
										+ "\u5728\u6280\u80fd\u754c\u9762\u9009\u62e9\u9700\u8981\u8bbe\u7f6e\u7684\u6280\u80fd\uff0c\u6309\u3010\u5de6\u8f6f\u952e\u3011\u6216\u3010\u786e\u8ba4\u3011\u6216\u30105\u952e\u3011\u6253\u5f00\u83dc\u5355\uff0c\u9009\u62e9\u3010\u5feb\u6377\u952e\u3011\uff0c\u5c06\u8be5\u6280\u80fd\u8bbe\u7f6e\u5230\u3010\u5feb\u6377\u952e\u30111\u30013\u30017\u30019\u3001*\u3001#\uff0c\u5373\u53ef\u3002|"
										+ "\u5728\u7269\u54c1\u680f\u9009\u62e9\u9700\u8981\u8bbe\u7f6e\u7684\u6062\u590d\u9053\u5177\uff0c\u6309\u3010\u5de6\u8f6f\u952e\u3011\u6216\u3010\u786e\u8ba4\u3011\u6216\u30105\u952e\u3011\u6253\u5f00\u83dc\u5355\uff0c\u9009\u62e9\u3010\u5feb\u6377\u952e\u3011\uff0c\u5c06\u8be5\u7269\u54c1\u8bbe\u7f6e\u5230\u3010\u5feb\u6377\u952e\u30111\u30013\u30017\u30019\u3001*\u3001#\uff0c\u5373\u53ef\u3002|"
										+ "[C:00AEEF]\u5feb\u63770\u952e[/C]:|"
										+ "\u5927\u5730\u56fe\u4e0b\uff0c\u6309\u30100\u952e\u3011\uff0c\u53ef\u5bf9\u5f53\u524d\u5730\u56fe\u4e0b\u7684\u73a9\u5bb6\u8fdb\u884c\u9009\u62e9\uff0c\u9009\u5b9a\u73a9\u5bb6\u540e\uff0c\u6309\u3010\u786e\u8ba4\u3011\u6216\u30105\u952e\u3011\u53ef\u5bf9\u8be5\u73a9\u5bb6\u8fdb\u884c\u67e5\u770b\uff0c\u804a\u5929\uff0c\u4ea4\u6613\uff0c\u52a0\u597d\u53cb\u548c\u7ec4\u961f\u7b49\u5feb\u6377\u64cd\u4f5c\u3002\u6309\u3010\u53f3\u8f6f\u952e\u3011\u53d6\u6d88\u5e76\u8fd4\u56de\u3002|"
										+ "[C:00AEEF]\u4efb\u52a1[/C]:|"
										+ "\u548c\u5934\u4e0a\u6709\u9ec4\u8272\u611f\u53f9\u53f7\u7684\u4eba\u7269\u5bf9\u8bdd\uff0c\u53ef\u4ee5\u9886\u53d6\u4efb\u52a1\uff0c\u5b8c\u6210\u4efb\u52a1\u5c06\u53ef\u4ee5\u83b7\u5f97\u4e30\u539a\u7684\u5956\u52b1\u3002|"
										+ "[C:00AEEF]\u5c5e\u6027[/C]:|"
										+ "\u89d2\u8272\u6bcf\u53471\u7ea7\u5c06\u83b7\u5f973\u70b9\u5c5e\u6027\u70b9\uff0c\u5206\u522b\u53ef\u4ee5\u52a0\u5230\u529b\u91cf\u3001\u654f\u6377\u3001\u667a\u6167\u3001\u4f53\u8d284\u4e2a\u5c5e\u6027\u4e0a\u3002|"
										+ "\u529b\u91cf\u5f71\u54cd\u7269\u7406\u653b\u51fb\uff1b|"
										+ "\u654f\u6377\u5f71\u54cd\u547d\u4e2d\u548c\u56de\u907f\uff1b|"
										+ "\u667a\u6167\u5f71\u54cd\u9b54\u6cd5\u4f24\u5bb3\uff0c\u9b54\u6cd5\u9632\u5fa1\u53caMP\u4e0a\u9650\uff1b|"
										+ "\u4f53\u8d28\u5f71\u54cd\u89d2\u8272HP\u4e0a\u9650\u53ca\u7269\u7406\u9632\u5fa1\u3002|"
										+ "\u66b4\u51fb\u7387\u4e0e\u4f24\u5bb3\u53ef\u4ee5\u901a\u8fc7\u88c5\u5907\u63d0\u5347\u3002|"
										+ "[C:00AEEF]\u953b\u9020&\u4fee\u7406[/C]:|"
										+ "\u5728\u5404\u4e2a\u57ce\u9547\u7684\u6b66\u5668\u5546\u4eba\u5904\u53ef\u4ee5\u5bf9\u6b66\u5668\u8fdb\u884c\u5f3a\u5316\uff0c\u4fee\u7406\u3002|"
										+ "[C:00AEEF]\u9f99\u4e4b\u5854\u6311\u6218[/C]:|"
										+ "\u3010\u5de6\u8f6f\u952e\u3011\u8fdb\u5165\u9f99\u4e4b\u6311\u6218\u9009\u62e9\u68a6\u5883\u4e4b\u5854\u3002|",
								224);
						loadPhase = 1;
						frameDelay = 10;
						return;
					}
					if (menuCursor == 3) {
						setTextLines(
								GameConfig2.menuTexts[softKeyMode],
								224);
						loadPhase = 7;
						saveRecordId = 3;
						frameDelay = 10;
						return;
					}
					if (menuCursor == 4) {
						setTextLines(
								"[C:00AEEF]\u6545\u4e8b\u80cc\u666f[/C]:|"
										+ "\u5e0c\u671b\u4e4b\u571f\uff0c\u4e00\u7247\u66fe\u7ecf\u88ab\u4f17\u795e\u6240\u7737\u987e\uff0c\u5bc4\u6258\u4e86\u65e0\u6570\u68a6\u60f3\u548c\u61a7\u61ac\u7684\u5927\u5730\uff0c"
										+ "\u56e0\u4e3a\u4eba\u4eec\u7684\u6b32\u671b\u548c\u8d2a\u5a6a\u6700\u7ec8\u6210\u4e3a\u4e86\u88ab\u4f17\u795e\u9057\u5f03\u7684\u4e16\u754c\u3002\u4ece\u5f02\u754c\u8fc1\u79fb\u8fc7\u6765\u7684\u6697\u4e4b\u65cf\u8d81\u673a\u5efa\u7acb\u4e86\u5f3a\u5927\u7684\u5e1d\u56fd\uff0c"
										+ "\u5f00\u59cb\u4e86\u8840\u8165\u4e0e\u6b8b\u5fcd\u7684\u7edf\u6cbb\uff0c\u5e0c\u671b\u4e4b\u571f\u8fdb\u5165\u4e86\u5386\u53f2\u4e2d\u6700\u9ed1\u6697\u7684\u65f6\u671f\u3002\u75be\u75c5\u4e0e\u6218\u4e71\u968f\u5904\u53ef\u89c1\uff0c"
										+ "\u7136\u800c\u66fe\u7ecf\u4f5c\u4e3a\u795e\u4f7f\u7684\u9f99\u65cf\u540e\u88d4\u4eec\uff0c\u7ee7\u627f\u4e86\u9f99\u4e4b\u8840\u7edf\u7684\u52c7\u58eb\u4eec\u4f9d\u7136\u5728\u9ed1\u6697\u4e2d\u4e3a\u4e86\u5fc3\u4e2d\u7684\u81ea\u7531\u4e0e\u5e0c\u671b\u800c\u6218\u6597\u7740\uff0c"
										+ "\u4e66\u5199\u51fa\u5c5e\u4e8e\u4ed6\u4eec\u7684\u65b0\u7eaa\u5143\u2014\u201c\u9f99\u4e16\u7eaa\u201d\u3002|"
										+ "\u5ba2\u670d\u7535\u8bdd:000-00000000|\u5ba2\u670dEMAIL:service@support.example||"
										+ "\u6e38\u620f\u7248\u672c\uff1a1.1.0",
								224);
						loadPhase = 3;
						frameDelay = 10;
						return;
					}
					if (menuCursor == 5) {
						overlayMode = 1;
						dialog.setMessage("\u63d0\u793a",
								"\u786e\u8ba4\u9000\u51fa\u6e38\u620f\u5417\uff1f");
					}
				}
				return;
			}

			// overlayMode == 1 → exit-confirm dialog
			if (overlayMode == 1) {
				dialog.update2();
				if (BagScreen.getStep() == 0) {
					if (BagScreen.getSelectedIndex() == 0) {
						Input.stop2();
					} else {
						overlayMode = 0;
					}
				}
				return;
			}

			// overlayMode == 2 → waiting
			if (overlayMode == 2) {
				return;
			}

			// overlayMode == 3 → countdown, then send the queued login
			if (overlayMode == 3) {
				if (!connecting) {
					return;
				}
				actionCode--;
				if (actionCode <= 0) {
					if (loginMode == 1) {
						sendSidLogin(GameSdk
								.getVersion());
					} else {
						sendAccountLogin(
								accountTxt.getText(),
								passwordTxt.getText());
					}
					overlayMode = 0;
				}
				return;
			}
			return;
		}

		// ── Phase 1 / 3: scrolling text ───────────────────────────────────
		if (loadPhase == 1 || loadPhase == 3) {
			scrollText();
			if (Input.isRightSoftPressed()) {
				loadPhase = 0;
				frameDelay = 10;
			}
			return;
		}

		// ── Phase 2 ───────────────────────────────────────────────────────
		if (loadPhase == 2) {
			adjustVolume();
			if (Input.isRightSoftPressed()) {
				loadPhase = 0;
				frameDelay = 10;
			}
			return;
		}

		// ── Phase 5 / 16: dialog, back to the main menu when closed ───────
		if (loadPhase == 5 || loadPhase == 16) {
			dialog.update2();
			if (BagScreen.getStep() == 0) {
				loadPhase = 0;
			}
			return;
		}

		// ── Phase 7: text page cycled with left/right ──────────────────────
		if (loadPhase == 7) {
			if (Input.isKeyPressed(4)) {
				// LEFT
				softKeyMode = (byte)(softKeyMode - 1);
				if (softKeyMode < 0) {
					softKeyMode = (byte)(GameConfig2.choiceLabels.length - 1);
				}
				setTextLines(GameConfig2.menuTexts[softKeyMode], 224);
				return;
			}
			if (Input.isKeyPressed(8)) {
				// RIGHT
				softKeyMode++;
				if (softKeyMode > GameConfig2.choiceLabels.length - 1) {
					softKeyMode = 0;
				}
				setTextLines(GameConfig2.menuTexts[softKeyMode], 224);
				return;
			}
			if (!Input.isLeftSoftPressed() && !Input.isRightSoftPressed()) {
				scrollText();
				return;
			}
			// back-out: return to the screen that opened this page
			if (saveRecordId == 2) {
				loadPhase = 6;
				saveRecordId = 0;
			} else if (saveRecordId == 1) {
				loadPhase = 13;
				saveRecordId = 0;
			} else if (saveRecordId == 3) {
				loadPhase = 0;
				saveRecordId = 0;
			}
			saveOptions();
			frameDelay = 10;
			return;
		}

		// ── Phase 8: account name + bound phone number form ───────────────
		if (loadPhase == 8) {
			if (overlayMode == 0) {
				if (Input.isKeyPressed(2) && Input.getPressedKeys() != 56) {
					accountCursor++;
					if (accountCursor > 2) {
						accountCursor = 2;
					}
				} else if (Input.isKeyPressed(1) && Input.getPressedKeys() != 50) {
					accountCursor--;
					if (accountCursor < 0) {
						accountCursor = 0;
					}
				} else if (Input.isRightSoftPressed()) {
					loadPhase = 6;
					accountCursor = 0;
					frameDelay = 10;
				} else if (Input.isLeftSoftPressed()) {
					if (accountCursor == 2) {
						if (accountTxt.getText().trim().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (phoneTxt.getText().trim().equals(
								"")) {
							BagScreen.setText(
									"\u5df2\u7ed1\u5b9a\u624b\u673a\u53f7\u7801\u5fc5\u5199");
							overlayMode = 1;
						} else if (phoneTxt.getText().trim()
								.length() != 11) {
							BagScreen.setText(
									"\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7\u7801");
							overlayMode = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(loginUrl);
							r.handler = dataStore;
							r.setPost(true);
							r.setContentType("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(104);
							bb.writeString(accountTxt.getText().trim());
							bb.writeString(phoneTxt.getText().trim());
							new NetworkWorker(r).start();
						}
					}
				}

				if (accountCursor == 0) {
					accountTxt.update();
				} else if (accountCursor == 1) {
					phoneTxt.update();
				}
				return;
			}

			if (overlayMode == 1) {
				dialog.update2();
				if (BagScreen.getStep() == 0) {
					overlayMode = 0;
				}
				return;
			}

			if (overlayMode == 2) {
				return;
			}
			return;
		}

		// ── Phase 9: account service menu ──────────────────────────────────
		if (loadPhase == 9) {
			if (Input.isKeyPressed(2)) {
				accountCursor++;
				if (accountCursor > 2) {
					accountCursor = 2;
				}
				return;
			}
			if (Input.isKeyPressed(1)) {
				accountCursor--;
				if (accountCursor < 0) {
					accountCursor = 0;
				}
				return;
			}
			if (Input.isLeftSoftPressed()) {
				if (accountCursor == 0) {
					loadPhase = 11;
					accountCursor = 0;
					frameDelay = 10;
				} else if (accountCursor == 1) {
					loadPhase = 10;
					accountCursor = 0;
					frameDelay = 10;
				} else if (accountCursor == 2) {
					loadPhase = 12;
					setTextLines("\u5982\u4f55\u4fee\u6539\u7ed1\u5b9a\u7684\u624b\u673a\u53f7\u7801\uff1a|"
									+ "\u8bf7\u60a8\u5c06\u60a8\u7684\u539f\u59cb\u5e10\u53f7\uff0c\u539f\u59cb\u5bc6\u7801\uff0c\u539f\u59cb\u7ed1\u5b9a\u7684\u624b\u673a\u53f7\u7801\uff0cEMAIL\u5230service@support.example|"
									+ "\u6211\u4eec\u7684\u5ba2\u670d\u4eba\u5458\u4f1a\u5c3d\u5feb\u4e0e\u60a8\u8054\u7cfb\u786e\u8ba4\u4fe1\u606f\u5e76\u8fdb\u884c\u5904\u7406\u3002",
							224);
					accountCursor = 0;
					frameDelay = 10;
				}
			} else if (Input.isRightSoftPressed()) {
				loadPhase = 6;
				accountCursor = 0;
				frameDelay = 10;
			}
			return;
		}

		// ── Phase 10: account, password and phone number form ──────────────
		if (loadPhase == 10) {
			if (overlayMode == 0) {
				if (Input.isKeyPressed(2) && Input.getPressedKeys() != 56) {
					accountCursor++;
					if (accountCursor > 3) {
						accountCursor = 3;
					}
				} else if (Input.isKeyPressed(1) && Input.getPressedKeys() != 50) {
					accountCursor--;
					if (accountCursor < 0) {
						accountCursor = 0;
					}
				} else if (Input.isRightSoftPressed()) {
					loadPhase = 9;
					accountCursor = 1;
					frameDelay = 10;
				} else if (Input.isLeftSoftPressed()) {
					if (accountCursor == 3) {
						if (accountTxt.getText().trim().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (passwordTxt.getText().trim().equals(
								"")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (phoneTxt.getText().trim().equals(
								"")) {
							BagScreen.setText(
									"\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (phoneTxt.getText().trim()
								.length() != 11) {
							BagScreen.setText(
									"\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7\u7801");
							overlayMode = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(loginUrl);
							r.handler = dataStore;
							r.setPost(true);
							r.setContentType("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(103);
							bb.writeString(accountTxt.getText().trim());
							bb.writeString(passwordTxt.getText().trim());
							bb.writeString(phoneTxt.getText().trim());
							new NetworkWorker(r).start();
						}
					}
				}

				if (accountCursor == 0) {
					accountTxt.update();
				} else if (accountCursor == 1) {
					passwordTxt.update();
				} else if (accountCursor == 2) {
					phoneTxt.update();
				}
				return;
			}

			if (overlayMode == 1) {
				dialog.update2();
				if (BagScreen.getStep() == 0) {
					overlayMode = 0;
				}
				return;
			}

			if (overlayMode == 2) {
				return;
			}
			return;
		}

		// ── Phase 11: change-password form ─────────────────────────────────
		if (loadPhase == 11) {
			if (overlayMode == 0) {
				if (Input.isKeyPressed(2) && Input.getPressedKeys() != 56) {
					accountCursor++;
					if (accountCursor > 4) {
						accountCursor = 4;
					}
				} else if (Input.isKeyPressed(1) && Input.getPressedKeys() != 50) {
					accountCursor--;
					if (accountCursor < 0) {
						accountCursor = 0;
					}
				} else if (Input.isRightSoftPressed()) {
					loadPhase = 9;
					accountCursor = 0;
					frameDelay = 10;
				} else if (Input.isLeftSoftPressed()) {
					if (accountCursor == 4) {
						if (accountTxt.getText().trim().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (passwordTxt.getText().trim().equals(
								"")
								|| newPwdTxt.getText().trim()
										.equals("")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (!newPwdTxt.getText().trim()
								.equals(
										confirmNewPasswordField
												.getText().trim())) {
							BagScreen.setText(
									"\u786e\u8ba4\u5bc6\u7801\u4e0e\u5bc6\u7801\u4e0d\u7edf\u4e00");
							overlayMode = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(loginUrl);
							r.handler = dataStore;
							r.setPost(true);
							r.setContentType("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(102);
							bb.writeString(accountTxt.getText().trim());
							bb.writeString(passwordTxt.getText().trim());
							bb.writeString(newPwdTxt.getText().trim());
							new NetworkWorker(r).start();
						}
					}
				}

				if (accountCursor == 0) {
					accountTxt.update();
				} else if (accountCursor == 1) {
					passwordTxt.update();
				} else if (accountCursor == 2) {
					newPwdTxt.update();
				} else if (accountCursor == 3) {
					confirmNewPasswordField.update();
				}
				return;
			}

			if (overlayMode == 1) {
				dialog.update2();
				if (BagScreen.getStep() == 0) {
					overlayMode = 0;
				}
				return;
			}

			if (overlayMode == 2) {
				return;
			}
			return;
		}

		// ── Phase 12: change-phone instructions ────────────────────────────
		if (loadPhase == 12) {
			scrollText();
			if (Input.isLeftSoftPressed() || Input.isRightSoftPressed()) {
				loadPhase = 9;
				accountCursor = 2;
				frameDelay = 10;
			}
			return;
		}

		// ── Phase 6: login form ────────────────────────────────────────────
		if (loadPhase == 6) {
			if (overlayMode == 0) {
				if (namingCursor == 0) {
					accountTxt.update();
				} else if (namingCursor == 1) {
					passwordTxt.update();
				}
				if (Input.isLeftSoftPressed()) {
					if (namingCursor == 2) {
						if (accountTxt.getText().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (passwordTxt.getText().equals("")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(loginUrl);
							r.handler = dataStore;
							r.setPost(true);
							r.setContentType("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(101);
							bb.writeString(accountTxt.getText());
							bb.writeString(passwordTxt.getText());
							bb.writeInt(readUnionId());
							String tmpPlatKey = System
									.getProperty(
											"microedition.platform");
							if (null == tmpPlatKey
									|| tmpPlatKey.equals("")) {
								tmpPlatKey = "null";
							} else if (tmpPlatKey.length() > 10) {
								tmpPlatKey = tmpPlatKey.substring(0,
										10);
							}
							bb.writeString(tmpPlatKey);
							bb.writeShort(10);
							bb.writeByte(0);
							new NetworkWorker(r).start();
							saveOptions();
						}
					} else if (namingCursor == 3) {
						loadPhase = 7;
						setTextLines(
								GameConfig2.menuTexts[softKeyMode],
								224);
						saveRecordId = 2;
						frameDelay = 10;
					} else if (namingCursor == 4) {
						loadPhase = 8;
						accountCursor = 0;
						frameDelay = 10;
					} else if (namingCursor == 5) {
						loadPhase = 9;
						accountCursor = 0;
						frameDelay = 10;
					}
				} else if (Input.isRightSoftPressed()) {
					loadPhase = 0;
					namingCursor = 0;
					frameDelay = 10;
				}

				if (Input.isKeyPressed(2) && Input.getPressedKeys() != 56) {
					namingCursor++;
					if (namingCursor > 5) {
						namingCursor = 5;
					}
					return;
				}
				if (Input.isKeyPressed(1) && Input.getPressedKeys() != 50) {
					namingCursor--;
					if (namingCursor < 0) {
						namingCursor = 0;
					}
				}
				return;
			}

			if (overlayMode == 1) {
				dialog.update2();
				if (BagScreen.getStep() == 0) {
					overlayMode = 0;
				}
				return;
			}

			// overlayMode == 2 → partner account login
			if (overlayMode == 2) {
				if (namingCursor == 0) {
					if (Input.isKeyPressed(4)) {
						accountType = (byte)(1 - accountType);
					} else if (Input.isKeyPressed(8)) {
						accountType = (byte)(1 - accountType);
					}
				} else if (namingCursor == 1) {
					partnerAccTxt.update();
				} else if (namingCursor == 2) {
					partnerPwdTxt.update();
				}
				if (Input.isLeftSoftPressed()) {
					if (namingCursor == 3) {
						if (partnerAccTxt.getText().equals("")) {
							BagScreen.setText(
									"\u4e50\u4e50\u53f7\u6216\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (partnerPwdTxt.getText().equals("")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(loginUrl);
							r.handler = dataStore;
							r.setPost(true);
							r.setContentType("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(106);
							bb.writeByte(accountType);
							bb.writeString(partnerAccTxt.getText());
							bb.writeString(partnerPwdTxt.getText());
							bb.writeInt(readUnionId());
							String tmpPlatKey = System
									.getProperty(
											"microedition.platform");
							if (null == tmpPlatKey
									|| tmpPlatKey.equals("")) {
								tmpPlatKey = "null";
							} else if (tmpPlatKey.length() > 10) {
								tmpPlatKey = tmpPlatKey.substring(0,
										10);
							}
							bb.writeString(tmpPlatKey);
							bb.writeShort(10);
							bb.writeByte(0);
							new NetworkWorker(r).start();
							saveOptions();
						}
					}
				} else if (Input.isRightSoftPressed()) {
					loadPhase = 6;
					namingCursor = 0;
					overlayMode = 0;
					frameDelay = 10;
					namingCursor = !accountTxt.getText().equals("") ? 2 : 0;
				}
				if (Input.isKeyPressed(2) && Input.getPressedKeys() != 56) {
					namingCursor++;
					if (namingCursor > 3) {
						namingCursor = 3;
					}
					return;
				}
				if (Input.isKeyPressed(1) && Input.getPressedKeys() != 50) {
					namingCursor--;
					if (namingCursor < 0) {
						namingCursor = 0;
					}
					return;
				}
			}
			return;
		}

		// ── Phase 13: register form ────────────────────────────────────────
		if (loadPhase == 13) {
			if (overlayMode == 0) {
				if (Input.isKeyPressed(2) && Input.getPressedKeys() != 56) {
					if (namingCursor < 3) {
						namingCursor++;
					}
				} else if (Input.isKeyPressed(1) && Input.getPressedKeys() != 50) {
					namingCursor--;
					if (namingCursor < 0) {
						namingCursor = 0;
					} else if (namingCursor > 2) {
						namingCursor = 2;
					}
				} else if (Input.isKeyPressed(4)) {
					if (namingCursor > 3) {
						namingCursor = 3;
					}
				} else if (Input.isKeyPressed(8)) {
					if (namingCursor == 3) {
						namingCursor = 4;
					}
				} else if (Input.isLeftSoftPressed()) {
					if (namingCursor == 3) {
						String account = accountPrompt.getText().trim();
						String password = passwordField.getText().trim();
						if (!password.equals(passwordPrompt.getText().trim())) {
							BagScreen.setText(
									"\u786e\u8ba4\u5bc6\u7801\u4e0e\u5bc6\u7801\u4e0d\u7edf\u4e00");
							overlayMode = 1;
							return;
						}
						if (accountPrompt.getText().trim().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else if (passwordField.getText().trim().equals(
								"")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							overlayMode = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(loginUrl);
							r.handler = dataStore;
							r.setPost(true);
							r.setContentType("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(100);
							bb.writeInt(readUnionId());
							String tmpPlatKey = System
									.getProperty(
											"microedition.platform");
							if (null == tmpPlatKey
									|| tmpPlatKey.equals("")) {
								tmpPlatKey = "null";
							} else if (tmpPlatKey.length() > 10) {
								tmpPlatKey = tmpPlatKey.substring(0,
										10);
							}
							bb.writeString(tmpPlatKey);
							bb.writeShort(10);
							bb.writeByte(0);
							bb.writeByte(1);
							bb.writeString(account);
							bb.writeString(password);
							new NetworkWorker(r).start();
						}
					} else if (namingCursor == 4) {
						loadPhase = 7;
						setTextLines(
								GameConfig2.menuTexts[softKeyMode],
								224);
						saveRecordId = 1;
						frameDelay = 10;
					}
				} else if (Input.isRightSoftPressed()) {
					loadPhase = 0;
					overlayMode = 0;
					frameDelay = 10;
				}

				if (namingCursor == 0) {
					accountPrompt.update();
					return;
				}
				if (namingCursor == 1) {
					passwordField.update();
					return;
				}
				if (namingCursor == 2) {
					passwordPrompt.update();
					return;
				}
				return;
			}

			if (overlayMode == 1) {
				dialog.update2();
				if (BagScreen.getStep() == 0) {
					overlayMode = 0;
				}
				return;
			}

			if (overlayMode == 2) {
				return;
			}
			return;
		}

		// ── Otherwise → no-op ──────────────────────────────────────────────
	}

    /**
     * Returns 0, and leaves count at 0, when the property is missing, empty or not a number.
     */
    private static int readUnionId() {
        count = 0;
        try {
            String appProperty = Input.midlet.getAppProperty("unionid");
            if (appProperty != null && !appProperty.equals("")) {
                count = Integer.parseInt(appProperty);
            }
        } catch (Exception e) {

        }
        return count;
    }

    // Draws a frame from 32px tiles of images2[9]; falls back to a plain bordered rectangle.
    private static void drawFrame(Graphics g, int dstX, int dstY, int dstWidth, int dstHeight) {
        if (images2[9] != null) {
            // Width and height are cut down to whole 32px tiles. For example, a width of 150 gives
            // 4 columns, and the right edge lands at dstX + 96.
            int iRow = dstWidth / 32;
            int dstY2 = dstHeight / 32;
            // Only the inner (columns - 2) x (rows - 2) tiles are filled, leaving a one-tile ring
            // for the edges and corners.
            for (int n = 0; n < iRow - 2; n++) {
                for (int n2 = 0; n2 < dstY2 - 2; n2++) {
                    // The clip is reset to the full screen before each draw, so an earlier clip
                    // cannot cut this tile.
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    drawClippedImage(g, images2[9], (dstX + n * 32) + 32, (dstY + n2 * 32) + 32, 0, 0, 32, 32);
                }
            }
            for (int n = 0; n < iRow - 2; n++) {
                drawClippedImage(g, images2[9], (dstX + n * 32) + 32, dstY, 32, 0, 32, 32);
            }
            for (int n = 0; n < iRow - 2; n++) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                Input.drawRotatedRegion(g, images2[9], 32, 0, 32, 32, 1, (dstX + n * 32) + 32, dstY + (dstY2 - 1) * 32, 20);
            }
            for (int n2 = 0; n2 < dstY2 - 2; n2++) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                Input.drawRotatedRegion(g, images2[9], 32, 32, 32, 32, 2, dstX, (dstY + n2 * 32) + 32, 20);
            }
            for (int n2 = 0; n2 < dstY2 - 2; n2++) {
                drawClippedImage(g, images2[9], dstX + (iRow - 1) * 32, (dstY + n2 * 32) + 32, 32, 32, 32, 32);
            }
            drawClippedImage(g, images2[9], dstX, dstY, 0, 32, 32, 32);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            Input.drawRotatedRegion(g, images2[9], 0, 32, 32, 32, 2, dstX + (iRow - 1) * 32, dstY, 20);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            Input.drawRotatedRegion(g, images2[9], 0, 32, 32, 32, 7, dstX + (iRow - 1) * 32, dstY + (dstY2 - 1) * 32, 20);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            Input.drawRotatedRegion(g, images2[9], 0, 32, 32, 32, 1, dstX, dstY + (dstY2 - 1) * 32, 20);
            return;
        }
        BagScreen.drawBorderedRect(g, dstX, dstY, dstWidth, dstHeight, 0, 0);
    }

    private static void drawTitleBar(Graphics graphics, int frameX, int frameY, int frameW, String str) {
        // One extra tile covers the remainder. For example, frameW 50 gives 3 tiles (60px), and
        // the clip trims them to 50.
        int i = (frameW / 20) + 1;
        graphics.setClip(frameX, frameY, frameW, 20);
        for (int i2 = 0; i2 < i; i2++) {
            graphics.drawImage(images2[10], frameX + (i2 * 20), frameY, 20);
        }
        if (str != null) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(16777215);
            // The text is drawn in white and centred vertically in the 20px bar.
            graphics.drawString(str, frameX + 2, frameY + ((20 - GameUtils.fontHeight) >> 1), 20);
        }
    }

    /*
     * Draws the intro, title menu and account screens chosen by loadPhase. All screen state lives in
     * static fields shared across the class.
     */

    /**
     * Paints one frame of whichever phase is active. Some phases also advance their own counters
     * here and move loadPhase on: 18 goes to 14, then 17, then 15, then 0.
     */
    private static void drawCurrentScreen(Graphics graphics) {
        if (images2[0] != null) {
            // Anchor 20 is TOP | LEFT, so half the image size is subtracted to centre it. The
            // intro and logo phases then cover it with a full-screen fill.
            graphics.drawImage(images2[0], (GameConfig.screenWidth >> 1) - (images2[0].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (images2[0].getHeight() >> 1),
                    20);
        }

        if (loadPhase == 18) {
            GameScreen.animFrame++;
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int windowWidth = images2[26].getWidth();
            int windowHeight = 135;
            images2[26].getHeight();
            int originX = 0;
            int originY = 0;
            // Subtraction binds tighter than >>, so this is (height - 135) / 2. With height 320
            // that gives 185 >> 1 = 92, the top of the centred window.
            int screenBottomY = GameConfig.screenHeight - windowHeight >> 1;
            int windowX = GameConfig.screenWidth - windowWidth >> 1;
            int flashOffset = 0;
            // The clip limits the scrolling image to the 135-px window. It must be reset before
            // the caption is drawn below the window.
            graphics.setClip(windowX, screenBottomY, windowWidth, windowHeight);
            // The image starts with its bottom on the window's bottom edge and moves down 2 px per
            // frame. For example, with screen height 320 and an image 300 high, windowTop is 92 +
            // 135 - 300 = -73, and windowY passes 92 at frame 83.
            int windowTop = screenBottomY + windowHeight - images2[26].getHeight();
            int windowY = windowTop + GameScreen.animFrame * 2;
            // Once the scroll reaches the window top, animFrame jumps to 500 to start the second
            // stage. Captions 0 to 4 therefore show only while the scroll is still running. If it
            // finishes before frame 200, the remaining lines are skipped. After the jump, windowY
            // clamps on every frame, and the < 500 test lets the count keep rising.
            if (windowY > screenBottomY) {
                windowY = screenBottomY;
                if (GameScreen.animFrame < 500) {
                    GameScreen.animFrame = 500;
                }
            }

            graphics.drawImage(images2[26], windowX, windowY, 20);
            if (GameScreen.animFrame >= 500) {
                // The sliding image uses progress animFrame - 500, so it starts moving only in the
                // second stage.
                int flashX = GameUtils.easeTowards(GameConfig.screenWidth, windowX + 12, GameScreen.animFrame - 500);
                graphics.drawImage(images2[25], flashX, windowY, 20);
                // Frames 511 to 518 show each of images 27 to 30 for two frames. Frames 519 and
                // 520 show a white fill.
                if (GameScreen.animFrame > 510) {
                    if (GameScreen.animFrame <= 512) {
                        graphics.drawImage(images2[27], windowX, windowY, 20);
                    } else if (GameScreen.animFrame <= 514) {
                        graphics.drawImage(images2[28], windowX, windowY, 20);
                    } else if (GameScreen.animFrame <= 516) {
                        graphics.drawImage(images2[29], windowX, windowY, 20);
                    } else if (GameScreen.animFrame <= 518) {
                        graphics.drawImage(images2[30], windowX, windowY, 20);
                    } else {
                        if (GameScreen.animFrame > 520) {
                            graphics.setColor(16777215);
                            graphics.fillRect(windowX, windowY, windowWidth, windowHeight);
                            loadPhase = 14;
                            // Resetting animFrame here matters because phases 14 and 17 leave it
                            // untouched, and phase 15 counts its frames from this zero. The return
                            // also skips the caption for this frame.
                            GameScreen.animFrame = 0;
                            return;
                        }

                        graphics.setColor(16777215);
                        graphics.fillRect(windowX, windowY, windowWidth, windowHeight);
                    }
                }
            }

            // each caption line fades in, holds and fades out within its own frame range
            int textColor = 0;
            // A lineIndex of -1 means no caption is drawn this frame. Frames 1 to 10 and the
            // 10-frame gaps between lines fall here.
            int lineIndex = -1;
            if (GameScreen.animFrame > 10) {
                if (GameScreen.animFrame <= 40) {
                    if (GameScreen.animFrame <= 20) {
                        textColor = GameUtils.blendColor(16777215, 0, GameScreen.animFrame - 10, 10);
                    } else if (GameScreen.animFrame <= 30) {
                        textColor = 16777215;
                    } else {
                        textColor = GameUtils.blendColor(0, 16777215, GameScreen.animFrame - 30, 10);
                    }

                    lineIndex = 0;
                } else if (GameScreen.animFrame > 50 && GameScreen.animFrame <= 80) {
                    if (GameScreen.animFrame <= 60) {
                        textColor = GameUtils.blendColor(16777215, 0, GameScreen.animFrame - 50, 10);
                    } else if (GameScreen.animFrame <= 70) {
                        textColor = 16777215;
                    } else {
                        textColor = GameUtils.blendColor(0, 16777215, GameScreen.animFrame - 70, 10);
                    }

                    lineIndex = 1;
                } else if (GameScreen.animFrame > 90 && GameScreen.animFrame <= 120) {
                    if (GameScreen.animFrame <= 100) {
                        textColor = GameUtils.blendColor(16777215, 0, GameScreen.animFrame - 90, 10);
                    } else if (GameScreen.animFrame <= 110) {
                        textColor = 16777215;
                    } else {
                        textColor = GameUtils.blendColor(0, 16777215, GameScreen.animFrame - 110, 10);
                    }

                    lineIndex = 2;
                } else if (GameScreen.animFrame > 130 && GameScreen.animFrame <= 160) {
                    if (GameScreen.animFrame <= 140) {
                        textColor = GameUtils.blendColor(16777215, 0, GameScreen.animFrame - 130, 10);
                    } else if (GameScreen.animFrame <= 150) {
                        textColor = 16777215;
                    } else {
                        textColor = GameUtils.blendColor(0, 16777215, GameScreen.animFrame - 150, 10);
                    }

                    lineIndex = 3;
                } else if (GameScreen.animFrame > 170 && GameScreen.animFrame <= 200) {
                    if (GameScreen.animFrame <= 180) {
                        textColor = GameUtils.blendColor(16777215, 0, GameScreen.animFrame - 170, 10);
                    } else if (GameScreen.animFrame <= 190) {
                        textColor = 16777215;
                    } else {
                        textColor = GameUtils.blendColor(0, 16777215, GameScreen.animFrame - 190, 10);
                    }

                    lineIndex = 4;
                } else if (GameScreen.animFrame > 500 && GameScreen.animFrame <= 530) {
                    if (GameScreen.animFrame <= 510) {
                        textColor = GameUtils.blendColor(16777215, 0, GameScreen.animFrame - 500, 10);
                    } else if (GameScreen.animFrame <= 520) {
                        textColor = 16777215;
                    } else {
                        textColor = GameUtils.blendColor(0, 16777215, GameScreen.animFrame - 520, 10);
                    }

                    lineIndex = 5;
                }
            }

            if (lineIndex >= 0) {
                graphics.setColor(textColor);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // This centres the caption in the band below the window, which is about
                // screenBottomY high. With a top of 92 and font height 16, the caption sits at y
                // 92 + 135 + 38 = 265.
                graphics.drawString(GameConfig2.introLines[lineIndex], GameConfig.screenWidth >> 1, screenBottomY + windowHeight + (screenBottomY - GameUtils.fontHeight >> 1), 17);
            }
            return;
        }

        if (loadPhase == 14) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int screenCenterX = GameConfig.screenWidth >> 1;
            int screenCenterY = GameConfig.screenHeight >> 1;
            boolean finished;
            // The phase stays at 14 until drawSprite returns true, then moves on to 17.
            if (finished = SceneManager.getAnimation(103).drawAnimation(graphics, 0, screenCenterX, screenCenterY, false, false)) {
                loadPhase = 17;
            }
            return;
        }

        if (loadPhase == 17) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int screenCenterX = GameConfig.screenWidth >> 1;
            int screenCenterY = GameConfig.screenHeight >> 1;
            boolean finished;
            // Same as phase 14, but this animation is drawn 50 px above centre and leads to phase
            // 15.
            if (finished = SceneManager.getAnimation(104).drawAnimation(graphics, 0, screenCenterX, screenCenterY - 50, false, false)) {
                loadPhase = 15;
            }
            return;
        }

        if (loadPhase == 15) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameScreen.animFrame++;
            int originX = 0;
            int originY = 0;
            int logoX = (GameConfig.screenWidth >> 1) - (images2[19].getWidth() >> 1);
            // Frames 1 to 7 draw the logo four times over. Frame 8 is a white flash, frame 9 is
            // black, and from frame 10 the main menu starts.
            if (GameScreen.animFrame > 0 && GameScreen.animFrame < 8) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (images2[19] != null) {
                    graphics.drawImage(images2[19], logoX, 0, 20);
                    graphics.drawImage(images2[19], logoX, 0, 20);
                    graphics.drawImage(images2[19], logoX, 0, 20);
                    graphics.drawImage(images2[19], logoX, 0, 20);
                }
            } else if (GameScreen.animFrame < 9) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            } else if (GameScreen.animFrame < 10) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            } else {
                loadPhase = 0;
                // A frameDelay of 10 makes the ease progress 10 - frameDelay equal 0. This
                // restarts the menu panel's slide-in from its starting position.
                frameDelay = 10;
            }
            return;
        }

        // Phases 0, 5 and 16 share the main menu drawn in the final else branch. Every other phase
        // has its own branch below.
        if (loadPhase != 0 && loadPhase != 5 && loadPhase != 16) {
            if (loadPhase == 13) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                int centerX = GameConfig.screenWidth >> 1;
                int titleOffset = 0;
                drawRoleCardFrame(graphics, centerX, 10, 1, images2[16], 7, false);
                int slideOffset = 0;
                // The panel position follows 10 - frameDelay, so it moves only while frameDelay
                // falls from 10.
                int panelY = GameUtils.easeTowards(GameConfig.screenHeight, 50, 10 - frameDelay);
                int originX = 0;
                int originY = 0;
                int spacing = 0;
                drawFrame(graphics, centerX - 112, panelY, 224, 160);
                int fieldX = centerX - 112 + 20;
                int hintY = panelY + 25;
                drawRoleCardFrame(graphics, fieldX, hintY + 4, 0, images2[16], 16, namingCursor == 0);
                accountPrompt.paint(graphics, fieldX + 60, hintY, 120, 25, namingCursor == 0);
                if (namingCursor == 0) {
                    drawHand(graphics, fieldX - 14, hintY + 12, true);
                }

                int passwordY = hintY + 45;
                drawRoleCardFrame(graphics, fieldX, passwordY + 4, 0, images2[14], 0, namingCursor == 1);
                passwordField.paint(graphics, fieldX + 60, passwordY, 120, 25, namingCursor == 1);
                if (namingCursor == 1) {
                    drawHand(graphics, fieldX - 14, passwordY + 12, true);
                }

                int confirmY = passwordY + 45;
                drawRoleCardFrame(graphics, fieldX, confirmY + 4, 0, images2[16], 12, namingCursor == 2);
                passwordPrompt.paint(graphics, fieldX + 60, confirmY, 120, 25, namingCursor == 2);
                if (namingCursor == 2) {
                    drawHand(graphics, fieldX - 14, confirmY + 12, true);
                }

                int buttonY = confirmY + 45;
                buttonY += 10;
                // The two buttons sit at one quarter and three quarters of the screen width.
                // namingCursor 3 and 4 select them.
                int buttonX = GameConfig.screenWidth >> 2;
                if (namingCursor == 3) {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 7, true);
                    drawHand(graphics, buttonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 7, false);
                }

                int secondButtonX = buttonX * 3;
                if (namingCursor == 4) {
                    drawRoleCard(graphics, secondButtonX, buttonY, 1, images2[16], 10, true);
                    drawHand(graphics, secondButtonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, secondButtonX, buttonY, 1, images2[16], 10, false);
                }

                if (overlayMode == 1) {
                    dialog.paint(graphics);
                }
            } else if (loadPhase == 1) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawRoleCardFrame(graphics, GameConfig.screenWidth >> 1, 10, 1, images2[16], 9, false);
                int originX = 0;
                int originY = 0;
                int panelX = GameConfig.screenWidth - 224 >> 1;
                int spacing = 0;
                // The panel slides in horizontally to its centred x. Phases 2, 3 and 12 use the
                // same slide.
                int windowLeft = GameUtils.easeTowards(GameConfig.screenWidth, panelX, 10 - frameDelay);
                drawFrame(graphics, windowLeft, 36, 224, 256);
                drawTextBox(graphics, windowLeft, 36, 224, 251);
            } else if (loadPhase == 2) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawRoleCardFrame(graphics, GameConfig.screenWidth >> 1, 10, 1, images2[16], 21, false);
                int originX = 0;
                int originY = 0;
                int panelX = GameConfig.screenWidth - 224 >> 1;
                int spacing = 0;
                int windowLeft = GameUtils.easeTowards(GameConfig.screenWidth, panelX, 10 - frameDelay);
                drawFrame(graphics, windowLeft, 36, 224, 256);
                drawVolumeBar(graphics, windowLeft + 112, GameConfig.screenHeight >> 1, true);
            } else if (loadPhase == 3) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawRoleCardFrame(graphics, GameConfig.screenWidth >> 1, 10, 1, images2[16], 19, false);
                int originX = 0;
                int originY = 0;
                int panelX = GameConfig.screenWidth - 224 >> 1;
                int spacing = 0;
                int windowLeft = GameUtils.easeTowards(GameConfig.screenWidth, panelX, 10 - frameDelay);
                drawFrame(graphics, windowLeft, 36, 224, 256);
                drawTextBox(graphics, windowLeft, 36, 224, 251);
            } else if (loadPhase == 6) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (overlayMode == 2) {
                    int originX = 0;
                    int originY = 0;
                    drawRoleCardFrame(graphics, GameConfig.screenWidth >> 1, 10, 1, images2[16], 11, false);
                    int windowLeft = GameConfig.screenWidth - 224 >> 1;
                    int spacing = 0;
                    int offset = 0;
                    // The panel starts one panel height (128) above the top, so it drops in from
                    // off screen.
                    int panelY = GameUtils.easeTowards(-128, 36, 10 - frameDelay);
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    drawFrame(graphics, windowLeft, panelY, 224, 128);
                    int lineOffset = 0;
                    windowLeft += 10;
                    int drawY = panelY + 5;
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    String string;
                    // accountType picks which label heads the first row. It is 0 for one label and
                    // any other value for the second.
                    if (accountType == 0) {
                        string = "\u8f93\u5165\u5f53\u4e50\u7f51\u7528\u6237\u540d";
                    } else {
                        string = "\u8f93\u5165\u4e50\u4e50\u53f7";
                    }
                    GameUtils.drawTextWithShadow(graphics, string, GameConfig.screenWidth >> 1, drawY, 17, 0, 16777215, 0);
                    if (namingCursor == 0) {
                        // On row 0, the arrows bob outward by 0 to 4 px, following frameCounter %
                        // 5.
                        GameUtils.drawArrow(graphics, windowLeft - GameScreen.frameCounter % 5, drawY + 12, 6, 0, 16777215);
                        GameUtils.drawArrow(graphics, windowLeft + 224 - 20 + GameScreen.frameCounter % 5, drawY + 12, 2, 0, 16777215);
                    }

                    int promptY = drawY + 30;
                    partnerAccTxt.paint(graphics, windowLeft, promptY, 204, 25, namingCursor == 1);
                    if (namingCursor == 1) {
                        drawHand(graphics, windowLeft - 14, promptY + 12, true);
                    }

                    int passwordLabelY = promptY + 30;
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    GameUtils.drawTextWithShadow(graphics, "\u8f93\u5165\u5f53\u4e50\u7f51\u5bc6\u7801", GameConfig.screenWidth >> 1, passwordLabelY, 17, 0, 16777215, 0);
                    int passwordY = passwordLabelY + 30;
                    partnerPwdTxt.paint(graphics, windowLeft, passwordY, 204, 25, namingCursor == 2);
                    if (namingCursor == 2) {
                        drawHand(graphics, windowLeft - 14, passwordY + 12, true);
                    }

                    int buttonAreaY = passwordY + 30;
                    int buttonX = GameConfig.screenWidth >> 1;
                    int buttonY = buttonAreaY + 34;
                    boolean selected = false;
                    if (namingCursor == 3) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 11, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }
                } else {
                    int originX = 0;
                    int originY = 0;
                    drawRoleCardFrame(graphics, GameConfig.screenWidth >> 1, 10, 1, images2[16], 11, false);
                    int windowLeft = GameConfig.screenWidth - 224 >> 1;
                    int spacing = 0;
                    int offset = 0;
                    // The start offset of -96 equals this panel's height.
                    int panelY = GameUtils.easeTowards(-96, 36, 10 - frameDelay);
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    drawFrame(graphics, windowLeft, panelY, 224, 96);
                    int lineOffset = 0;
                    int drawY = panelY + 15;
                    windowLeft += 20;
                    drawRoleCardFrame(graphics, windowLeft, drawY + 4, 0, images2[16], 16, false);
                    accountTxt.paint(graphics, windowLeft + 60, drawY, 120, 25, namingCursor == 0);
                    if (namingCursor == 0) {
                        drawHand(graphics, windowLeft - 14, drawY + 12, true);
                    }

                    drawY += 35;
                    drawRoleCardFrame(graphics, windowLeft, drawY + 4, 0, images2[14], 0, false);
                    passwordTxt.paint(graphics, windowLeft + 60, drawY, 120, 25, namingCursor == 1);
                    if (namingCursor == 1) {
                        drawHand(graphics, windowLeft - 14, drawY + 12, true);
                    }

                    int menuX = GameConfig.screenWidth - 128 >> 1;
                    // The four-button menu rises from the bottom to y 142, beneath the two fields.
                    // namingCursor 2 to 5 select its buttons, which are 37 px apart.
                    int menuY = GameUtils.easeTowards(GameConfig.screenHeight, 142, 10 - frameDelay);
                    drawFrame(graphics, menuX, menuY, 128, 160);
                    int buttonX = GameConfig.screenWidth >> 1;
                    int buttonY = menuY + 8;
                    boolean selected = false;
                    if (namingCursor == 2) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 11, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }

                    buttonY += 37;
                    selected = false;
                    if (namingCursor == 3) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 10, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }

                    buttonY += 37;
                    selected = false;
                    if (namingCursor == 4) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 1, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }

                    buttonY += 37;
                    selected = false;
                    if (namingCursor == 5) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 3, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }

                    if (overlayMode == 1) {
                        dialog.paint(graphics);
                    }
                }
            } else if (loadPhase == 7) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawRoleCardFrame(graphics, GameConfig.screenWidth >> 1, 10, 1, images2[16], 10, false);
                int originX = 0;
                // The bar is 7 cells of 20 px, 140 px in all, centred on the screen.
                int barX = GameConfig.screenWidth - 140 >> 1;
                int originY = 0;
                int spacing = 0;
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // option bar made of seven cells with the current choice centred on it
                for (int cell = 0; cell < 7; cell++) {
                    graphics.drawImage(images2[10], barX + cell * 20, 36, 20);
                }

                graphics.setColor(16777215);
                // softKeyMode indexes choiceLabels and must stay within its length. The label is
                // vertically centred in the 20-px cells.
                graphics.drawString(GameConfig2.choiceLabels[softKeyMode], GameConfig.screenWidth >> 1, 36 + (20 - GameUtils.fontHeight >> 1), 17);
                // frameCounter & 3 makes the arrows bob 0 to 3 px outward.
                GameUtils.drawArrow(graphics, barX - 10 - (GameScreen.frameCounter & 3), 45, 6, 0, 16777215);
                GameUtils.drawArrow(graphics, barX + 140 + 10 + (GameScreen.frameCounter & 3), 45, 2, 0, 16777215);
                int cell = 0;
                int windowTop = GameConfig.screenWidth - 224 >> 1;
                int offset = 0;
                int panelY = GameUtils.easeTowards(GameConfig.screenHeight, 66, 10 - frameDelay);
                drawFrame(graphics, windowTop, panelY, 224, 192);
                drawTextBox(graphics, windowTop, panelY, 224, 192);
            } else if (loadPhase == 8) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                int centerX = GameConfig.screenWidth >> 1;
                int titleOffset = 0;
                drawRoleCardFrame(graphics, centerX, 10, 1, images2[16], 1, false);
                int slideOffset = 0;
                int panelY = GameUtils.easeTowards(GameConfig.screenHeight, 50, 10 - frameDelay);
                int originX = 0;
                int originY = 0;
                drawFrame(graphics, centerX - 112, panelY, 224, 160);
                int spacing = 0;
                // Despite its name, hintY holds the x of the label column, 20 px inside the
                // panel's left edge. The field boxes start 60 px to its right.
                int hintY = centerX - 112 + 20;
                int passwordY = panelY + 40;
                drawRoleCardFrame(graphics, hintY, passwordY + 4, 0, images2[16], 16, accountCursor == 0);
                // In phases 8, 10 and 11, accountCursor is the focused row index. Here 0 and 1 are
                // fields and 2 is the button.
                accountTxt.paint(graphics, hintY + 60, passwordY, 120, 25, accountCursor == 0);
                if (accountCursor == 0) {
                    drawHand(graphics, hintY - 14, passwordY + 12, true);
                }

                int confirmY = passwordY + 60;
                drawRoleCardFrame(graphics, hintY, confirmY + 4, 0, images2[16], 4, accountCursor == 1);
                phoneTxt.paint(graphics, hintY + 60, confirmY, 120, 25, accountCursor == 1);
                if (accountCursor == 1) {
                    drawHand(graphics, hintY - 14, confirmY + 12, true);
                }

                int buttonY = confirmY + 60;
                buttonY += 10;
                int buttonX = GameConfig.screenWidth >> 1;
                if (accountCursor == 2) {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 1, true);
                    // The offset 47 is the 33 + 14 used elsewhere to put the hand just left of a
                    // centred button.
                    drawHand(graphics, buttonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 1, false);
                }

                if (overlayMode == 1) {
                    dialog.paint(graphics);
                }
            } else if (loadPhase == 9) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawRoleCardFrame(graphics, GameConfig.screenWidth >> 1, 10, 1, images2[16], 3, false);
                int originX = 0;
                int originY = 0;
                int windowLeft = GameConfig.screenWidth - 128 >> 1;
                // The 160-px menu is centred vertically before the slide-in eases toward it.
                int centeredY = GameConfig.screenHeight - 160 >> 1;
                int menuTop = centeredY;
                int windowTop = GameUtils.easeTowards(GameConfig.screenHeight, menuTop, 10 - frameDelay);
                drawFrame(graphics, windowLeft, windowTop, 128, 160);
                // Three buttons share four equal gaps in the 160-px frame. accountCursor 0 to 2
                // selects one.
                int gapY = (160 - images2[11].getHeight() * 3) / 4;
                int buttonX = GameConfig.screenWidth >> 1;
                int buttonY = windowTop + gapY;
                int rowStep = gapY + images2[11].getHeight();
                boolean selected = false;
                if (accountCursor == 0) {
                    selected = true;
                }

                drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 13, selected);
                if (selected) {
                    drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                }

                buttonY += rowStep;
                selected = false;
                if (accountCursor == 1) {
                    selected = true;
                }

                drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 4, selected);
                if (selected) {
                    drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                }

                buttonY += rowStep;
                selected = false;
                if (accountCursor == 2) {
                    selected = true;
                }

                drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 6, selected);
                if (selected) {
                    drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                }
            } else if (loadPhase == 10) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                int centerX = GameConfig.screenWidth >> 1;
                int titleOffset = 0;
                drawRoleCardFrame(graphics, centerX, 10, 1, images2[16], 4, false);
                int slideOffset = 0;
                int panelY = GameUtils.easeTowards(GameConfig.screenHeight, 50, 10 - frameDelay);
                int originX = 0;
                int originY = 0;
                drawFrame(graphics, centerX - 112, panelY, 224, 192);
                int spacing = 0;
                int hintY = centerX - 112 + 20;
                int passwordY = panelY + 33;
                drawRoleCardFrame(graphics, hintY, passwordY + 4, 0, images2[16], 16, accountCursor == 0);
                accountTxt.paint(graphics, hintY + 60, passwordY, 120, 25, accountCursor == 0);
                if (accountCursor == 0) {
                    drawHand(graphics, hintY - 14, passwordY + 12, true);
                }

                // Phase 10 has three fields and a button 53 px apart. Focus indices run from 0 to
                // 3.
                int confirmY = passwordY + 53;
                drawRoleCardFrame(graphics, hintY, confirmY + 4, 0, images2[14], 0, accountCursor == 1);
                passwordTxt.paint(graphics, hintY + 60, confirmY, 120, 25, accountCursor == 1);
                if (accountCursor == 1) {
                    drawHand(graphics, hintY - 14, confirmY + 12, true);
                }

                int thirdY = confirmY + 53;
                drawRoleCardFrame(graphics, hintY, thirdY + 4, 0, images2[16], 4, accountCursor == 2);
                phoneTxt.paint(graphics, hintY + 60, thirdY, 120, 25, accountCursor == 2);
                if (accountCursor == 2) {
                    drawHand(graphics, hintY - 14, thirdY + 12, true);
                }

                int buttonY = thirdY + 53;
                buttonY += 10;
                int buttonX = GameConfig.screenWidth >> 1;
                if (accountCursor == 3) {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 4, true);
                    drawHand(graphics, buttonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 4, false);
                }

                if (overlayMode == 1) {
                    dialog.paint(graphics);
                }
            } else if (loadPhase == 11) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                int centerX = GameConfig.screenWidth >> 1;
                int titleOffset = 0;
                drawRoleCardFrame(graphics, centerX, 10, 1, images2[16], 13, false);
                int slideOffset = 0;
                int panelY = GameUtils.easeTowards(GameConfig.screenHeight, 50, 10 - frameDelay);
                int originX = 0;
                int originY = 0;
                drawFrame(graphics, centerX - 112, panelY, 224, 160);
                int spacing = 0;
                int hintY = centerX - 112 + 20;
                int passwordY = panelY + 16;
                drawRoleCardFrame(graphics, hintY, passwordY + 4, 0, images2[16], 16, accountCursor == 0);
                accountTxt.paint(graphics, hintY + 60, passwordY, 120, 25, accountCursor == 0);
                if (accountCursor == 0) {
                    drawHand(graphics, hintY - 14, passwordY + 12, true);
                }

                // Phase 11 has four fields and a button 36 px apart. Focus indices run from 0 to
                // 4.
                int confirmY = passwordY + 36;
                drawRoleCardFrame(graphics, hintY, confirmY + 4, 0, images2[15], 0, accountCursor == 1);
                passwordTxt.paint(graphics, hintY + 60, confirmY, 120, 25, accountCursor == 1);
                if (accountCursor == 1) {
                    drawHand(graphics, hintY - 14, confirmY + 12, true);
                }

                int newPasswordY = confirmY + 36;
                drawRoleCardFrame(graphics, hintY, newPasswordY + 4, 0, images2[15], 1, accountCursor == 2);
                newPwdTxt.paint(graphics, hintY + 60, newPasswordY, 120, 25, accountCursor == 2);
                if (accountCursor == 2) {
                    drawHand(graphics, hintY - 14, newPasswordY + 12, true);
                }

                int confirmNewY = newPasswordY + 36;
                drawRoleCardFrame(graphics, hintY, confirmNewY + 4, 0, images2[16], 12, accountCursor == 3);
                confirmNewPasswordField.paint(graphics, hintY + 60, confirmNewY, 120, 25, accountCursor == 3);
                if (accountCursor == 3) {
                    drawHand(graphics, hintY - 14, confirmNewY + 12, true);
                }

                int buttonY = confirmNewY + 36;
                buttonY += 10;
                int buttonX = GameConfig.screenWidth >> 1;
                if (accountCursor == 4) {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 13, true);
                    drawHand(graphics, buttonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 13, false);
                }

                if (overlayMode == 1) {
                    dialog.paint(graphics);
                }
            } else if (loadPhase == 12) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawRoleCardFrame(graphics, GameConfig.screenWidth >> 1, 10, 1, images2[16], 6, false);
                int originX = 0;
                int originY = 0;
                int panelX = GameConfig.screenWidth - 224 >> 1;
                int spacing = 0;
                int windowTop = GameUtils.easeTowards(GameConfig.screenWidth, panelX, 10 - frameDelay);
                drawFrame(graphics, windowTop, 66, 224, 192);
                drawTextBox(graphics, windowTop, 66, 224, 192);
            } else {
                // An unknown phase draws nothing more, and it returns before the soft keys are
                // drawn.
                return;
            }
        } else {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (images2[0] != null) {
                graphics.drawImage(images2[0], (GameConfig.screenWidth >> 1) - (images2[0].getWidth() >> 1),
                        (GameConfig.screenHeight >> 1) - (images2[0].getHeight() >> 1), 20);
            }

            int originX = 0;
            int originY = 0;
            int logoX = (GameConfig.screenWidth >> 1) - (images2[19].getWidth() >> 1);
            if (images2[19] != null) {
                graphics.drawImage(images2[19], logoX, 0, 20);
                int passCount = 0;
                // redrawing the logo brightens it, pulsing over a 20-frame cycle
                int glow;
                if ((glow = GameScreen.frameCounter % 20) < 10) {
                    for (int pass = 0; pass < glow; pass++) {
                        graphics.drawImage(images2[19], logoX, 0, 20);
                    }
                } else {
                    // When glow runs from 10 to 19, the extra passes fall from 10 to 1. Together
                    // with the first half, this gives 0 up to 9, then 10 down to 1.
                    for (int pass = 20 - glow; pass > 0; pass--) {
                        graphics.drawImage(images2[19], logoX, 0, 20);
                    }
                }
            }

            int spacing = 0;
            int offset = 0;
            int panelX = GameConfig.screenWidth - 224 >> 1;
            int panelY = GameUtils.easeTowards(GameConfig.screenHeight, GameConfig.screenHeight - 160 - 30, 10 - frameDelay);
            // The free width is split into three equal gaps: left margin, middle and right margin.
            // For example, a 90 px wide image gives (224 - 180) / 3 = 14.
            int gapX = (224 - (images2[11].getWidth() << 1)) / 3;
            // Three rows share four vertical gaps. For example, a 40 px high image gives (160 -
            // 120) / 4 = 10.
            int gapY = (160 - images2[11].getHeight() * 3) / 4;
            drawFrame(graphics, panelX, panelY, 224, 160);
            int leftX = panelX + gapX;
            int rowY = panelY + gapY;
            boolean selected = false;
            if (menuCursor == 0) {
                selected = true;
            }

            drawRoleCard(graphics, leftX, rowY, 0, images2[16], 11, selected);
            if (selected) {
                drawHand(graphics, leftX - 14, rowY + 14, true);
            }

            // The right column mirrors the left one: the panel's right edge, less one gap, less
            // one button width.
            int rightX = (GameConfig.screenWidth - 224 >> 1) + 224 - gapX - images2[11].getWidth();
            selected = false;
            if (menuCursor == 1) {
                selected = true;
            }

            drawRoleCard(graphics, rightX, rowY, 0, images2[16], 7, selected);
            if (selected) {
                drawHand(graphics, rightX - 14, rowY + 14, true);
            }

            int leftEdge = GameConfig.screenWidth - 224 >> 1;
            int secondLeftX = leftEdge + gapX;
            // Each row is one gap plus one button height below the previous row.
            int secondRowY = rowY + (gapY + images2[11].getHeight());
            selected = false;
            if (menuCursor == 2) {
                selected = true;
            }

            drawRoleCard(graphics, secondLeftX, secondRowY, 0, images2[16], 9, selected);
            if (selected) {
                drawHand(graphics, secondLeftX - 14, secondRowY + 14, true);
            }

            int secondRightX = (GameConfig.screenWidth - 224 >> 1) + 224 - gapX - images2[11].getWidth();
            selected = false;
            if (menuCursor == 3) {
                selected = true;
            }

            drawRoleCard(graphics, secondRightX, secondRowY, 0, images2[16], 10, selected);
            if (selected) {
                drawHand(graphics, secondRightX - 14, secondRowY + 14, true);
            }

            int thirdLeftEdge = GameConfig.screenWidth - 224 >> 1;
            int thirdLeftX = thirdLeftEdge + gapX;
            int thirdRowY = secondRowY + (gapY + images2[11].getHeight());
            selected = false;
            if (menuCursor == 4) {
                selected = true;
            }

            drawRoleCard(graphics, thirdLeftX, thirdRowY, 0, images2[16], 19, selected);
            if (selected) {
                drawHand(graphics, thirdLeftX - 14, thirdRowY + 14, true);
            }

            int thirdRightX = (GameConfig.screenWidth - 224 >> 1) + 224 - gapX - images2[11].getWidth();
            selected = false;
            if (menuCursor == 5) {
                selected = true;
            }

            drawRoleCard(graphics, thirdRightX, thirdRowY, 0, images2[16], 20, selected);
            if (selected) {
                drawHand(graphics, thirdRightX - 14, thirdRowY + 14, true);
            }

            if (images2[1] != null) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // The subtraction is done before the shift, so this centres image 1 horizontally,
                // 2 px above the bottom edge.
                graphics.drawImage(images2[1],
                        GameConfig.screenWidth - images2[1].getWidth() >> 1,
                        GameConfig.screenHeight - images2[1].getHeight() - 2,
                        20);
            }

            // The dialog is painted whenever the phase is 5 or 16, even when overlayMode is not 1.
            // It must be non-null in those phases.
            if (loadPhase != 0 || overlayMode == 1) {
                dialog.paint(graphics);
            }
        }

        // Only the menu and form phases reach this point. The intro phases 18, 14, 17 and 15
        // return early without soft keys.
        drawSoftKeys(graphics, 0, 1, true);
    }

    // Draws a button frame and the label strip at the given row of the label image.
    private static void drawRoleCardFrame(final Graphics graphics, final int x, final int y, final int anchor, final Image image, final int row, final boolean pressed) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int labelX;
        // Labels wider than 32 px use the wide frame, which has a separate pressed image. Narrow
        // labels use one frame in both states.
        if (image.getWidth() > 32) {
            int frameX = x;
            // Anchor 1 centres the frame on x. Anchor 0 keeps x as its left edge and centres the
            // label inside the frame.
            if (anchor == 1) {
                frameX = x - (GameScreen.images2[11].getWidth() >> 1);
            }
            int frameY = y;
            // Pressed buttons shift up-left by one pixel. drawRoleCard shifts the label by the
            // same amount, so frame and label move together.
            if (pressed) {
                frameX--;
                frameY--;
            }
            // a pressed wide button uses its own frame image
            graphics.drawImage(GameScreen.images2[pressed ? 24 : 11], frameX, frameY, 20);
            labelX = x;
            if (anchor == 0) {
                // The shift binds looser than the minus, so this is (frameWidth - labelWidth) / 2.
                // For example, a 100 px frame with a 60 px label gives labelX = x + 20.
                labelX = x + (GameScreen.images2[11].getWidth() - image.getWidth() >> 1);
            }
        }
        else {
            int frameX = x;
            if (anchor == 1) {
                frameX = x - (GameScreen.images2[12].getWidth() >> 1);
            }
            int frameY = y;
            if (pressed) {
                frameX--;
                frameY--;
            }
            graphics.drawImage(GameScreen.images2[12], frameX, frameY, 20);
            if (anchor == 0) {
                labelX = x + (GameScreen.images2[12].getWidth() - image.getWidth() >> 1);
            }
            else {
                labelX = x - 2;
            }
        }
        // The label strip is drawn 6 px below the frame's top edge.
        drawRoleCard(graphics, labelX, y + 6, anchor, image, row, pressed);
    }

    // Draws the 16-pixel-high strip at the given row of the image.
    private static void drawRoleCard(final Graphics graphics, final int x, final int y, final int anchor, final Image image, final int row, final boolean pressed) {
        int drawX = x;
        if (anchor == 1) {
            drawX = x - (image.getWidth() >> 1);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int drawY = y;
        if (pressed) {
            drawX--;
            drawY--;
        }
        // The image is a vertical stack of 16 px rows, so row 15 reads from source y = 240.
        drawClippedImage(graphics, image, drawX, drawY, 0, row * 16, image.getWidth(), 16);
    }

    private static void connectServer(final byte sessionId, final String host) {
        // Only a positive session id turns the tunnel on, and nothing in this method turns it back
        // off. A later call with 0 keeps the earlier tunnel setting and session id.
        if (sessionId > 0) {
            NetworkWorker.useTunnel = true;
            GameScreen.connection.setSessionId(sessionId);
        }
        // An open connection is shut down before the host changes. Each call then starts a fresh
        // NetworkWorker on the shared connection.
        if (GameScreen.connection.isConnected()) {
            GameScreen.connection.shutdown();
        }
        GameScreen.connection.setHost(host);
        new NetworkWorker(GameScreen.connection).start();
    }

    private static void initServerList() {
        GameUtils.debugLog("init select server");
        GameScreen.overlayMode = 0;
        GameScreen.frameDelay = 10;
        final String[] array = new String[GameScreen.entryNames.length];
        int index = 0;
        for (int i = 0; i < GameScreen.entryNames.length; ++i) {
            final StringBuffer sb = new StringBuffer();
            // byteTable holds a status per entry, and any value other than 0, 1 or 2 shows an
            // empty status. byteTable, entryValues and itemIds must each be at least as long as
            // entryNames.
            if (GameScreen.byteTable[i] == 0) {
                sb.append("\u6b63\u5e38");
            }
            else if (GameScreen.byteTable[i] == 1) {
                sb.append("\u62e5\u6324");
            }
            else if (GameScreen.byteTable[i] == 2) {
                sb.append("\u5df2\u6ee1");
            }
            array[i] = sb.toString();
            // The list opens on the entry whose name equals the last chosen server, and on entry 0
            // when none matches.
            if (GameScreen.lastError != null && GameScreen.lastError.equals(GameScreen.entryNames[i])) {
                index = i;
            }
        }
        BagScreen.guildList.setLabels(GameScreen.entryNames, array);
        BagScreen.guildList.setCursor(index);
        BagScreen.setText(new StringBuffer().append("\u60a8\u4e0a\u6b21\u767b\u9646\u7684\u670d\u52a1\u5668\u4e3a:").append(GameScreen.lastError).toString(), 224);
    }

    private static void releaseServerList() {
        BagScreen.guildList.clear();
        BagScreen.setText(null, 224);
        // These arrays are dropped here, so the server list screen cannot be updated again until
        // they are refilled.
        GameScreen.entryNames = null;
        GameScreen.entryValues = null;
        GameScreen.itemIds = null;
        GameScreen.byteTable = null;
    }

    private static void updateServerSelect() {
        if (GameScreen.overlayMode == 0) {
            // frameDelay counts 10 down to 0 and stays there. Paint uses 10 - frameDelay as the
            // easing step, so the panel slides in over ten frames.
            GameScreen.frameDelay--;
            if (GameScreen.frameDelay < 0) {
                GameScreen.frameDelay = 0;
            }
            BagScreen.guildList.moveCursor();
            if (!Input.isLeftSoftPressed()) {
                if (Input.isRightSoftPressed()) {
                    GameScreen.overlayMode = 1;
                    GameScreen.dialog.setMessage("\u9000\u51fa\u63d0\u793a", "\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f");
                }
                return;
            }
            // The chosen name is stored and saved before connecting, so it becomes the preselected
            // entry the next time the list opens.
            GameScreen.lastError = GameScreen.entryNames[BagScreen.guildList.getSelectedIndex()];
            saveOptions();
            // The stored short is narrowed to a byte session id. Values above 127 wrap negative
            // and then skip the tunnel branch in connectServer.
            connectServer((byte)GameScreen.itemIds[BagScreen.guildList.getSelectedIndex()], GameScreen.entryValues[BagScreen.guildList.getSelectedIndex()]);
            final ByteBuffer request = createRequest(4);
            String s;
            // The platform name is sent as "null" when the property is absent or empty, and cut to
            // its first 10 characters otherwise.
            if ((s = System.getProperty("microedition.platform")) == null || s.equals("")) {
                s = "null";
            }
            else if (s.length() > 10) {
                s = s.substring(0, 10);
            }
            // Request 4 fields, in order: platform, channelCode, count, then a zero byte.
            request.writeString(s);
            request.writeString(GameScreen.channelCode);
            request.writeInt(GameScreen.count);
            request.writeByte(0);
            // Leftover received bytes are dropped before the timer starts, so only data arriving
            // after this request is read as its reply. Requests 5, 6 and 7 follow the same order.
            GameScreen.connection.clearReceiveBuffer();
            startTimer();
        }
        else if (GameScreen.overlayMode == 1) {
            GameScreen.dialog.update2();
            // A dialog step of 0 means it has closed. Choice 0 queues pending action 2, and any
            // other choice returns to the list.
            if (BagScreen.getStep() == 0) {
                if (BagScreen.getSelectedIndex() == 0) {
                    setPendingAction((byte)2);
                }
                else {
                    GameScreen.overlayMode = 0;
                }
            }
        }
    }

    private static void paintServerSelect(final Graphics graphics) {
        if (GameScreen.images2[0] != null) {
            graphics.drawImage(GameScreen.images2[0], (GameConfig.screenWidth >> 1) - (GameScreen.images2[0].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameScreen.images2[0].getHeight() >> 1), 20);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(GameScreen.images2[31], GameConfig.screenWidth >> 1, 0, 17);
        // The shift binds looser than the minus, so the 224 px panel is centred: (screenWidth -
        // 224) / 2, e.g. 8 on a 240 px screen.
        final int panelX = GameConfig.screenWidth - 224 >> 1;
        final int panelY = GameUtils.easeTowards(GameConfig.screenHeight, 36, 10 - GameScreen.frameDelay);
        drawFrame(graphics, panelX, panelY, 224, 192);
        // With no list data yet, only the backdrop and panel frame are drawn, without soft keys.
        if (!BagScreen.guildList.hasItems()) {
            return;
        }
        if (BagScreen.guildList.isEmpty()) {
            graphics.setColor(16777215);
            graphics.drawString("\u6682\u65e0\u670d\u52a1\u5668\u53ef\u9009", panelX + 224 / 2, panelY + 192 / 2 - GameUtils.fontHeight, 17);
        }
        else {
            // The list sits 5 px inside the 224x192 panel, giving 214x182.
            BagScreen.guildList.paint(graphics, panelX + 5, panelY + 5, 214, 182, true);
        }
        // The text strip sits 10 px below the panel and is 50 px high.
        BagScreen.drawTiledImage(graphics, panelX, panelY + 192 + 10, 224, 50, 0);
        BagScreen.renderText(graphics, panelX, panelY + 192 + 10, 224, 50, 16777215);
        if (GameScreen.overlayMode == 1) {
            GameScreen.dialog.paint(graphics);
        }
        drawSoftKeys(graphics, 0, 1, true);
    }

    private static void initRoleSelect() {
        // Returning to role select always starts on slot 0 in the list view, with the slide-in
        // restarted.
        GameScreen.busyFlag = 0;
        GameScreen.loadStep = 0;
        GameScreen.challengeState = 0;
        GameScreen.animFrame2 = 0;
        GameScreen.panelMode = 0;
        GameScreen.frameDelay = 10;
        // Slots 20-23 hold the portraits for role types 0-3, and paintRoleSelect picks among them
        // by roleTypes[classIndex]. They stay loaded until releaseRoleImages clears them.
        GameScreen.images2[20] = ResourceLoader.loadImage(new StringBuffer().append("jstx").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        GameScreen.images2[21] = ResourceLoader.loadImage(new StringBuffer().append("fstx").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        GameScreen.images2[22] = ResourceLoader.loadImage(new StringBuffer().append("qstx").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        GameScreen.images2[23] = ResourceLoader.loadImage(new StringBuffer().append("mstx").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        tickAll();
    }

    private static void releaseRoleImages() {
        GameScreen.images2[20] = null;
        GameScreen.images2[21] = null;
        GameScreen.images2[22] = null;
        GameScreen.images2[23] = null;
    }

    private static void updateRoleSelect() {
        if (GameScreen.loadStep == 0) {
            GameScreen.frameDelay--;
            if (GameScreen.frameDelay < 0) {
                GameScreen.frameDelay = 0;
            }
            if (GameScreen.challengeState == 0) {
                if (GameScreen.panelMode == 0) {
                    if (Input.isKeyPressed(8)) {
                        ++GameScreen.busyFlag;
                        if (GameScreen.busyFlag > 2) {
                            GameScreen.busyFlag = 0;
                        }
                        GameScreen.challengeState = 1;
                    }
                    else if (Input.isKeyPressed(4)) {
                        --GameScreen.busyFlag;
                        if (GameScreen.busyFlag < 0) {
                            GameScreen.busyFlag = 2;
                        }
                        GameScreen.challengeState = 2;
                    }
                    else if (Input.isKeyPressed(2)) {
                        // A negative intTable entry marks an empty slot. Such a slot cannot move
                        // to the delete button, and left soft on it opens the creation form
                        // instead of sending request 6.
                        if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                            GameScreen.panelMode = 1;
                        }
                        else {
                            GameScreen.panelMode = 0;
                        }
                    }
                    else if (Input.isLeftSoftPressed()) {
                        if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                            final ByteBuffer request = createRequest(6);
                            // The role id is followed by a tab and encoded with codecKeys[1]
                            // before sending. Delete (request 7) sends the same encoded form.
                            request.writeString(net.CryptoUtil.encrypt(new StringBuffer().append(GameScreen.intTable[GameScreen.busyFlag]).append("\t").toString(), GameConfig2.codecKeys[1]));
                            request.writeByte(0);
                            GameScreen.connection.clearReceiveBuffer();
                            startTimer();
                            ((Unit)SceneManager.playerObject).uid = GameScreen.intTable[0];
                            ((Unit)SceneManager.playerObject).label = GameScreen.menuLabels[0];
                        }
                        else {
                            GameScreen.loadStep = 1;
                            GameScreen.challengeState = 0;
                            // Entries 15 and 16 of the appearance array both take the gender index
                            // before the avatar filter is applied. Every class and gender change
                            // below repeats this pair.
                            GameScreen.appearance[15] = GameScreen.genderIndex;
                            GameScreen.appearance[16] = GameScreen.genderIndex;
                            SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                            // Setting animFrame2 to 10 restarts the slide-in, because paint eases
                            // with step 10 - animFrame2 and this branch counts it back down to 0.
                            // Gender changes do not restart it.
                            GameScreen.animFrame2 = 10;
                        }
                    }
                    else if (Input.isRightSoftPressed()) {
                        GameScreen.panelMode = 3;
                        GameScreen.dialog.setMessage("\u9000\u51fa\u63d0\u793a", "\u8fd4\u56de\u6e38\u620f\u4e3b\u83dc\u5355\u5417\uff1f");
                    }
                }
                else if (GameScreen.panelMode == 1) {
                    if (Input.isKeyPressed(1)) {
                        GameScreen.panelMode = 0;
                    }
                    else if (Input.isLeftSoftPressed()) {
                        GameScreen.panelMode = 2;
                        GameScreen.dialog.setMessage(GameScreen.menuLabels[GameScreen.busyFlag], "\u786e\u8ba4\u5220\u9664\u6b64\u89d2\u8272\u5417\uff1f");
                        BagScreen.setStage(1);
                    }
                    else if (Input.isRightSoftPressed()) {
                        GameScreen.panelMode = 3;
                        GameScreen.dialog.setMessage("\u9000\u51fa\u63d0\u793a", "\u8fd4\u56de\u6e38\u620f\u4e3b\u83dc\u5355\u5417\uff1f");
                    }
                }
                else if (GameScreen.panelMode == 2) {
                    GameScreen.dialog.update2();
                    if (BagScreen.getStep() == 0) {
                        if (BagScreen.getSelectedIndex() == 0) {
                            GameUtils.debugLog("\u5220\u9664\u89d2\u8272");
                            final ByteBuffer request = createRequest(7);
                            request.writeString(net.CryptoUtil.encrypt(new StringBuffer().append(GameScreen.intTable[GameScreen.busyFlag]).append("\t").toString(), GameConfig2.codecKeys[1]));
                            request.writeByte(0);
                            GameScreen.connection.clearReceiveBuffer();
                            startTimer();
                            GameScreen.panelMode = 0;
                        }
                        else {
                            GameScreen.panelMode = 1;
                        }
                    }
                }
                else if (GameScreen.panelMode == 3) {
                    GameScreen.dialog.update2();
                    if (BagScreen.getStep() == 0) {
                        if (BagScreen.getSelectedIndex() == 0) {
                            setPendingAction((byte)2);
                        }
                        else {
                            GameScreen.panelMode = 0;
                        }
                    }
                }
                return;
            }
            else if (GameScreen.challengeState != 1 && GameScreen.challengeState != 2) {
                return;
            }
            // slide animation between roles
            ++GameScreen.animFrame2;
            if (GameScreen.animFrame2 >= 7) {
                GameScreen.animFrame2 = 0;
                GameScreen.challengeState = 0;
            }
        }
        else {
            if (GameScreen.loadStep != 1) {
                return;
            }
            if (GameScreen.challengeState == 0) {
                --GameScreen.animFrame2;
                if (GameScreen.animFrame2 < 0) {
                    GameScreen.animFrame2 = 0;
                }
                if (Input.isRightSoftPressed()) {
                    // Leaving the form resets class, gender and field focus to 0 and replays the
                    // list slide-in.
                    GameScreen.loadStep = 0;
                    GameScreen.appearance[15] = 0;
                    GameScreen.appearance[16] = 0;
                    GameScreen.genderIndex = 0;
                    GameScreen.classIndex = 0;
                    GameScreen.fieldIndex = 0;
                    GameScreen.animFrame2 = 0;
                    GameScreen.frameDelay = 10;
                }
                if (Input.isKeyPressed(1)) {
                    // Field focus clamps to 0..3, while class (0..3) and gender (0..2) values wrap
                    // around.
                    --GameScreen.fieldIndex;
                    if (GameScreen.fieldIndex < 0) {
                        GameScreen.fieldIndex = 0;
                    }
                }
                else if (Input.isKeyPressed(2)) {
                    ++GameScreen.fieldIndex;
                    if (GameScreen.fieldIndex > 3) {
                        GameScreen.fieldIndex = 3;
                    }
                }
                if (GameScreen.fieldIndex == 0) {
                    if (Input.isKeyPressed(4)) {
                        --GameScreen.classIndex;
                        if (GameScreen.classIndex < 0) {
                            GameScreen.classIndex = 3;
                        }
                        GameScreen.appearance[15] = GameScreen.genderIndex;
                        GameScreen.appearance[16] = GameScreen.genderIndex;
                        SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                        GameScreen.animFrame2 = 10;
                        return;
                    }
                    if (Input.isKeyPressed(8)) {
                        ++GameScreen.classIndex;
                        if (GameScreen.classIndex > 3) {
                            GameScreen.classIndex = 0;
                        }
                        GameScreen.appearance[15] = GameScreen.genderIndex;
                        GameScreen.appearance[16] = GameScreen.genderIndex;
                        SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                        GameScreen.animFrame2 = 10;
                        return;
                    }
                }
                else if (GameScreen.fieldIndex == 1) {
                    if (Input.isKeyPressed(4)) {
                        --GameScreen.genderIndex;
                        if (GameScreen.genderIndex < 0) {
                            GameScreen.genderIndex = 2;
                        }
                        GameScreen.appearance[15] = GameScreen.genderIndex;
                        GameScreen.appearance[16] = GameScreen.genderIndex;
                        SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                        return;
                    }
                    if (Input.isKeyPressed(8)) {
                        ++GameScreen.genderIndex;
                        if (GameScreen.genderIndex > 2) {
                            GameScreen.genderIndex = 0;
                        }
                        GameScreen.appearance[15] = GameScreen.genderIndex;
                        GameScreen.appearance[16] = GameScreen.genderIndex;
                        SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                        return;
                    }
                }
                else if (GameScreen.fieldIndex == 2) {
                    if (Input.isLeftSoftPressed()) {
                        // Opens a text box capped at 10 characters, prefilled with the slot's
                        // current name or with an empty string.
                        showTextBox("\u8bf7\u8f93\u5165\u540d\u5b57", (GameScreen.menuLabels[GameScreen.busyFlag] != null) ? GameScreen.menuLabels[GameScreen.busyFlag] : "", 10, 0);
                        GameScreen.challengeState = 1;
                    }
                }
                else if (GameScreen.fieldIndex == 3 && Input.isLeftSoftPressed()) {
                    // Creation needs a non-empty name. Otherwise a message dialog is shown and
                    // state 3 waits until it closes.
                    if (GameScreen.menuLabels[GameScreen.busyFlag] != null && !GameScreen.menuLabels[GameScreen.busyFlag].equals("")) {
                        GameScreen.challengeState = 0;
                        // Request 5 fields: slot, name, class index, gender index.
                        final ByteBuffer request2 = createRequest(5);
                        request2.writeByte(GameScreen.busyFlag);
                        request2.writeString(GameScreen.menuLabels[GameScreen.busyFlag]);
                        request2.writeByte(GameScreen.classIndex);
                        request2.writeByte(GameScreen.genderIndex);
                        GameScreen.connection.clearReceiveBuffer();
                        startTimer();
                        return;
                    }
                    BagScreen.setText("\u8bf7\u8f93\u5165\u6635\u79f0");
                    GameScreen.challengeState = 3;
                }
            }
            else if (GameScreen.challengeState == 1) {
                if (getTextBoxState() <= 0) {
                    return;
                }
                // A null or all-whitespace result leaves the previous name in place.
                if (getTextBoxResult() != null && getTextBoxResult().trim().length() > 0) {
                    GameScreen.menuLabels[GameScreen.busyFlag] = getTextBoxResult();
                }
                GameScreen.challengeState = 0;
            }
            else {
                if (GameScreen.challengeState == 2) {
                    return;
                }
                if (GameScreen.challengeState != 3) {
                    return;
                }
                GameScreen.dialog.update2();
                if (BagScreen.getStep() != 0) {
                    return;
                }
                GameScreen.challengeState = 0;
            }
        }
    }

    private void paintRoleSelect(final Graphics graphics) {
        if (GameScreen.images2[0] != null) {
            graphics.drawImage(GameScreen.images2[0], (GameConfig.screenWidth >> 1) - (GameScreen.images2[0].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameScreen.images2[0].getHeight() >> 1), 20);
        }
        drawSoftKeys(graphics, 0, 1, true);
        if (GameScreen.loadStep == 0) {
            drawRoleCard(graphics, GameConfig.screenWidth >> 1, 10, 1, GameScreen.images2[16], 15, false);
            int rectX = GameUtils.easeTowards(-160, 36, 10 - GameScreen.frameDelay);
            if (380 > GameConfig.screenWidth) {
                drawFrame(graphics, 0 - (380 - GameConfig.screenWidth >> 1), rectX, 392 + 20, 160);
            }
            else if (GameConfig.screenWidth > 380) {
                drawFrame(graphics, 0 + (GameConfig.screenWidth >> 1) - 190 + 10, rectX, 380, 160);
            }
            int left = 0;
            int rightChar = 0;
            // The neighbours of slot b are left = (b + 2) % 3 and right = (b + 1) % 3. For b=0
            // that gives left 2 and right 1, matching the wrap-around of busyFlag in
            // updateRoleSelect.
            if (GameScreen.busyFlag == 0) {
                left = 2;
                rightChar = 1;
            }
            else if (GameScreen.busyFlag == 1) {
                left = 0;
                rightChar = 2;
            }
            else if (GameScreen.busyFlag == 2) {
                left = 1;
                rightChar = 0;
            }
            int centerX = GameConfig.screenWidth >> 1;
            int slotY = rectX + 84;
            if (GameScreen.challengeState == 0) {
                drawItemSlot(graphics, left, centerX - 100, slotY - 30);
                drawItemSlot(graphics, GameScreen.busyFlag, centerX, slotY);
                drawItemSlot(graphics, rightChar, centerX + 100, slotY - 30);
                slotY += 48;
                if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.setColor(16777215);
                    GameUtils.drawTextWithShadow(graphics, new StringBuffer().append(GameScreen.levelCounts[GameScreen.busyFlag]).append("\u7ea7 ").append(GameConfig2.classNames[GameScreen.roleClasses[GameScreen.busyFlag]]).toString(), centerX, slotY, 17, 0, 16777215, 0);
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
                // The buttons ease up from the bottom edge to y = 208, i.e. 160 + 36 + 12.
                final int buttonY = GameUtils.easeTowards(GameConfig.screenHeight, 160 + 36 + 12, 10 - GameScreen.frameDelay);
                boolean pressed = false;
                if (GameScreen.panelMode == 0) {
                    pressed = true;
                }
                if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                    drawRoleCardFrame(graphics, centerX, buttonY, 1, GameScreen.images2[16], 17, pressed);
                }
                else {
                    drawRoleCardFrame(graphics, centerX, buttonY, 1, GameScreen.images2[16], 14, pressed);
                }
                if (GameScreen.panelMode == 0) {
                    drawHand(graphics, centerX - 33 - 6 - 6, buttonY + 6 + 6, true);
                    // The arrows pulse outward by animTick % 5, which is 0 to 4 px.
                    GameUtils.drawArrow(graphics, centerX - 50 - 20 - GameScreen.animTick % 5, buttonY + 6 + 6, 6, 0, 16777215);
                    GameUtils.drawArrow(graphics, centerX + 50 + 20 + GameScreen.animTick % 5, buttonY + 6 + 6, 2, 0, 16777215);
                }
                if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                    // The delete button is placed one wide-frame height plus 10 px below the enter
                    // button.
                    final int deleteY = buttonY + (GameScreen.images2[11].getHeight() + 10);
                    boolean deletePressed = false;
                    if (GameScreen.panelMode == 1) {
                        deletePressed = true;
                    }
                    drawRoleCardFrame(graphics, centerX, deleteY, 1, GameScreen.images2[16], 18, deletePressed);
                    if (GameScreen.panelMode == 1) {
                        drawHand(graphics, centerX - 33 - 6 - 6, deleteY + 6 + 6, true);
                    }
                }
                if (GameScreen.panelMode == 2 || GameScreen.panelMode == 3) {
                    GameScreen.dialog.paint(graphics);
                    return;
                }
            }
            else if (GameScreen.challengeState == 1) {
                // Slide offset per frame f is 100 - 100 / 2^f, which eases toward 100: f=0 gives
                // 0, f=1 gives 50, f=2 gives 75, f=6 gives 99. The vertical offset does the same
                // toward 30 (f=1 gives 15, f=5 gives 30). animFrame2 stays within 0..6 here, so
                // the shift never exceeds 6.
                final int offsetX = 100 - 100 / (1 << GameScreen.animFrame2);
                final int offsetY = 30 - 30 / (1 << GameScreen.animFrame2);
                drawItemSlot(graphics, left, centerX - offsetX, slotY - offsetY);
                drawItemSlot(graphics, GameScreen.busyFlag, centerX + 100 - offsetX, slotY - 30 + offsetY);
                drawItemSlot(graphics, rightChar, centerX - 100 - offsetX, slotY - 30 + offsetY);
                drawItemSlot(graphics, rightChar, centerX + 200 - offsetX, slotY - 60 + offsetY);
            }
            else {
                if (GameScreen.challengeState != 2) {
                    return;
                }
                final int offsetX = 100 - 100 / (1 << GameScreen.animFrame2);
                final int offsetY = 30 - 30 / (1 << GameScreen.animFrame2);
                drawItemSlot(graphics, rightChar, centerX + offsetX, slotY - offsetY);
                drawItemSlot(graphics, GameScreen.busyFlag, centerX - 100 + offsetX, slotY - 30 + offsetY);
                drawItemSlot(graphics, left, centerX + 100 + offsetX, slotY - 30 + offsetY);
                drawItemSlot(graphics, left, centerX - 200 + offsetX, slotY - 60 + offsetY);
            }
        }
        else if (GameScreen.loadStep == 1) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawRoleCard(graphics, GameConfig.screenWidth >> 1, 10, 1, GameScreen.images2[16], 14, false);
            // The portrait frame eases in from x = -96 to screenWidth / 2 - 110.
            final int portraitX = GameUtils.easeTowards(-96, (GameConfig.screenWidth >> 1) - 120 + 10, 10 - GameScreen.animFrame2);
            drawFrame(graphics, portraitX, 66, 96, 192);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (GameScreen.roleTypes[GameScreen.classIndex] == 0) {
                // The portrait is centred in the 96x192 frame. For example, a 64 px wide image is
                // drawn 16 px in from the frame's left edge.
                graphics.drawImage(GameScreen.images2[20], portraitX + (48 - (GameScreen.images2[20].getWidth() >> 1)), 66 + (96 - (GameScreen.images2[20].getHeight() >> 1)), 20);
            }
            else if (GameScreen.roleTypes[GameScreen.classIndex] == 1) {
                graphics.drawImage(GameScreen.images2[21], portraitX + (48 - (GameScreen.images2[21].getWidth() >> 1)), 66 + (96 - (GameScreen.images2[21].getHeight() >> 1)), 20);
            }
            else if (GameScreen.roleTypes[GameScreen.classIndex] == 2) {
                graphics.drawImage(GameScreen.images2[22], portraitX + (48 - (GameScreen.images2[22].getWidth() >> 1)), 66 + (96 - (GameScreen.images2[22].getHeight() >> 1)), 20);
            }
            else if (GameScreen.roleTypes[GameScreen.classIndex] == 3) {
                graphics.drawImage(GameScreen.images2[23], portraitX + (48 - (GameScreen.images2[23].getWidth() >> 1)), 66 + (96 - (GameScreen.images2[23].getHeight() >> 1)), 20);
            }
            // The preview frame eases in from the right edge to screenWidth / 2 + 6, since -120 +
            // 96 + 10 + 20 = 6.
            final int previewX = GameUtils.easeTowards(GameConfig.screenWidth, (GameConfig.screenWidth >> 1) - 120 + 96 + 10 + 20, 10 - GameScreen.animFrame2);
            drawFrame(graphics, previewX, 66, 96, 96);
            SceneManager.getAnimation(69).drawAnimation(graphics, 0, previewX + 48, 132, false, false);
            SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).drawAnimation(graphics, 0, previewX + 48, 132, false, false);
            final int x = previewX - 10;
            drawRoleCard(graphics, x, 172, 0, GameScreen.images2[14], 1, true);
            // In the form, class names are indexed by classIndex. The role list instead indexes
            // them by roleClasses of the slot.
            drawTitleBar(graphics, x + 35, 169, 80, GameConfig2.classNames[GameScreen.classIndex]);
            if (GameScreen.fieldIndex == 0) {
                drawHand(graphics, x - 12, 178, true);
                GameUtils.drawArrow(graphics, x + 30 - GameScreen.animTick % 5, 179, 6, 0, 16777215);
                GameUtils.drawArrow(graphics, x + 30 + 80 + 10 + GameScreen.animTick % 5, 179, 2, 0, 16777215);
            }
            drawRoleCard(graphics, x, 198, 0, GameScreen.images2[14], 2, true);
            drawTitleBar(graphics, x + 35, 195, 80, GameConfig2.genderNames[GameScreen.genderIndex]);
            if (GameScreen.fieldIndex == 1) {
                drawHand(graphics, x - 12, 204, true);
                GameUtils.drawArrow(graphics, x + 30 - GameScreen.animTick % 5, 205, 6, 0, 16777215);
                GameUtils.drawArrow(graphics, x + 30 + 80 + 10 + GameScreen.animTick % 5, 205, 2, 0, 16777215);
            }
            drawRoleCard(graphics, x, 224, 0, GameScreen.images2[14], 3, true);
            drawTitleBar(graphics, x + 35, 221, 80, GameScreen.menuLabels[GameScreen.busyFlag]);
            if (GameScreen.fieldIndex == 2) {
                drawHand(graphics, x - 12, 230, true);
            }
            boolean confirmPressed = false;
            if (GameScreen.fieldIndex == 3) {
                confirmPressed = true;
            }
            drawRoleCardFrame(graphics, x, 247, 0, GameScreen.images2[16], 14, confirmPressed);
            if (GameScreen.fieldIndex == 3) {
                drawHand(graphics, x - 12, 262, true);
            }
            if (GameScreen.challengeState == 3) {
                GameScreen.dialog.paint(graphics);
            }
        }
    }

    private static void drawItemSlot(Graphics graphics, int index, int x, int y) {
        SceneManager.getAnimation(69).drawFrame(graphics, 0, x, y, false, false);
        // A negative entry marks an empty slot, which gets only the frame and the placeholder
        // label.
        if (intTable[index] >= 0) {
            // The parts must be applied before drawing, because the same animation object is
            // shared across role classes and calls.
            SceneManager.getAnimation(roleClasses[index]).setAvatarFilter(byteTable2D[index]);
            SceneManager.getAnimation(roleClasses[index]).drawFrame(graphics, 0, x, y, false, false);
            // Text is drawn with the clip reset to the full screen, in white, using anchor 17
            // (HCENTER | TOP), 24 pixels below the slot.
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(16777215);
            GameUtils.drawTextWithShadow(graphics, menuLabels[index], x, y + 24, 17, 0, 16777215, 0);
        } else {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(16777215);
            GameUtils.drawTextWithShadow(graphics, "\u7a7a\u4f4d", x, y + 24, 17, 0, 16777215, 0);
        }
    }

    public static void drawHand(Graphics graphics, int x, int y, boolean mirrored) {
        // Loaded lazily on first use and kept in images[76] afterwards.
        if (images[76] == null) {
            images[76] = ResourceLoader.loadImage("hand" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
        }
        x += 0;
        y -= 4;

        if (mirrored) {
            // Jitters the hand 0 to 3 pixels left, repeating every 4 ticks.
            x -= Input.frameCount & 3;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 20 is TOP | LEFT.
        graphics.drawImage(images[76], x, y, 20);
    }

    private static void resetState() {
        // Starting at 8 means the first load stage runs on the second advanceState call.
        loadTimer = 8;
        // Drops every secondary image. Those needed again must be reloaded, for example
        // images2[13] in stage 10.
        for (int i = 0; i < images2.length; i++)
        {
            images2[i] = null;
        }
        SceneManager.getAnimation(103).releaseImages();
        SceneManager.getAnimation(104).releaseImages();
        releaseSound(0);
    }

    private static void advanceState() {
        loadTimer++;
        // Stages fire on exact values only. From the 8 set by resetState, the second call reaches
        // 10. Each finished stage then adds 9, so the next call lands on the next multiple of ten:
        // 10, 19→20, 29→30, 39→40, 49→50. This gives one stage per call.
        switch (loadTimer) {
            case 10:
                try {
                    images[1] = ResourceLoader.loadImage("num" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[82] = ResourceLoader.loadImage("uinum" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[2] = ResourceLoader.loadImage("english" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[3] = ResourceLoader.loadImage("items_200" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[4] = ResourceLoader.loadImage("items_201" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[72] = ResourceLoader.loadImage("items_202" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[75] = ResourceLoader.loadImage("items_203" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[87] = ResourceLoader.loadImage("items_204" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[88] = ResourceLoader.loadImage("items_205" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[89] = ResourceLoader.loadImage("items_206" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[6] = ResourceLoader.loadImage("item_num" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[7] = ResourceLoader.loadImage("shadow_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[8] = ResourceLoader.loadImage("statusbar" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[79] = ResourceLoader.loadImage("statuslife" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[78] = ResourceLoader.loadImage("statushead" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[80] = ResourceLoader.loadImage("teamleader" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[81] = ResourceLoader.loadImage("shortkey_num" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[108] = ResourceLoader.loadImage("shortkey_num_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[103] = ResourceLoader.loadImage("iconui_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[104] = ResourceLoader.loadImage("iconui_2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[106] = ResourceLoader.loadImage("iconui_1_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[107] = ResourceLoader.loadImage("iconui_2_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[84] = ResourceLoader.loadImage("liaotian" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[9] = ResourceLoader.loadImage("status_num" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[67] = ResourceLoader.loadImage("pointtip" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[77] = ResourceLoader.loadImage("target" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[83] = ResourceLoader.loadImage("menu_head" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[10] = ResourceLoader.loadImage("press" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[63] = ResourceLoader.loadImage("hitnum" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[65] = ResourceLoader.loadImage("hitnum_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[64] = ResourceLoader.loadImage("hitnumeffect" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[66] = ResourceLoader.loadImage("critical" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[12] = ResourceLoader.loadImage("equip_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[13] = ResourceLoader.loadImage("equip_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[14] = ResourceLoader.loadImage("equip_2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[15] = ResourceLoader.loadImage("equip_3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[16] = ResourceLoader.loadImage("equip_4" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[17] = ResourceLoader.loadImage("equip_5" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[18] = ResourceLoader.loadImage("equip_6" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[19] = ResourceLoader.loadImage("equip_7" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[20] = ResourceLoader.loadImage("equip_8" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[21] = ResourceLoader.loadImage("equip_9" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[22] = ResourceLoader.loadImage("equip_10" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[23] = ResourceLoader.loadImage("equip_11" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[24] = ResourceLoader.loadImage("equip_12" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[25] = ResourceLoader.loadImage("equip_13" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[26] = ResourceLoader.loadImage("equip_14" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[27] = ResourceLoader.loadImage("equip_15" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[28] = ResourceLoader.loadImage("equip_16" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[29] = ResourceLoader.loadImage("equip_17" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[30] = ResourceLoader.loadImage("equip_18" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[31] = ResourceLoader.loadImage("equip_19" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[32] = ResourceLoader.loadImage("equip_20" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[33] = ResourceLoader.loadImage("equip_21" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[34] = ResourceLoader.loadImage("equip_22" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[35] = ResourceLoader.loadImage("equip_23" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[36] = ResourceLoader.loadImage("equip_24" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[37] = ResourceLoader.loadImage("equip_25" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[38] = ResourceLoader.loadImage("equip_26" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[39] = ResourceLoader.loadImage("equip_27" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[40] = ResourceLoader.loadImage("equip_28" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[41] = ResourceLoader.loadImage("equip_29" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[42] = ResourceLoader.loadImage("equip_30" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[43] = ResourceLoader.loadImage("equip_31" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[44] = ResourceLoader.loadImage("equip_32" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[45] = ResourceLoader.loadImage("equip_33" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[46] = ResourceLoader.loadImage("equip_34" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[47] = ResourceLoader.loadImage("equip_35" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[48] = ResourceLoader.loadImage("equip_36" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[49] = ResourceLoader.loadImage("equip_37" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[50] = ResourceLoader.loadImage("equip_38" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[51] = ResourceLoader.loadImage("equip_39" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[52] = ResourceLoader.loadImage("equip_40" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[53] = ResourceLoader.loadImage("equip_41" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[54] = ResourceLoader.loadImage("equip_42" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[55] = ResourceLoader.loadImage("equip_43" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[56] = ResourceLoader.loadImage("equip_44" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[57] = ResourceLoader.loadImage("equip_45" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[58] = ResourceLoader.loadImage("equip_46" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[59] = ResourceLoader.loadImage("equip_47" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[60] = ResourceLoader.loadImage("equip_48" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[62] = ResourceLoader.loadImage("equip_50" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images2[13] = ResourceLoader.loadImage("menu_ui_word0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[68] = ResourceLoader.loadImage("status_hit" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[69] = ResourceLoader.loadImage("status_hitnum" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[70] = ResourceLoader.loadImage("topic_frame" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[91] = ResourceLoader.loadImage("smallmapmission" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[92] = ResourceLoader.loadImage("headchat" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[93] = ResourceLoader.loadImage("tutorials0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[94] = ResourceLoader.loadImage("tutorials1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[95] = ResourceLoader.loadImage("newtip0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[96] = ResourceLoader.loadImage("newtip1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[97] = ResourceLoader.loadImage("newtip2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[98] = ResourceLoader.loadImage("newtip3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[99] = ResourceLoader.loadImage("newtip4" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[100] = ResourceLoader.loadImage("newtip5" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[101] = ResourceLoader.loadImage("newtip6" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[102] = ResourceLoader.loadImage("status_switch" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[105] = ResourceLoader.loadImage("equipcrash" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    // All loads share one try, so the first failure skips every load after it in
                    // this batch. The stage still advances, and the skipped slots stay null.
                    images[109] = ResourceLoader.loadImage("expression" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[85] = ResourceLoader.loadImage("chattip" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                    images[86] = ResourceLoader.loadImage("vip" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This must run on every path, including after a load exception. Otherwise
                // loadTimer would stop at 10 and the later stages would never be reached.
                loadTimer += 9;
                return;

            case 20:
                for (int i = 0; i < GameConfig2.preloadAnimationIds.length; i++) {
                    // Ids whose animation entry is null are skipped rather than created.
                    if (SceneManager.animations[GameConfig2.preloadAnimationIds[i]] != null) {
                        SceneManager.animations[GameConfig2.preloadAnimationIds[i]].loadImages();
                    }
                }
                loadTimer += 9;
                return;

            case 30:
                // A first login builds the scene and then moves straight to map 3, sub-map 1, tile
                // (14, 23), with state, direction and object index 0. initScene has to come before
                // changeMap.
                if (firstLogin) {
                    GameUtils.debugLog("新登陆用户，执行本地地图与剧情");
                    initScene();
                    SceneManager.mapNumber = 3;
                    SceneManager.mapSubNumber = 1;
                    SceneManager.tileX = 14;
                    SceneManager.tileY = 23;
                    SceneManager.pendingState = 0;
                    SceneManager.pendingDirection = 0;
                    SceneManager.pendingObjectIndex = 0;
                    SceneManager.animRewriteEnabled = false;
                    SceneManager.changeMap(SceneManager.mapNumber, SceneManager.mapSubNumber, SceneManager.tileX, SceneManager.tileY, SceneManager.pendingState, SceneManager.pendingDirection, true, SceneManager.pendingObjectIndex);
                    GameUtils.debugLog("finish");
                } else {
                    initScene();
                }
                loadTimer += 9;
                return;

            case 40:
                loadTimer += 9;
                break;

            case 50:
                // This is the last stage. loadTimer is not advanced here, so further calls go past
                // 50 without matching any case.
                setPendingAction((byte) 8);
                break;
        }
    }

    /**
     * Prepares the scene for entering the world at load stage 30, before any map change: the
     * non-player actors are reset, the player is set up again and the camera snaps to it.
     */
    private static void initScene() {
        SceneManager.resetObjects();
        initPlayer();
        SceneManager.setCameraTarget(SceneManager.playerObject, -1, -1, true);
    }

    private void drawOverlay(Graphics graphics) {
        paintLoading(graphics);
    }

    private static int nextRandomX() {
        int range = curMpBase - curHpBase;
        // For an empty or inverted range the minimum is returned. For example, with bounds 10 and
        // 30 this gives 10 + randomInt(0, 20).
        return range <= 0 ? curHpBase : (int) curHpBase + GameUtils.randomInt(0, range);
    }

    private static int nextRandomY() {
        int range = defenseBase - attackBase;
        // Same rule as nextRandomX, with attackBase as the minimum and defenseBase as the
        // maximum.
        return range <= 0 ? attackBase : (int) attackBase + GameUtils.randomInt(0, range);
    }

    private static void showEffects(Unit unit) {
        // Two effect objects are spawned at the unit's current position, and the screen is then
        // flagged for clearing.
        SceneManager.spawnObject(-1, -1, -4, 0, 0, -32752, 0, unit.posX, unit.posY);
        SceneManager.spawnObject(-1, -1, 94, 0, 0, -32752, 0, unit.posX, unit.posY);
        clearScreen = true;
    }

    private static void resetAllSlots() {
        for (int i = 0; i < bagItems.length; i++) {
            // Every slot must be non-null. Slots are reset in place rather than replaced.
            bagItems[i].reset();
        }
    }

    // Bubble-sorts the slots by item id, empty slots (-1) last
    public static void sortSlots() {
        // selectedItem is used as the swap buffer and is reset before and after each swap. Any
        // selection it held is therefore gone once sorting ends.
        selectedItem.reset();
        for (int i = 0; i < bagItems.length; i++) {
            for (int j = 0; j < bagItems.length - i - 1; j++) {
                int a = bagItems[j].itemId;
                int b = bagItems[j + 1].itemId;
                if (a == -1) {
                    // Empty slots (-1) compare as Integer.MAX_VALUE so they sink to the end.
                    // Swapping only on strictly greater keeps equal ids in their existing order.
                    a = Integer.MAX_VALUE;
                }
                if (b == -1) {
                    b = Integer.MAX_VALUE;
                }

                if (a > b) {
                    selectedItem.copyFrom(bagItems[j]);
                    bagItems[j].reset();
                    bagItems[j].copyFrom(bagItems[j + 1]);
                    bagItems[j + 1].reset();
                    bagItems[j + 1].copyFrom(selectedItem);
                    selectedItem.reset();
                }
            }
        }
    }

    public static Item findSlotById(int id) {
        for (int i = 0; i < bagItems.length; i++) {
            // Searching for -1 returns the first empty slot. The result is the live array element,
            // not a copy.
            if (bagItems[i].itemId == id)
                return bagItems[i];
        }
        return null;
    }

    private static Item findSlotIn(Item[] items, int id) {
        // A null array gives null instead of throwing. Every element must be non-null.
        if (items == null) return null;
        for (int i = 0; i < items.length; i++) {
            if (items[i].itemId == id)
                return items[i];
        }
        return null;
    }

    private static Item findSlotByIndex(int index) {
        for (int i = 0; i < bagItems.length; i++) {
            // Unlike getSlotValue, this also matches empty slots that still carry the index.
            if (bagItems[i].slotIndex == index) {
                return bagItems[i];
            }
        }
        return null;
    }

    public static void setSlotValue(int id, int value) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId == id) {
                bagItems[i].value = (short) value;
                // The slot is cleared when the low 8 bits of the value are zero, not when the
                // whole value is. For example, 256 (0x100) stores 256 and then clears the slot,
                // while 257 keeps it.
                if ((value & 0xFF) <= 0) {
                    bagItems[i].reset();
                }
                return;
            }
        }

    }

    public static void setSlotValueIn(Item[] items, int id, int value) {
        // A null array is ignored.
        if (items == null) return;

        for (int i = 0; i < items.length; i++) {
            if (items[i].itemId == id) {
                items[i].value = (short) value;
                // Unlike setSlotValue, this clears only on an exact 0. A negative value is stored
                // and the slot is kept.
                if (value == 0) {
                    items[i].reset();
                }
                return;
            }
        }
    }

    public static void reduceSlotValue(int id, int deduct) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId == id) {
                // The compound subtraction narrows back to short. The slot is cleared once the
                // count reaches 0 or below, and only the first slot with this id is touched.
                bagItems[i].value -= deduct;
                if (bagItems[i].value <= 0) {
                    bagItems[i].reset();
                }
                return;
            }
        }
    }

    private static boolean hasSlotAtLeast(int index, int count) {
        boolean found = false;
        for (int i = 0; i < bagItems.length; i++) {
            // Empty slots (id -1) are ignored even if their slotIndex matches. The check passes
            // when any single slot holds at least count.
            if (bagItems[i].itemId != -1 && bagItems[i].slotIndex == index && bagItems[i].value >= count) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static int getSlotValue(int index) {
        for (int i = 0; i < bagItems.length; i++) {
            // Returns the value of the first occupied slot with this slotIndex, or 0 when none
            // exists. Empty slots never match.
            if (bagItems[i].itemId != -1 && bagItems[i].slotIndex == index) {
                return bagItems[i].value;
            }
        }
        return 0;
    }

    private static int countFreeSlots() {
        int count = 0;
        for (int i = 0; i < bagItems.length; i++) {
            // Any negative id counts as free, the same test addSlot uses for non-stacking items.
            if (bagItems[i].itemId < 0) {
                count++;
            }
        }
        return count;
    }

    public static int addSlot(Item item) {
        int delta = 0;
        // itemType 0 is non-stacking. Each item takes the first free slot, and the return is 1 if
        // it was placed, or 0 when the bag is full.
        if (item.itemType == 0) {
            boolean added = false;

            for (int i = 0; i < bagItems.length; i++) {
                if (bagItems[i].itemId < 0) {
                    bagItems[i].copyFrom(item);
                    added = true;
                    delta = 1;
                    break;
                }
            }

            if (!added) {
                return delta;
            }
        } else {
            // 堆叠物品类型
            boolean updated = false;

            for (int i = 0; i < bagItems.length; i++) {
                if (bagItems[i].itemId == item.itemId) {
                    // Stackable items carry an absolute count, so the slot is overwritten rather
                    // than added to. The return is the change: holding 3 and receiving 5 gives 2,
                    // and receiving 1 gives -2.
                    delta = item.value - bagItems[i].value;
                    bagItems[i].value = item.value;
                    updated = true;
                    break;
                }
            }

            if (!updated) {
                for (int i = 0; i < bagItems.length; i++) {
                    // A new stack goes only into a slot whose id is exactly -1, whereas
                    // non-stacking items take any negative id. The returned delta is the full new
                    // count. If no slot is free, nothing is stored and 0 is returned.
                    if (bagItems[i].itemId == -1) {
                        bagItems[i].copyFrom(item);
                        delta = bagItems[i].value;
                        break;
                    }
                }
            }
        }

        return delta;
    }

    // Bag and equipment slots, handy-tool shortcuts, skill casting and cooldowns,
    // and drawing of item slots and their counts.

    /**
     * Returns how much the bag gained, or 0 when either argument is null or no slot takes the
     * item. Every array entry must be non-null. Items of type 0 never stack: each takes the first
     * slot with a negative id and counts as 1. Other types update the slot with the same id and
     * return the change. For example, a stored value of 3 and an incoming 5 return 2. A new id
     * fills the first slot whose id is exactly -1 and returns its whole value.
     */
    public static int mergeItem(Item[] items, Item item) {
        if (items == null || item == null) {
            return 0;
        }
        int matched = 0;
        if (item.itemType == 0) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].itemId < 0) {
                    items[i].copyFrom(item);
                    return 1;
                }
            }
            return matched;
        }
        boolean found = false;
        for (int i = 0; i < items.length; i++) {
            if (items[i].itemId == item.itemId) {
                matched = item.value - items[i].value;
                items[i].value = item.value;
                found = true;
                break;
            }
        }
        if (!found) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].itemId == -1) {
                    items[i].copyFrom(item);
                    matched = items[i].value;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Overwrites the slot holding the same id, and empties it once its value drops to zero or
     * below. Returns false when the id is not in the bag, and leaves the bag unchanged.
     */
    private static boolean updateBagSlot(Item item) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId == item.itemId) {
                bagItems[i].copyFrom(item);
                if (bagItems[i].value <= 0) {
                    bagItems[i].reset();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Counts first, then copies, so the result is exactly sized and holds only type-0 items. It is
     * empty when there are none. The entries are fresh copies, so changing them leaves the bag
     * alone.
     */
    public static Item[] getBagItems() {
        int count = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId != -1 && bagItems[i].itemType == 0) {
                count++;
            }
        }
        Item[] items = new Item[count];
        int index = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId != -1 && bagItems[i].itemType == 0) {
                items[index] = new Item();
                items[index].copyFrom(bagItems[i]);
                index++;
            }
        }
        return items;
    }

    public static void drawSlot(Graphics graphics, int x, int y, Item item) {
        if (item == null || item.itemId < 0) {
            return;
        }
        // The clip is set again after drawing the icon, because drawSkillIcon and drawNumber leave
        // a smaller clip behind.
        graphics.setClip(x, y, 16, 16);
        drawSkillIcon(graphics, x, y, item.bindState, item.value);
        graphics.setClip(x, y, 16, 16);
        if (item.itemType == 0) {
            byte holeCount;
            if ((holeCount = item.holeCount) > 0 ) {
                // Sockets sit right-aligned along the bottom edge, 5 pixels apart. With three
                // holes the squares start at x+1, x+6 and x+11. The first "socketed" ones get a
                // red centre and the rest a black one.
                for (int i = 0; i < holeCount; i++) {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(x + 16 - (holeCount - i) * 5, y + 16 - 5, 4, 4);
                    graphics.setColor(i < item.socketed ? 0xFF0000 : 0);
                    graphics.fillRect(x + 16 - (holeCount - i) * 5 + 1, y + 16 - 5 + 1, 2, 2);
                }
            }
            if (item.durability <= 0) {
                graphics.drawImage(images[105], x, y, 20);
            }
        }
    }

    // Each sheet is a strip of 16-pixel icons; the clip shows the one selected by the offset.
    public static void drawSkillIcon(Graphics graphics, int x, int y, int bindState, int value) {
        // Only the low byte of each argument is used, which is why handyValues keeps bindState
        // above bit 8. Below 170 each sheet holds 5 icons, and from 200 on it holds 6. For
        // example, iconId 7 uses images[13] shifted left by 32 pixels. Ids at 242 or above draw no
        // icon.
        int iconId = bindState & 255;
        int level = value & 255;
        graphics.setClip(x, y, 16, 16);
        if (iconId < 5) {
            graphics.drawImage(images[12], x - iconId * 16, y, 20);
        } else if (iconId < 10) {
            graphics.drawImage(images[13], x - (iconId - 5) * 16, y, 20);
        } else if (iconId < 15) {
            graphics.drawImage(images[14], x - (iconId - 10) * 16, y, 20);
        } else if (iconId < 20) {
            graphics.drawImage(images[15], x - (iconId - 15) * 16, y, 20);
        } else if (iconId < 25) {
            graphics.drawImage(images[16], x - (iconId - 20) * 16, y, 20);
        } else if (iconId < 30) {
            graphics.drawImage(images[17], x - (iconId - 25) * 16, y, 20);
        } else if (iconId < 35) {
            graphics.drawImage(images[18], x - (iconId - 30) * 16, y, 20);
        } else if (iconId < 40) {
            graphics.drawImage(images[19], x - (iconId - 35) * 16, y, 20);
        } else if (iconId < 45) {
            graphics.drawImage(images[20], x - (iconId - 40) * 16, y, 20);
        } else if (iconId < 50) {
            graphics.drawImage(images[21], x - (iconId - 45) * 16, y, 20);
        } else if (iconId < 55) {
            graphics.drawImage(images[22], x - (iconId - 50) * 16, y, 20);
        } else if (iconId < 60) {
            graphics.drawImage(images[23], x - (iconId - 55) * 16, y, 20);
        } else if (iconId < 65) {
            graphics.drawImage(images[24], x - (iconId - 60) * 16, y, 20);
        } else if (iconId < 70) {
            graphics.drawImage(images[25], x - (iconId - 65) * 16, y, 20);
        } else if (iconId < 75) {
            graphics.drawImage(images[26], x - (iconId - 70) * 16, y, 20);
        } else if (iconId < 80) {
            graphics.drawImage(images[27], x - (iconId - 75) * 16, y, 20);
        } else if (iconId < 85) {
            graphics.drawImage(images[28], x - (iconId - 80) * 16, y, 20);
        } else if (iconId < 90) {
            graphics.drawImage(images[29], x - (iconId - 85) * 16, y, 20);
        } else if (iconId < 95) {
            graphics.drawImage(images[30], x - (iconId - 90) * 16, y, 20);
        } else if (iconId < 100) {
            graphics.drawImage(images[31], x - (iconId - 95) * 16, y, 20);
        } else if (iconId < 105) {
            graphics.drawImage(images[32], x - (iconId - 100) * 16, y, 20);
        } else if (iconId < 110) {
            graphics.drawImage(images[33], x - (iconId - 105) * 16, y, 20);
        } else if (iconId < 115) {
            graphics.drawImage(images[34], x - (iconId - 110) * 16, y, 20);
        } else if (iconId < 120) {
            graphics.drawImage(images[35], x - (iconId - 115) * 16, y, 20);
        } else if (iconId < 125) {
            graphics.drawImage(images[36], x - (iconId - 120) * 16, y, 20);
        } else if (iconId < 130) {
            graphics.drawImage(images[37], x - (iconId - 125) * 16, y, 20);
        } else if (iconId < 135) {
            graphics.drawImage(images[38], x - (iconId - 130) * 16, y, 20);
        } else if (iconId < 140) {
            graphics.drawImage(images[39], x - (iconId - 135) * 16, y, 20);
        } else if (iconId < 145) {
            graphics.drawImage(images[40], x - (iconId - 140) * 16, y, 20);
        } else if (iconId < 150) {
            graphics.drawImage(images[41], x - (iconId - 145) * 16, y, 20);
        } else if (iconId < 155) {
            graphics.drawImage(images[42], x - (iconId - 150) * 16, y, 20);
        } else if (iconId < 160) {
            graphics.drawImage(images[43], x - (iconId - 155) * 16, y, 20);
        } else if (iconId < 165) {
            graphics.drawImage(images[44], x - (iconId - 160) * 16, y, 20);
        } else if (iconId < 170) {
            graphics.drawImage(images[45], x - (iconId - 165) * 16, y, 20);
        } else if (iconId < 200) {
            graphics.drawImage(images[46], x - (iconId - 190) * 16, y, 20);
        } else if (iconId < 206) {
            graphics.drawImage(images[3], x - (iconId - 200) * 16, y, 20);
        } else if (iconId < 212) {
            graphics.drawImage(images[4], x - (iconId - 206) * 16, y, 20);
        } else if (iconId < 218) {
            graphics.drawImage(images[72], x - (iconId - 212) * 16, y, 20);
        } else if (iconId < 224) {
            graphics.drawImage(images[75], x - (iconId - 218) * 16, y, 20);
        } else if (iconId < 230) {
            graphics.drawImage(images[87], x - (iconId - 224) * 16, y, 20);
        } else if (iconId < 236) {
            graphics.drawImage(images[88], x - (iconId - 230) * 16, y, 20);
        } else if (iconId < 242) {
            graphics.drawImage(images[89], x - (iconId - 236) * 16, y, 20);
        }
        // A count of 0 or 1 shows no number.
        if (level > 1) {
            drawNumber(graphics, x, y, level);
        }
    }

    // Draws up to three digits from a strip of 5x7 digit glyphs at the slot's top-right corner.
    private static void drawNumber(Graphics graphics, int x, int y, int level) {
        // Digit d sits d*5 pixels into the glyph strip. The level is at most 255 here because the
        // caller passes a low byte, so three digits are enough. For example, 42 draws a 4 at x+7
        // and a 2 at x+12.
        x += 12;
        y -= 2;
        if (level < 10) {
            graphics.setClip(x, y, 5, 7);
            graphics.drawImage(images[6], x - level * 5, y, 20);
        } else if (level < 100) {
            graphics.setClip(x - 5, y, 5, 7);
            graphics.drawImage(images[6], x - 5 - level / 10 * 5, y, 20);
            graphics.setClip(x, y, 5, 7);
            graphics.drawImage(images[6], x - level % 10 * 5, y, 20);
        } else {
            graphics.setClip(x - 5 - 5, y, 5, 7);
            graphics.drawImage(images[6], x - 5 - 5 - level / 100 * 5, y, 20);
            graphics.setClip(x - 5, y, 5, 7);
            graphics.drawImage(images[6], x - 5 - level / 10 % 10 * 5, y, 20);
            graphics.setClip(x, y, 5, 7);
            graphics.drawImage(images[6], x - level % 10 * 5, y, 20);
        }
    }

    private static void tickAll() {
        for (int i = 0; i < equipItems.length; i++) {
            equipItems[i].reset();
        }
    }

    /**
     * The old contents are copied out before copyFrom overwrites the slot in place; otherwise the
     * displaced item would be lost. Returns null when the slot was empty.
     */
    private static Item replaceSlot(Item item, int slot) {
        Item previous = null;
        if (equipItems[slot].itemId >= 0) {
            previous = new Item();
            previous.copyFrom(equipItems[slot]);
        }
        equipItems[slot].copyFrom(item);
        setSlotValue(item.itemId, 0);
        if (previous != null) {
            addSlot(previous);
        }
        return previous;
    }

    private static boolean updateHandySlot(Item item) {
        for (int i = 0; i < equipItems.length; i++) {
            if (equipItems[i].itemId == item.itemId) {
                equipItems[i].copyFrom(item);
                if (equipItems[i].value <= 0) {
                    equipItems[i].reset();
                }
                return true;
            }
        }
        return false;
    }

    public static boolean clearHandySlot(int index) {
        // addSlot gets the slot while it still holds its id. The id is cleared only afterwards.
        addSlot(equipItems[index]);
        equipItems[index].itemId = -1;
        return true;
    }

    private static void resetTable() {
        GameConfig.tileBytes = new byte[][]{new byte[2]};
    }

    private static void resetPlayerAction() {
        SceneManager.playerObject.setAction(0, false);
    }

    /**
     * An id of -1 marks an empty shortcut, and a time of -1 means the slot is ready with no
     * cooldown running.
     */
    private static void clearHandyTools() {
        for (int i = 0; i < handyIds.length; i++) {
            handyIds[i] = -1;
            handyTypes[i] = 0;
            copyMapTimes[i] = -1L;
            cooldownSeconds[i] = 0;
            handyValues[i] = 0;
        }
    }

    public static void setHandyTool(int slotIndex, int type, int id, boolean sync) {
        GameUtils.debugLog("setHandyTool = " + slotIndex + " type=" + type + " skillOrItemId=" + id + sync);
        // An id/type pair lives on only one shortcut, so any earlier slot holding it is cleared
        // before the new one is set. Assigning a slot always restarts it as ready.
        for (int i = 0; i < handyIds.length; i++) {
            if (handyIds[i] == id && handyTypes[i] == type) {
                handyTypes[i] = 0;
                handyIds[i] = -1;
                copyMapTimes[i] = -1L;
                cooldownSeconds[i] = 0;
                handyValues[i] = 0;
                break;
            }
        }
        handyTypes[slotIndex] = (byte) type;
        handyIds[slotIndex] = id;
        copyMapTimes[slotIndex] = -1L;
        cooldownSeconds[slotIndex] = 0;
        if (type == 0) {
            Item item;
            if ((item = findSlotByIndex(id)) != null) {
                // The bind state goes above bit 8 and the value into the low bits. For example,
                // bindState 7 and value 3 give 0x703.
                handyValues[slotIndex] = item.bindState << 8;
                handyValues[slotIndex] |= item.value;
            }
        } else if (type == 1) {
            ItemInfo infos[] = GameConfig2.skills;
            handyValues[slotIndex] = infos[id].id;
        }
        if (sync) {
            // Request 81 carries the slot count and then a type byte and an int id for every slot,
            // empty ones included.
            ByteBuffer request = createRequest(81);
            request.writeByte(handyIds.length);
            for (int j = 0; j < handyIds.length; j++) {
                request.writeByte(handyTypes[j]);
                request.writeInt(handyIds[j]);
            }
            connection.clearReceiveBuffer();
        }
    }

    private static void useHandyTool(int index) {
        if (handyIds[index] < 0) {
            return;
        }
        if (handyTypes[index] == 0) {
            useItem(index);
        } else if (handyTypes[index] == 1) {
            if (autoAttack) {
                castSkill(index);
            }
        } else if (handyTypes[index] == 2) {
            // A time below zero means ready. Using this slot gives every type-2 slot a 2-second
            // cooldown and restarts every occupied slot from now. Slots whose seconds are 0 are
            // freed again on the next tick.
            if (copyMapTimes[index] < 0) {
                int skillId = handyIds[index];
                copyMapTimes[index] = System.currentTimeMillis();
                cooldownSeconds[index] = 2;
                for (int i = 0; i < handyIds.length; i++) {
                    if (handyIds[i] >= 0) {
                        if (handyTypes[i] == 2) {
                            cooldownSeconds[i] = 2;
                        }
                        copyMapTimes[i] = System.currentTimeMillis();
                    }
                }
                Unit unit = (Unit) SceneManager.spawnObject(-1, -1, 95, skillId, 0, -30704, 0, SceneManager.playerObject.posX, SceneManager.playerObject.posY - 10);
                unit.commander = SceneManager.playerObject;
                ByteBuffer request = createRequest(177);
                request.writeByte(skillId);
                connection.clearReceiveBuffer();
            } else {
                insertTip("\u8868\u60C5\u53D1\u7684\u592A\u5FEB\u5566", true);
            }
        }
    }

    /**
     * Shortcuts whose item is gone are emptied, and the rest get fresh packed values. Request 81
     * is built only when a slot was emptied.
     */
    private static void refreshHandyTools() {
        boolean changed = false;
        for (int i = 0; i < handyIds.length; i++) {
            if (handyIds[i] >= 0 && handyTypes[i] == 0) {
                Item item = findSlotByIndex(handyIds[i]);
                if (item == null || item.itemId < 0) {
                    handyTypes[i] = 0;
                    handyIds[i] = -1;
                    copyMapTimes[i] = -1L;
                    cooldownSeconds[i] = 0;
                    handyValues[i] = 0;
                    changed = true;
                } else {
                    handyValues[i] = item.bindState << 8;
                    handyValues[i] |= item.value;
                }
            }
        }
        if (changed) {
            ByteBuffer request = createRequest(81);
            request.writeByte(handyIds.length);
            for (int i = 0; i < handyIds.length; i++) {
                request.writeByte(handyTypes[i]);
                request.writeInt(handyIds[i]);
            }
            connection.clearReceiveBuffer();
        }
    }

    private static void castSkill(int index) {
        int skillSortId = handyIds[index];
        GameUtils.debugLog("skillSortId= " + skillSortId);
        if (skillSortId == -1) {
            return;
        }
        ItemInfo info = GameConfig2.skills[skillSortId];
        // A time of 0 or more blocks casting. Both a running cooldown and a use still waiting for
        // its cooldown count as blocking.
        if (copyMapTimes[index] >= 0) {
            setMessage((byte) 5, 0);
        } else if (currentMana < info.mp) {
            setMessage((byte) 6, 0);
        } else if (info.flag < 1) {
            insertTip("\u6280\u80FD\u7EA7\u522B\u4E0D\u591F", true);
        } else if (castingSkill != -1) {
            insertTip("\u5176\u4ED6\u6280\u80FD\u672A\u91CA\u653E\u5B8C", true);
        } else {
            castingSkill = info.id;
            castStartTime = System.currentTimeMillis();
            castDuration = info.attack;
            clearSkillTargets();
            byte level = info.flag;
            GameUtils.debugLog("level= " + level);
            Unit target = ((Unit) SceneManager.playerObject).getUnitByCode(info.id, 0);
            sendUseMessage(1, index, info.type, target);
            // 0 marks the slot as waiting. tickCooldowns skips times that are not above 0, so the
            // slot stays blocked until setCooldown stamps a real start time.
            copyMapTimes[index] = 0L;
        }
    }

    private static void useItem(int index) {
        if (copyMapTimes[index] < 0) {
            ByteBuffer request = createRequest(80);
            // This uses the same first-byte layout as sendUseMessage, with type 0 in the high
            // nibble and the slot in the low four bits.
            request.writeByte(0 | index & 15);
            request.writeInt(handyIds[index]);
            request.writeInt(SceneManager.playerObject.uid);
            connection.clearReceiveBuffer();
            copyMapTimes[index] = 0L;
        } else {
            insertTip("\u51B7\u5374\u65F6\u95F4\u672A\u5230", true);
        }
    }

    private static void sendUseMessage(int type, int index, int flag, Unit target) {
        ByteBuffer request = createRequest(80);
        // The slot index must be below 16 and flag below 64, or they spill into the neighbouring
        // bits. Facing is 1 only for direction 2. For example, a target, direction 2 and flag 3
        // give a second byte of 0xC3, followed by the target uid. Without a target no uid is
        // written.
        request.writeByte((type << 4) | (index & 15));
        int facing = 0;
        if (SceneManager.playerObject.getDirection() == 6) {
            facing = 0;
        } else if (SceneManager.playerObject.getDirection() == 2) {
            facing = 1;
        }
        int hasTarget = target == null ? 0 : 1;
        request.writeByte((hasTarget << 7) | (facing << 6) | flag);
        if (hasTarget == 1) {
            request.writeInt(target.uid);
        }
        connection.clearReceiveBuffer();
    }

    /**
     * The duration is in seconds. A global cooldown gives the used slot its full duration, and
     * every other skill slot that is not already cooling gets 1 second. A non-global call with an
     * index out of range does nothing.
     */
    private static void setCooldown(int index, short duration, boolean global) {
        if (global) {
            for (int i = 0; i < handyIds.length; i++) {
                if (handyIds[i] >= 0) {
                    if (index == i) {
                        copyMapTimes[i] = System.currentTimeMillis();
                        cooldownSeconds[i] = duration;
                    } else if (handyTypes[i] == 1 && copyMapTimes[i] < 0) {
                        copyMapTimes[i] = System.currentTimeMillis();
                        cooldownSeconds[i] = 1;
                    }
                }
            }
        } else if (index >= 0 && index < copyMapTimes.length) {
            copyMapTimes[index] = System.currentTimeMillis();
            cooldownSeconds[index] = duration;
        }
    }

    private static void tickCooldowns() {
        for (int i = 0; i < handyIds.length; i++) {
            // Only times above 0 are running cooldowns. -1 means ready, and 0 means waiting for a
            // start time. For example, 3 seconds end 3000 ms after the stamp.
            if (handyIds[i] >= 0 && copyMapTimes[i] > 0) {
                int duration = cooldownSeconds[i] * 1000;
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - copyMapTimes[i]) >= duration) {
                    copyMapTimes[i] = -1L;
                    cooldownSeconds[i] = 0;
                }
            }
        }
    }

    public static void drawCell(Graphics g, int x, int y, int index) {
        // 1. Draw tile background
        if (handyIds[index] >= 0) {
            if (handyTypes[index] == 0) {
                drawPackedTile(g, x, y, index);
            } else if (handyTypes[index] == 1) {
                drawSpriteTile(g, x, y, index);
            } else if (handyTypes[index] == 2) {
                // For type 2, the stored id selects the row in images[109], not the cell index.
                drawStackedTile(g, x, y, handyIds[index]);
            }
        }

        // 2. Draw cooldown sweep overlay (dark radial wipe)
        if (handyIds[index] >= 0) {
            int cooldownMs = 0;
            long elapsedMs = 0;

            // A start time of 0 forces cooldownMs to 1 and elapsed to 0, which gives a full 360
            // degree cover. A negative start time leaves cooldownMs at 0, so no overlay is drawn.
            if (copyMapTimes[index] == 0) {
                // No start time: the whole cell is covered
                cooldownMs = 1;
                elapsedMs = 0;
            } else if (copyMapTimes[index] > 0) {
                // Active cooldown: show elapsed/total sweep.
                cooldownMs = cooldownSeconds[index] * 1000;
                elapsedMs = System.currentTimeMillis() - copyMapTimes[index];
            }

            if (cooldownMs != 0 && elapsedMs < cooldownMs) {
                g.setClip(x - 2, y - 2, 20, 20);

                // Radial sweep angle: 360 - 360 * elapsed / total
                int sweepAngle = (int) (360L - 360L * elapsedMs / cooldownMs);
                g.setColor(0x000000);
                if (sweepAngle > 0) {
                    // The 40x40 arc box starts at x-12, y-12, so its centre is x+8, y+8, the
                    // centre of the 16x16 cell. The 20x20 clip set above limits the dark wipe to
                    // the cell plus a 2 px margin. Start angle 90 begins the sweep at 12 o'clock.
                    g.fillArc(x - 2 - 10, y - 2 - 10, 40, 40, 90, sweepAngle);
                }
            }
        }

        // 3. Draw the slot's label glyph from the strip in images[9]
        int column = index % 5;
        // The label is moved 4 px up and left so it overlaps the cell's top-left corner.
        x -= 4;
        y -= 4;
        int glyph = 1;
        if (column == 0) {
            glyph = 1;
        } else if (column == 1) {
            glyph = 3;
        } else if (column == 2) {
            glyph = 7;
        } else if (column == 3) {
            glyph = 9;
        } else if (column == 4) {
            glyph = 10;
        } else if (column == 5) {
            glyph = 11;
        }

        if (column < 4) {
            g.setClip(x, y, 6, 7);
            // Glyphs in the strip are 6 px apart, so shifting the strip left by 6*glyph puts that
            // glyph inside the clip. Example: column 2 uses glyph 7, so the strip is drawn 42 px
            // left of the label position.
            g.drawImage(images[9], x - 6 * glyph, y, 20);
        } else {
            // The last column uses a 7 px wide clip, one pixel wider than the others.
            g.setClip(x, y, 7, 7);
            if (column == 5) {
                g.drawImage(images[9], x - 6 * glyph - 1, y, 20);
            } else {
                g.drawImage(images[9], x - 6 * glyph, y, 20);
            }
        }
    }

    private static void drawSpriteTile(Graphics g, int x, int y, int index) {
        int sid;
        if ((sid = handyIds[index]) != -1) {
            g.setClip(x, y, 16, 16); // full 16x16 cell
            drawSkillIcon(g, x, y, GameConfig2.skills[sid].iconId);
        }
    }

    public static void drawSkillIcon(Graphics g, int x, int y, int slot) {

        // The sheet is loaded once and kept. The file is picked by attackState + 1 at that moment,
        // so a later change of attackState has no effect until images[5] is set to null.
        if (images[5] == null) {
            images[5] = ResourceLoader.loadImage(
                    "skills_" + (attackState + 1) + GameConfig.imageExt,
                    GameConfig.fastMode, 0, 0);
        }
        // Icons are stacked vertically, 16 px each; the index wraps every 22
        int row;
        if (slot < 22) {
            row = slot;
        } else if (slot < 44) {
            row = slot - 22;
        } else if (slot < 66) {
            row = slot - 44;
        } else {
            row = slot - 66;
        }
        // Example: slot 30 gives row 8, so the sheet is drawn 128 px up. This method sets no clip,
        // so the caller must restrict drawing to one 16x16 cell.
        g.drawImage(images[5], x, y - row * 16, 20);
    }

    private static void drawPackedTile(Graphics g, int x, int y, int index) {
        // Packed value: the bits above the low byte and the low byte are passed separately
        int pid;
        if ((pid = handyIds[index]) != -1) {
            // The unsigned shift means a negative packed value still yields a non-negative upper
            // part. Example: 0x1203 passes 0x12 and 3.
            drawSkillIcon(g, x, y, handyValues[index] >>> 8,
                    handyValues[index] & 255);
        }
    }

    public static void drawStackedTile(Graphics g, int x, int y, int index) {
        g.setClip(x, y, 16, 16);
        // Sheet rows are 16 px tall and the clip shows only one row. Example: index 3 draws the
        // sheet 48 px up.
        g.drawImage(images[109], x, y - index * 16, 20);
    }

    private static void resetSelection() {
        refreshHandyTools();
        // A negative battleState2 makes the minimap show yellow slot dots instead of hostile
        // actors.
        battleState2 = -1;
        // and no copy either: battleState2 is the copy's id (a role comes back into the world
        // outside any copy, also after a logout from one without a restart)
        copyMapId = -1;
    }

    private static void releaseImages() {
        for (int i = 0; i < SceneManager.animations.length; i++) {
            if (SceneManager.animations[i] != null) {
                SceneManager.animations[i].releaseImages();
            }
        }

        SceneManager.unloadMapData();
        // These slots must be reloaded before they are drawn again.
        images[1] = null;
        images[2] = null;
        images[3] = null;
        images[10] = null;
        images[12] = null;
    }

    public static void setState(byte s) {
        dialogState = s;
    }

    private void updateGame() {
        try {
            SceneManager.updateObjectCollisions();

            if (hasActiveMessage) {
                closeActiveMessage();
                // Cleared so the key that dismisses the message is not also handled as a game
                // action.
                Input.clearInput();
            } else {
                // The tutorial runs only on map 0 while the step is below 10. Step 0 advances to 1
                // by itself, and each new key or tap moves one step. Step 8 jumps to 10, which
                // ends the tutorial. Input is cleared so tutorial presses never reach gameplay.
                if (getTutorialStep() < 10 && SceneManager.mapNumber == 0) {
                    if (getTutorialStep() == 0) {
                        updateTutorialStep(1);
                    } else if (Input.hasNewKeys() || Input.hasTap()) {
                        updateTutorialStep(getTutorialStep() + 1);
                        if (getTutorialStep() == 8) {
                            updateTutorialStep(10);
                        }
                    }
                    Input.clearInput();
                }
            }

            // Player state updates only with no dialog open and no message showing.
            if (dialogState == 0 && !hasActiveMessage) {
                updatePlayerState();
            }

            // Update player walk/action animation
            if (animState > 0) {
                tickPlayerAction();
            }

            SceneManager.updateScene();
            updateTimers();

            sendPlayerPosition(false);

            sendStatusReport();

            // Caught separately so an oversized report does not skip the rest of this frame's
            // update.
            try {
                flushBattleReports();
            } catch (Exception e) {
                addTip("消息包太大");
                showMessage(0, "消息包太大:" + e.toString());
            }

            if (autoBattle > 0) {
                updatePathing();

                if (autoBattle == 1) {
                    // Only autoBattle mode 1 is cancelled by a new key press.
                    if (Input.hasNewKeys()) {
                        clearPathTarget();
                    }
                }
            }
        } catch (Exception e) {
            // After an error, the frame still goes on to the input handling below.
            e.printStackTrace();
            showMessage(0, "主逻辑错误:" + e.toString());
        }
        if (dialogState != 0) {
            // Dialog open: only the dialog handles input
            if (!hasActiveMessage) {
                boolean closed;
                if (closed = dialog.update()) {
                    setState((byte) 0);
                }
                return;
            }
        } else if (SceneManager.areScriptsEnabled() && !hasActiveMessage && SceneManager.playerObject.isAlive()) {
            // Actions 10 and 9 block all key handling.
            if (SceneManager.playerObject.actionId == 10 || SceneManager.playerObject.actionId == 9) {
                return;
            }
            if (Input.isKeyPressed(65536) && GameUtils.getState() == GameUtils.STATE_IDLE) {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 0);
                BagScreen.drawFlag = 10;
                // Opening a dialog cancels the current auto path.
                if (autoBattle > 0) {
                    clearPathTarget();
                }
            } else if (Input.isKeyPressed(131072) && GameUtils.getState() == GameUtils.STATE_IDLE) {
                // This key first clears an existing target. Only with no target does it open
                // dialog 14.
                if (targetActor != null) {
                    targetActor = null;
                } else {
                    setState((byte) 1);
                    BagScreen.changeScreen((byte) 14);
                }
                if (autoBattle > 0) {
                    clearPathTarget();
                }
            } else if (Input.isKeyPressed(1048576) && GameUtils.getState() == GameUtils.STATE_IDLE) {
                // If the target is the player, or is neither neutral nor hostile, or if autoAttack
                // is on, this key has no further effect here.
                if (targetActor != null && targetActor != (Unit) SceneManager.playerObject) {
                    if (targetActor.isNeutralType()) {
                        return;
                    }
                    if (targetActor.isHostile() && !autoAttack) {
                        setState((byte) 1);
                        BagScreen.changeScreen((byte) 30);
                        return;
                    }
                } else if (targetActor == null && !autoAttack) {
                    selectTargetActor(0, true);
                    return;
                }
            }
        } else if (SceneManager.isScriptRunning()) {
            if (SceneManager.mapNumber == 3 || SceneManager.mapNumber == 4 || SceneManager.mapNumber == 5) {
                // Intro cutscene: key '0' to skip
                if (Input.isKeyPressed(16)) {
                    SceneManager.animRewriteEnabled = true;
                    net.ByteBuffer request;
                    (request = createRequest(117)).writeByte(1);
                    // The 117 request is committed before the state change.
                    connection.clearReceiveBuffer();
                    enterState(true);
                    startTimer();
                    GameUtils.debugLog("跳过前情");
                }
            }
        }
    }

    private void renderFrame(Graphics g) {
        if (dialogState != 0) {
            SceneManager.paint(g);
            dialog.render(g);
            // State 22 in mode 0 uses overlay type 2; every other dialog uses type 0.
            if (BagScreen.getScreenState() == 22 && BagScreen.mode == 0) {
                drawOverlay(g, (byte) 2, 1, GameConfig2.dialogFace);
            } else {
                drawOverlay(g, (byte) 0, 1, GameConfig2.dialogFace);
            }
        } else {
            SceneManager.paint(g);

            if (hudMode == 1) {
                GameUtils.drawTransition(g);
            }

            drawStatusPanel(g);
            if (SceneManager.mapNumber == 0 && getTutorialStep() >= 1 && getTutorialStep() < 10) {
                BagScreen.drawFrame(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
                // Drawn again after the tutorial panel so the status panel stays on top of it.
                drawStatusPanel(g);

                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                boolean hilight = false;
                // Each tutorial step n has its own hint. The hint blinks on alternate frames while
                // the step equals n and stays lit once the step is past n, so earlier hints remain
                // visible.
                if (getTutorialStep() == 1) {
                    hilight = (GameScreen.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 1) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[95], 29, 30, 20);
                    g.setColor(0xffff00);
                    g.fillRect(38, 12, 2, 15);
                }

                hilight = false;
                if (getTutorialStep() == 2) {
                    hilight = (GameScreen.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 2) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[96], 104, 5, 20);
                    g.setColor(0xffff00);
                    g.fillRect(90, 10, 12, 2);
                }

                hilight = false;
                if (getTutorialStep() == 3) {
                    hilight = (GameScreen.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 3) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[97], 78, 20, 20);
                    g.setColor(0xffff00);
                    g.fillRect(63, 23, 14, 2);
                }

                hilight = false;
                if (getTutorialStep() == 4) {
                    hilight = (GameScreen.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 4) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[98], 190, 53, 20);
                    g.setColor(0xffff00);
                    g.fillRect(202, 37, 2, 14);
                }

                hilight = false;
                if (getTutorialStep() == 5) {
                    hilight = (GameScreen.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 5) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[99], 17, 217, 20);
                    g.drawImage(images[100], 17, 237, 20);
                    g.setColor(0xffff00);
                    g.fillRect(43, 253, 2, 34);
                }
                hilight = false;
                if (getTutorialStep() == 6) {
                    hilight = (GameScreen.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 6) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[101], 179, 264, 20);
                    g.setColor(0xffff00);
                    g.fillRect(202, 280, 2, 33);
                }

            }

            drawMyInfo(g);

            // Arrow pointing the player towards the tutorial target
            if (!SceneManager.isScriptRunning()
                    && GameUtils.getState() == GameUtils.STATE_IDLE) {
                int dir = -1;
                // The arrow shows on 2 of every 4 frames. A target id takes priority over the
                // target arg.
                if ((getTutorialTargetId() >= 0 || getTutorialTargetArg() >= 0)
                        && ((GameScreen.frameCounter & 3) < 2)) {
                    if (getTutorialTargetId() >= 0) {
                        GameActor actor;
                        // If no actor has this id, dir stays -1 and no arrow is drawn.
                        if ((actor = findActorById(getTutorialTargetId())) != null) {
                            int deltaX = 0;
                            int deltaY = 0;
                            deltaX = actor.posX - SceneManager.playerObject.posX;
                            deltaY = actor.posY - SceneManager.playerObject.posY;
                            // Within 32 px (Manhattan distance), no arrow is drawn. Otherwise, a
                            // horizontal gap under 32 px points up or down, and a larger gap
                            // points right or left. Example: a delta of (20, -50) points up; (40,
                            // 5) points right.
                            if (Math.abs(deltaX) + Math.abs(deltaY) < 32) {
                                dir = -1;
                            } else if (deltaX > 0) {
                                // right
                                if (Math.abs(deltaX) < 32) {
                                    if (deltaY < 0) {
                                        //up
                                        dir = 0;
                                    } else {
                                        //down
                                        dir = 2;
                                    }
                                } else {
                                    //right
                                    dir = 1;
                                }
                            } else {
                                if (Math.abs(deltaX) < 32) {
                                    if (deltaY < 0) {
                                        //up
                                        dir = 0;
                                    } else {
                                        //down
                                        dir = 2;
                                    }
                                } else {
                                    //left
                                    dir = 3;
                                }
                            }
                        }
                    } else {
                        dir = getTutorialTargetArg();
                        GameUtils.debugLog("dir=" + dir);
                    }
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // Directions 0..3 are up, right, down, left. Up reuses images[94] and left
                    // reuses images[93] through drawRotatedRegion.
                    if (dir == 0) {
                        Input.drawRotatedRegion(g, images[94], 0, 0, 33, 23, 1,
                                SceneManager.playerObject.getScreenX() - 16,
                                SceneManager.playerObject.getScreenY() - 38 - 23,
                                20);
                    } else if (dir == 1) {
                        g.drawImage(images[93], SceneManager.playerObject.getScreenX() + 5, SceneManager.playerObject.getScreenY() - 24, 20);
                    } else if (dir == 2) {
                        g.drawImage(images[94], SceneManager.playerObject.getScreenX() - 16, SceneManager.playerObject.getScreenY() + 5, 20);
                    } else if (dir == 3) {
                        Input.drawRotatedRegion(g, images[93], 0, 0, 23, 33, 2,
                                SceneManager.playerObject.getScreenX() - 5 - 23,
                                SceneManager.playerObject.getScreenY() - 33,
                                20);
                    }
                }

            } else if (SceneManager.isScriptRunning()
                    && (SceneManager.mapNumber == 3 || SceneManager.mapNumber == 4
                    || SceneManager.mapNumber == 5)) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0xffffff);
                g.drawString("按'0'跳过", GameConfig.screenWidth, 3, Graphics.RIGHT | Graphics.TOP);
            } else {

                drawSoftKeys(g, -1, -1, false);
            }
            // Flash the whole screen white once
            if (clearScreen) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Reset right after drawing so the flash lasts one frame.
                clearScreen = false;
            }
        }
        // Message overlay (drawn on top)
        drawMessages(g);
    }

    private static void loadMinimap() {
        minimapImage = SceneManager.renderMinimap(0);
    }

    private static void drawMinimap(Graphics g, int x, int y) {
        if (minimapImage != null) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int mw = minimapImage.getWidth();
            int mh = minimapImage.getHeight();
            x += 2;
            y += 2;
            g.drawImage(minimapImage, x, y, 20);

            // Border
            g.setColor(0x0);
            // drawRect covers width+1 pixels. The image spans x..x+mw-1, so the white rect spans
            // x-1..x+mw and the black one spans x-2..x+mw+1. This gives a one pixel white frame
            // and then a one pixel black frame. The shift by 2 above keeps the black edge at the
            // given origin.
            g.drawRect(x - 2, y - 2, mw + 3, mh + 3); // W+3 for border
            g.setColor(0xffffff);
            g.drawRect(x - 1, y - 1, mw + 1, mh + 1);
            // Player dot (flickering white)
            if ((GameScreen.frameCounter & 7) < 4) {
                // One minimap pixel stands for one tile. The dot shows on 4 frames of every 8.
                g.fillRect(x + (SceneManager.playerObject.posX / GameConfig.tileSize),
                        y + (SceneManager.playerObject.posY / GameConfig.tileSize), 2, 2);
            }
            Unit actor;

            // Other entities
            for (int i = 1; i < SceneManager.maxObjects; i++) {
                // Index 0 is not drawn in this loop, and every object is treated as a Unit.
                if (SceneManager.objects[i].active) {
                    if ((actor = (Unit) SceneManager.objects[i]).isNeutralType() && actor.selectMode > 0) {
                        // Marker cut from icon 91
                        if (actor.selectMode == 1) {
                            // Selection modes 1 to 3 cut different columns from images[91]. The
                            // marker bobs by 1 px, changing every two frames.
                            drawClippedImage(g, images[91], x + (actor.posX / GameConfig.tileSize) - 1,
                                    y + (actor.posY / GameConfig.tileSize) - 6 - ((GameScreen.frameCounter & 3) < 2 ? 0 : 1), 0, 0, 2, 6);
                        } else if (actor.selectMode == 2) {
                            drawClippedImage(g, images[91], x + (actor.posX / GameConfig.tileSize) - 1,
                                    y + (actor.posY / GameConfig.tileSize) - 6 - ((GameScreen.frameCounter & 3) < 2 ? 0 : 1), 5, 0, 3, 6);
                        } else if (actor.selectMode == 3) {
                            drawClippedImage(g, images[91], x + (actor.posX / GameConfig.tileSize) - 1,
                                    y + (actor.posY / GameConfig.tileSize) - 6 - ((GameScreen.frameCounter & 3) < 2 ? 0 : 1), 2, 0, 3, 6);
                        }
                    } else {
                        if (actor.canAttack()) {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            if (actor.isSelectable()) {
                                g.setColor(0xff0000);
                            } else {

                                g.setColor(0xffffff);
                            }
                            g.fillRect(x + (actor.posX / GameConfig.tileSize),
                                    y + (actor.posY / GameConfig.tileSize), 2, 2);
                        } else if (actor.isHostile() && battleState2 >= 0) {
                            // Hostile: red dot unless locked
                            if (!actor.isLocked()) {

                                g.setColor(0xff0000);
                            } else {
                                g.setColor(0xffffff);
                            }
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            g.fillRect(x + (actor.posX / GameConfig.tileSize),
                                    y + (actor.posY / GameConfig.tileSize), 2, 2);
                        }

                    }
                }
            }

            // Yellow dots for flagged slots
            if (battleState2 < 0) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0xffff00);
                for (int i = 0; i < slotCount; i++) {
                    // slotX and slotY are already in minimap pixels, so they are not divided by
                    // tileSize.
                    if (skillIds[i] > 0 && slotDirty[i] == 1) {
                        g.fillRect(x + (slotX[i]), y + (slotY[i]), 2, 2);
                    }
                }
            }
        }
    }

    private static void initPlayer() {
        GameUtils.debugLog("PLAYER");
        // Player uses animation set 0
        SceneManager.playerObject.active = true;
        SceneManager.playerObject.animId = 0;
        // animId must be set first, because the animation is looked up by it.
        SceneManager.playerObject.animation = SceneManager.animations[SceneManager.playerObject.animId];
        SceneManager.playerObject.useAltCheck = true;
        SceneManager.playerObject.moveInDirection(0);
        SceneManager.playerObject.setAction(0, true);
        ((GameActor) SceneManager.playerObject).flags = 14;
    }

    private static byte readMoveKey() {
        // Checks run in a fixed order, so with several keys held the first matching bit wins; -1
        // means no key. readMoveKeyPressed must keep the same mapping.
        if (Input.isKeyHeld(1)) {
            return 0;
        }
        if (Input.isKeyHeld(2)) {
            return 4;
        }
        if (Input.isKeyHeld(4)) {
            return 6;
        }
        if (Input.isKeyHeld(8)) {
            return 2;
        }
        return -1;
    }

    private static byte readMoveKeyPressed() {
        // Same bit-to-value mapping as readMoveKey, but for repeated presses.
        if (Input.isKeyRepeated(1)) {
            return 0;
        }
        if (Input.isKeyRepeated(2)) {
            return 4;
        }
        if (Input.isKeyRepeated(4)) {
            return 6;
        }
        if (Input.isKeyRepeated(8)) {
            return 2;
        }
        return -1;
    }

    /*
     * Screen that turns key input into the player's actions each tick. It is driven by the player's
     * actionId, frameIndex and frameTimer, and by the static skill fields below.
     */

	/**
	 * Runs once per tick for the local player and does nothing unless scripts are enabled and both
	 * autoBattle and animState are zero or negative. The switch handles actionIds 0 to 11 and never
	 * sets an id above 11. The attackState chain below only handles ids 12 and up. So each tick at
	 * most one of the two handles the player, and the chain sees any action the switch just set.
	 */
	private void updatePlayerState() {
		if (SceneManager.areScriptsEnabled() && autoBattle <= 0 && animState <= 0) {
			// -1 means no direction key. Directions run 0 to 7, and (d + 4) & 7 is the opposite
			// one, so 2 + 4 gives 6. Offsets below put direction 6 at negative x and direction 2
			// at positive x.
			byte keyDirection = readMoveKey();
			switch (SceneManager.playerObject.actionId) {
				case 0:
					// With a target selected, the direction keys (masks 1, 2, 4, 8) change the
					// selection. The rest of the idle handling is skipped this tick, including
					// movement.
					if (targetActor != null) {
						if (Input.isKeyPressed(1) || Input.isKeyPressed(2)
								|| Input.isKeyPressed(4) || Input.isKeyPressed(8)) {
							selectTargetActor(0, false);
						}
						break;
					}
					if (keyDirection != -1) {
						if ((keyDirection == 0 || keyDirection == 4) && lastDirection != keyDirection && mapId >= 0) {
							// Sets the last send time 800 ms into the past, so any later measure
							// of time since that send reads 800 ms more. This happens only when
							// the direction changes into 0 or 4 on a map whose mapId is not
							// negative. Because lastDirection starts at -1, the first press of 0
							// or 4 also counts as a change.
							lastPositionSendTime = System.currentTimeMillis() - 800L;
						}
						SceneManager.playerObject.setFacing(keyDirection);
						SceneManager.playerObject.setAction(1, false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 2048);
						lastDirection = keyDirection;
					} else if (Input.isKeyHeld(1048576)) {
						if (autoAttack) {
							SceneManager.playerObject.setAction(3, false);
						}
					} else if (Input.isKeyPressed(32)) {
						// The tool index is cancelFlag * 5 plus the key's slot. For example,
						// cancelFlag 1 and mask 2048 give 5 + 2 = 7.
						useHandyTool(cancelFlag * 5 + 0);
					} else if (Input.isKeyPressed(128)) {
						useHandyTool(cancelFlag * 5 + 1);
					} else if (Input.isKeyPressed(2048)) {
						useHandyTool(cancelFlag * 5 + 2);
					} else if (Input.isKeyPressed(8192)) {
						useHandyTool(cancelFlag * 5 + 3);
					} else if (Input.isKeyPressed(16384)) {
						useHandyTool(cancelFlag * 5 + 4);
					} else if (Input.isKeyPressed(32768)) {
						// Flips between the two tool banks and sets confirmFlag to 10.
						confirmFlag = 10;
						cancelFlag = (byte) (1 - cancelFlag);
					} else if (Input.isKeyPressed(16)) {
						BagScreen.chatForm.open(null, 0, -1);
						XMessage.display.setCurrent(BagScreen.chatForm);
					}
					break;
				case 1:
					// Any result other than -1 switches into action 2 at speed 3072, even when
					// keyDirection is -1.
					if (readMoveKeyPressed() != -1) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 3072);
						SceneManager.playerObject.setAction(2, false);
					} else if (keyDirection == -1) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (lastDirection != keyDirection) {
						SceneManager.playerObject.setFacing(keyDirection);
						SceneManager.playerObject
								.applyDirectionVelocity(keyDirection, 2048);
						lastDirection = keyDirection;
					} else {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 2048);
					}
					// on tile 13 every second tick spawns object 181
					if (SceneManager.getCollision(0, SceneManager.playerObject.posX / GameConfig.tileSize, SceneManager.playerObject.posY / GameConfig.tileSize) == 13 && Input.frameCount % 2 == 0) {
						GameActor effect = (Unit) SceneManager.spawnObject(-1, -1, 181, 0, SceneManager.playerObject.getDirection(),
								16, 0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						// spawnObject can return null here, so the result is only used after a
						// check.
						if (effect != null) {
							effect.heightOffset = -10;
						}
					}
					break;
				case 2:
					// When the animation ends, directions 0 and 4 stop the player in idle and any
					// other direction keeps walking at 2048.
					if (SceneManager.playerObject.frameEnd) {
						if (lastDirection == 0 || lastDirection == 4) {
							SceneManager.playerObject.applyDirectionVelocity(lastDirection, 0);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.applyDirectionVelocity(lastDirection, 2048);
							SceneManager.playerObject.setAction(1, false);
						}
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						// Tile 12 suppresses this spawn.
						if (SceneManager.getCollision(0, SceneManager.playerObject.posX / GameConfig.tileSize, SceneManager.playerObject.posY / GameConfig.tileSize) != 12) {
							SceneManager.spawnObject(-1, -1, 138, 0,
									SceneManager.playerObject.getDirection(), 16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
						}
					}
					break;
				case 3:
					// When the animation ends, holding the attack key advances the combo and
					// releasing it returns to idle. Until then comboAttack runs on every tick.
					if (SceneManager.playerObject.frameEnd) {
						if (Input.isKeyHeld(1048576)) {
							SceneManager.playerObject.setAction(4, false);
						} else {
							SceneManager.playerObject.setAction(0, false);
						}
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
					} else {
						attackTarget(SceneManager.playerObject,
								SceneManager.playerObject.actionId, null);
					}
					break;
				case 4:
					if (SceneManager.playerObject.frameEnd) {
						if (Input.isKeyHeld(1048576)) {
							SceneManager.playerObject.setAction(5, false);
						} else {
							SceneManager.playerObject.setAction(0, false);
						}
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
					} else {
						attackTarget(SceneManager.playerObject,
								SceneManager.playerObject.actionId, null);
					}
					break;
				case 5:
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
						SceneManager.playerObject.moveInDirection(0);
					} else {
						attackTarget(SceneManager.playerObject,
								SceneManager.playerObject.actionId, null);
					}
					break;
				case 6:
					// While playing, overlay and shake are forced off and the player is held still
					// on every tick.
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						if (SceneManager.isOverlayActive()) {
							SceneManager.setOverlay(false);
						}
						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.moveInDirection(0);
					}
					break;
				case 7:
				case 8:
					// Jump phases 1 and 3 show action 7, phases 2 and 4 or more show action 8, and
					// phase 0 lands in idle. A negative phase leaves the action as it is.
					if (SceneManager.playerObject.getJumpPhase() == 1 || SceneManager.playerObject.getJumpPhase() == 3) {
						SceneManager.playerObject.setAction(7, false);
						break;
					}
					if (SceneManager.playerObject.getJumpPhase() == 2 || SceneManager.playerObject.getJumpPhase() >= 4) {
						SceneManager.playerObject.setAction(8, false);
						break;
					}
					if (SceneManager.playerObject.getJumpPhase() == 0) {
						SceneManager.playerObject.setAction(0, false);
					}
					break;
				// The animation restarts at its end, so nothing here leaves action 10.
				case 10:
					SceneManager.playerObject.moveInDirection(0);
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.resetFrame();
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
					}
					break;
				case 9:
					if (keyDirection == -1) {
						SceneManager.playerObject.moveInDirection(0);
					} else {
						if (lastDirection != keyDirection) {
							SceneManager.playerObject.setFacing(keyDirection);
							SceneManager.playerObject.applyDirectionVelocity(keyDirection, 2048);
							lastDirection = keyDirection;
						} else {
							SceneManager.playerObject.applyDirectionVelocity(keyDirection, 2048);
						}
					}
					// Either soft key leaves this mode through setState(1), and input is cleared
					// as the last step.
					if (Input.isLeftSoftPressed() || Input.isRightSoftPressed()) {
						setState((byte) 1);

						BagScreen.loadImages2(false);

						Input.clearInput();
					}
					break;
				case 11:
					SceneManager.playerObject.moveInDirection(0);
					// When the animation ends, every selectable active object takes the player as
					// target and is put in state 11 with anim 8.
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShake(8, true);
						SceneManager.playerObject.setAction(0, false);

						// Every scan starts at slot 1, so slot 0 is never visited. Each active
						// slot from 1 to maxObjects - 1 is cast to Unit, so those slots must hold
						// Unit objects.
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								final Unit actor = (Unit) SceneManager.objects[i];
								if (actor.isSelectable()) {
									actor.setFollowTarget(SceneManager.playerObject);
									actor.changeState((byte) 11);
									actor.playAnim(8);
								}
							}
						}
					}
					break;
			}
			Unit effect;
			// The same actionId means a different skill under each attackState. For example, actionId
			// 15 is a dash strike under 0, a targeted cast under 1, a spawn at ±60 under 3 and a
			// multi-hit projectile under 2. An attackState outside 0 to 3 leaves every id from 12
			// up without a handler, so such an animation never returns to 0 here.
			if (attackState == 0) {
				if (SceneManager.playerObject.actionId == 14) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						// No frameTimer test here, so an object is spawned on every tick that
						// frame 1 stays on screen.
						effect = (Unit) SceneManager.spawnObject(-1, -1, -8, -1,
								SceneManager.playerObject.getDirection(), 8,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.actionId == 15) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						// Frame 1 drives the player at 3072 and frame 6 stops him. On the first
						// tick of frame 6 the blast spawns 14 px ahead and 10 px lower, and
						// everything within 50 is hit.
						SceneManager.playerObject.moveInDirection(3072);
					} else if (SceneManager.playerObject.frameIndex == 6) {
						SceneManager.playerObject.moveInDirection(0);
						if (SceneManager.playerObject.frameTimer == 0) {
							int atkOffsetX = 0;
							if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -14;
							} else if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 14;
							}
							effect = (Unit) SceneManager.spawnObject(-1, -1, 14, 0,
									SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX
											+ atkOffsetX,
									SceneManager.playerObject.posY + 10);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}

							SceneManager.setShake(8, true);

							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Unit target = (Unit) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isWithinRangeOf(target, 50)) {
											attackTarget(SceneManager.playerObject, target, 101);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 16) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 3) {
						// Directions 2 and 6 drop the spawn 5 px. No frameTimer test, so it spawns
						// on every tick of frame 3.
						int atkOffsetY = 0;
						if (SceneManager.playerObject.getDirection() == 6 || SceneManager.playerObject.getDirection() == 2) {
							atkOffsetY = 5;
						}
						effect = (Unit) SceneManager.spawnObject(-1, -1, 13, 0,
								SceneManager.playerObject.getDirection(),
								16, 0, SceneManager.playerObject.posX + 0,
								SceneManager.playerObject.posY
										+ atkOffsetY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.actionId == 24) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2 || SceneManager.playerObject.frameIndex == 3) {
						if (SceneManager.playerObject.frameIndex == 1) {
							effect = (Unit) SceneManager.spawnObject(-1, -1, 157,
									0, SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.moveInDirection(4864);
							}
							SceneManager.playerObject.moveInDirection(4864);
						}
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if ((SceneManager.playerObject.isFrontBlocked(target, 65, 15, 45)) && !hasSkillTarget(target.uid)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Unit) SceneManager.playerObject, target, 115);
									}
								}
							}
						}
					} else if (SceneManager.playerObject.frameIndex == 4) {
						SceneManager.playerObject.moveInDirection(0);
					}
				} else if (SceneManager.playerObject.actionId == 22) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						for (int k = 1; k < SceneManager.maxObjects; k++) {
							if (SceneManager.objects[k].active) {
								Unit target = (Unit) SceneManager.objects[k];
								if (target.isSelectable()) {
									// Axis-box test: a target is hit only when dxTo is under 55
									// and dyTo is under 16.
									if (SceneManager.playerObject.dxTo(target) < 55
											&& SceneManager.playerObject.dyTo(target) < 16) {
										attackTarget((Unit) SceneManager.playerObject, target, 112);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 29) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.actionId == 25) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.actionId == 26) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.actionId == 27) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.actionId == 28) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.actionId == 23) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 73, 15, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Unit) SceneManager.playerObject, target, 107);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 17) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else {
						// Overlay is on from frame 4 until frame 7. The spawn happens once, on the
						// first tick of frame 8.
						if (SceneManager.playerObject.frameIndex == 4) {
							SceneManager.setOverlay(true);
						}
						if (SceneManager.playerObject.frameIndex == 7) {
							SceneManager.setOverlay(false);
						} else if (SceneManager.playerObject.frameIndex == 8 && SceneManager.playerObject.frameTimer == 0) {
							effect = (Unit) SceneManager.spawnObject(-1, -1, 7, 0, 0,
									-32752, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY + 3);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
							SceneManager.setShake(8, true);
						}
					}
				} else if (SceneManager.playerObject.actionId == 18) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						SceneManager.setOverlay(true);
					} else if (SceneManager.playerObject.frameIndex == 4) {
						// At frame 4 the overlay goes off and the player is pushed back at 1024.
						SceneManager.setOverlay(false);
						SceneManager.playerObject.moveOpposite(1024);
					} else if (SceneManager.playerObject.frameIndex >= 5) {
						int atkOffsetX = 0;
						// Frames 5 and 8 spawn 70 px ahead for directions 2 and 6, or at the
						// player for other directions, on every tick of those frames.
						if (SceneManager.playerObject.frameIndex == 5
								|| SceneManager.playerObject.frameIndex == 8) {
							if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 70;
							} else if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -70;
							}
							effect = (Unit) SceneManager.spawnObject(-1, -1, 5, 0,
									SceneManager.playerObject.getDirection(),
									-32752, 0,
									SceneManager.playerObject.posX + atkOffsetX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
						}

						// A single hit pass, on the first tick of frame 10, over a 100 by 25 box.
						if (SceneManager.playerObject.frameIndex == 10 && SceneManager.playerObject.frameTimer == 0) {
							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Unit target = (Unit) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isBlockingCollision(SceneManager.objects[i], 100, 25, 0, 0)) {
											attackTarget(SceneManager.playerObject, target, 102);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 21) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						if (SceneManager.playerObject.frameTimer == 0) {
							SceneManager.setOverlay(true);
							int atkOffsetX = 0;
							// The x offset is the reverse of most skills here: direction 2 gives
							// -15. The object appears 40 px above the player.
							if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = -15;
							} else if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = 15;
							}
							SceneManager.spawnObject(-1, -1, 40, 0, 0,
									-32752, 0, SceneManager.playerObject.posX
											+ atkOffsetX,
									SceneManager.playerObject.posY - 40);
						}
					} else {
						// The charge speeds up through frames 2 to 5 (1024, 2048, 3840, 2048).
						// Frames 3 to 5 set it only on their first tick.
						if (SceneManager.playerObject.frameIndex == 2) {
							SceneManager.setOverlay(false);
							SceneManager.playerObject.moveInDirection(1024);
						} else if (SceneManager.playerObject.frameIndex == 3) {
							if (SceneManager.playerObject.frameTimer == 0) {
								SceneManager.playerObject.moveInDirection(2048);
							}
						} else if (SceneManager.playerObject.frameIndex == 4) {
							if (SceneManager.playerObject.frameTimer == 0) {
								SceneManager.playerObject.moveInDirection(3840);
							}
						} else {
							if (SceneManager.playerObject.frameIndex == 5
									&& SceneManager.playerObject.frameTimer == 0) {
								SceneManager.playerObject.moveInDirection(2048);
							}
						}
						// Used as a flag. The first selectable actor within a 16 by 16 box ends
						// the charge and switches to action 19. Only that actor is turned.
						int atkIndex = 0;

						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isBlockingCollision(SceneManager.objects[i], 16, 16, 0, 0)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
										atkIndex = 1;
										break;
									}
								}
							}
						}
						if (atkIndex != 0) {
							SceneManager.playerObject.moveInDirection(0);
							SceneManager.playerObject.setAction(19, false);
						}
					}
				} else if (SceneManager.playerObject.actionId == 19) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setOverlay(false);
						SceneManager.playerObject.setAction(0, false);
					} else {
						// The overlay is on for frames 1 to 29 and off from frame 30. Odd frames
						// set colour 16777215 (0xFFFFFF) and hit, so frames 1, 3, up to 29 strike
						// on every tick they last.
						if (SceneManager.playerObject.frameIndex >= 30) {
							SceneManager.setOverlay(false);
						} else if (SceneManager.playerObject.frameIndex >= 1) {
							SceneManager.setOverlay(true);
							if ((SceneManager.playerObject.frameIndex & 1) == 1) {
								SceneManager.setOverlayColor(16777215);
								for (int i = 1; i < SceneManager.maxObjects; i++) {
									if (SceneManager.objects[i].active) {
										Unit target = (Unit) SceneManager.objects[i];
										if (target.isSelectable()) {
											if (SceneManager.playerObject.isBlockingCollision(target, 65, 15, 40, 15)) {
												SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
												attackTarget((Unit) SceneManager.playerObject, target, 106);
											}
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 20) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.setAction(0, false);
					} else {
						// Shake stays on for the whole animation and is turned off only at its
						// end.
						SceneManager.setShakeRandom(true);
						if (SceneManager.playerObject.frameIndex == 5) {
							// Both random values are drawn on every tick of frame 5, even on ticks
							// that do not use them.
							int randX = GameUtils.randomInt(SceneManager.playerObject.posX - 110,
									SceneManager.playerObject.posX + 110);
							int randY = GameUtils.randomInt(
									SceneManager.playerObject.posY - 110,
									SceneManager.playerObject.posY + 110);
							// Frame 5 spawns 20 px left on tick 0 and 20 px right on tick 3. On
							// every even tick it also spawns at a random point within ±110 of the
							// player.
							if (SceneManager.playerObject.frameTimer == 0) {
								effect = (Unit) SceneManager.spawnObject(-1, -1, 10,
										0, SceneManager.playerObject.getDirection(),
										16, 0, SceneManager.playerObject.posX - 20,
										SceneManager.playerObject.posY);
								if (effect != null) {
									effect.commander = SceneManager.playerObject;
								}
							} else if (SceneManager.playerObject.frameTimer == 3) {
								effect = (Unit) SceneManager.spawnObject(-1, -1, 10,
										0, SceneManager.playerObject.getDirection(),
										16, 0, SceneManager.playerObject.posX + 20,
										SceneManager.playerObject.posY);
								if (effect != null) {
									effect.commander = SceneManager.playerObject;
								}

							}
							if ((SceneManager.playerObject.frameTimer & 1) == 0) {
								effect = (Unit) SceneManager.spawnObject(-1, -1, 10, 0, SceneManager.playerObject.getDirection(), 16, 0, randX, randY);
								if (effect != null) {
									effect.commander = SceneManager.playerObject;
								}
							}
						}
					}
				}
			} else if (attackState == 1) {
				// cast states wait until the cast time has passed
				if (SceneManager.playerObject.actionId == 13) {
					// Elapsed milliseconds are floored to whole seconds before the compare. With
					// castDuration 2, 1999 ms gives 1 and keeps waiting, and 2000 ms passes. A
					// castDuration of 0 or less passes on the first tick.
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(14, false);
					}
				} else if (SceneManager.playerObject.actionId == 14) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						effect = (Unit) SceneManager.spawnObject(-1, -1, -10, -1,
								SceneManager.playerObject.getDirection(), 8,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
						}
					}
				} else if (SceneManager.playerObject.actionId == 37) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 73, 15, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Unit) SceneManager.playerObject, target,
												221);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 38) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2 || SceneManager.playerObject.frameIndex == 3) {
						if (SceneManager.playerObject.frameIndex == 1) {
							effect = (Unit) SceneManager.spawnObject(-1, -1, 157,
									0, SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.moveInDirection(4864);
							}
							SceneManager.playerObject.moveInDirection(4864);
						}
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 65, 15, 45) && !hasSkillTarget(target.uid)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Unit) SceneManager.playerObject, target, 211);
									}
								}
							}
						}
					} else if (SceneManager.playerObject.frameIndex == 4) {
						SceneManager.playerObject.moveInDirection(0);
					}
				} else if (SceneManager.playerObject.actionId == 15) {
					// The use message is sent once, on the tick the cast moves into 16. If no
					// target is left, the cast is dropped with a tip and returns to idle.
					// Direction keys can change the target until the cast time is up.
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						Unit lockedTarget = getTargetActor();
						if (lockedTarget == null) {
							insertTip("失去目标,无法释放", true);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.setAction(16, false);
							sendUseMessage(2, -1, 1, lockedTarget);
						}
					} else if (Input.isKeyPressed(1)
							|| Input.isKeyPressed(2)
							|| Input.isKeyPressed(4)
							|| Input.isKeyPressed(8)) {
						selectTargetActor(1, false);
					}
				} else if (SceneManager.playerObject.actionId == 16) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else {
						// The target is cleared only when the spawn succeeded. A null spawn leaves
						// it selected for the next tick.
						Unit lockedTarget = getTargetActor();
						if (lockedTarget != null
								&& SceneManager.playerObject.frameIndex == 3 && SceneManager.playerObject.frameTimer == 0) {
							effect = (Unit) SceneManager.spawnObject(-1, -1,
									15, 0, 0, 16, 0, lockedTarget.posX,
									lockedTarget.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
								effect.rallyTarget = lockedTarget;
								clearTargetActor();
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 17) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(18, false);
					}
				} else if (SceneManager.playerObject.actionId == 18) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 ||
							SceneManager.playerObject.frameIndex == 2 ||
							SceneManager.playerObject.frameIndex == 4 ||
							SceneManager.playerObject.frameIndex == 5) {
						// Frames 1, 2, 4 and 5 spawn on every tick, 70 px ahead for directions 2
						// and 6. The y offset depends on the frame: 0, -20, +20 and +10.
						int atkOffsetX = 0;
						int atkOffsetY = 0;
						if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 70;
						} else if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -70;
						}

						if (SceneManager.playerObject.frameIndex == 2) {
							atkOffsetY = -20;
						} else if (SceneManager.playerObject.frameIndex == 4) {
							atkOffsetY = 20;
						} else if (SceneManager.playerObject.frameIndex == 5) {
							atkOffsetY = 10;
						}

						effect = (Unit) SceneManager.spawnObject(-1, -1, 17, 0,
								SceneManager.playerObject.getDirection(), 16, 0,
								SceneManager.playerObject.posX + atkOffsetX,
								SceneManager.playerObject.posY + atkOffsetY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.actionId == 20) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						effect = (Unit) SceneManager.spawnObject(-1, -1, 12, 0,
								SceneManager.playerObject.getDirection(), 8, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
						}
					}
				} else if (SceneManager.playerObject.actionId == 21) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(22, false);
					}
				} else if (SceneManager.playerObject.actionId == 22) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						effect = (Unit) SceneManager.spawnObject(-1, -1, 16, 0, 0, 16, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							// This object gets caster set rather than commander.
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.actionId == 23) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(24, false);
					}
				} else if (SceneManager.playerObject.actionId == 31) {
					// Unlike states 15 and 29, this transition sends no use message.
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						Unit lockedTarget = getTargetActor();
						if (lockedTarget == null) {
							insertTip("失去目标,无法释放", true);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.setAction(32, false);
						}
					} else if (Input.isKeyPressed(1)
							|| Input.isKeyPressed(2)
							|| Input.isKeyPressed(4)
							|| Input.isKeyPressed(8)) {
						selectTargetActor(1, false);
					}
				} else if (SceneManager.playerObject.actionId == 32) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 3 && SceneManager.playerObject.frameTimer == 0) {
						Unit lockedTarget = getTargetActor();
						if (lockedTarget != null) {
							effect = (Unit) SceneManager.spawnObject(-1, -1, 137, 0, 0, 16, 0, lockedTarget.posX, lockedTarget.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
								effect.rallyTarget = lockedTarget;
								clearTargetActor();
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 33) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(34, false);
					}
				} else if (SceneManager.playerObject.actionId == 34) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						effect = (Unit) SceneManager.spawnObject(-1, -1, -11, -1,
								SceneManager.playerObject.getDirection(), 8, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
						}
					}
				} else if (SceneManager.playerObject.actionId == 35) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(36, false);
					}
				} else if (SceneManager.playerObject.actionId == 36) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.setAction(0, false);
					} else {
						SceneManager.setShakeRandom(true);
						// From frame 1 on, three objects are spawned every tick: 20 px left, 20 px
						// right and one at a random point within ±100. Only the last one assigned
						// is held in effect at each check.
						if (SceneManager.playerObject.frameIndex > 0) {

							int randX = GameUtils.randomInt(SceneManager.playerObject.posX - 100, SceneManager.playerObject.posX + 100);
							int randY = GameUtils.randomInt(
									SceneManager.playerObject.posY - 100,
									SceneManager.playerObject.posY + 100);

							effect = (Unit) SceneManager.spawnObject(-1, -1, 137, 0,
									SceneManager.playerObject.getDirection(), 16, 0,
									SceneManager.playerObject.posX - 20,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
							effect = (Unit) SceneManager.spawnObject(-1, -1, 137, 0,
									SceneManager.playerObject.getDirection(), 16, 0,
									SceneManager.playerObject.posX + 20,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
							effect = (Unit) SceneManager.spawnObject(-1, -1, 137, 0,
									SceneManager.playerObject.getDirection(), 16, 0, randX,
									randY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 29) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						Unit lockedTarget = getTargetActor();
						if (lockedTarget == null) {
							insertTip("失去目标,无法释放", true);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.setAction(30, false);
							sendUseMessage(2, -1, 5, lockedTarget);
						}
					} else if (Input.isKeyPressed(1)
							|| Input.isKeyPressed(2)
							|| Input.isKeyPressed(4)
							|| Input.isKeyPressed(8)) {
						selectTargetActor(1, false);
					}
				} else if (SceneManager.playerObject.actionId == 30) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						Unit lockedTarget = getTargetActor();
						if (lockedTarget != null) {
							effect = (Unit) SceneManager.spawnObject(-1,
									-1, 11, 0, 0, 16, 0, lockedTarget.posX,
									lockedTarget.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
								effect.rallyTarget = lockedTarget;
								clearTargetActor();
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 27) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(28, false);
					}
				} else if (SceneManager.playerObject.actionId == 28) {
					if (SceneManager.playerObject.frameEnd) {

						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);

					} else if (SceneManager.playerObject.frameIndex > 1) {
						SceneManager.setShakeRandom(true);

						int randX = GameUtils.randomInt(SceneManager.playerObject.posX - 100, SceneManager.playerObject.posX + 100);
						int randY = GameUtils.randomInt(SceneManager.playerObject.posY - 100, SceneManager.playerObject.posY + 100);
						effect = (Unit) SceneManager.spawnObject(-1, -1, 102, 1, SceneManager.playerObject.getDirection(), 16, 0, randX, randY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				}
			} else if (attackState == 3) {
				if (SceneManager.playerObject.actionId == 12) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						Unit lockedTarget = getTargetActor();
						if (lockedTarget == null) {
							insertTip("失去目标,无法释放", true);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.setAction(13, false);
							sendUseMessage(2, -1, 0, lockedTarget);
						}
					} else if (Input.isKeyPressed(1)
							|| Input.isKeyPressed(2)
							|| Input.isKeyPressed(4)
							|| Input.isKeyPressed(8)) {
						// The same target cycling as the other casts, but in mode 2.
						selectTargetActor(2, false);
					}
				} else if (SceneManager.playerObject.actionId == 13) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						// The target is cleared right after this spawn whether or not the spawn
						// returned an object.
						Unit lockedTarget = getTargetActor();
						if (lockedTarget != null) {
							SceneManager.spawnObject(-1, -1, 34, 0,
									lockedTarget.getDirection(), -32752, 0,
									lockedTarget.posX, lockedTarget.posY);
							clearTargetActor();
						}
					}
				} else if (SceneManager.playerObject.actionId == 14) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(15, false);
					}
				} else if (SceneManager.playerObject.actionId == 15) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						int atkOffsetX = 0;
						if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -60;
						} else if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 60;
						}
						SceneManager.spawnObject(-1, -1, 38, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX
										+ atkOffsetX,
								SceneManager.playerObject.posY);
					}
				} else if (SceneManager.playerObject.actionId == 16) {
					// This message is sent with no target, so no target check happens.
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(17, false);
						sendUseMessage(2, -1, 4, null);
					}
				} else if (SceneManager.playerObject.actionId == 17) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 6) {
						// Defaults to +60, so directions other than 2 and 6 also spawn 60 px to
						// the right.
						int atkOffsetX = 60;
						if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -60;
						} else if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 60;
						}

						effect = (Unit) SceneManager.spawnObject(-1, -1, 35, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX
										+ atkOffsetX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.actionId == 32) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						SceneManager.spawnObject(-1, -1, 185, 0,
								SceneManager.playerObject.getDirection(), 8, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
					} else if (SceneManager.playerObject.frameIndex == 9) {
						effect = (Unit) SceneManager.spawnObject(-1, -1, -12, -1,
								SceneManager.playerObject.getDirection(), 8, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
						}
					}
				} else if (SceneManager.playerObject.actionId == 26) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(27, false);
						sendUseMessage(2, -1, 7, null);
					}
				} else if (SceneManager.playerObject.actionId == 27) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.actionId == 18) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(19, false);
					}
				} else if (SceneManager.playerObject.actionId == 19) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 6) {
						// Spawns on the player and on each of the first activeCount actors listed
						// in skillIds. Ids that resolve to no actor are skipped. This runs on
						// every tick of frame 6.
						SceneManager.spawnObject(-1, -1, 39, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						for (int k = 0; k < activeCount; k++) {
							GameActor member = findActorById(skillIds[k]);
							if (member != null) {
								SceneManager.spawnObject(-1, -1, 39, 0,
										member.getDirection(), -32752,
										0, member.posX, member.posY);
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 33) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(34, false);
						sendUseMessage(2, -1, 12, null);
					}
				} else if (SceneManager.playerObject.actionId == 34) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.actionId == 20) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(21, false);
					}
				} else if (SceneManager.playerObject.actionId == 21) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						SceneManager.spawnObject(-1, -1, 37, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						for (int k = 0; k < activeCount; k++) {
							GameActor member = findActorById(skillIds[k]);
							if (member != null) {
								SceneManager.spawnObject(-1, -1, 37, 0,
										member.getDirection(), -32752,
										0, member.posX, member.posY);
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 22) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(23, false);
						sendUseMessage(2, -1, 2, null);
					}
				} else if (SceneManager.playerObject.actionId == 23) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.actionId == 24) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(25, false);
					}
				} else if (SceneManager.playerObject.actionId == 25) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						SceneManager.spawnObject(-1, -1, 34, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						for (int k = 0; k < activeCount; k++) {
							GameActor member = findActorById(skillIds[k]);
							if (member != null) {
								SceneManager.spawnObject(-1, -1, 34, 0,
										member.getDirection(), -32752,
										0, member.posX, member.posY);
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 28) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 73, 15, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Unit) SceneManager.playerObject, target, 415);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 29) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2 || SceneManager.playerObject.frameIndex == 3) {
						if (SceneManager.playerObject.frameIndex == 1) {
							effect = (Unit) SceneManager.spawnObject(-1, -1, 157,
									0, SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.moveInDirection(4864);
							}
							SceneManager.playerObject.moveInDirection(4864);
						}
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 65, 15, 45) && !hasSkillTarget(target.uid)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
										attackTarget((Unit) SceneManager.playerObject, target, 410);
									}
								}
							}
						}
					} else if (SceneManager.playerObject.frameIndex == 4) {
						SceneManager.playerObject.moveInDirection(0);
					}
				}
			} else if (attackState == 2) {
				if (SceneManager.playerObject.actionId == 16) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						int atkOffsetX = 40;
						if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -40;
						} else if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 40;
						}
						// On every tick of frames 11, 14 and 17, spawns 40 px ahead and activates
						// object 8. Directions other than 2 and 6 use +40.
						if (SceneManager.playerObject.frameIndex == 11 || SceneManager.playerObject.frameIndex == 14 || SceneManager.playerObject.frameIndex == 17) {
							effect = (Unit) SceneManager.spawnObject(-1, -1, 22, 0,
									SceneManager.playerObject.getDirection(), 0, 0,
									SceneManager.playerObject.posX + atkOffsetX,
									SceneManager.playerObject.posY + 0);
							if (effect != null) {
								effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
								effect.commander = SceneManager.playerObject;
							}
							SceneManager.setShake(8, true);
						}
					}
				} else if (SceneManager.playerObject.actionId == 15) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						int atkOffsetX = 40;
						if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -40;
						} else if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 40;
						}
						if (SceneManager.playerObject.frameIndex == 11 || SceneManager.playerObject.frameIndex == 14 || SceneManager.playerObject.frameIndex == 17) {
							effect = (Unit) SceneManager.spawnObject(-1, -1, 24, 0,
									SceneManager.playerObject.getDirection(), 0, 0,
									SceneManager.playerObject.posX + atkOffsetX,
									SceneManager.playerObject.posY + 0);
							if (effect != null) {
								effect.moveInDirection(4096);
								effect.commander = SceneManager.playerObject;
							}
							SceneManager.setShake(8, true);
						}
					}
				} else if (SceneManager.playerObject.actionId == 17) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
						SceneManager.setShakeRandom(false);
					} else if (SceneManager.playerObject.frameIndex != 3 && SceneManager.playerObject.frameIndex != 6
							&& SceneManager.playerObject.frameIndex != 9 && SceneManager.playerObject.frameIndex != 12) {
						SceneManager.playerObject.moveOpposite(0);
					} else {
						// the skill level raises how many actors one strike hits
						int maxHits = 1;
						// Reads the skill in slot 3 of GameConfig2.skills.
						ItemInfo skill = GameConfig2.skills[3];
						if (skill.level > 0) {
							maxHits = skill.level + 1;
						}
						SceneManager.setShakeRandom(true);
						SceneManager.playerObject.moveOpposite(1536);
						int hits = 0;
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 320, 25, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
										attackTarget((Unit) SceneManager.playerObject, target, 301);
										if (++hits >= maxHits) {
											break;
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 19) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						// Leads into action 14, not idle. Action 14 carries the overlay and the
						// area hits.
						SceneManager.playerObject.setAction(14, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						SceneManager.setOverlay(true);
						SceneManager.spawnObject(-1, -1, 28, 0,
								SceneManager.playerObject.getDirection(), -32752, 0,
								SceneManager.playerObject.posX - 2,
								SceneManager.playerObject.posY - 6);
					}
				} else if (SceneManager.playerObject.actionId == 14) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.setOverlay(false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						SceneManager.setOverlay(true);
						SceneManager.setShakeRandom(true);
						// Each listed frame hits everything within 120 on every tick it lasts and
						// sets the overlay colour.
						if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2
								|| SceneManager.playerObject.frameIndex == 5 || SceneManager.playerObject.frameIndex == 6
								|| SceneManager.playerObject.frameIndex == 9 || SceneManager.playerObject.frameIndex == 10
								|| SceneManager.playerObject.frameIndex == 12 || SceneManager.playerObject.frameIndex == 13
								|| SceneManager.playerObject.frameIndex == 14 || SceneManager.playerObject.frameIndex == 15
								|| SceneManager.playerObject.frameIndex == 17 || SceneManager.playerObject.frameIndex == 18
								|| SceneManager.playerObject.frameIndex == 20 || SceneManager.playerObject.frameIndex == 21
								|| SceneManager.playerObject.frameIndex == 22 || SceneManager.playerObject.frameIndex == 23) {
							SceneManager.setOverlayColor(16777215);
							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Unit target = (Unit) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isWithinRangeOf(target, 120)) {
											attackTarget((Unit) SceneManager.playerObject, target, 302);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 12) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 3) {
						// Frame 3 spawns the beam on tick 0, 137 px ahead and 25 px up. After
						// that, odd ticks hit along a 320 by 25 box and even ticks only log.
						if (SceneManager.playerObject.frameTimer == 0) {
							int atkOffsetX = 0;
							int atkOffsetY = 0;
							if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -137;
								atkOffsetY = -25;
							} else if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 137;
								atkOffsetY = -25;
							}
							SceneManager.spawnObject(-1, -1, 21, 0, SceneManager.playerObject.getDirection(), -32752, 0, SceneManager.playerObject.posX + atkOffsetX, SceneManager.playerObject.posY + atkOffsetY);
						} else if ((SceneManager.playerObject.frameTimer & 1) == 0) {
							GameUtils.debugLog("L9Map.player_obj.m_dur ==== "
									+ SceneManager.playerObject.frameTimer);
						} else {
							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Unit target = (Unit) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isBlockingCollision(target, 320, 25, 0, 0)) {
											SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
											attackTarget(SceneManager.playerObject, target, 305);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 13) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						int atkOffsetX = 0;
						int atkOffsetY = 0;
						if (SceneManager.playerObject.getDirection() == 6 || SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 0;
							atkOffsetY = -40;
						}
						// Reset every tick so that commander is set only on a tick that spawned
						// object 27. Object 26 is never stored here, so it gets no commander.
						effect = null;
						if (SceneManager.playerObject.frameIndex == 1) {
							SceneManager.setShakeRandom(true);
							// Object 26 appears on tick 2 of frame 1. Object 27 follows further
							// out each time: ±45 on tick 3 of frame 2, ±55 on tick 1 of frame 4,
							// and ±75 and ±105 on ticks 0 and 4 of frame 5.
							if (SceneManager.playerObject.frameTimer == 2) {
								if (SceneManager.playerObject.getDirection() == 6 || SceneManager.playerObject.getDirection() == 2) {
									atkOffsetY = -40;
								}
								SceneManager.spawnObject(-1, -1, 26, 0,
										SceneManager.playerObject.getDirection(),
										0, 0, SceneManager.playerObject.posX + 0,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							}
						} else if (SceneManager.playerObject.frameIndex == 2) {
							if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -45;
								atkOffsetY = -40;
							} else if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 45;
								atkOffsetY = -40;
							}
							if (SceneManager.playerObject.frameTimer == 3) {
								effect = (Unit) SceneManager.spawnObject(-1, -1, 27,
										0, SceneManager.playerObject.getDirection(),
										0, 0,
										SceneManager.playerObject.posX
												+ atkOffsetX,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							}
						} else if (SceneManager.playerObject.frameIndex == 4) {
							SceneManager.setShakeRandom(true);
							if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -55;
								atkOffsetY = -40;
							} else if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 55;
								atkOffsetY = -40;
							}
							if (SceneManager.playerObject.frameTimer == 1) {
								effect = (Unit) SceneManager.spawnObject(-1, -1, 27,
										0, SceneManager.playerObject.getDirection(),
										0, 0,
										SceneManager.playerObject.posX
												+ atkOffsetX,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							}
						} else if (SceneManager.playerObject.frameIndex == 5) {
							SceneManager.setShakeRandom(true);
							if (SceneManager.playerObject.frameTimer == 0) {
								if (SceneManager.playerObject.getDirection() == 6) {
									atkOffsetX = -75;
									atkOffsetY = -40;
								} else if (SceneManager.playerObject.getDirection() == 2) {
									atkOffsetX = 75;
									atkOffsetY = -40;
								}
								effect = (Unit) SceneManager.spawnObject(-1, -1, 27,
										0, SceneManager.playerObject.getDirection(),
										0, 0,
										SceneManager.playerObject.posX
												+ atkOffsetX,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							} else if (SceneManager.playerObject.frameTimer == 4) {
								if (SceneManager.playerObject.getDirection() == 6) {
									atkOffsetX = -105;
									atkOffsetY = -40;
								} else if (SceneManager.playerObject.getDirection() == 2) {
									atkOffsetX = 105;
									atkOffsetY = -40;
								}
								effect = (Unit) SceneManager.spawnObject(-1, -1, 27,
										0, SceneManager.playerObject.getDirection(),
										0, 0,
										SceneManager.playerObject.posX
												+ atkOffsetX,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							}
						}
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.actionId == 18) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.setOverlay(false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						SceneManager.setOverlay(true);
						// Each listed frame sets the overlay colour and shake, and hits everything
						// within 120 on every tick it lasts.
						if (SceneManager.playerObject.frameIndex == 3 || SceneManager.playerObject.frameIndex == 4
								|| SceneManager.playerObject.frameIndex == 8 || SceneManager.playerObject.frameIndex == 9
								|| SceneManager.playerObject.frameIndex == 13 || SceneManager.playerObject.frameIndex == 14
								|| SceneManager.playerObject.frameIndex == 18 || SceneManager.playerObject.frameIndex == 19
								|| SceneManager.playerObject.frameIndex == 23 || SceneManager.playerObject.frameIndex == 24
								|| SceneManager.playerObject.frameIndex == 27
								|| SceneManager.playerObject.frameIndex == 28
								|| SceneManager.playerObject.frameIndex == 30
								|| SceneManager.playerObject.frameIndex == 31
								|| SceneManager.playerObject.frameIndex == 36
								|| SceneManager.playerObject.frameIndex == 37) {
							SceneManager.setOverlayColor(16777215);
							SceneManager.setShakeRandom(true);
							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Unit target = (Unit) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isWithinRangeOf(target, 120)) {
											attackTarget((Unit) SceneManager.playerObject, target, 320);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 20) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 73, 15, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Unit) SceneManager.playerObject, target, 313);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.actionId == 21) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2 || SceneManager.playerObject.frameIndex == 3) {
						if (SceneManager.playerObject.frameIndex == 1) {
							effect = (Unit) SceneManager.spawnObject(-1, -1, 157,
									0, SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.moveInDirection(4864);
							}
							SceneManager.playerObject.moveInDirection(4864);
						}
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Unit target = (Unit) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 65, 15, 45) && !hasSkillTarget(target.uid)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Unit) SceneManager.playerObject, target, 315);
									}
								}
							}
						}
					} else if (SceneManager.playerObject.frameIndex == 4) {
						SceneManager.playerObject.moveInDirection(0);
					}
				}
			}
		}
	}

    public static void sendPlayerPosition(boolean forceHidden) {
        if (SceneManager.isTransitioning())
            return;
        // Nothing is sent while the player stands where the last report put it; cameraX/cameraY
        // hold that last reported position, not a view offset.
        if (cameraX == SceneManager.playerObject.posX
                && cameraY == SceneManager.playerObject.posY)
            return;
        // Reports are throttled to one per 1500 ms, or one per 1000 ms while battleState2 is
        // non-negative. forceHidden skips only this throttle, never the unchanged-position check
        // above.
        int minDelay = 1500;
        if (battleState2 >= 0)
            minDelay = 1000;
        if (!forceHidden
                && System.currentTimeMillis() - lastPositionSendTime < minDelay)
            return;
        ByteBuffer buf = createRequest(72);
        buf.writeShort(SceneManager.playerObject.posX);
        buf.writeShort(SceneManager.playerObject.posY);
        connection.clearReceiveBuffer();
        // The last-sent position and time are stored only after the request is built, so a call
        // that returns early leaves the throttle untouched.
        cameraX = SceneManager.playerObject.posX;
        cameraY = SceneManager.playerObject.posY;
        lastPositionSendTime = System.currentTimeMillis();
    }

    /**
     * Sets the player's AI phase too. A state of 0 makes tickPlayerAction skip the per-frame
     * update.
     */
    public static void setPlayerState(int state) {
        animState = (byte) state;
        ((Unit) SceneManager.playerObject).aiPhase = animState;
    }

    private static void tickPlayerAction() {
        if (animState == 0)
            return;
        ((Unit) SceneManager.playerObject).updateAiPhase();
    }

    /**
     * On the current map the player walks straight to actor pos (state 1). Otherwise request 186
     * asks for a route, and pathMapId keeps the map the route starts from. pathPoints is cleared
     * first so a stale route is never followed.
     */
    public static void requestMove(int mapId, int pos) {
        targetMapId = (short) mapId;
        targetPos = (short) pos;
        pathPoints = null;
        autoBattle = 0;
        if (SceneManager.mapNumber == mapId) {
            autoBattle = 1;
            currentRoadActor = (short) pos;
            pathMapId = (short) mapId;
            BagScreen.refreshScreen();
        } else {
            pathMapId = SceneManager.mapNumber;
            ByteBuffer buf = createRequest(186);
            buf.writeShort(mapId);
            connection.clearReceiveBuffer();
            startTimer();
        }
    }

    /**
     * Cancels route following. The player's actor link is released only when it points at the
     * current road actor.
     */
    private static void clearPathTarget() {
        autoBattle = 0;
        if (SceneManager.playerObject.hasPendingTarget()) {
            SceneManager.playerObject.resetMovement();
            SceneManager.playerObject.clearArrived();
            if ((((GameActor) SceneManager.playerObject).flags & 0x200) != 0
                    && SceneManager.playerObject.linkedActor.uid == currentRoadActor) {
                SceneManager.playerObject.resetMovement();
                SceneManager.playerObject.clearArrived();
                ((GameActor) SceneManager.playerObject).flags &= ~0x200;
                SceneManager.playerObject.linkedActor = null;
                autoBattle = 0;
            }
        }
    }

    /**
     * autoBattle drives route following: 0 idle, 1 walking toward the actor currentRoadActor on
     * this map, 2 touched that actor and waiting for the map to change. errorState indexes the
     * next pathPoints entry.
     */
    private static void updatePathing() {
        if (autoBattle == 0 || SceneManager.isTransitioning())
            return;
        if (autoBattle == 1 && pathPoints != null && errorState < pathPoints.length
                && pathMapId != SceneManager.mapNumber) {
            // The door's script sends request 76 as soon as the player touches it, and its reply
            // can change the map before this frame saw the touch: that leg is done all the same.
            autoBattle = 2;
        }
        if (autoBattle != 1) {
            if (autoBattle == 2) {
                if (pathPoints != null) {
                    // The map changed while in state 2, so this leg is done. Step to the next
                    // packed entry (for example 0x00070003 gives map 7, actor 3), or to targetPos
                    // once the list is used up.
                    if (pathMapId != SceneManager.mapNumber) {
                        GameUtils.debugLog("searchRoadCurrentMap != L9Map.m_nMapId");
                        autoBattle = 1;
                        pathMapId = SceneManager.mapNumber;
                        // The touch of the last map's door can outlive the map change
                        // (SceneManager.resetPlayerPosition clears only one of the player's
                        // flags), and its object may now be this map's door: that would count as
                        // touched at once and wait in state 2 for a map change that never comes.
                        ((GameActor) SceneManager.playerObject).flags &= ~0x200;
                        SceneManager.playerObject.linkedActor = null;
                        // each path entry packs the map id in the high 16 bits and the door id in the low 16 bits
                        int mapId = pathPoints[errorState];
                        if (((short) (mapId >>> 16)) != SceneManager.mapNumber)
                            GameUtils.debugLog("\u5bfb\u8def\u9519\u8bef");
                        errorState++;
                        if (errorState < pathPoints.length) {
                            int doorId = pathPoints[errorState];
                            currentRoadActor = (short) (doorId & 0xFFFF);
                        } else {
                            currentRoadActor = targetPos;
                        }
                        return;
                    }
                    // Still on the same map: only stop once both the target map and the target
                    // actor are reached.
                    if (pathMapId != targetMapId || currentRoadActor != targetPos)
                        return;
                } else if (pathMapId != targetMapId || currentRoadActor != targetPos)
                    return;
                clearPathTarget();
                return;
            } else {
                return;
            }
        } else if (!SceneManager.playerObject.isAtTarget()) {
            if (SceneManager.playerObject.hasPendingTarget()) {
                // Flag 0x200 with a link to the road actor means the player has collided with it.
                // Drop the link and wait in state 2 for the map change.
                if ((((GameActor) SceneManager.playerObject).flags & 0x200) != 0
                        && SceneManager.playerObject.linkedActor.uid == currentRoadActor) {
                    GameUtils.debugLog("\u78b0\u649e\u4e86");
                    SceneManager.playerObject.resetMovement();
                    SceneManager.playerObject.clearArrived();
                    ((GameActor) SceneManager.playerObject).flags &= ~0x200;
                    SceneManager.playerObject.linkedActor = null;
                    autoBattle = 2;
                    return;
                }
                return;
            }
            GameActor act = findActorById(currentRoadActor);
            if (act != null) {
                // The walk point sits 5 units to the right of the actor rather than on it.
                SceneManager.playerObject.setTarget(act.posX + 5, act.posY);
                SceneManager.playerObject.setAction(1, false);
                SceneManager.playerObject.setActive(true);
                return;
            }
            // If the road actor is not on this map the route cannot go on, so it is abandoned.
            clearPathTarget();
            return;
        }

        SceneManager.playerObject.clearArrived();
        if (SceneManager.mapNumber != targetMapId)
            return;
        clearPathTarget();
    }

    /**
     * Runs at most once per 30 s. missionFlag picks the report type. From 0 it goes 1, 2, ... 6
     * and then alternates 5, 6, 5, 6, because any value above 6 resets to 5.
     */
    private static void sendStatusReport() {
        if (System.currentTimeMillis() - lastStatusTime <= 30000L)
            return;
        lastStatusTime = System.currentTimeMillis();
        missionFlag++;
        if (missionFlag > 6)
            missionFlag = 5;
        checkStatsAnomaly();
        ByteBuffer buf = createRequest(178);
        buf.writeByte(missionFlag);
        switch (missionFlag) {
            case 0:
                buf.writeShort(curHpBase);
                buf.writeShort(curMpBase);
                break;
            case 1:
                buf.writeShort(attackBase);
                buf.writeShort(defenseBase);
                break;
            case 2:
                buf.writeShort(defense);
                buf.writeShort(bonusDefense);
                break;
            case 3:
                buf.writeShort(dodgeBase);
                buf.writeShort(critBase);
                break;
            case 4:
                buf.writeShort(SceneManager.playerObject.health);
                buf.writeShort(currentMana);
                break;
            case 5:
                // Seconds elapsed since GameConfig2.timeOffset, measured in milliseconds and
                // divided back down.
                buf.writeInt((int) ((System.currentTimeMillis() - GameConfig2.serverTime * 1000) / 1000L));
                break;
            case 6:
                buf.writeByte(Input.getFps());
                break;
        }
        connection.clearReceiveBuffer();
    }

    /**
     * Each stat is compared with an upper limit stored as an XOR-masked decimal string. Only the
     * first group that exceeds its limit (0 to 4) is reported. A null stat0MinText turns the check
     * off. Once it is set, the other nine strings must parse, or Integer.parseInt throws.
     */
    private static void checkStatsAnomaly() {
        if (stat0MinText == null)
            return;
        // the limits are kept as XOR-masked decimal strings
        int anomaly = -1;
        if (curHpBase <= (Integer.parseInt(stat0MinText) ^ GameConfig2.xorKey)
                && curMpBase <= (Integer.parseInt(stat0MaxText) ^ GameConfig2.xorKey)) {
            if (attackBase <= (Integer.parseInt(stat1MinText) ^ GameConfig2.xorKey)
                    && defenseBase <= (Integer.parseInt(stat1MaxText) ^ GameConfig2.xorKey)) {
                if (defense <= (Integer.parseInt(stat2MinText) ^ GameConfig2.xorKey)
                        && bonusDefense <= (Integer.parseInt(stat2MaxText) ^ GameConfig2.xorKey)) {
                    if (dodgeBase <= (Integer.parseInt(stat3MinText) ^ GameConfig2.xorKey)
                            && critBase <= (Integer.parseInt(stat3MaxText) ^ GameConfig2.xorKey)) {
                        if (SceneManager.playerObject.health > (Integer
                                .parseInt(nameSuffix) ^ GameConfig2.xorKey)
                                || currentMana > (Integer
                                .parseInt(defenseStatText) ^ GameConfig2.xorKey))
                            anomaly = 4;
                    } else {
                        anomaly = 3;
                    }
                } else {
                    anomaly = 2;
                }
            } else {
                anomaly = 1;
            }
        } else {
            anomaly = 0;
        }
        if (anomaly >= 0) {
            addTip("\u76d1\u6d4b\u5230\u6570\u636e\u5f02\u5e38" + anomaly);
            ByteBuffer buf = createRequest(178);
            buf.writeByte(anomaly);
            if (anomaly == 0) {
                buf.writeShort(curHpBase);
                buf.writeShort(curMpBase);
            } else if (anomaly == 1) {
                buf.writeShort(attackBase);
                buf.writeShort(defenseBase);
            } else if (anomaly == 2) {
                buf.writeShort(defense);
                buf.writeShort(bonusDefense);
            } else if (anomaly == 3) {
                buf.writeShort(dodgeBase);
                buf.writeShort(critBase);
            } else if (anomaly == 4) {
                buf.writeShort(SceneManager.playerObject.health);
                buf.writeShort(currentMana);
            }
            connection.clearReceiveBuffer();
        }
    }

    /**
     * Fixed-capacity count list; flagB is the number of used entries. When the arrays are full,
     * new ids go into the last slot, which lies past flagB and so is neither matched nor reported.
     */
    private static void countKilledMonster(Unit relatedObject) {
        int found = 0;
        for (int i = 0; i < flagB; i++) {
            if (killedMonsterIds[i] == relatedObject.uid) {
                killedMonsterCounts[i]++;
                found = 1;
                break;
            }
        }

        if (found == 0) {
            killedMonsterIds[flagB] = relatedObject.uid;
            killedMonsterCounts[flagB] = 1;
            if (flagB < killedMonsterIds.length - 1)
                flagB++;
            else
                GameUtils.debugLog("\u602a\u7269\u8d85\u6570\u91cf\u4e86");
        }
    }

    /**
     * Same layout as the killed list, with flagC as the used count.
     */
    private static void countMonsterHit(Unit relatedObject) {
        int found = 0;
        for (int i = 0; i < flagC; i++) {
            if (hitMonsterIds[i] == relatedObject.uid) {
                hitMonsterCounts[i]++;
                found = 1;
                break;
            }
        }
        if (found == 0) {
            hitMonsterIds[flagC] = relatedObject.uid;
            hitMonsterCounts[flagC] = 1;
            if (flagC < hitMonsterIds.length - 1) {
                flagC++;
            } else {
                addTip("\u602a\u7269\u8d85\u6570\u91cf\u4e86");
                GameUtils.debugLog("\u602a\u7269\u8d85\u6570\u91cf\u4e86");
            }
        }
    }

    /**
     * Append-only list. When full, the last slot is overwritten and deadMonsterCount stops
     * growing.
     */
    private static void recordDeadMonster(int nMapId, int x, int y) {
        deadMonsterMapIds[deadMonsterCount] = (short) nMapId;
        deadMonsterX[deadMonsterCount] = (short) x;
        deadMonsterY[deadMonsterCount] = (short) y;
        if (deadMonsterCount < deadMonsterMapIds.length - 1)
            deadMonsterCount++;
        else
            GameUtils.debugLog("\u602a\u7269\u6b7b\u4ea1\u6570\u91cf\u592a\u591a\u4e86");
    }

    /**
     * Clears all per-battle tallies. Only the used entries are reset, and -1 marks an empty id
     * slot.
     */
    public static void latchPointer() {
        pendingHitTargetId = 0;
        lastHitTargetId = 0;
        pendingHitCount = 0;
        for (int i = 0; i < flagB; i++) {
            killedMonsterIds[i] = -1;
            killedMonsterCounts[i] = 0;
        }
        flagB = 0;

        for (int i = 0; i < deadMonsterCount; i++) {
            deadMonsterMapIds[i] = -1;
            deadMonsterX[i] = 0;
            deadMonsterY[i] = 0;
        }
        deadMonsterCount = 0;

        for (int i = 0; i < flagC; i++) {
            hitMonsterIds[i] = -1;
            hitMonsterCounts[i] = 0;
        }
        flagC = 0;
    }

    /**
     * Runs only while battleState2 is non-negative and at most once per 1000 ms. The three list
     * reports rotate by reportCycle, so each one goes out about every 3 s. The hit-monster list
     * below goes out on every pass.
     */
    private static void flushBattleReports() {
        if (battleState2 < 0)
            return;
        if (System.currentTimeMillis() - lastBattleReportTime <= 1000L)
            return;
        lastBattleReportTime = System.currentTimeMillis();
        reportCycle++;
        switch (reportCycle % 3) {
            case 0:
                // The pending hit target is reported only when it differs from the last one sent,
                // and its count restarts at 0 afterwards.
                if (lastHitTargetId != pendingHitTargetId) {
                    GameUtils.debugLog("\u53d1\u9001\u534f\u8bae\uff1auserAttack73 3 sendActionBufferHitOb="
                            + pendingHitTargetId);
                    ByteBuffer buf = createRequest(73);
                    buf.writeByte(3);
                    buf.writeInt(pendingHitTargetId);
                    buf.writeShort(pendingHitCount);
                    connection.clearReceiveBuffer();
                    lastHitTargetId = pendingHitTargetId;
                    pendingHitTargetId = 0;
                    pendingHitCount = 0;
                }
                break;
            case 1:
                if (flagB == 0)
                    break;
                // After the kill list is sent, the entries are cleared so the same kills are not
                // reported twice.
                ByteBuffer buf = createRequest(73);
                buf.writeByte(4);
                buf.writeByte(flagB);
                for (int i = 0; i < flagB; i++) {
                    buf.writeInt(killedMonsterIds[i]);
                    buf.writeByte(killedMonsterCounts[i]);
                }
                connection.clearReceiveBuffer();
                for (int i = 0; i < flagB; i++) {
                    killedMonsterIds[i] = -1;
                    killedMonsterCounts[i] = 0;
                }
                flagB = 0;
                // Status change 2 goes out in the same turn as the kill list, and only when
                // battleStatusB changed.
                if (lastBattleStatus != battleStatusB) {
                    ByteBuffer buf2 = createRequest(73);
                    buf2.writeByte(2);
                    buf2.writeShort(battleStatusB);
                    connection.clearReceiveBuffer();
                    lastBattleStatus = battleStatusB;
                }
                break;
            case 2:
                if (deadMonsterCount == 0)
                    break;
                ByteBuffer buf3 = createRequest(73);
                buf3.writeByte(8);
                buf3.writeByte(deadMonsterCount);
                for (int i = 0; i < deadMonsterCount; i++) {
                    buf3.writeShort(deadMonsterMapIds[i]);
                    buf3.writeShort(deadMonsterX[i]);
                    buf3.writeShort(deadMonsterY[i]);
                }
                connection.clearReceiveBuffer();
                for (int i = 0; i < deadMonsterCount; i++) {
                    deadMonsterMapIds[i] = -1;
                    deadMonsterX[i] = 0;
                    deadMonsterY[i] = 0;
                }
                deadMonsterCount = 0;
                break;
        }

        if (flagC == 0)
            return;

        ByteBuffer buf = createRequest(73);
        buf.writeByte(5);
        buf.writeByte(flagC);
        for (int i = 0; i < flagC; i++) {
            buf.writeInt(hitMonsterIds[i]);
            buf.writeByte(hitMonsterCounts[i]);
        }
        connection.clearReceiveBuffer();
        for (int i = 0; i < flagC; i++) {
            hitMonsterIds[i] = -1;
            hitMonsterCounts[i] = 0;
        }
        flagC = 0;
    }

    /**
     * Same capacity rule as the monster lists. battleState counts the used entries.
     */
    private static void recordSkillTarget(int targetId) {
        int found = 0;
        for (int i = 0; i < battleState; i++) {
            if (skillTargetIds[i] == targetId) {
                skillTargetHits[i]++;
                found = 1;
                break;
            }
        }
        if (found == 0) {
            skillTargetIds[battleState] = targetId;
            skillTargetHits[battleState] = 1;
            if (battleState < skillTargetIds.length - 1)
                battleState++;
            else {
                addTip("\u6280\u80fd\u6253\u5230\u7684\u602a\u7269\u8d85\u6570\u91cf\u4e86");
                GameUtils.debugLog("\u6280\u80fd\u6253\u5230\u7684\u602a\u7269\u8d85\u6570\u91cf\u4e86");
            }
        }
    }

    public static boolean hasSkillTarget(int targetId) {
        for (int i = 0; i < battleState; i++) {
            if (skillTargetIds[i] == targetId) {
                return true;
            }
        }
        return false;
    }

    /**
     * castingSkill -1 marks that no skill is active.
     */
    private static void clearSkillTargets() {
        for (int i = 0; i < battleState; i++) {
            skillTargetIds[i] = -1;
            skillTargetHits[i] = 0;
        }
        battleState = 0;
        castingSkill = -1;
    }

    /**
     * Returns 0 for any value outside 0..3.
     */
    public static int getBaseHitRate(int m) {
        if (m == 0)
            return 55;
        if (m == 1)
            return 110;
        if (m == 2)
            return 100;
        if (m == 3)
            return 90;
        return 0;
    }

    /**
     * A swing can land only on one animation frame per (animId, actionId) pair, and only while
     * frameTimer is 0, so each swing hits once. animId 2 has two such frames. It returns true when
     * something was hit.
     */
    public static boolean attackTarget(GameActor bt, int weaponid,
                                       Unit targetOb) {
        boolean resCheckSkill = false;
        int res = 0;
        int h = 55;
        if (bt.animId == 0) {
            h = getBaseHitRate(0);
            if (bt.actionId == 3) {
                if (bt.frameIndex == 1 && bt.frameTimer == 0)
                    res = 1;
            } else if (bt.actionId == 4) {
                if (bt.frameIndex == 2 && bt.frameTimer == 0)
                    res = 1;
            } else if (bt.actionId == 5) {
                if (bt.frameIndex == 2 && bt.frameTimer == 0)
                    res = 1;
            }
        } else if (bt.animId == 1) {
            h = getBaseHitRate(1);
            if (bt.actionId == 3) {
                if (bt.frameIndex == 4 && bt.frameTimer == 0)
                    res = 1;
            } else if (bt.actionId == 4) {
                if (bt.frameIndex == 4 && bt.frameTimer == 0)
                    res = 1;
            } else if (bt.actionId == 5) {
                if (bt.frameIndex == 5 && bt.frameTimer == 0)
                    res = 1;
            }
        } else if (bt.animId == 2) {
            h = getBaseHitRate(2);
            if (bt.actionId == 3) {
                if ((bt.frameIndex == 1 || bt.frameIndex == 3)
                        && bt.frameTimer == 0)
                    res = 1;
            } else if (bt.actionId == 4) {
                if ((bt.frameIndex == 2 || bt.frameIndex == 4)
                        && bt.frameTimer == 0)
                    res = 1;
            } else if (bt.actionId == 5) {
                if ((bt.frameIndex == 2 || bt.frameIndex == 6)
                        && bt.frameTimer == 0)
                    res = 1;
            }
        } else if (bt.animId == 3) {
            h = getBaseHitRate(3);
            if (bt.actionId == 3) {
                if (bt.frameIndex == 3 && bt.frameTimer == 0)
                    res = 1;
            } else if (bt.actionId == 4) {
                if (bt.frameIndex == 3 && bt.frameTimer == 0)
                    res = 1;
            } else if (bt.actionId == 5) {
                if (bt.frameIndex == 4 && bt.frameTimer == 0)
                    res = 1;
            }
        }
        if (res == 0)
            return false;
        // An explicit live target takes every hit. Otherwise every active, selectable object in
        // front of the attacker is checked, starting from index 1, so slot 0 is never a candidate.
        if (targetOb != null && targetOb.active) {
            performAttack(bt, targetOb, weaponid);
            resCheckSkill = true;
        } else {
            boolean bBest = false;
            Unit aObj = null, minObOnTarget = null;
            int min = Integer.MAX_VALUE;
            for (int i = 1; i < SceneManager.maxObjects; i++) {
                if (!SceneManager.objects[i].active)
                    continue;
                aObj = (Unit) SceneManager.objects[i];
                if (!aObj.isSelectable())
                    continue;
                if (bt.isFrontBlocked(SceneManager.objects[i], h, 3 * 5, 3 * 15)) {
                    // These kinds hit every object in range. animId 2, except with actionId 5,
                    // only notes the nearest one by x+y distance and hits it after the loop.
                    if (bt.animId == 0 || bt.animId == 1 || bt.animId == 3
                            || (bt.animId == 2 && bt.actionId == 5)) {
                        performAttack(bt, aObj, weaponid);
                        bBest = true;
                        // Hits by the player on non-hostile objects build up as the pending hit
                        // report sent by flushBattleReports.
                        if (bt == SceneManager.playerObject && !aObj.isHostile()) {
                            pendingHitTargetId = (int) (SceneManager.objects[i].uid);
                            pendingHitCount++;
                        }
                    }
                    int xDis = aObj.posX - bt.posX;
                    if (xDis < 0)
                        xDis = -xDis;
                    int yDis = aObj.posY - bt.posY;
                    if (yDis < 0)
                        yDis = -yDis;
                    int asum = (Math.abs(xDis)) + (Math.abs(yDis));
                    if (min > asum) {
                        min = asum;
                        minObOnTarget = aObj;
                    }
                }

            }
            if (minObOnTarget != null && bt.animId == 2
                    && bt.actionId != 5) {
                // Directions are 0..7, and adding 4 mod 8 gives the opposite one (1 gives 5, 6
                // gives 2), so the victim faces the attacker.
                int t = bt.getDirection();
                t += 4;
                t &= 7;
                minObOnTarget.setFacing((byte) t);
                performAttack(bt, minObOnTarget, weaponid);
                bBest = true;
                if (bt == SceneManager.playerObject
                        && !minObOnTarget.isHostile()) {
                    pendingHitTargetId = (int) minObOnTarget.uid;
                    pendingHitCount++;
                }
            }
            resCheckSkill = bBest;
        }
        return resCheckSkill;
    }

    /**
     * Objects with no health left are ignored. Only the player's hits deal damage. Any other
     * attacker just turns the victim, shows an empty damage mark and may make it react.
     */
    public static void performAttack(GameActor btarget,
                                      GameActor target, int weaponid) {
        Unit bobject = (Unit) target;
        if (bobject.health <= 0x0)
            return;
        int t = btarget.getDirection();
        t += 4;
        t &= 7;
        bobject.setFacing(t);
        byte res = 0;
        boolean crit = false;
        int DamageVal = 0;
        int DamageVal_i = 0;
        if (btarget != SceneManager.playerObject) {
            bobject.moveInDirection(0);
            showDamage(bobject, false, 0);
            if (bobject.isSelectable()) {
                bobject.resetMovement();
                if (bobject.target == null)
                    bobject.setFollowTarget(btarget);
                if (bobject.targetInfo.rarity == 0) {
                    if (weaponid == 3 || weaponid == 4)
                        bobject.changeState((byte) 9);
                    else
                        bobject.changeState((byte) 11);
                }
            }
            return;
        }
        int rawDamage = 0;
        bobject.moveInDirection(0);
        if (bobject.canAttack() && bobject.isSelectable()) {
            ((GameActor) bobject).flags &= 0xFFFFFF7F;
            if (bobject.target == null)
                bobject.setFollowTarget(SceneManager.playerObject);
            // A roll against targetInfo.defense lets the victim block before any hit roll. Only
            // the block effect is shown.
            if (GameUtils.randomInt(0x1, 0x65) <= bobject.targetInfo.defense) {
                bobject.changeState((byte) 13);
                SceneManager.spawnObject(-1, -1, -6, 0x0, 0x0,
                        -32752, 0x0, bobject.posX, bobject.posY);
                showDamage(bobject, false, 0);
                return;
            }
            res = rollHit(btarget.level, critBase,
                    bobject.targetInfo.level,
                    bobject.targetInfo.colorIndex);
            if (res == 0) {
                SceneManager.spawnObject(-1, -1, -5, 0x0, 0x0,
                        -32752, 0x0, bobject.posX, bobject.posY);
                return;
            }
            DamageVal_i = nextRandomX();
            short defense = bobject.targetInfo.attack;
            if (attackState == 1 || attackState == 3) {
                DamageVal_i = nextRandomY();
                defense = bobject.targetInfo.weight;
            }
            // A crit scales raw damage by 15/10 in integer math before defense is taken off.
            // Damage never drops below 1: raw 40, crit gives 60, defense 25 leaves 35; without the
            // crit, defense 45 still leaves 1.
            crit = GameUtils.randomInt(0x0, 0x3E8) + 0x1 <= critChance;
            DamageVal = (crit ? DamageVal_i * 0xF / 0xA
                    : DamageVal_i)
                    - defense;
            if (DamageVal < 0x1)
                DamageVal = 0x1;
            // The uncapped non-crit difference is kept, and it may be negative; it is what
            // recordDeadMonster stores as its third value.
            rawDamage = DamageVal_i - defense;

            // Tower types lose no health locally and are only counted in the killed list.
            if (!bobject.isTowerType()) {
                bobject.addHealth(-DamageVal);
                bobject.updateHealthRatio();
            } else
                countKilledMonster(bobject);

            if (bobject.health <= 0x0) {
                bobject.changeState((byte) 11);
                if (!bobject.isTowerType())
                    recordDeadMonster((bobject.uid), 0x0,
                            rawDamage);
            } else if (bobject.targetInfo.rarity == 0) {
                if (weaponid == 3 || weaponid == 4)
                    bobject.changeState((byte) 9);
                else
                    bobject.changeState((byte) 11);
            }

        } else if (bobject.isHostile() && bobject.pathInfo != null) {
            res = rollHit(btarget.level, critBase,
                    bobject.pathInfo.level,
                    bobject.pathInfo.constitution);
            if (res == 0) {
                SceneManager.spawnObject(-1, -1, -5, 0x0, 0x0,
                        -32752, 0x0, bobject.posX, bobject.posY);
                return;
            }

            DamageVal_i = nextRandomX();
            short defense = bobject.pathInfo.agility;
            if (attackState == 1 || attackState == 3) {
                DamageVal_i = nextRandomY();
                defense = bobject.pathInfo.strength;

            }
            crit = GameUtils.randomInt(0x0, 0x3E8) + 0x1 <= critChance;
            DamageVal = (crit ? DamageVal_i * 0xF / 0xA
                    : DamageVal_i)
                    - defense;
            if (DamageVal < 0x1)
                DamageVal = 0x1;

            // The jump phase is read before the knock-back below changes it, so the report carries
            // the phase at impact.
            byte damageFlags = bobject.getJumpPhase();

            // Weapons 3 and 4 start only a small lift on a victim already in the air. All others
            // launch it and push it back.
            if (weaponid != 3 && weaponid != 4) {
                if (bobject.getJumpPhase() < 0x3) {
                    bobject.startJump(3840);
                    bobject.moveOpposite(1280);
                    bobject.setAction(7, false);
                }
            } else {
                if (bobject.getJumpPhase() <= 0x0) {
                    bobject.setAction(6, false);
                } else {
                    if (bobject.getJumpPhase() < 0x3) {
                        bobject.startJump(1792);
                    }
                    bobject.setAction(7, false);
                }
            }
            ByteBuffer buf = createRequest(73);
            buf.writeByte(0);
            buf.writeByte(weaponid);
            buf.writeInt(bobject.uid);
            // High nibble holds the victim's direction and low nibble the jump phase: direction 5,
            // phase 2 gives 0x52.
            buf.writeByte((bobject.getDirection() << 4 | damageFlags));
            connection.clearReceiveBuffer();
        }


        // Reached whenever the player's attack is not cut off above, even when the victim matched
        // neither branch. Then the damage shown is 0 and no crit.
        playSound(4, false);
        blinkCounter = (short) 0x0;
        attackSequence++;
        // 3 marks a victim still in the air.
        attackFlag = bobject.getJumpPhase() > 0x0 ? (byte) 3 : (byte) 0;
        hero = bobject;
        bobject.flashTimer = 0x0;
        showDamage(bobject, crit, DamageVal);
    }

    /*
     * Main game screen: combat resolution, skill effects, on-screen messages
     * and the slide state of the battle panel.
     */

  private static void enterState(boolean set)
  {
    // Passing true snaps straight to state 0 with no slide. Passing false starts slide 3 unless
    // the panel is already at 0 or already sliding there.
    if (set) {
      if (slideState != 0) {
        slideState = 0;
      }
    }
    else if ((slideState != 0) &&
      (slideState != 3)) {
      slideState = 3;
      slideDistance = 0;
    }

    battleStatusB = 0;
    blinkCounter = 0;
    attackSequence = 0;

    // Either way the attack chain counters restart and any pending action is cleared to -1.
    pendingAction = -1;
  }

  public static void enterIdleState() {
    // Slide 2 is started only if the panel is not already at or heading to state 1, so repeated
    // calls don't restart the 8-tick slide.
    if ((slideState != 1) &&
      (slideState != 2)) {
      slideState = 2;
      slideDistance = 0;
    }

    pendingAction = 0;
  }

  private static void updateTimers() {
    if (slideDistance != -1)
    {
      slideDistance += 1;
      if (slideDistance >= 8) {
        slideDistance = -1;
        // slideDistance counts 0..7 and is then parked at -1. After 8 ticks, slide 2 settles in
        // state 1 and any other slide (3) settles in state 0.
        slideState = slideState == 2 ? 1 : 0;
      }
    }
    tickCooldowns();
  }

  private static void setMessage(byte msgId, int idx) {
    messageType = msgId;
    messageValue = idx;
    // Timer 0 makes drawMessage show the box. -1 means nothing is shown.
    messageTimer = 0;
  }

  private static void drawMessage(Graphics g) {
    if (messageTimer == -1) {
      return;
    }

    messageTimer += 1;
    // The frame that passes 20 still draws, so one message lasts 21 drawn frames. Type 7 with no
    // map name and unknown types use up the timer without drawing.
    if (messageTimer > 20) {
      messageTimer = -1;
    }

    String s = "";

    if (messageType == 0) {
      s = new StringBuffer().append(
        GameConfig2.hudMessages[0]).append(
        messageValue).append(
        GameConfig2.hudMessages[1]).toString();
    } else if ((messageType == 1) || (messageType == 2)) {
      // these types draw the box without text
    } else if (messageType == 3) {
      s = GameConfig2.hudMessages[2];
    } else if (messageType == 4) {
      s = GameConfig2.hudMessages[3];
    } else if (messageType == 5) {
      s = GameConfig2.hudMessages[4];
    } else if (messageType == 6) {
      s = GameConfig2.hudMessages[5];
    } else if (messageType == 7)
    {
      if (mapName == null) {
        return;
      }
      if (isNight == 0) {
        s = new StringBuffer().append(mapName).append("(白天)").toString();
      } else {
        s = new StringBuffer().append(mapName).append("(夜晚)").toString();
      }
    } else {
      return;
    }

    int width = GameUtils.font.stringWidth(s) + 6;
    int height = GameUtils.fontHeight + GameUtils.gap;
    // The subtraction binds before the shift, so this is (width - boxWidth) / 2. The box sits two
    // box heights above a 36-pixel bottom margin.
    int x = GameConfig.screenWidth - width >> 1;
    int y = GameConfig.screenHeight - 36 - height - height;

    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    BagScreen.drawFrame(g, x, y, width, height, 0);
    // The clip is set to the full screen again before the text is drawn.
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

    x = GameConfig.screenWidth >> 1;
    y += (GameUtils.gap >> 1);
    // 16777215 is 0xFFFFFF (white), 16711935 is 0xFF00FF and 21670 is 0x0054A6.
    int color = 16777215;
    // type 2 cycles the text colour with the message value
    if (messageType == 2) {
      if (messageValue % 3 == 0) {
        color = 16777215;
      } else if (messageValue % 3 == 1) {
        color = 21670;
      } else if (messageValue % 3 == 2) {
        color = 16711935;
      }
    }
    // Anchor 17 is HCENTER | TOP, so x is the screen centre.
    GameUtils.drawTextWithShadow(g, s, x, y, 17, 0, color,
      0);
  }

  public static void attackTarget(GameActor attacker, GameActor target, int skillId)
  {
    Unit unitTarget = (Unit)target;
    if (unitTarget.health <= 0) {
      return;
    }

    if (attacker == target) {
      return;
    }

    unitTarget.flags &= 0xFFFFFF7F;
    unitTarget.moveInDirection(0);
    unitTarget.setFollowTarget(attacker);
    // The jump phase is captured before applySkill can change it, because the server report sends
    // the phase from before the hit.
    byte jumpSel = unitTarget.getJumpPhase();

    boolean badPlayerTrigger = false;

    // Knockback or status effects apply first, to targets that cannot attack or have zero
    // constitution, whether or not the player's roll below hits.
    if ((!unitTarget.canAttack()) || (unitTarget.targetInfo.rarity == 0)) {
      applySkill(skillId, (Unit)attacker, unitTarget);
    }

    if (attacker == SceneManager.playerObject) {
      byte hitSuccess = 0;
      int finalPower = 0;
      int rawDamage = 0;

      boolean critical = false;
      if ((unitTarget.canAttack()) && (unitTarget.isSelectable()))
      {
        int localRand = 0;

        // The player's accuracy is critBase, tested against the target's agility.
        hitSuccess = rollHit(SceneManager.playerObject.level, critBase, unitTarget.targetInfo.level, unitTarget.targetInfo.colorIndex);

        if (hitSuccess == 0)
        {
          // A miss spawns object -5 and returns before the sound, the flash and any server report.
          SceneManager.spawnObject(-1, -1, -5, 0, 0,
            -32752, 0, unitTarget.posX, unitTarget.posY);
          return;
        }

        // ItemInfo ids carry the skill table index in their last two digits. For example, 205 uses
        // skills[5].
        int skillIndex = skillId % 100;
        int power;

        // Skills with no positive power end the attack with no feedback at all.
        if ((power = GameConfig2.skills[skillIndex].power) <= 0) return;
        if (GameConfig2.skills[skillIndex].kind == 0)
        {
          localRand = power + nextRandomY();

          if (GameUtils.randomInt(0, 1000) + 1 <= critChance) {
            critical = true;
          }

          // A critical hit scales by 15/10 in integers before defense is subtracted. For example,
          // 37 becomes 55. rawDamage leaves out the critical bonus.
          finalPower = (critical ? localRand * 15 / 10 : localRand) - unitTarget.targetInfo.weight;
          rawDamage = localRand - unitTarget.targetInfo.weight;
        } else if (GameConfig2.skills[skillIndex].kind == 1)
        {
          localRand = power + nextRandomX();
          if (GameUtils.randomInt(0, 1000) + 1 <= critChance) {
            critical = true;
          }

          finalPower = (critical ? localRand * 15 / 10 : localRand) - unitTarget.targetInfo.attack;
          rawDamage = localRand - unitTarget.targetInfo.attack;
        }

        if (finalPower < 1) {
          finalPower = 1;
        }

        // Tower-type targets lose no health locally. They are only reported.
        if (!unitTarget.isTowerType()) {
          unitTarget.addHealth(-finalPower);

          unitTarget.updateHealthRatio();
        }
        else {
          badPlayerTrigger = true;
        }
        if (unitTarget.health <= 0) {
          unitTarget.changeState((byte)11);
          if (!unitTarget.isTowerType()) {
            recordDeadMonster(unitTarget.uid, skillId, rawDamage);
          }
        }
      } else if ((unitTarget.isHostile()) && (unitTarget.pathInfo != null))
      {
        int localRand = 0;

        hitSuccess = rollHit(attacker.level, critBase, unitTarget.pathInfo.level, unitTarget.pathInfo.constitution);

        if (hitSuccess == 0)
        {
          SceneManager.spawnObject(-1, -1, -5, 0, 0,
            -32752, 0, unitTarget.posX, unitTarget.posY);
          return;
        }

        int skillIndex = skillId % 100;
        int power;

        if ((power = GameConfig2.skills[skillIndex].power) <= 0) return;
        if (GameConfig2.skills[skillIndex].kind == 0)
        {
          localRand = power + nextRandomY();

          if (GameUtils.randomInt(0, 1000) + 1 <= critChance) {
            critical = true;
          }

          if (critical)
          {
            localRand = localRand * 15 / 10;
          }

          finalPower = localRand - unitTarget.pathInfo.strength;
        } else if (GameConfig2.skills[skillIndex].kind == 1)
        {
          localRand = power + nextRandomX();
          if (GameUtils.randomInt(0, 1000) + 1 <= critChance) {
            critical = true;
          }

          if (critical)
          {
            localRand = localRand * 15 / 10;
          }

          finalPower = localRand - unitTarget.pathInfo.agility;
        }

        if (finalPower < 1) {
          finalPower = 1;
        }
        badPlayerTrigger = true;
      }

      showDamage(unitTarget, critical, finalPower);
      blinkCounter = 0;
      attackSequence = ((short)(attackSequence + 1));
      // attackFlag becomes 3 when the target is in the air, otherwise 0.
      attackFlag = ((byte)(unitTarget.getJumpPhase() > 0 ? 3 : 0));

      hero = unitTarget;
    } else {
      // Hits from other actors show only the hit spark. With damage 0 no number is spawned.
      showDamage(unitTarget, false, 0);
    }

    playSound(4, false);

    unitTarget.flashTimer = 0;

    // hits the client cannot resolve itself are reported to the server
    if (badPlayerTrigger) {
      recordSkillTarget(unitTarget.uid);

      ByteBuffer req = createRequest(73);
      req.writeByte(1);
      req.writeShort(skillId);
      req.writeInt(unitTarget.uid);
      req.writeShort(unitTarget.posY);
      // Direction goes in the high nibble and the jump phase in the low nibble. This packing
      // relies on the phase staying below 16.
      req.writeByte(unitTarget.getDirection() << 4 | jumpSel);

      connection.clearReceiveBuffer();
    }
  }

  public static void applySkill(int i, Unit unit, Unit target) {
    // Targets at jump phase 3 or higher ignore every skill effect.
    if (target.getJumpPhase() >= 3) {
      return;
    }

    if (i == 102) {
      if (target.canAttack() && !target.isTowerType()) {
        GameUtils.debugLog("麻痹BUFF");
        int effectTime = 1;

        ItemInfo skillData;
        // Duration comes from the level of skills[3]. Levels 1-3 give 1, 4-6 give 2, 7-8 give 3
        // and 9 and up give 5. Below level 1 the skill has no effect.
        if ((skillData = GameConfig2.skills[3]).level < 1) {
          return;
        }
        if (skillData.level > 3 && skillData.level <= 6) {
          effectTime = 2;
        } else if (skillData.level > 6 && skillData.level <= 8) {
          effectTime = 3;
        } else if (skillData.level > 8) {
          effectTime = 5;
        }

        target.effectTimer = 22;
        target.effectDuration = (short) effectTime;
        target.effectStart = Input.getLastSecond();
        target.setStateWithTime((byte) 16, effectTime);
      }
      return;
    }

    if ((i == 107) || (i == 221) || (i == 313) || (i == 415)) {
      if (target.canAttack()) {
        target.changeState((byte) 11);
        target.playAnim(8);
        // 22528 >> 2 is 5632, a higher launch than the 3840 (15360 >> 2) used on non-attacking
        // targets.
        target.startJump(22528 >> 2);
      } else {
        target.setAction(7, false);
        target.startJump(4608);
      }
      return;
    }

    if (i == 112) {
      if (target.canAttack()) {
        target.changeState((byte) 9);
        target.playAnim(6);
      } else {
        target.setAction(6, false);
      }
    } else if (i == 106) {
      // Only attackers with motionType 31 turn this skill into a knockdown. Otherwise it is a
      // flinch.
      if (unit.motionType != 31) {
        if (target.canAttack()) {
          target.changeState((byte) 9);
          target.playAnim(6);
        } else {
          target.setAction(6, false);
        }
      } else if (target.canAttack()) {
        target.changeState((byte) 11);
        target.playAnim(8);
      } else if (target.getJumpPhase() < 3) {
        target.startJump(15360 >> 2);
        target.moveOpposite(1280);
        target.setAction(7, false);
      }
    } else if (i == 120) {
      if (target.canAttack()) {
        target.changeState((byte) 11);
        target.playAnim(8);
        target.startJump(4608);
      } else if (target.getJumpPhase() < 3) {
        target.startJump(15360 >> 2);
        target.moveOpposite(1280);
        target.setAction(7, false);
      }
    } else if (i == 201) {
      if (target.canAttack()) {
        target.changeState((byte) 9);
        target.playAnim(6);
      } else {
        target.setAction(6, false);
      }
    } else if (i == 205) {
      if (target.canAttack() && !target.isTowerType()) {
        GameUtils.debugLog("冰冰BUFF");
        int effectTime = 2;
        ItemInfo skillData;
        // Duration follows the level of skills[15]. Levels 1-3 give 2, 4-6 give 4, 7-8 give 6 and
        // 9 and up give 7.
        if ((skillData = GameConfig2.skills[15]).level < 1) {
          return;
        }
        if (skillData.level > 3 && skillData.level <= 6) {
          effectTime = 4;
        } else if (skillData.level > 6 && skillData.level <= 8) {
          effectTime = 6;
        } else if (skillData.level > 8) {
          effectTime = 7;
        }
        target.effectTimer = 17;
        target.effectDuration = (short) effectTime;
        target.effectStart = Input.getLastSecond();
        target.setStateWithTime((byte) 16, effectTime);
      }
    } else if (i == 300) {
      // the result of the check does not change the outcome
      target.isSelectable();
    } else if (i == 401) {
      if (target.canAttack()) {
        target.changeState((byte) 9);
        target.playAnim(6);
      } else {
        target.setAction(6, false);
      }
    } else if ((i == 402) || (i == 407)) {
      // no effect on the target
    } else if (i == 412) {
      // no effect on the target
    } else if (i == 404) {
      if (target.canAttack()) {
        target.changeState((byte) 9);
        target.playAnim(6);
      } else {
        target.setAction(6, false);
      }
    } else {
      if (target.canAttack()) {
        target.changeState((byte) 11);
        target.playAnim(8);
        // 18432 >> 2 is 4608, the same launch that skill 120 passes directly.
        target.startJump(18432 >> 2);
        target.moveOpposite(512);
      } else if (target.getJumpPhase() < 3) {
        target.startJump(15360 >> 2);
        target.moveOpposite(1280);
        target.setAction(7, false);
      }
    }
  }

  /* Hit chance in percent from the level and accuracy/dodge differences, at least 1. */
  private static byte rollHit(int myLevel, int myChance, int enemyLevel, int enemyChance) {
    byte rst = 0;
    // Hit chance is 60 plus the chance difference plus 2.5 per level of difference, using integer
    // division. For example, chances 10 and 5 with levels 20 and 12 give 60 + 5 + 800/40 = 85.
    // Division truncates toward zero, so a level gap of -3 costs 7 rather than 7.5.
    int result = 60 + (myChance - enemyChance) + 100 * (myLevel - enemyLevel) / 40;
    // The floor of 1 keeps a roll of 0 able to hit even against a far stronger target.
    if (result < 1) result = 1;
    if (GameUtils.randomInt(0, 100) <= result) {
      rst = 1;
    }
    return rst;
  }

  public static void showDamage(Unit unit, boolean crit, int dmg)
  {
    byte rand = 0;
    byte vibr = 0;
    // A roll below 3 gives variant 0, below 7 gives variant 1 and otherwise variant 2.
    SceneManager.spawnObject(-1, -1, 52, (
      rand = (byte)GameUtils.randomInt(0, 10)) < 3 ? 0 : rand < 7 ? 1 : 2, 0, -32752, 0, unit.posX, unit.posY - 10);

    if (crit)
    {
      SceneManager.spawnObject(-1, -1, 99, 0,
        SceneManager.playerObject.getDirection(), -32752, 0, unit.posX, unit.posY);

      SceneManager.setShake(8, false);
    }

    Unit hpDisplay;
    // No damage number is spawned for 0 damage. A failed spawn leaves nothing to mark as critical.
    if (dmg > 0 && (hpDisplay =
        (Unit)SceneManager.spawnObject(-1, -1, -2, dmg, 0,
        -32752, 0, unit.posX, unit.posY)) != null) {
      hpDisplay.attacking = crit;
    }
  }

  public static void playDeathEffect(GameActor unit) {
    SceneManager.spawnObject(-1, -1, 100, 0, 0, 0, 0, unit.posX, unit.posY);
    // Flag 0x40 is set and 0x02 cleared before release, so the released unit keeps that state.
    unit.flags |= 0x40;
    unit.flags &= 0xFFFFFFFD;
    SceneManager.releaseObject(unit);
  }

  public static void monsterAttack(Unit monster)
  {
    if ((monster == null) || (!monster.canAttack()) || (monster.targetInfo == null)) {
      return;
    }
    // The player in actions 9, 10 or 11 cannot be hit at all.
    if ((SceneManager.playerObject.actionId == 10) ||
      (SceneManager.playerObject.actionId == 9) ||
      (SceneManager.playerObject.actionId == 11)) {
      return;
    }

    if (rollHit(monster.targetInfo.level, monster.targetInfo.flags, SceneManager.playerObject.level, dodgeBase) == 0) {
      SceneManager.spawnObject(-1, -1, -5, 0, 0, -32752, 0,
        SceneManager.playerObject.posX, SceneManager.playerObject.posY);
      return;
    }

    // attack type 1 is magical and is reduced by the magic defense
    int attack = monster.targetInfo.randomX();
    short defense = GameScreen.defense;
    if (monster.targetInfo.status == 1) {
      attack = monster.targetInfo.randomY();
      defense = bonusDefense;
    }

    boolean critical = false;
    if (GameUtils.randomInt(0, 1000) + 1 <= monster.targetInfo.hp) {
      critical = true;
    }

    int damage;
    // Like player damage, the monster's 15/10 critical bonus applies before defense, with a floor
    // of 1.
    if ((damage = (critical ? attack * 15 / 10 : attack) - defense) < 1) {
      damage = 1;
    }

    // Actions 3 to 5 are not interrupted by the flinch.
    if ((SceneManager.playerObject.actionId != 3) &&
      (SceneManager.playerObject.actionId != 4) &&
      (SceneManager.playerObject.actionId != 5)) {
      // Adding 4 and masking to 3 bits turns to the opposite of 8 directions. For example, 6
      // becomes 2.
      SceneManager.playerObject.setFacing(monster.getDirection() + 4 & 0x7);
      SceneManager.playerObject.setAction(6, false);
    }

    SceneManager.spawnObject(-1, -1, 52, 0, 0, -32752, 0,
      SceneManager.playerObject.posX, SceneManager.playerObject.posY - 20);
    ((Unit) SceneManager.playerObject).flashTimer = 0;
    SceneManager.spawnObject(-1, -1, -2, damage, 0, -32752, 1,
      SceneManager.playerObject.posX, SceneManager.playerObject.posY);

    // Taking a hit always ends auto-pathing and auto-attack.
    if (autoBattle > 0) {
      clearPathTarget();
    }
    setPlayerState(0);

    if (!monster.isTowerType()) {
      countMonsterHit(monster);
    }
  }

  public static void resolveUnitHit(Unit srcUnit, Unit destUnit)
  {
    if ((srcUnit == null) || (destUnit == null)) {
      return;
    }

    GameUtils.debugLog("aa");

    if (destUnit.isHostile()) {
      if (destUnit.actionId == 10) {
        return;
      }

      int rand = GameUtils.randomInt(1, 101);

      boolean avoided = false;

      if (!avoided) {
        if ((destUnit.actionId != 3) &&
          (destUnit.actionId != 4) &&
          (destUnit.actionId != 5))
        {
          destUnit.setFacing(srcUnit.getDirection() + 4 & 0x7);

          destUnit.setAction(6, false);
        }

        SceneManager.spawnObject(-1, -1, 52, 0, 0, -32752, 0,
          destUnit.posX, destUnit.posY - 20);
      }
    }
    else
    {
      SceneManager.spawnObject(-1, -1, 52, 0, 0, -32752, 0,
        destUnit.posX, destUnit.posY - 20);

      // Only buildings or units that can attack produce request type 6.
      if ((destUnit.isBuildingType()) || (destUnit.canAttack())) {
        ByteBuffer req = createRequest(73);
        req.writeByte(6);
        req.writeShort(srcUnit.uid);
        req.writeShort(destUnit.uid);

        connection.clearReceiveBuffer();
        destUnit.flashTimer = 0;
      }
    }
  }

	private void drawStatusPanel(final Graphics graphics) {
		if (SceneManager.isScriptRunning()) {
			return;
		}
		if (GameScreen.slideState != 0) {
			int x = 0;
			int rowY = 0;
			if (GameScreen.slideState == 2) {
				// State 2 starts the panel 67 px off the left edge and slides it in 8 px per step.
				// State 3 slides it out by the same amount. State 1 is the resting position.
				x = -67;
			}
			if (GameScreen.slideState != 2 && GameScreen.slideState != 3) {
				if (GameScreen.slideState == 1) {
					x = 1;
				}
			} else {
				int offset = 8 * GameScreen.slideDistance;
				x = GameScreen.slideState == 3 ? x - offset : x + offset;
			}
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			final Unit player = (Unit) SceneManager.playerObject;
			if (GameScreen.images[78] != null) {
				// Portrait sheet rows are three 22 px cells. attackState picks the row block and
				// portraitData[15] picks the cell within it.
				drawClippedImage(graphics, GameScreen.images[78], x, 0, 0, GameScreen.attackState * 22 * 3 + 22 * player.portraitData[15], 22, 22);
			}
			if (hasSessionToken() && GameScreen.pageIndex == SceneManager.playerObject.uid) {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.drawImage(GameScreen.images[80], x, 0, 20);
			}
			drawClippedImage(graphics, GameScreen.images[8], x + 22, 5, 0, 7, 12, 7);
			drawTimeString(graphics, x + 22 + 13, 5, String.valueOf(SceneManager.playerObject.level), 1, 0);
			drawClippedImage(graphics, GameScreen.images[79], x + 27, 8, 0, 0, 60, 6);
			int barWidth = 58;
			if (SceneManager.playerObject.maxHealth != 0) {
				// Scales health to the 58 px bar. Example: 30 of 120 gives 14 px. A zero maximum
				// skips the bar and number.
				int fill = SceneManager.playerObject.health * 58 / SceneManager.playerObject.maxHealth;
				drawClippedImage(graphics, GameScreen.images[79], x + 27 + 1, 9, 1, 6, fill, 4);
				String text = String.valueOf(SceneManager.playerObject.health);
				// 数字较短时右对齐，否则左对齐
				if (text.length() < 6) {
					drawTimeString(graphics, x + 27 + 1 + 61, 3, text, -1, 0);
				} else {
					drawTimeString(graphics, x + 27 + 1 + 27, 3, text, 1, 0);
				}
			}
			rowY += 22;
			rowY -= 3;
			drawClippedImage(graphics, GameScreen.images[79], x, 19, 0, 0, 60, 6);
			if (GameScreen.maxMana != 0) {
				int fill = GameScreen.currentMana * 58 / GameScreen.maxMana;
				drawClippedImage(graphics, GameScreen.images[79], x + 1, 20, 1, 10, fill, 4);
				drawTimeString(graphics, x + 1 + 61, 14, String.valueOf(GameScreen.currentMana), -1, 0);
			}
			if (hasSessionToken() && GameScreen.activeCount > 0) {
				rowY += 14;
				barWidth = 65;
				for (int i = 0; i < GameScreen.activeCount; ++i) {
					if (GameScreen.images[78] != null) {
						drawClippedImage(graphics, GameScreen.images[78], x, rowY, 0, GameScreen.skillLevels[i] * 22 * 3 + 22 * GameScreen.skillIcons[i], 22, 22);
					}
					graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					if (GameScreen.pageIndex == GameScreen.skillIds[i]) {
						graphics.drawImage(GameScreen.images[80], x, rowY, 20);
					}
					String name;
					// Names longer than 4 characters are cut to 4 plus "..".
					if ((name = GameScreen.skillNames[i]).length() > 4) {
						name = new StringBuffer().append(name.substring(0, 4)).append("..").toString();
					}
					GameUtils.drawTextWithShadow(graphics, name, x + 23, rowY, 20, 0, 16777215, 0);
					rowY += 22;
					drawClippedImage(graphics, GameScreen.images[8], x, rowY, 0, 0, 67, 14);
					// Costs of 0..9 are drawn as two digits with a leading zero, e.g. 7 as "0"
					// "7".
					if (GameScreen.skillCosts[i] > 9) {
						drawNumber(graphics, x + 12, rowY + 7, String.valueOf(GameScreen.skillCosts[i]), 1, 0);
					} else {
						drawNumber(graphics, x + 12, rowY + 7, String.valueOf(GameScreen.skillCosts[i] / 10), 1, 0);
						drawNumber(graphics, x + 12 + 7, rowY + 7, String.valueOf(GameScreen.skillCosts[i] % 10), 1, 0);
					}
					// 高 4 位与低 4 位各为一条 0..15 的比例
					final int upperLevel = GameScreen.skillStats[i] >> 4 & 0xF;
					final int lowerLevel = GameScreen.skillStats[i] & 0xF;
					final int upperFill = upperLevel * 65 / 15;
					drawClippedImage(graphics, GameScreen.images[8], x + 1, rowY + 1, 1, 14, upperFill, 4);
					final int lowerFill = lowerLevel * 38 / 15;
					drawClippedImage(graphics, GameScreen.images[8], x + 28, rowY + 8, 28, 18, lowerFill, 4);
					rowY += 14;
				}
			}
			if (GameScreen.minimapImage != null) {
				final int width = GameScreen.minimapImage.getWidth();
				int mapX = GameConfig.screenWidth - width - 4;
				// The minimap mirrors the panel slide from the right edge, moving width/8 px per
				// step.
				if (GameScreen.slideState == 2) {
					mapX = GameConfig.screenWidth;
				}
				if (GameScreen.slideState == 2 || GameScreen.slideState == 3) {
					int step = width / 8;
					int offset = step * GameScreen.slideDistance;
					mapX = GameScreen.slideState == 3 ? mapX + offset : mapX - offset;
				}
				drawMinimap(graphics, mapX, 0);
				int textY = 0 + (GameScreen.minimapImage.getHeight() + 5);
				int textX = mapX + (width + 3);
				// The clock shows device time shifted back by timeOffset seconds, read in a fixed
				// GMT+08:00 zone. Fields 11 and 12 are HOUR_OF_DAY and MINUTE, zero-padded to
				// HH:MM.
				GameScreen.startTime.setTime(System.currentTimeMillis() - GameConfig2.timeOffset * 1000);
				GameScreen.gmtCalendar.setTime(GameScreen.startTime);
				final int hour = GameScreen.gmtCalendar.get(11);
				final int minute = GameScreen.gmtCalendar.get(12);
				final StringBuffer sb = new StringBuffer();
				if (hour < 10) {
					sb.append("0");
				}
				sb.append(hour);
				sb.append(":");
				if (minute < 10) {
					sb.append("0");
				}
				sb.append(minute);
				drawTimeString(graphics, textX, textY, sb.toString(), -1, 0);
				textY += 10;
				if (GameScreen.images[68] != null && GameScreen.attackSequence > 0) {
					if (GameScreen.hero != null && GameScreen.hero.active && GameScreen.hero.isSelectable()) {
						String label = GameScreen.hero.label;
						if (GameScreen.hero.isSelectable() && label == null) {
							// Falls back to the target's info name, then to a fixed placeholder.
							label = GameScreen.hero.targetInfo != null ? GameScreen.hero.targetInfo.label : "\u4e0d\u8be6";
						}
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						GameUtils.drawTextWithShadow(graphics, label, textX, textY, 24, 0, 16777215, 0);
						textY += 22;
						if (GameScreen.hero.isSelectable()) {
							if (GameScreen.hero.animation != null) {
								GameScreen.hero.animation.drawFrame(graphics, 0, textX - GameUtils.font.stringWidth(label) - 20, textY, false, false);
							}
						}
						else if (GameScreen.hero.isHostile() && GameScreen.images[78] != null) {
							drawClippedImage(graphics, GameScreen.images[78], textX - GameUtils.font.stringWidth(label) - 23, textY - 22, 0, GameScreen.hero.animId * 22 * 3 + 0, 22, 22);
						}
						int barX = textX - (barWidth + 9);
						drawClippedImage(graphics, GameScreen.images[8], barX, textY, 0, 0, 67, 6);
						// hpPercent is on a 0..15 scale, like the skill bars.
						int fill = GameScreen.hero.hpPercent * barWidth / 15;
						drawClippedImage(graphics, GameScreen.images[8], barX + 1, textY + 1, 1, 14, fill, 4);
						textY += 5;
					}
					else {
						textY += 27;
					}
					int comboY = textY + 6;
					int comboX = GameConfig.screenWidth - GameScreen.images[68].getWidth() - 10;
					// 计数刚变化后的几帧里数字有抖动偏移
					int shakeY = 0;
					int shakeX = 0;
					// Digits are lifted 5, 3 and 1 px in the first three frames after the counter
					// resets, with a 2 px horizontal jolt on the first.
					if (GameScreen.blinkCounter == 0) {
						shakeY = 5;
						shakeX = 2;
					}
					else if (GameScreen.blinkCounter == 1) {
						shakeY = 3;
					}
					else if (GameScreen.blinkCounter == 2) {
						shakeY = 1;
					}
					drawClippedImage(graphics, GameScreen.images[68], comboX + shakeX, comboY, 0, 0, GameScreen.images[68].getWidth(), GameScreen.images[68].getHeight());
					comboX += 4;
					comboY--;
					// Up to three digits are drawn right to left, 12 px apart. A count of 1000 or
					// more draws the frame only.
					if (GameScreen.attackSequence < 10) {
						drawClippedImage(graphics, GameScreen.images[69], comboX, comboY - shakeY, GameScreen.attackSequence * 11, 0, 11, 17);
					}
					else if (GameScreen.attackSequence < 100) {
						drawClippedImage(graphics, GameScreen.images[69], comboX, comboY - shakeY, GameScreen.attackSequence % 10 * 11, 0, 11, 17);
						drawClippedImage(graphics, GameScreen.images[69], comboX - 12, comboY - shakeY, GameScreen.attackSequence / 10 * 11, 0, 11, 17);
					}
					else if (GameScreen.attackSequence < 1000) {
						drawClippedImage(graphics, GameScreen.images[69], comboX, comboY - shakeY, GameScreen.attackSequence % 100 % 10 * 11, 0, 11, 17);
						drawClippedImage(graphics, GameScreen.images[69], comboX - 12, comboY - shakeY, GameScreen.attackSequence % 100 / 10 * 11, 0, 11, 17);
						drawClippedImage(graphics, GameScreen.images[69], comboX - 24, comboY - shakeY, GameScreen.attackSequence / 100 * 11, 0, 11, 17);
					}
					++GameScreen.blinkCounter;
					// The display lasts 12*(attackFlag+1) frames, e.g. 12 when attackFlag is 0.
					// The count then clears and the highest value reached is kept in
					// battleStatusB.
					if (GameScreen.blinkCounter > 12 * (GameScreen.attackFlag + 1)) {
						GameScreen.blinkCounter = 0;
						GameScreen.attackFlag = 0;
						if (GameScreen.battleStatusB < GameScreen.attackSequence) {
							GameScreen.battleStatusB = GameScreen.attackSequence;
						}
						GameScreen.attackSequence = 0;
					}
				}
				final int clipRight = GameConfig.screenWidth - width - 4;
				int clipWidth;
				// The title strip never gets a width below 1.
				if ((clipWidth = clipRight - 93) < 0) {
					clipWidth = 1;
				}
				graphics.setClip(clipRight - clipWidth, 0, clipWidth, GameConfig.screenHeight);
				String name;
				// A non-negative copyMapId shows the instance name instead of the map name with
				// its day/night suffix.
				if (GameScreen.copyMapId >= 0) {
					name = GameScreen.copyMapName;
				}
				else if (GameScreen.isNight == 0) {
					name = new StringBuffer().append(GameScreen.mapName).append("(\u767d\u5929)").toString();
				}
				else {
					name = new StringBuffer().append(GameScreen.mapName).append("(\u591c\u665a)").toString();
				}
				String title = name;
				if (name == null) {
					title = "\u672a\u77e5\u5730\u56fe";
				}
				// 地图名滚动显示
				if (GameScreen.pendingAction >= 0) {
					++GameScreen.pendingAction;
				}
				if (GameScreen.pendingAction > clipWidth + GameUtils.font.stringWidth(title)) {
					GameScreen.pendingAction = 0;
				}
				final int titleX = clipRight - GameScreen.pendingAction;
				graphics.setColor(16777215);
				GameUtils.drawTextWithShadow(graphics, title, titleX, 0, 20, 0, 16777215, 0);
				if (GameScreen.showWarning) {
					drawClippedImage(graphics, GameScreen.images[85], clipRight - 20, 0 + GameUtils.fontHeight + 2, 0, 12 * (GameScreen.frameTick & 0x1), 19, 12);
				}
			}
			// barFill is a percentage of the 171 px gauge. Example: 50 gives 85 px.
			final int fillWidth = GameScreen.barFill * 171 / 100;
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			int cellX = (GameConfig.screenWidth - GameScreen.images[81].getWidth() >> 1) + 27;
			int barY = GameConfig.screenHeight - GameScreen.images[81].getHeight() - 2;
			if (GameScreen.slideState == 2 || GameScreen.slideState == 3) {
				final int offset = 3 * GameScreen.slideDistance;
				// Sliding in starts 24 px lower and rises 3 px per step. Sliding out drops by the
				// same amount.
				if (GameScreen.slideState == 3) {
					barY += offset;
				}
				else {
					barY += 24;
					barY -= offset;
				}
			}
			if (GameScreen.confirmFlag > 0) {
				// While confirmFlag counts down from its set value, the bar eases from the bottom
				// edge toward its resting y, one step per frame.
				barY = GameUtils.easeTowards(GameConfig.screenHeight, barY, 10 - GameScreen.confirmFlag);
				--GameScreen.confirmFlag;
			}
			graphics.drawImage(GameScreen.images[81], cellX - 27, barY, 20);
			graphics.setColor(65280);
			graphics.fillRect(cellX - 9, barY + 26, fillWidth, 2);
			graphics.drawImage(GameScreen.images[103], 0, barY + (GameScreen.images[103].getHeight() >> 1) + 3, 20);
			graphics.drawImage(GameScreen.images[104], GameConfig.screenWidth - GameScreen.images[104].getWidth(), barY + (GameScreen.images[104].getHeight() >> 1) + 3, 20);
			for (int j = 0; j < 5; ++j) {
				// cancelFlag selects which page of five cells is shown.
				drawCell(graphics, cellX - 1, barY + 4, GameScreen.cancelFlag * 5 + j);
				cellX += 27;
			}
			graphics.setClip(cellX, barY, 7, 7);
			graphics.drawImage(GameScreen.images[9], cellX - 66 - 1, barY, 20);
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (GameScreen.cancelFlag == 0) {
				graphics.drawImage(GameScreen.images[102], cellX - 1, barY + 4, 20);
			}
			else {
				Input.drawRotatedRegion(graphics, GameScreen.images[102], 0, 0, 16, 16, 3, cellX - 1, barY + 4, 20);
			}
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (GameScreen.images[67] != null) {
				if (GameScreen.statPoints > 0) {
					// frameTick & 1 switches sprite rows every frame, so the alarm icon blinks.
					drawClippedImage(graphics, GameScreen.images[67], GameConfig.screenWidth - 40, GameConfig.screenHeight - 80, 0, 0 + 24 * (GameScreen.frameTick & 0x1), 39, 12);
				}
				if (GameScreen.skillPoints > 0) {
					drawClippedImage(graphics, GameScreen.images[67], GameConfig.screenWidth - 40, GameConfig.screenHeight - 65, 0, 12 + 24 * (GameScreen.frameTick & 0x1), 39, 12);
				}
			}
			int buffY = GameConfig.screenHeight - 80 - 18;
			final Unit playerObject = (Unit)SceneManager.playerObject;
			// Only bits 0..15 have icons. They stack upward 18 px apart, and a negative buffBits
			// draws none.
			if (playerObject.buffBits > 0) {
				for (int k = 0; k < 16; ++k) {
					if ((playerObject.buffBits >> k & 0x1) != 0x0) {
						drawClippedImage(graphics, BagScreen.images[43], GameConfig.screenWidth - 18, buffY, k * 16, 0, 16, 16);
						buffY -= 18;
					}
				}
			}
			drawMessage(graphics);
			boolean showStatus = false;
			String status = null;
			if (GameScreen.animState > 0) {
				showStatus = true;
				status = "\u89d2\u8272\u6302\u673a\u4e2d";
			}
			// When both flags are set, the auto-pathing text replaces the idle text.
			if (GameScreen.autoBattle > 0) {
				showStatus = true;
				status = "\u81ea\u52a8\u5bfb\u8def\u4e2d";
			}
			if (showStatus) {
				final int boxWidth = GameUtils.font.stringWidth(status) + 6;
				final int boxHeight = GameUtils.fontHeight + GameUtils.gap;
				final int boxX = GameConfig.screenWidth - boxWidth >> 1;
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				BagScreen.drawFrame(graphics, boxX, 36, boxWidth, boxHeight, 0);
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				GameUtils.drawTextWithShadow(graphics, status, GameConfig.screenWidth >> 1, 36 + (GameUtils.gap >> 1), 17, 0, 16777215, 0);
			}
		}
	}

	private static void drawPanel2(final Graphics graphics, final int x, final int y, final int width, final int height) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		BagScreen.drawTiledImage(graphics, x, y, width, height, 0);
		drawPanelCorners(graphics, x, y, width, height);
	}

	private static void drawPanelCorners(final Graphics graphics, final int x, final int y, final int width, final int height) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(255, 198, 57);
		graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
		graphics.setColor(140, 49, 41);
		graphics.drawRect(x, y, width - 1, height - 1);
		Input.drawRotatedRegion(graphics, images[70], 0, 12, 8, 5, 0, x - 2, y + height - 6, 20);
		Input.drawRotatedRegion(graphics, images[70], 0, 12, 8, 5, 2, x + width - 6, y + height - 6, 20);
		// Corner ornaments are drawn after the two-tone border so they cover its ends.
		Input.drawRotatedRegion(graphics, images[70], 0, 0, 13, 12, 0, x - 3, y - 3, 20);
		Input.drawRotatedRegion(graphics, images[70], 0, 0, 13, 12, 2, x + width - 10, y - 3, 20);
	}

	public static void drawProgressBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int visible, final int total, final int offset) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(553883);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(44783);
		final int track = height - 2;
		// A total of zero or less is treated as 1, so the division cannot fail. The thumb is then
		// clamped to the whole track.
		final int divisor = ((total <= 0) ? 1 : total);
		final int product = visible * track;
		int thumb;
		if ((thumb = product / divisor) > track) {
			thumb = track;
		}
		// 10 位定点数的每步位移
		int step = 0;
		int remainder = 0;
		if (visible < divisor) {
			// Free track length per scroll position, shifted left 10 bits so fractional pixels
			// survive the integer division.
			step = (track - thumb << 10) / (divisor - visible);
			remainder = track - thumb - (step * (divisor - visible) >> 10);
		}
		if (offset + visible < divisor) {
			remainder = 0;
		}
		// The thumb moves step*offset/1024 px. The leftover rounding pixels are added only at the
		// last position (offset+visible >= total), so the thumb then sits flush with the bottom.
		// Example: height 52 gives track 50; visible 5 of total 20 gives thumb 12, step 2594,
		// remainder 1. At offset 15 that is 37+1 = 38 = track - thumb.
		graphics.fillRect(x + 1, y + 1 + (step * offset >> 10) + remainder, width - 2, thumb);
	}

	public static void drawFramedProgressBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int visible, final int total, final int offset) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(13021844);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(5652520);
		final int right = width - 1;
		final int bottom = height - 1;
		graphics.drawRect(x, y, right, bottom);
		graphics.drawRect(x, y, right, 6);
		graphics.drawRect(x, y + bottom - 6, right, 6);
		graphics.drawLine(x + 1 + (right - 3 >> 1), y + 3, x + (right - 3 >> 1) + 3, y + 3);
		graphics.drawLine(x + 1 + (right - 3 >> 1) + 1, y + 2, x + 1 + (right - 3 >> 1) + 1, y + 4);
		graphics.drawLine(x + 1 + (right - 3 >> 1), y + bottom - 6 + 3, x + (right - 3 >> 1) + 3, y + bottom - 6 + 3);
		graphics.drawLine(x + 1 + (right - 3 >> 1) + 1, y + bottom - 6 + 2, x + 1 + (right - 3 >> 1) + 1, y + bottom - 6 + 4);
		// The 7 px arrow boxes at each end plus the frame leave bottom-15 px of track, starting at
		// y+8. Thumb rules are the same as drawProgressBar.
		final int track = bottom - 15;
		graphics.setColor(10652016);
		final int divisor = ((total <= 0) ? 1 : total);
		final int product = visible * track;
		int thumb;
		if ((thumb = product / divisor) > track) {
			thumb = track;
		}
		int step = 0;
		int remainder = 0;
		if (visible < divisor) {
			step = (track - thumb << 10) / (divisor - visible);
			remainder = track - thumb - (step * (divisor - visible) >> 10);
		}
		if (offset + visible < divisor) {
			remainder = 0;
		}
		graphics.fillRect(x + 2, y + 8 + (step * offset >> 10) + remainder, right - 3, thumb);
	}

	public static void drawTextWithColor(final Graphics graphics, final String text, final int x, final int y, final int anchor, final boolean highlighted) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int color = 16777215;
		if (highlighted) {
			color = 10518600;
		}
		graphics.setColor(color);
		Input.drawColoredText(graphics, text, x, y, anchor, true);
	}

	public static void drawNumber(final Graphics graphics, int x, int y, int value, final int row, final int style) {
		int digitWidth = 15;
		int digitHeight = 13;
		if (style == 1) {
			digitWidth = 16;
			digitHeight = 21;
		}
		final int stride = digitWidth + 1;
		y -= digitHeight;
		int i = String.valueOf(value).length();
		// Centres the digit run on x. Example: value 123, stride 16 gives x+8 for the units digit,
		// so the run spans x-24..x+23.
		x = (x << 1) - stride + stride * (i - 1) >> 1;
		--i;
		// 从个位开始向左逐位绘制
		while (i >= 0) {
			int digit;
			// A negative value gives negative remainders, which are skipped, so no digit of a
			// negative number is drawn.
			if ((digit = value % 10) >= 0) {
				graphics.setClip(x, y, digitWidth, digitHeight);
				if (style == 1) {
					// The sheet holds digits side by side, one row per colour/style row. Clipping
					// to one cell and shifting the image left selects the glyph.
					graphics.drawImage(GameScreen.images[65], x - digit * digitWidth, y - row * digitHeight, 20);
				}
				else {
					graphics.drawImage(GameScreen.images[63], x - digit * digitWidth, y - row * digitHeight, 20);
				}
			}
			x -= stride;
			value /= 10;
			--i;
		}
	}

	private static void drawTimeString(Graphics graphics, int x, int y, String text, int align, int row) {
		int length = text.length();
		// align -1 ends the text at x, 0 centres it on x, and any other value starts it at x.
		// Glyphs are 7 px and drawn from the last character back.
		int drawX = align != -1 ? align != 0 ? x + 7 * (length - 1) : ((x << 1) - 7) + 7 * (length - 1) >> 1 : x - 7;
		for (int i = length - 1; i >= 0; i--) {
			int glyph;
			if ((glyph = text.charAt(i)) == ':') {
				// ':' is glyph 10, after the digits. Characters below '0' give a negative index
				// and are skipped.
				glyph = 10;
			} else {
				glyph = glyph - 48;
			}
			if (glyph >= 0) {
				graphics.setClip(drawX, y, 7, 7);
				graphics.drawImage(GameScreen.images[82], drawX - glyph * 7, y - row * 7, 20);
			}
			drawX -= 7;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Frequently used modules.
	//////////////////////////////////////////////////////////////////////////////////

	public static void drawNumber( Graphics g, int x, int y, String string, int align, int digitIndex ) {
		int xxxxx = string.length();
		int xxxx = 0;
		if( align == -1 ) {
			xxxx = x - 8;
		} else if( align == 0 ) {
			xxxx = ((x << 1) - 8 + (8 * ( xxxxx - 1 ))) >> 1;
		} else {
			xxxx = x + 8 * (xxxxx - 1);
		}
		for( int i = xxxxx - 1; i >= 0; i-- ) {
			int currentDigit;
			if( (currentDigit = string.charAt( i )) == '/' ) {
				currentDigit = 10;
			} else if( currentDigit == '*' ) {
				currentDigit = 11;
			} else if( currentDigit == '+' ) {
				currentDigit = 12;
			} else if( currentDigit == '-' ) {
				currentDigit = 13;
			} else if( currentDigit == '%' ) {
				currentDigit = 14;
			} else if( currentDigit == ' ' ) {
				currentDigit = -1;
			} else {
				currentDigit -= '0';
			}
			if( currentDigit >= 0 ) {
				g.setClip( xxxx, y, 7, 7 );
				g.drawImage( images[1], xxxx - 7 * currentDigit, y - 7 * digitIndex, 20 );
			}
			xxxx -= 8;
		}
	}

	public static void drawLetters( Graphics g, int x, int y, String string ) {
		int xxxxx = string.length();
		String string2 = string.toUpperCase();
		for( int i = 0; i < xxxxx; i++ ) {
			int currentLetter;
			currentLetter = string2.charAt( i );
			currentLetter -= 'A';
			g.setClip( x, y, 8, 8 );
			g.drawImage( images[2], x - (6+2) * currentLetter, y, 20 );
			x += 8;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Interfaces.
	//////////////////////////////////////////////////////////////////////////////////

	// Load the image.	
	private static void loadGameOverImage() {
		try {
			backgroundImage = ResourceLoader.loadImage( "gameover" + GameConfig.imageExt , GameConfig.fastMode , 0 , 0 );
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	// Unload the image.
	private static void unloadGameOverImage() {
		backgroundImage = null;
	}

	// Draw the overlay.
	private static void drawGameOver( Graphics g ) {
		// Erase the screen.
		g.setColor( 0x000000 );
		g.fillRect( 0 , 0 , GameConfig.screenWidth , GameConfig.screenHeight );

		// Draw background.
		if( backgroundImage != null ) {
			int y = ( GameConfig.screenHeight - backgroundImage.getHeight() ) >> 1;
			g.drawImage(
				backgroundImage ,
				( GameConfig.screenWidth - backgroundImage.getWidth() ) >> 1 ,
				y ,
				20
			);
			y += backgroundImage.getHeight();
		}

		// Draw soft keys.
		drawSoftKeys( g , -1 , 1 , false );
	}

	// Load the image.	
	private static void loadForeword() {
		try {
			images2[5] = ResourceLoader.loadImage( "foreword" + GameConfig.imageExt , GameConfig.fastMode , 0 , 0 );
			images2[6] = ResourceLoader.loadImage( "foreword_1" + GameConfig.imageExt , GameConfig.fastMode , 0 , 0 );
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		overlayMode = 0;
	}

	// Unload the image.
	private static void unloadForeword() {
		images2[5] = null;
		images2[6] = null;
	}

	// Update the overlay.
	private static void updateTimer() {
		++overlayMode;
		// Fast scrolling.
		if( 
			isKeyHeld( 1048576 ) ||
			isKeyHeld( 2 ) ||
			isKeyHeld( 1 )
		) {
			overlayMode += 4;
		}
	}

	// Draw the overlay.
	private static void drawCredits( Graphics g ) {
		// Erase the screen.
		g.setColor( 0x000000 );
		g.fillRect( 0 , 0 , GameConfig.screenWidth , GameConfig.screenHeight );
		
		int yy = 0;
		// Line height.
		int y = GameUtils.fontHeight + GameUtils.gap;
		// Draw the background.
		if( images2[5] != null ) {
			g.drawImage( 
				images2[5] , 
				GameConfig.screenWidth >> 1 , 
				0 , 
				17
			);
			yy += images2[5].getHeight() + 2;
		}
		// Draw the overlay.
		g.setClip( 
			0 , 
			yy ,
			GameConfig.screenWidth , 
			GameConfig.screenHeight - yy
		);
		for( 
			int y2 = GameConfig.screenHeight - GameUtils.fontHeight , i = 0 , offset = overlayMode ;
			i < GameUtils.wrappedLines.length ;
			offset -= y , ++i 
		) {
			int color1, color2, interpolater;
			// Lines past the top edge blend with reversed colors.
			if( y2 - offset < yy + y ) {
				color1 = 0x000000 ; color2 = 0xFFFFFF ;
				interpolater = offset - ( y2 - ( yy + y ) );
			} else {
				color1 = 0xFFFFFF ; color2 = 0x000000 ;
				interpolater = offset;
			}
			g.setColor( GameUtils.blendColor( color1 , color2 , interpolater , y ) );
			// Draw the string.
			g.drawString(
				GameUtils.wrappedLines[i] ,
				GameConfig.screenWidth >> 1 ,
				y2 - offset ,
				17
			);
		} 				
	}

	// Wrap the text into lines for the scrolling text area.
	public static void setTextLines( String text , int width ) {
		textLines = GameUtils.wrapText( text , null , width - 4 - GameUtils.cjkCharWidth );
		textScroll = 0;
		hasMoreBelow = false;
		hasMoreAbove = false;
	}

	// Scroll the text area by key; returns whether it moved.
	public static boolean scrollText() {
		if( isKeyPressed( 2 ) ) {
			if( hasMoreBelow ) {
				textScroll++;
				return true;
			}
		} else if( isKeyPressed( 1 ) && hasMoreAbove && textScroll > 0 ) {
			textScroll--;
			return true;
		}
		return false;
	}

	// Draw the scrolling text area.
	public static void drawTextBox( Graphics g , int x , int y , int width , int height ) {
		g.setClip( 0 , 0 , GameConfig.screenWidth , GameConfig.screenHeight );
		short lines = (short) ( height / ( GameUtils.fontHeight + GameUtils.gap ) );
		short top = (short) ( height % ( GameUtils.fontHeight + GameUtils.gap ) >> 1 );
		int textX = x + ( GameUtils.cjkCharWidth >> 1 );
		int textY = y + top;
		hasMoreBelow = false;
		for( int i = textScroll ; i < textLines.length ; i++ ) {
			if( i - textScroll >= lines ) {
				hasMoreBelow = true;
				break;
			}
			drawTextWithColor( g , textLines[i] , textX , textY , 20 , false );
			textY += GameUtils.fontHeight + GameUtils.gap;
		}
		hasMoreAbove = textScroll > 0;
		// Draw the scroll bar.
		if( hasMoreBelow || hasMoreAbove ) {
			if( top < 5 ) {
				top = 5;
			}
			drawProgressBar( g , x + width - 6 , y + top , 4 , height - ( top << 1 ) , lines , textLines.length , textScroll );
		}
	}

	// Draw a triangle arrow; direction is 0, 2, 4 or 6.
	public static final void drawArrow( Graphics g , int x , int y , int direction , int color , int innerColor ) {
		g.setColor( color );
		switch( direction ) {
		case 0:
			for( int i = 0 ; i < 6 ; i++ ) {
				g.drawLine( x - i , y + i , x + i , y + i );
			}
			if( color != innerColor ) {
				g.setColor( innerColor );
				for( int i = 0 ; i < 4 ; i++ ) {
					g.drawLine( x - i , y + 1 + i , x + i , y + 1 + i );
				}
			}
			break;
		case 2:
			for( int i = 0 ; i < 6 ; i++ ) {
				g.drawLine( x - i , y - i , x - i , y + i );
			}
			if( color != innerColor ) {
				g.setColor( innerColor );
				for( int i = 0 ; i < 4 ; i++ ) {
					g.drawLine( x - 1 - i , y - i , x - 1 - i , y + i );
				}
			}
			break;
		case 4:
			for( int i = 0 ; i < 6 ; i++ ) {
				g.drawLine( x - i , y - i , x + i , y - i );
			}
			if( color != innerColor ) {
				g.setColor( innerColor );
				for( int i = 0 ; i < 4 ; i++ ) {
					g.drawLine( x - i , y - 1 - i , x + i , y - 1 - i );
				}
			}
			break;
		case 6:
			for( int i = 0 ; i < 6 ; i++ ) {
				g.drawLine( x + i , y - i , x + i , y + i );
			}
			if( color != innerColor ) {
				g.setColor( innerColor );
				for( int i = 0 ; i < 4 ; i++ ) {
					g.drawLine( x + 1 + i , y - i , x + 1 + i , y + i );
				}
			}
			break;
		default:
			break;
		}
	}

	// Change the volume by key.
	public static void adjustVolume() {
		int value;
		if( isKeyPressed( 4 ) ) {
			volume -= 10;
			if( volume < 0 ) {
				volume = 0;
			}
			value = volume;
		} else {
			if( !isKeyPressed( 8 ) ) {
				return;
			}
			volume += 10;
			if( volume > 100 ) {
				volume = 100;
			}
			value = volume;
		}
		setVolume( value );
	}

	// Draw the volume bars.
	public static void drawVolumeBar( Graphics g , int x , int y , boolean showArrows ) {
		g.setClip( 0 , 0 , GameConfig.screenWidth , GameConfig.screenHeight );
		g.setColor( 0x00F000 );
		int barX = x - 36;
		int barY = y;
		int barHeight = 3;
		int level = 0;
		for( int i = 0 ; i < 10 ; i++ ) {
			if( level < volume ) {
				g.setColor( 0x00F000 );
				g.fillRect( barX , barY , 5 , barHeight );
			}
			g.setColor( 0x000000 );
			g.drawRect( barX , barY , 5 , barHeight );
			barX += 7;
			barY -= 2;
			barHeight += 2;
			level += 10;
		}
		if( showArrows ) {
			drawArrow( g , x - 35 - 20 - Input.frameCount % 3 , y - 5 , 6 , 0x000000 , 0xFFFFFF );
			drawArrow( g , x + 35 + 20 + Input.frameCount % 3 , y - 5 , 2 , 0x000000 , 0xFFFFFF );
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Sound related methods.
	//////////////////////////////////////////////////////////////////////////////////
	
	// Play completion event.
	public final void playerUpdate( Player player, String event, Object eventData ) {
		try {
			// Replay the music.
			if( event.equals( PlayerListener.END_OF_MEDIA ) && loopMusic ) {
				playSound( currentSound , loopMusic );
			}
		} catch(Exception exception) {
		}
	} 

	// Load the sounds.
	private static void setSoundFiles( String[] soundFiles ) {
		// Sound files.
		GameScreen.soundFiles = soundFiles;
		// Create the array of sound players.
		players = new Player[ GameScreen.soundFiles.length ];
		// Create each player.
		for( int i = 0 ; i < players.length ; i++ ) {
			createPlayer( i , GameScreen.soundFiles[i] );
		}
	}

	// Release one sound.
	private static void releaseSound( int index ) {
		// Stop the sound.
		stopSound( index );
		// Release the player.
		if( players[index] != null ) {
			try {
				players[index].close();
			} catch(Exception e) {
			}
		}
		// Reset the index.
		players[index] = null;
		if( index == currentSound ) {
			currentSound = -1;
		} 
		if( index == pausedSound ) {
			pausedSound = -1;
		}
		volumeControl = null;
	}

	// Release sound resources.
	public static void releaseAllSounds() {

		// Stop the sound.
		stopAllSounds();

		// Release player resources.
		for( int i = 0 ; i < players.length ; i++ ) {
			if( players[i] != null ) {
				try { players[i].close(); } catch(Exception e) {}
			}
			players[i] = null;
		}
		currentSound = -1;
		pausedSound = -1;
		volumeControl = null;
		System.gc();
	}

	// Create a player.
	private static void createPlayer( int index , String path ) {
		try {
			String format = path.substring( path.indexOf( "." ) + 1 );
			GameUtils.debugLog( "sound type = " + format );
			players[index] = Manager.createPlayer(
				new ByteArrayInputStream( ResourceLoader.readResource( path , GameConfig.fastMode ) ) ,
				( format.equals( "mid" ) ? "audio/midi" : "audio/x-wav" )
			);
			if( players[index].getState() == Player.PREFETCHED ) {
				players[index].deallocate();
			}
			players[index].addPlayerListener( instance );
		} catch(Exception exception) { 
		} 
	}

	// Play sound.
	private static void playSound( int index , boolean loop ) {
		// Mute, record current sound.
		if( volume == 0 ) {
			if( loop ) {
				currentSound = index; 
				pausedSound = currentSound;
			}
			return;
		}
		// Impossible to open invalid sound.
		if( index < 0 ) {
			return;
		}
		// Set whether loop.
		loopMusic = loop;
		try {
			// Ensure the player has been created.
			if( players[index] == null ) {
				createPlayer( index , soundFiles[index] );
			}
			// Open the player.
			switch( players[index].getState() ) {
			case Player.UNREALIZED:
				players[index].realize();
			case Player.REALIZED:
				players[index].prefetch();
			case Player.PREFETCHED:
				break;
			case Player.STARTED:
				return;
			default:
				return;
			}
			// Reset the volume.
			if( currentSound != index && volume > 0 ) {
				volumeControl = null;
				volumeControl = (VolumeControl) ((Controllable)players[index]).getControl("VolumeControl");
				volumeControl.setLevel( volume );
			}
			// Start play.
			players[index].start();
			// Record the playing id.
			currentSound = index;
		} catch(Exception e) {
		}
	}

	// Set the sound.
	private static void setVolume( int value ) {
		// Limit the sound range.
		if( value < 0 ) {
			value = 0;
		}
		if( value > 100 ) {
			value = 100;
		}
		// Set the sound.
		volume = value;
		if( volumeControl != null ) {
			volumeControl.setLevel( volume );
		}
		// Mute operation.
		if( volume == 0 ) {
			if( pausedSound == -1 && currentSound != -1 ) {
				pausedSound = players[currentSound].getState() == Player.STARTED ? currentSound : -1;
			}
			for( int i = 0 ; i < players.length ; i++ ) {
				if( players[i] != null ) {
					try {
						players[i].stop();
					} catch( Exception ex ) {
					}
				}
			}
		} 
		// Resume from mute.
		else if( pausedSound != -1 ) {
			GameUtils.debugLog( "sndPauseIdx" + pausedSound );
			playSound( pausedSound , true );
			pausedSound = -1;
		}		
	}

	// Stop playing sound.
	private static void stopSound( int index ) {
		// Mute.
		if( volume == 0 ) {
			return;
		}
		// Stop the sound.
		if( players[index] != null ) {
			try {
				players[index].stop();
			} catch(Exception e) {
			}
		}
	}

	// Stop playing for all sounds.
	private static void stopAllSounds() {
		if( players != null ) {
			for( int i = 0 ; i < players.length ; i++ ) {
				stopSound( i );
			}
		}		
	}

	// Save game settings.
	public static void saveOptions() {
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;
		byte[] data = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream( baos );
			dos.writeByte( (int) volume );
			dos.writeUTF( accountTxt.getText() );
			dos.writeUTF( passwordTxt.getText() );
			dos.writeByte( softKeyMode );
			dos.writeUTF( lastError );
			dos.writeByte( GameScreen.getTutorialStep() );
			dos.writeByte( GameConfig2.musicOn ? 0 : 1 );
			dos.writeByte( GameConfig2.soundOn ? 0 : 1 );
			dos.writeByte( accountType );
			dos.writeUTF( partnerAccTxt.getText() );
			dos.writeUTF( partnerPwdTxt.getText() );
			
			data = baos.toByteArray();
			dos.close();
			baos.close();
			
		} catch(Exception exception ) {
			exception.printStackTrace();
		} finally {
			// Release resources.
			try {
				dos.close();
				baos.close();
			} catch(Exception exception) {
				exception.printStackTrace();
			}
		}
		Input.saveRecord( data , "lsjoption" );
	}

	// Load game settings.
	private static void loadOptions() {
		byte[] data = null;
		if( ( data = Input.loadRecord( "lsjoption" ) ) != null ) {
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			try {
				bais = new ByteArrayInputStream( data );
				dis = new DataInputStream( bais );
				volume = dis.readByte();
				String name = dis.readUTF();
				String pwd = dis.readUTF();
				accountTxt.setText(name);
				passwordTxt.setText(pwd);
				softKeyMode = dis.readByte();
				lastError = dis.readUTF();

				 modeSetting = dis.readByte();
				 GameConfig2.musicOn = dis.readByte()== 0;
				 GameConfig2.soundOn = dis.readByte()== 0;

				 accountType = dis.readByte();
				  String amount = dis.readUTF();
				  String commandstr = dis.readUTF();
				partnerAccTxt.setText(amount);
				partnerPwdTxt.setText(commandstr);
				dis.close();
				bais.close();
				
			} catch(Exception exception ) {
				exception.printStackTrace();
			} finally {
				// Release resources.
				try {
					dis.close();
					bais.close();
				} catch(Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Interfaces.
	//////////////////////////////////////////////////////////////////////////////////
	
	// Open the edit box.
	public static void showTextBox( String message , String text , int style , int maxLength ) {
		textBoxResult = null;
		backFlag = 0x00;
		textBox = new TextBox( message , text , style , maxLength );
		textBox.addCommand( okCommand );
		textBox.addCommand( cancelCommand );
		textBox.setCommandListener( instance );
		Display.getDisplay( Input.midlet ).setCurrent( textBox ); 
	}

	// Edit box operation: 0 open, 1 OK, 2 cancel.
	public static byte getTextBoxState() {
		return backFlag;
	}

	public static void setTextBoxState( byte flag ) {
		backFlag = flag;
	}

	public static String getTextBoxResult() {
		return textBoxResult;
	}

	// Response edit box button.
	public final void commandAction(Command command, Displayable displayable) {
		// The edit box is open.
		if( Display.getDisplay( Input.midlet ).getCurrent() != this ) {
			GameUtils.debugLog( "Display.getDisplay(midlet).getCurrent() != this" );
			// OK button.
			if( command.getLabel().compareTo( GameConfig2.commandLabels[ 0 ] ) == 0 ) {
				// Filter invalid data.
				if( textBox.getString() == null || textBox.getString().length() == 0 ) {
					textBoxResult = "";
				} else {
					do {
						// Non-numeric input is taken as it is.
						if( 
							( textBox.getConstraints() & 2 ) == 0 &&
							( textBox.getConstraints() & 3 ) == 0
						) {
							textBoxResult = textBox.getString();
							break;
						}
						// Numeric input must parse as numbers.
						try {
							String dateStr = textBox.getString();
							if( dateStr.length() > 6 ) {
								Integer.valueOf( dateStr.substring( 5 ) );
								Integer.valueOf( dateStr.substring( 0 , 5 ) );
							} else {
								Integer.valueOf( dateStr );
							}
							textBoxResult = textBox.getString();
							break;	// Integer success.
						} catch( Exception exception ) {
						}
						// Failed.
						textBoxResult = "";
					} while( false );
				}
				// Return to the game.
				backFlag = 0x01;
				Display.getDisplay( Input.midlet ).setCurrent( this );
			}
			// Cancel button.
			if( command.getLabel().compareTo( GameConfig2.commandLabels[ 1 ] ) == 0 ) {
				// Return to the game.
				textBoxResult = "";
				backFlag = 0x02;
				Display.getDisplay( Input.midlet ).setCurrent( this );
			}
		}
		GameUtils.debugLog( "m_textBoxInputResult = " + textBoxResult );
	}

	public static String getStringAt(int index){
		String result;
		result = SmsPurchase.successMessages[index];
		return result;
	}

	public static boolean noActiveEntities(){
		byte n = 0;
		for(int i=1; i < SceneManager.maxObjects; i++){
			Unit u = (Unit)SceneManager.objects[i];
			if(u.isSelectable()){
				n += 1;
			}
		}
		if(n==0){
			return true;
		}
		return false;
	}

	public static void drawHealthBar(Graphics g, int x, int y, int len, int curHp, int maxHp, int type) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		//外框
		g.setColor(0xC9CCFF);
		g.drawRect(x-2, y-1, len+3, 7);
		//内框
		g.setColor(0x000000);
		g.drawRect(x-1, y, len+1, 5);
		
		int color = 0x000000;
		if (type == 0) {
			color = 0xffff00;
		}else if (type == 1) {
			color = 0x00bcf2;
		}else if (type == 2) {
			color = 0x00ff00;
		}
		
		//填充
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(color);
		if(maxHp != 0) {
			g.fillRect(x, y+1, len*curHp/maxHp, 4);
		}
	}

	public static void loadStageTitle(ByteBuffer buffer){
		String stageTitle = buffer.readString();
		GameUtils.debugLog(stageTitle);
		showMessage(0, stageTitle);
	}

	public static void readEntries(ByteBuffer buffer){
		channelCode = 	buffer.readString();
		int i;
		byte len = buffer.readNextByte();
		itemIds = new short[len];
		byteTable = new byte[len];
		entryNames = new String[len];
		entryValues = new String[len];
		
		for(i=0; i<len; i++){
			entryNames[i] = buffer.readString();
			entryValues[i] = buffer.readString();
			itemIds[i] = buffer.readShort();
			byteTable[i] = buffer.readByte();
		}
	}

   /**
    * A positive result is a failure and carries no role list. Otherwise the packet holds a channel
    * id, then a count of records, each placed at its own position in the role tables.
    */
   public static void readRoleList(net.ByteBuffer packet) {
      byte result;
      // request 4 (and 5, 7 before their fresh list) waits on this reply
      stopTimer();
      if((result = packet.readNextByte()) > 0) {
         loadStageTitle(packet);
         saveOptions();
      } else {
         channelId = packet.readString();

         // All role slots are cleared first, so a position the server leaves out shows as empty
         // (id -1) rather than keeping an older role.
         for(int i = 0; i < intTable.length; ++i) {
            intTable[i] = -1;
            menuLabels[i] = null;
            levelCounts[i] = 0;
            roleClasses[i] = 0;
            byteTable2D[i] = null;
         }

         byte roleCount = packet.readNextByte();
         GameUtils.debugLog("有" + roleCount + "个角色");

         for(int i = 0; i < roleCount; ++i) {
            byte pos = packet.readNextByte();
            // the user id arrives encoded; it is the first line of the decoded text
            String[] idLines = GameUtils.wrapText(net.CryptoUtil.decrypt(packet.readString(), GameConfig2.codecKeys[1]), GameUtils.font, Integer.MAX_VALUE);
            int userId = Integer.parseInt(idLines[0]);
            String roleName = packet.readString();
            short level = packet.readShort();
            byte roleClass = packet.readByte();
            String avatar = packet.readString();
            GameUtils.debugLog("pos = " + pos + " userid = " + userId + " avata = " + avatar);
            // Out-of-range positions are skipped only after every field of the record has been
            // read, so the next record still starts at the right byte.
            if(pos < 0 || pos >= intTable.length) {
               continue;
            }

            intTable[pos] = userId;
            menuLabels[pos] = roleName;
            levelCounts[pos] = level;
            roleClasses[pos] = roleClass;
            // Each role gets a fresh 20-byte buffer filled from the avatar string.
            byteTable2D[pos] = new byte[20];
            parseConfigBytes(avatar, byteTable2D[pos]);
         }

         saveOptions();
         setPendingAction((byte)4);
         loadStep = 0;
         challengeState = 0;
      }
   }

   /**
    * Fields are read strictly in server order; inserting, dropping or reordering any read shifts
    * everything after it.
    */
   public static void readLoginResult(net.ByteBuffer packet) {
      byte result;
      if((result = packet.readNextByte()) == 0) {// 登录成功
         SceneManager.playerObject.uid = packet.readInt();
         SceneManager.playerObject.label = packet.readString();
         Input.playerName = SceneManager.playerObject.label;
         SceneManager.playerObject.level = (byte)packet.readShort();
         attackState = packet.readByte();
         // This byte is part of the layout but unused; it must still be read to keep later fields
         // aligned.
         packet.readByte();
         barFill = packet.readByte();
         String config = packet.readString();
         GameUtils.debugLog("login job = " + attackState);
         SceneManager.playerObject.setAnimId(0 + attackState);
         loadConfigInto(config, (Unit) SceneManager.playerObject);

         BagScreen.guildId = packet.readInt();
         byte settingBits = packet.readByte();
         
         for(int i = 0; i < 5; ++i) {
            // Bit i of settingBits becomes settingFlags[i + 1]; index 0 is never touched. Example:
            // 0b00101 sets flags 1 and 3 and clears 2, 4 and 5.
            BagScreen.shielded[i + 1] = (byte)((settingBits & 1 << i) > 0 ? 1 : 0);
         }
         isNight = packet.readByte();
         hudMode = packet.readByte();
         // Masking with 255 reads the byte as unsigned, 0 to 255.
         skillPoints = (short)(packet.readByte() & 255);
         bonusD = (short)(packet.readByte() & 255);
         byte skillCount = packet.readByte();
         GameUtils.debugLog("readSkillTree15 size = " + skillCount);
         // A negative count gives an empty array. Each skill is stored at its sortId, so
         // out-of-range ids are read and dropped, duplicates overwrite, and unused indexes stay
         // null.
         GameConfig2.skills = new ItemInfo[Math.max(0, skillCount)];

         for(int i = 0; i < skillCount; ++i) {
            byte sortId = packet.readNextByte();
            GameUtils.debugLog("sortid = " + sortId);
            ItemInfo skill = new ItemInfo();
            skill.type = (byte)sortId;
            skill.id = packet.readShort();
            skill.defense = packet.readByte();
            skill.name = packet.readString();
            skill.description = packet.readString();
            skill.rarity = packet.readByte();
            skill.flag = packet.readByte();
            skill.speed = packet.readShort();
            skill.attack = packet.readShort();
            packet.readByte();
            skill.power = packet.readShort();
            skill.level = (byte)packet.readByte();
            skill.mp = packet.readShort();
            skill.price = packet.readShort();
            GameUtils.debugLog("GameConfig2.skills[sortid].spExpend  ======= " + skill.mp);
            if(sortId >= 0 && sortId < GameConfig2.skills.length) {
               GameConfig2.skills[sortId] = skill;
            }
         }

         GameConfig2.skillCap = packet.readByte();
         GameConfig2.skillMode = packet.readByte();
         GameConfig2.skillSlots = new byte[Math.max(0, packet.readShort())];

         for(int j = 0; j < GameConfig2.skillSlots.length; ++j) {
            GameConfig2.skillSlots[j] = packet.readByte();
         }

         clearHandyTools();
         byte toolCount = packet.readByte();
         GameUtils.debugLog("initHandyTool=" + toolCount);

         for(int k = 0; k < toolCount; ++k) {
            byte toolType = packet.readByte();
            GameUtils.debugLog("type=" + toolType);
            setHandyTool(k, toolType, packet.readInt(), false);
         }

         clearSlots();
         byte slotCount;
         // The selected slot id is only sent when at least one slot follows; slots are cleared
         // even when none arrive.
         if((slotCount = packet.readByte()) > 0) {
            int selected = packet.readInt();
            setSelectedSlot(selected);

            for(int l = 0; l < slotCount; ++l) {
               int slotId = packet.readInt();
               String slotName = packet.readString();
               byte slotArg1 = packet.readByte();
               byte slotArg2 = packet.readByte();
               byte slotArg3 = packet.readByte();
               byte slotArg4 = packet.readByte();
               addSlot(slotId, slotName, slotArg1, slotArg2, slotArg3, slotArg4);
            }
         }

         GameConfig2.maxLevel = packet.readByte();
         // A zero from the server means the default cap of 15.
         if(GameConfig2.maxLevel == 0) {
            GameConfig2.maxLevel = 15;
         }

         GameConfig2.serverTime = packet.readInt();
         byte itemCount;
         BagScreen.inputBuffer = new byte[itemCount = (byte)Math.max(0, packet.readByte())];
         BagScreen.itemNames2 = new String[itemCount];

         for(int m = 0; m < itemCount; ++m) {
            BagScreen.inputBuffer[m] = packet.readByte();
            BagScreen.itemNames2[m] = packet.readString();
         }

         byte firstLoginFlag = packet.readByte();
         GameUtils.debugLog(" firstLogin = " + firstLoginFlag);
         if(firstLoginFlag == 1) {
            firstLogin = true;
            // On a normal login a player of level 3 or more has the tutorial step moved to 100,
            // which marks it finished; below level 3 it keeps its step.
            if(getTutorialStep() < 100) {
               modeSetting = (byte)0;
            }
         } else {
            firstLogin = false;
            if(getTutorialStep() < 100) {
               updateTutorialStep(SceneManager.playerObject.level < 3?getTutorialStep():100);
            }
         }
         
         // A new xorKey is drawn on every login, so every text copy below is re-encoded with it;
         // the update handlers XOR with whatever key this sets, so login must run before them.
         GameConfig2.xorKey = (byte)GameUtils.randomInt(2, 255);
         int serverSeconds = packet.readInt();
         // Local clock minus server clock, in seconds. Example: local 1000 and server 990 give an
         // offset of 10.
         GameConfig2.timeOffset = (int)(System.currentTimeMillis() / 1000L - (long)serverSeconds);
         // each stat is also kept as text, XOR-ed with xorKey
         short value;
         // Example: a value of 120 with xorKey 5 is stored as the text "125", while the field
         // itself keeps 120.
         nameSuffix = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         SceneManager.playerObject.health = value;
         SceneManager.playerObject.maxHealth = packet.readShort();
         GameUtils.debugLog("HP=" + SceneManager.playerObject.health + "HPMAX=" + SceneManager.playerObject.maxHealth);
         defenseStatText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         currentMana = value;
         maxMana = packet.readShort();
         stat0MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         curHpBase = value;
         stat0MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         curMpBase = value;
         stat1MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         attackBase = value;
         stat1MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         defenseBase = value;
         stat2MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         defense = value;
         stat2MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         bonusDefense = value;
         // The Max text is paired with critBase and the Min text with dodgeBase because that is
         // the server's read order; keep each pair together if the order changes.
         stat3MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         critBase = value;
         stat3MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         dodgeBase = value;
         strength = packet.readShort();
         agility = packet.readShort();
         intellect = packet.readShort();
         spirit = packet.readShort();
         critChance = packet.readShort();
         bonusB = packet.readShort();
         statPoints = (short)(packet.readByte() & 255);
         copyMapRank = packet.readShort();
         idleMinutes = packet.readShort();
         saveOptions();
         setPendingAction((byte)7);
      } else {
         saveOptions();
         String message = packet.readString();
         addTip(message);
      }
   }

   /**
    * A uid matching the local player carries that player's own stats, in the same layout as the
    * login block; any other uid carries another player's profile and equipment.
    */
   public static void readUserProperties(net.ByteBuffer packet) {
      int uid = packet.readInt();
      GameUtils.debugLog("OpList.userProperties10 uid =" + uid + (uid == SceneManager.playerObject.uid));
      if(uid == SceneManager.playerObject.uid) {
         short value;
         nameSuffix = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         SceneManager.playerObject.health = value;
         SceneManager.playerObject.maxHealth = packet.readShort();
         GameUtils.debugLog("HP=" + SceneManager.playerObject.health + "HPMAX=" + SceneManager.playerObject.maxHealth);
         defenseStatText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         currentMana = value;
         maxMana = packet.readShort();
         stat0MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         curHpBase = value;
         stat0MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         curMpBase = value;
         stat1MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         attackBase = value;
         stat1MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         defenseBase = value;
         stat2MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         defense = value;
         stat2MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         bonusDefense = value;
         stat3MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         critBase = value;
         stat3MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         dodgeBase = value;
         strength = packet.readShort();
         agility = packet.readShort();
         intellect = packet.readShort();
         spirit = packet.readShort();
         critChance = packet.readShort();
         bonusB = packet.readShort();
         skillPoints = (short)(packet.readByte() & 255);
         statPoints = (short)(packet.readByte() & 255);
         checkStatsAnomaly();
      } else {
         DataBlock info = new DataBlock();
         info.id = uid;
         StringBuffer buffer = new StringBuffer();
         info.label = packet.readString();
         info.level = packet.readByte();
         info.kind = packet.readByte();
         info.hp = packet.readShort();
         info.mp = packet.readShort();
         info.attack = packet.readShort();
         info.defense = packet.readShort();
         info.magic = packet.readShort();
         info.magicDefense = packet.readShort();
         info.agility = packet.readShort();
         info.strength = packet.readShort();
         info.intelligence = packet.readShort();
         info.constitution = packet.readShort();
         info.luck = packet.readShort();
         info.speed = packet.readShort();
         String config = packet.readString();
         info.data = new byte[20];
         parseConfigBytes(config, info.data);
         Dialog viewer;
         // Equipment is still read when no viewer slot is free, so the packet is fully consumed
         // either way.
         if((viewer = acquireMessageSlot(3, "查看玩家", buffer.toString(), uid)) != null) {
            viewer.target = info;
         }

         byte equipCount = packet.readByte();

         for(int i = 0; i < equipCount; ++i) {
            byte pos = packet.readByte();
            GameUtils.debugLog("equip pos = " + pos);
            Item item = new Item();
            item.bodyPart = pos;
            item.itemId = packet.readInt();
            item.bindState = packet.readByte();
            item.name = packet.readString();
            item.value = 1;
            item.itemType = 0;
            item.effectKind = packet.readByte();
            byte bits = packet.readByte();
            // Example: bits 0x5B give durability 5, holeCount 2 and socketed 3. The shift works on
            // the sign-extended byte, so a high nibble of 8 to 15 comes out negative after the
            // cast (0xA5 gives -6).
            item.durability = (short)((byte)(bits >>> 4));
            item.holeCount = (byte)(bits >>> 2 & 3);
            item.socketed = (byte)(bits & 3);
            item.effectsText = packet.readString();
            bits = packet.readByte();
            // This overwrites the bodyPart set from pos above; the viewer slot is still chosen by
            // pos.
            item.bodyPart = (byte)(bits >>> 4 & 15);
            item.enhanceLevel = (byte)(bits & 15);
            item.requiredLevel = packet.readByte();
            bits = packet.readByte();
            // As with durability, no mask is applied, so a high nibble of 8 or more gives a
            // negative bindFlag.
            item.bindFlag = (byte)(bits >>> 4);
            item.requiredClass = (byte)(bits & 15);
            if(viewer != null && pos >= 0 && pos < viewer.slots.length) {
               viewer.slots[pos] = item;
            }
         }
      }

      saveOptions();
      // request 10 (view a player) waits on this reply
      stopTimer();
   }

   /**
    * The payload is read whether or not the actor is known, so the stream stays aligned. Codes
    * handled nowhere here, including 13, read nothing after the code.
    */
   public static void readPropertyUpdate(net.ByteBuffer packet) {
      int uid = packet.readInt();
      byte code = packet.readNextByte();
      
      Unit actor = findActorById(uid);
      GameUtils.debugLog("OpList.updateUserProperties11 code =" + code + " objectUId =" + uid);
      
      if(code == 0) {
         String config = packet.readString();
         if(actor != null) {
            loadConfigInto(config, actor);
         }
      } else if(code == 1) {
         byte selectValue = packet.readByte();
         if(actor != null) {
            actor.selectMode = selectValue;
         }
      } else if(code == 2) {
         byte state = packet.readByte();
         if(actor != null) {
            if(!actor.statusKnown) {
               actor.statusKnown = true;
            }

            // high nibble: which status, low nibble: on or off
            int kind = state >>> 4 & 15;
            // Example: 0x31 is kind 3 switched on, which sets bit 16; kinds other than 2 and 3 are
            // ignored.
            boolean on = (state & 15) != 0;
            if(kind == 2) {
               // -9 is every bit except 8, so this clears only that bit.
               actor.stateFlags = (byte)(on ? actor.stateFlags | 8 : actor.stateFlags & -9);
            } else if(kind == 3) {
               actor.stateFlags = (byte)(on ? actor.stateFlags | 16 : actor.stateFlags & -17);
            }
         }
      } else {
         byte value;
         if(code == 10) {
            value = packet.readByte();
            if(actor != null) {
               actor.setLevel(value);
               showEffects(actor);
               setSlotFlag(uid, value);
            }
         } else if(code == 6) {
            value = packet.readByte();
            if(actor != null && actor.uid == SceneManager.playerObject.uid) {
               barFill = value;
            }
         } else if(code == 7) {
            value = packet.readByte();
            if(actor != null) {
               actor.hpPercent = value;
               if(actor.isHostile()) {
                  setSlotHighBits(actor.uid, value);
               } else if(actor.health * 15 / actor.maxHealth > value) {
                  actor.health = actor.maxHealth * value / 15;
               }

               actor.flashTimer = 0;
            }
         } else if(code == 8) {
            value = packet.readByte();
            if(actor != null && actor.isHostile()) {
               setSlotLowBits(actor.uid, value);
            }
         } else if(code == 12) {
            String text = packet.readString();
            GameUtils.debugLog("s=" + text);
            String separator;
            String[] names;
            // Without "|" the whole text is the name. With it, two parts are subtitle and name,
            // three add a level tag, and any other count leaves the actor unchanged.
            if(text.indexOf(separator = "|") < 0) {
               if(actor != null) {
                  actor.label = text;
                  actor.subtitle = null;
                  actor.levelTag = null;
               }
            } else {
               GameUtils.debugLog("a");
               names = GameUtils.split(text, separator);
               GameUtils.debugLog("names.length=" + names.length);
               if(actor != null && names != null) {
                  if(names.length == 2) {
                     actor.subtitle = names[0];
                     actor.label = names[1];
                     actor.levelTag = null;
                  } else if(names.length == 3) {
                     actor.subtitle = names[0];
                     actor.label = names[1];
                     actor.levelTag = names[2];
                  }

                  GameUtils.debugLog("familyName=" + actor.subtitle + actor.subtitle.equals(""));
               }

               GameUtils.debugLog("c");
            }
         } else if(code != 13) {
            short amount;
            if(code == 15) {
               nameSuffix = String.valueOf((int)(amount = packet.readShort()) ^ GameConfig2.xorKey);
               // Only a gain spawns a floating number, showing the difference at the player's
               // position; a loss just updates the value.
               if(SceneManager.playerObject.health < amount) {
                  SceneManager.spawnObject(-1, -1, -2, amount - SceneManager.playerObject.health, 0, -32752, 2, SceneManager.playerObject.posX, SceneManager.playerObject.posY);
               }

               SceneManager.playerObject.health = amount;
               checkStatsAnomaly();
            } else if(code == 16) {
               defenseStatText = String.valueOf((int)(amount = packet.readShort()) ^ GameConfig2.xorKey);
               if(currentMana < amount) {
                  SceneManager.spawnObject(-1, -1, -2, amount - currentMana, 0, -32752, 3, SceneManager.playerObject.posX, SceneManager.playerObject.posY);
               }
               
               currentMana = amount;
               checkStatsAnomaly();
            } else {
               String message;
               if(code == 17) {
                  amount = packet.readShort();
                  message = "获得" + amount + "点经验";
                  addTip(message);
               } else if(code == 18) {
                  short vipHours = packet.readShort();
                  // A tip appears only on a change of state: expiry when the hours drop to zero,
                  // remaining time when they rise from zero. Example: 50 hours shows 2 days and 2
                  // hours.
                  if(selectionIndex != 0 && vipHours == 0) {
                     message = "您的VIP已到期";
                     addTip(message);
                  } else if(selectionIndex == 0 && vipHours != 0) {
                     int days = vipHours / 24;
                     int hours = vipHours % 24;
                     message = "VIP剩余" + (days > 0 ? days + "天" : "") + (hours > 0 ? hours + "小时" : "");
                     addTip(message);
                  }

                  selectionIndex = vipHours;
               } else if(code == 19) {
                  copyMapRank = packet.readShort();
                  message = "剩余疲劳值:" + copyMapRank;
                  addTip(message);
               } else if((code & 255) == 209) {
                  idleMinutes = packet.readShort();
                  if(idleMinutes > 0) {
                     message = "剩余挂机时间:" + idleMinutes + "分钟";
                  } else {
                     message = "挂机时间用完";
                  }

                  addTip(message);
               }
            }
         }
      }

   }

   /**
    * Gold is set with no tip; silver and coupons show a tip only when they rise. Kind 3 carries
    * all three balances before energy, kind 4 carries energy alone, and other kinds read nothing.
    */
   public static void readCurrency(net.ByteBuffer packet) {
      byte kind;
      if((kind = packet.readByte()) == 0) {
         gold = packet.readInt();
      } else if(kind == 1) {
         int amount;
         if(silver < (amount = packet.readInt())) {
            addTip(new StringBuffer().append("获得").append(amount - silver).append("银币").toString());
         }
         
         silver = amount;
      } else if(kind == 2) {
         int amount;
         if(giftCoupon < (amount = packet.readInt())) {
            addTip(new StringBuffer().append("获得").append(amount - giftCoupon).append("礼券").toString());
         }

         giftCoupon = amount;
      } else if(kind == 3 || kind == 4) {
         if(kind == 3) {
            gold = packet.readInt();
            silver = packet.readInt();
            giftCoupon = packet.readInt();
         }

         energy = packet.readInt();
      }
   }

	/** 装备列表 */
	public static void readEquipList(ByteBuffer netData) {
		byte equipmentCount = netData.readByte();
		GameUtils.debugLog("equipList13 size = " + equipmentCount);
		for (int i = 0; i < equipmentCount; i++) {
			byte equipment = netData.readByte();
			GameUtils.debugLog("equip pos = " + equipment);
			Item item = equipment >= 0 && equipment < equipItems.length ? equipItems[equipment] : new Item();
			item.bodyPart = (byte)equipment;
			item.itemId = netData.readInt();
			item.bindState = netData.readByte();
			item.name = netData.readString();
			item.value = 1;
			item.itemType = 0;
			item.effectKind = netData.readByte(); // 效果类型ID
			byte holeBits = netData.readByte();
			item.durability = (short)(holeBits >>> 4);
			item.holeCount = (byte)(holeBits >>> 2 & 3);
			item.socketed = (byte)(holeBits & 3);
			item.effectsText = netData.readString();
			byte partBits = netData.readByte();
			item.bodyPart = (byte)(partBits >>> 4 & 0xf);
			item.enhanceLevel = (byte)(partBits & 0xf);
			byte minLevel = netData.readByte();
			item.requiredLevel = minLevel; // 最低使用等级
			byte classBits = netData.readByte();
			item.bindFlag = (byte)(classBits >>> 4);
			item.requiredClass = (byte)(classBits & 0xf);
		}
	}

	/** 解析单个物品：新获得时给出提示，否则更新已有格子 */
	public static void readBagItemUpdate(ByteBuffer netData) {
		byte sourceFlag = netData.readByte();
		Item item = new Item();
		item.itemId = netData.readInt();
		byte typeRarity = netData.readByte();
		item.itemType = (byte)(typeRarity >>> 5 & 7); // 高3位=物品类型
		item.rarity = (byte)(typeRarity & 0x1f); // 低5位=稀有度
		item.slotIndex = netData.readInt();
		byte class1 = netData.readByte();
		item.bindState = (byte)class1;
		item.effectKind = netData.readByte(); // 效果类型ID
		item.name = netData.readString();
		item.value = (short)(netData.readByte() & 255);
		byte holeBits = netData.readByte();
		item.durability = (short)(holeBits >>> 4);
		item.holeCount = (byte)(holeBits >>> 2 & 3);
		item.socketed = (byte)(holeBits & 3);
		if (item.itemType == 0) {
			item.effectsText = netData.readString();
			byte partBits = netData.readByte();
			item.bodyPart = (byte)(partBits >>> 4 & 0xf);
			item.enhanceLevel = (byte)(partBits & 0xf);
		} else {
			item.description = netData.readString();
		}
		byte levelBits = netData.readByte();
		item.requiredLevel = (byte)levelBits; // 最低使用等级
		byte classBits = netData.readByte();
		item.bindFlag = (byte)(classBits >>> 4);
		item.requiredClass = (byte)(classBits & 0xf);
		
		if (sourceFlag == 1) {//收到新物品
			GameUtils.debugLog("获得 bag.id=" + item.itemId);
			int repeat;
			repeat = addSlot(item);
			
			addTip("获得:" + "[C:" + BagScreen.getEquipColorHex(item.effectKind) + "]" + item.name + "[/C]"
				+ (repeat >= 1 ? (" " + repeat + "个") : ""));
			GameUtils.debugLog("OpList.addItem19= " + item.name);
			int emptySlots;
			if ((emptySlots = countFreeSlots()) == 0) {
				addTip("背包装满了，请及时清理");
			} else if (emptySlots < 4) {
				addTip("背包只有" + emptySlots + "个空位了");
			}
		} else {
			boolean updated = updateBagSlot(item);
			if (!updated) {
				updateHandySlot(item);
			}
			GameUtils.debugLog("OpList.updateItem19= " + item.name);
			refreshHandyTools();
		}
	}

	/** 聊天消息：按类型拼接前缀后写入对应频道和 0 号频道 */
	public static void readChatMessage(ByteBuffer netData) {
		byte messageType = netData.readByte(); // 消息类型

		int senderId = netData.readInt(); // 发送者 userId
		String senderName = netData.readString(); // 发送者名称
		String messageContent = netData.readString(); // 消息内容

		byte hasAttachment = netData.readByte();

		byte tag = (byte)(hasAttachment & 1);
		GameUtils.debugLog("haveBag=" + tag);
		byte avatarId = (byte)(hasAttachment >>> 2);
		byte vipInfo = netData.readByte();

		byte vipLevel = (byte)(vipInfo & 0xf);
		byte isVIP = (byte)(vipInfo >>> 4);
		
		int attachmentType = -1;
		String attachmentName = null;
		short attachmentValue = 0;
		
		if(tag > 0) {
			attachmentType = netData.readInt();
			attachmentName = netData.readString();
			attachmentValue = (short)(netData.readByte() & 255);
		}
		Unit actor = findActorById(senderId);
		GameUtils.debugLog("OpList.sendChatMsg130 type = " + messageType + "name1 = " + senderName + "msg1 = "
			+ messageContent);
		StringBuffer buf = new StringBuffer();
		if (messageType == 0) {
			
			netData.readInt();
			String _sendName0 = netData.readString(); // 对方名称
			if (senderId == SceneManager.playerObject.uid) {
				buf.append("[私]你对 ");
				if (isVIP > 0) {
					buf.append("/v").append(vipLevel);
				}
				buf.append(_sendName0).append(" 说: ");

			} else {
				buf.append("[私]");
				if (isVIP > 0) {
					buf.append("/v").append(vipLevel);
				}
				buf.append(senderName).append(" 对你说: ");
				BagScreen.pendingName = senderName;
				BagScreen.pendingId = senderId;
			}
		} else if (messageType == 1) {
			buf.append("[普]");
			if (isVIP > 0) {
				buf.append("/v").append(vipLevel);
			}
			buf.append(senderName).append(": ");
			if (actor != null && actor.useAltCheck) {
				actor.showMessage(messageContent, false);
			}

		} else if (messageType == 2) {
			buf.append("[队]");
			if (isVIP > 0) {
				buf.append("/v").append(vipLevel);
			}
			buf.append(senderName).append(": ");
			if (actor != null && actor.useAltCheck) {
				actor.showMessage(messageContent, false);
			}

		} else if (messageType == 3) {
			buf.append("[会]");
			if (isVIP > 0) {
				buf.append("/v").append(vipLevel);
			}
			buf.append(senderName).append(": ");
			if (actor != null && actor.useAltCheck) {
				actor.showMessage(messageContent, false);
			}

		} else if (messageType == 4) {
			buf.append("[世]");
			if (isVIP > 0) {
				buf.append("/v").append(vipLevel);
			}
			buf.append(senderName).append(": ");
			if (actor != null && actor.useAltCheck) {
				actor.showMessage(messageContent, false);
			}

		} else if (messageType == 5) {
			buf.append("[系]公告: ").append(messageContent);
			messageContent = buf.toString();
			startMarquee(messageContent);

		} else {
			if (messageType == 6) {
				addTip(messageContent);
				return;
			}
			if (messageType == 7) {
				buf.append("[阵]");
				if (isVIP > 0) {
					buf.append("/v").append(vipLevel);
				}
				buf.append(senderName).append(": ");
				if (actor != null && actor.useAltCheck) {
					actor.showMessage(messageContent, false);
				}

			} else if (messageType == 8) {
				acquireMessageSlot(0, "通知信息", messageContent, -1);
				return;
			}
		}
		if (messageType != 6 && avatarId >= 0 && avatarId < 10) {
			if (tag > 0) {
				buf.append("/i").append(attachmentValue / 100).append(attachmentValue % 100 / 10)
					.append(attachmentValue % 10).append("[").append(attachmentName).append("]");
			}
			if (avatarId < 0 || avatarId >= 10) {
				avatarId = 0;
			}
			messageContent = "/h0" + avatarId + buf.toString() + messageContent;
		}
		if (senderId >= 0 && senderId < 1000) {
			return;
		}
		// 频道编号 = 消息类型 + 1
		byte targetRegion = (byte) (messageType + 1);
		if (targetRegion < 0 || targetRegion >= BagScreen.messageTexts.length) {
			return;
		}

		String[] wrappedLines = GameUtils.wrapText(messageContent, null, GameConfig.screenWidth - 15);
		BagScreen.messageTexts[targetRegion][BagScreen.gridItems[targetRegion]] = wrappedLines; // 消息行
		BagScreen.cellValues[targetRegion][BagScreen.gridItems[targetRegion]] = senderId; // 发送者ID
		BagScreen.cellLabels[targetRegion][BagScreen.gridItems[targetRegion]] = senderName; // 发送者名
		BagScreen.cellCosts[targetRegion][BagScreen.gridItems[targetRegion]] = attachmentType; // 物品ID
		BagScreen.channelEnabled[targetRegion]++;
		BagScreen.gridItems[targetRegion]++;
		if (BagScreen.channel > 0) {
			BagScreen.unread[targetRegion] = 1;
		}
		// 环形缓冲区回绕
		if (BagScreen.gridItems[targetRegion] >= BagScreen.messageTexts[targetRegion].length) {
			BagScreen.gridItems[targetRegion] = 0;
		}
		if (BagScreen.channelEnabled[targetRegion] >= BagScreen.messageTexts[targetRegion].length) {
			BagScreen.channelEnabled[targetRegion] = (byte) BagScreen.messageTexts[targetRegion].length;
		}

		// 同时写入 0 号频道，并记下来源频道
		byte _msgChannelColor = targetRegion;
		BagScreen.messageTexts[0][BagScreen.gridItems[0]] = wrappedLines; // 消息行
		BagScreen.messageColors[BagScreen.gridItems[0]] = _msgChannelColor; // 频道ID
		BagScreen.cellValues[0][BagScreen.gridItems[0]] = senderId; // 发送者ID
		BagScreen.cellLabels[0][BagScreen.gridItems[0]] = senderName; // 发送者名
		BagScreen.cellCosts[0][BagScreen.gridItems[0]] = attachmentType; // 物品ID
		BagScreen.channelEnabled[0]++;
		BagScreen.gridItems[0]++;
		if (BagScreen.gridItems[0] >= BagScreen.messageTexts[0].length) {
			BagScreen.gridItems[0] = 0;
		}
		if (BagScreen.channelEnabled[0] >= BagScreen.messageTexts[0].length) {
			BagScreen.channelEnabled[0] = (byte) BagScreen.messageTexts[0].length;
		}
		pauseTips();
	}

	/** 解析并创建/更新场景中的角色对象 */
	public static void readPushActor(ByteBuffer netData) {

		int uid = netData.readInt(); // 对象 ID
		byte flags = netData.readByte();
		byte entityType = netData.readByte();
		String displayName = netData.readString(); // 名称
		short posX = netData.readShort();
		short posY = netData.readShort();

		short level = netData.readShort();
		byte hpPercent = netData.readByte();

		int buffBits = netData.readInt();
		byte status = netData.readNextByte();
		netData.readNextByte();

		GameUtils.debugLog("OpList.pushActor60 name = " + displayName + "x = " + posX + "y = " + posY + " c = "
			+ status);
		String shopName = null;
		if (uid < 100000) {
			return;
		}
		shopName = netData.readString();
		if (SceneManager.isTransitioning()) {
			GameUtils.debugLog("警告 正在切换地图 有pushACTOR消息被丢弃");
		}
		Unit obj;

		if ((obj = findActorById(uid)) == null) {
			obj = (Unit)SceneManager.spawnObject(-1, -1, 0 + entityType, 0, 0, 2, 0, posX, posY);
		}
		if (obj != null) {
			if (displayName.indexOf("|") >= 0) {
				String[] titles = GameUtils.split(displayName, "|");
				if (obj != null && titles != null) {
					
					if (titles.length == 2) {
						obj.subtitle = titles[0];
						obj.label = titles[1];
						obj.levelTag = null;
					} else if (titles.length == 3) {
						obj.subtitle = titles[0];
						obj.label = titles[1];
						obj.levelTag = titles[2];
					}
				}
			} else {
				obj.label = displayName;
				obj.subtitle = null;
				obj.levelTag = null;
			}
			obj.uid = uid;
			obj.level = (byte)level;
			obj.hpPercent = (byte)(hpPercent >>> 4 & 0xf); // 高4位=hp百分比
			obj.homeX = (short)obj.posX;
			obj.homeY = (short)obj.posY;
			GameUtils.debugLog("obj.percentHp = " + obj.hpPercent);
			loadConfigInto(shopName, obj);
			if ((flags & 16) != 0) {
				obj.setAction(9, true);
			} else {
				if (obj.actionId == 9) {
					obj.setAction(0, true);
				}
				obj.health = 1;
			}
			obj.buffBits = buffBits;
			obj.stateFlags = (byte)(status >>> 3);
			if (obj.isMarked()) {
				setSlotHighBits(obj.uid, obj.hpPercent);
				setSlotLowBits(obj.uid, hpPercent & 0xf); // 低4位
			}
			GameUtils.debugLog("uid=" + obj.uid + " obj.isTeamMember()" + obj.isMarked() + " obj.isSameLineUp()"
				+ obj.isLocked());
			// uid 相同的条目绑定到该对象
			if (attachments != null) {
				for (int j = 0; j < attachments.length; j++) {
					DataBlock node;
					if ((node = attachments[j]) != null && obj.uid == node.id) {
						obj.pathInfo = node;
						obj.health = 1;
						((GameActor)obj).flags |= 8;
						return;
					}
				}
			}
		}
	}

	// readUserBag 指令从服务器拉取数据（0=背包 1=仓库 2=寄售）
	public static void readUserBag(ByteBuffer netData) {

		byte _bagType = netData.readByte(); // 0=背包 1=仓库 2=寄售

		if (_bagType == 0) {
			bagSlotCount = netData.readByte() & 255; // 背包容量
			bagUsedCount = netData.readByte() & 255; // 已用格数
			GameUtils.debugLog("OpList.getUserBag20 = " + bagUsedCount);

			resetAllSlots();

			for (int i = 0; i < bagUsedCount; i++) {
				Item bagItem = i < bagItems.length ? bagItems[i] : new Item();
				bagItem.itemId = netData.readInt(); // 服务器物品 ID
				byte typeBits = netData.readByte();
				bagItem.itemType = (byte)(typeBits >>> 5 & 7); // 高3位=物品类型
				bagItem.rarity = (byte)(typeBits & 31); // 低5位=稀有度
				bagItem.slotIndex = netData.readInt();
				bagItem.bindState = netData.readByte();
				bagItem.effectKind = netData.readByte(); // 效果类型ID
				bagItem.name = netData.readString(); // 名称
				bagItem.value = (short)(netData.readByte() & 255);
				byte holeBits = netData.readByte();
				bagItem.durability = (short)(holeBits >>> 4);
				bagItem.holeCount = (byte)(holeBits >>> 2 & 3);
				bagItem.socketed = (byte)(holeBits & 3);
				if (bagItem.itemType == 0) {
					bagItem.effectsText = netData.readString();
					byte partBits = netData.readByte();
					bagItem.bodyPart = (byte)(partBits >>> 4 & 0xf);
					bagItem.enhanceLevel = (byte)(partBits & 0xf);
				} else {
					bagItem.description = netData.readString(); // 物品描述
					netData.readByte();
				}

				bagItem.requiredLevel = netData.readByte();
				byte classBits = netData.readByte();
				bagItem.bindFlag = (byte)(classBits >>> 4);
				bagItem.requiredClass = (byte)(classBits & 0xf);
				GameUtils.debugLog("OpList.getUserBag20 id=" + bagItem.itemId + " itemId="
					+ bagItem.slotIndex + " itemName=" + bagItem.name + " amount="
					+ bagItem.value);
			}
			stopTimer();
			return;
		}
		if (_bagType == 1) {
			int wareHouseUsedSize;
			Item[] wareHouse = new Item[wareHouseUsedSize = netData.readByte() & 255]; // 仓库容量
			int wareHouseUsedSize1 = netData.readByte() & 255;
			GameUtils.debugLog("OpList.getUserBag20 wareHouse wareHouseUsedSize= " + wareHouseUsedSize1);

			for (int i = 0; i < wareHouseUsedSize; i++) {
				wareHouse[i] = new Item();
			}
			for (int i = 0; i < wareHouseUsedSize1; i++) {
				Item entry = i < wareHouse.length ? wareHouse[i] : new Item();
				entry.itemId = netData.readInt(); // 服务器物品 ID
				byte typeBits = netData.readByte();
				entry.itemType = (byte)(typeBits >>> 5 & 7); // 高3位=物品类型
				entry.rarity = (byte)(typeBits & 31); // 低5位=稀有度
				entry.bindState = netData.readByte();
				entry.effectKind = netData.readByte(); // 效果类型ID
				entry.name = netData.readString(); // 名称
				entry.value = (short)(netData.readByte() & 255);
				byte holeBits = netData.readByte();
				entry.durability = (short)(holeBits >>> 4);
				entry.holeCount = (byte)(holeBits >>> 2 & 3);
				entry.socketed = (byte)(holeBits & 3);
				if (entry.itemType == 0) {
					entry.effectsText = netData.readString();
					byte partBits = netData.readByte();
					entry.bodyPart = (byte)(partBits >>> 4 & 0xf);
					entry.enhanceLevel = (byte)(partBits & 0xf);
				} else {
					entry.description = netData.readString(); // 物品描述
					netData.readByte();
				}

				entry.requiredLevel = netData.readByte();
				byte classBits = netData.readByte();
				entry.bindFlag = (byte)(classBits >>> 4);
				entry.requiredClass = (byte)(classBits & 0xf);
				GameUtils.debugLog(
					"OpList.getUserBag20 wareHouse =" + entry.name + " a" + entry.effectsText);
			}
			BagScreen.panels[0].setItems(0, wareHouse, wareHouse.length, 3, 9);
		} else if (_bagType == 2) {
			Item[] consignWarehouse = new Item[netData.readByte() & 255]; // 寄售容量
			int consignWarehouseUsedSize = netData.readByte() & 255;
			GameUtils.debugLog("OpList.getUserBag20 ConsignationWarehouse UsedSize= " + consignWarehouseUsedSize);
			for (int i = 0; i < consignWarehouseUsedSize; i++) {
				Item entry = new Item();
				if (i < consignWarehouse.length) {
					consignWarehouse[i] = entry;
				}
				entry.itemId = netData.readInt(); // 服务器物品 ID
				byte typeBits = netData.readByte();
				entry.itemType = (byte)(typeBits >>> 5 & 7); // 高3位=物品类型
				entry.rarity = (byte)(typeBits & 31); // 低5位=稀有度
				entry.bindState = netData.readByte();
				entry.effectKind = netData.readByte(); // 效果类型ID
				entry.name = netData.readString(); // 名称
				entry.value = (short)(netData.readByte() & 255);
				byte holeBits = netData.readByte();
				entry.durability = (short)(holeBits >>> 4);
				entry.holeCount = (byte)(holeBits >>> 2 & 3);
				entry.socketed = (byte)(holeBits & 3);
				if (entry.itemType == 0) {
					entry.effectsText = netData.readString();
					byte partBits = netData.readByte();
					entry.bodyPart = (byte)(partBits >>> 4 & 0xf);
					entry.enhanceLevel = (byte)(partBits & 0xf);
				} else {
					entry.description = netData.readString(); // 物品描述
					netData.readByte();
				}

				entry.requiredLevel = netData.readByte();
				byte classBits = netData.readByte();
				entry.bindFlag = (byte)(classBits >>> 4);
				entry.requiredClass = (byte)(classBits & 0xf);
				entry.price = netData.readInt();
				GameUtils.debugLog("OpList.getUserBag20 ConsignationWarehouse =" + entry.name + " a"
					+ entry.effectsText);
			}
			BagScreen.guildList.setRecords(consignWarehouse);
		} else {
			return;
		}
		BagScreen.panels[1].setItems(0, bagItems, bagItems.length, 3, 9);
		stopTimer();
	}

	// deleteUserOrActor61 删除用户或 Actor
	public static void readDeleteActor(ByteBuffer netData) {
		int uid = netData.readInt();
		for (int i = 1; i < SceneManager.maxObjects; i++) {
			Unit unit;
			if (!SceneManager.objects[i].active
				|| (unit = (Unit)SceneManager.objects[i]).uid != uid) {
				continue;
			}
			if (targetActor == unit) {
				targetActor = null;
				if (BagScreen.isReady()
					&& BagScreen.getScreenState() == 30) {
					BagScreen.refreshScreen();
				}
			}
			unit.reset();
			break;
		}
		GameUtils.debugLog("OpList.deleteUserOrActor61 userid = " + uid);
	}

	/** 读取列表数据并刷新列表界面 */
	public static void readFriendList(ByteBuffer netData) {
		netData.readNextByte();
		listCount = netData.readNextByte();
		dialogs = null;
		dialogs = new DataBlock[listCount];
		for (int i = 0; i < listCount; i++) {

			(dialogs[i] = new DataBlock()).id = netData.readInt(); // UID
			dialogs[i].label = netData.readString(); // 名字
			dialogs[i].kind = netData.readNextByte();
			dialogs[i].level = netData.readNextByte();
			dialogs[i].flag = netData.readNextByte();
		}
		BagScreen.guildList.setEntries(dialogs);
		stopTimer();
	}

	// 使用物品或装备的结果
	public static void readUseItemResult(ByteBuffer netData) {
		byte resultCode;
		String resultMsg;
		if ((resultCode = netData.readNextByte()) == 0) {
			setSlotValue(netData.readInt(), netData.readByte());
			resultMsg = "使用成功";
		} else if (resultCode == 1) {
			int itemId = netData.readInt();
			byte slot = netData.readByte();
			Item item;
			if ((item = replaceSlot(findSlotById(itemId), slot)) != null) {
				BagScreen.setTarget(item, null);
			}
			if (BagScreen.isReady() && BagScreen.getScreenState() == 2) {
				Item[] panelItems;
				findSlotIn(panelItems = BagScreen.panels[0].items, itemId).reset();
				mergeItem(panelItems, item);
			}
			resultMsg = "装备成功";
		} else if (resultCode == 2) {
			resultMsg = "冷却时间未到";
		} else if (resultCode == 3) {
			resultMsg = "该性别无法装备";
		} else if (resultCode == 4) {
			resultMsg = "该性别无法使用";
		} else if (resultCode == 5) {
			resultMsg = "级别未到无法装备";
		} else if (resultCode == 6) {
			resultMsg = "级别未到无法使用";
		} else if (resultCode == 7) {
			resultMsg = "本职业无法装备";
		} else if (resultCode == 8) {
			resultMsg = "本职业无法使用";
		} else if (resultCode == 10) {
			resultMsg = "此物品不能被使用";
		} else if (resultCode == 11) {
			resultMsg = "此物品数量不够";
		} else {
			resultMsg = "未知错误";
		}
		addTip(resultMsg);
		stopTimer();
		GameUtils.debugLog("OpList.useItem21 = " + resultCode);
	}

    public static void onLoginResult(final net.ByteBuffer queue) {
        Byte v = Byte.valueOf(queue.readNextByte());
        if (v == 0) {
            v = Byte.valueOf(queue.readByte());
            if (v == 0) {
                final int serverId = queue.readInt();
                v = Byte.valueOf(queue.readByte());
                setSlotValue(serverId, v.byteValue());
            }
        } else {
            addTip("错误");
        }
        stopTimer();
    }

    public static void onItemCount(final net.ByteBuffer queue) {
        Byte v = Byte.valueOf(queue.readByte());
        if (v == 0) {
            final int itemId = queue.readInt();
            final short count = (short) (queue.readByte() & 0xFF);
            for (int i = 0; i < bagItems.length; ++i) {
                if (bagItems[i].itemId != -1 && bagItems[i].itemId == itemId) {
                    bagItems[i].value = count;
                    if (bagItems[i].value <= 0) {
                        bagItems[i].reset();
                    }
                }
            }
        }
    }

    public static void onUserBirth(final net.ByteBuffer queue) {
        final int uId = queue.readInt();
        final short x = queue.readShort();
        final short y = queue.readShort();
        final Unit u;
        if ((u = findActorById(uId)) != null) // 有相同ID
        {
            if (u.isHostile())
            {
                u.setPosX(x);
                u.setPosY(y);
                if (u.health == 0) {
                    u.health = 1;// 曾经死亡，未复活
                    if (uId == SceneManager.playerObject.uid) // 玩家复活
                    {
                        nameSuffix = String.valueOf(GameConfig2.xorKey ^ 1);
                    }
                }
                u.setAction(11, false);
            } else {
                GameUtils.debugLog("敌人还活着");
            }
        } else // 新出现的物件
        {
            final byte initMotion = queue.readByte();
            final byte skillIndex = queue.readByte();
            final Unit a;
            if ((a = (Unit) SceneManager.spawnObject(mapLayer, -1, skillIndex & 0xFF, 0, 2, 10, initMotion, x, y)) != null) {
                a.uid = uId;
                final SpawnPoint p;
                if (initMotion >= 0 && initMotion < monsterTemplates.length && (p = monsterTemplates[initMotion]) != null) {
                    a.targetInfo = p;
                    a.label = p.label;
                    a.maxHealth = p.speed;
                    GameUtils.debugLog("userORactorBirth67 p.name=" + p.label);
                    a.health = p.speed;
                    a.hpPercent = 15;
                    a.setSenseRanges(p.layer & 0xFF, p.priority & 0xFF, p.group * GameConfig.tileSize);
                    a.sightRadius = p.size;
                    a.setRole(p.kind);
                    a.setTeam(p.tier);
                    if (p.tier == 0) {
                        a.stateFlags |= 0x1;
                    } else {
                        a.stateFlags = 0;
                    }
                } else {
                    GameUtils.debugLog("error enemy have no property");
                }
                a.onHit();
                SceneManager.spawnObject(-1, -1, 183, 0, 0, -30704, 0, x, y);
            }
        }
        GameUtils.debugLog("OpList.userORactorBirth67 uId=" + uId);
    }

    public static void onMapLoad(final net.ByteBuffer queue) {
        final byte s = queue.readByte();

        if (s > 100) {
            stopTimer();
            addTip(queue.readString());
            return;
        }

        final short sn = queue.readShort();
        mapName = queue.readString();
        final short sort = queue.readShort();
        final short t0 = queue.readShort();
        final short t1 = queue.readShort();
        final short t2 = queue.readShort();
        final short young = queue.readShort();
        final byte cTelepot = queue.readByte();
        final short pinfo = queue.readShort();
        final byte cMap = queue.readByte();
        byte[] mapSkips = null;
        if (cMap > 0) {
            mapSkips = queue.readShortBytes();
            final int skipCount = queue.readByte() & 0xFF;
            for (int j = 0; j < skipCount; ++j) {
                queue.readByte();
            }
        }
        GameUtils.debugLog(
                "OpList.mapSkip76 sceneId =" + sn + " name=" + mapName + " x=" + t0 + " y=" + t1);
        monsterTypes = null;

        final int qF = queue.readByte() & 0xFF;
        monsterNames = new String[qF];
        cityLevels = new short[qF];
        monsterTypes = new byte[qF];
        monsterTemplates = new SpawnPoint[qF];
        for (int j = 0; j < qF; ++j) { //怪物数据
            if (queue.readByte() == 0) {
                cityLevels[j] = -1;
                monsterNames[j] = null;

            } else {
                cityLevels[j] = queue.readShort();
                monsterNames[j] = queue.readString();
                monsterTypes[j] = queue.readByte();
                if (monsterTypes[j] == 1) {
                    final SpawnPoint p = new SpawnPoint();
                    monsterTemplates[j] = p;
                    p.label = monsterNames[j];
                    p.layer = queue.readByte();
                    p.priority = queue.readByte();
                    p.hp = queue.readShort();
                    p.speed = queue.readShort();
                    p.group = queue.readByte();
                    p.kind = queue.readByte();
                    p.size = queue.readByte();
                    p.minX = queue.readShort();
                    p.maxX = queue.readShort();
                    p.rarity = queue.readByte();
                    p.level = queue.readByte();
                    p.attack = queue.readShort();
                    p.defense = queue.readShort();
                    p.weight = queue.readShort();
                    p.flags = queue.readByte();
                    queue.readByte();
                    queue.readByte();
                    queue.readShort();
                    p.minY = queue.readShort();
                    p.maxY = queue.readShort();
                    p.status = queue.readByte();
                    queue.readByte();
                    p.colorIndex = queue.readByte();
                    p.tier = queue.readByte();
                }
            }
        }

        autoAttack = queue.readByte() != 0;
        queue.readByte();

        //情報読み込み
        npcIds = null;
        npcMissionFaces = null;
        final int qF2 = queue.readByte() & 0xFF;
        npcIds = new int[qF2];
        npcKinds = new byte[qF2];
        npcMissionFaces = new byte[qF2];
        npcNames = new String[qF2];
        npcPropertyIds = new byte[qF2];
        npcLevels = new byte[qF2];
        npcX = new short[qF2];
        npcY = new short[qF2];
        for (int j = 0; j < qF2; ++j) {
            final int questPoin = queue.readInt();
            npcIds[j] = questPoin;
            queue.readString();
            npcKinds[j] = queue.readByte();
            if (npcKinds[j] == 1) {
                npcPropertyIds[j] = queue.readByte();
                npcLevels[j] = queue.readByte();
                npcX[j] = queue.readShort();
                npcY[j] = queue.readShort();
            } else if (npcKinds[j] == 2) {
                queue.readShort();
                queue.readShort();
                npcMissionFaces[j] = queue.readByte();
                npcNames[j] = queue.readString();
            }
        }

        SceneManager.mapNumber = sn;
        SceneManager.mapSubNumber = sort;
        SceneManager.tileX = t0 / GameConfig.tileSize;
        SceneManager.tileY = t1 / GameConfig.tileSize;
        SceneManager.pendingState = t2;
        SceneManager.pendingDirection = young;

        SceneManager.pendingObjectIndex = pinfo;
        final boolean changeMap = cTelepot == 1;
        SceneManager.pendingOffsetX = t0 % GameConfig.tileSize;
        SceneManager.pendingOffsetY = t1 % GameConfig.tileSize;
        if (cMap > 0) {
            SceneManager.mapData = mapSkips;
        }

        enterState(changeMap);
        BagScreen.refreshScreen();
        clearSlotDirty(SceneManager.playerObject.uid);
        SceneManager.changeMap(SceneManager.mapNumber, SceneManager.mapSubNumber,
                SceneManager.tileX, SceneManager.tileY, SceneManager.pendingState, SceneManager.pendingDirection, changeMap,
                SceneManager.pendingObjectIndex);
        stopTimer();
    }

    public static void onUseHandyTool(final net.ByteBuffer queue) {
        final byte mainByte = queue.readNextByte();
        final byte resultCode = queue.readNextByte();

        final int category = mainByte >> 4 & 0x0F;
        final byte handAttackType = (byte) (mainByte & 0x0F);

        final String tip = "OpList.useHandyTool80 state=" + resultCode;
        GameUtils.debugLog(tip);
        if (resultCode == 0) // 成功
        {
            if (category == 0) // 道具
            {
                final short invIndex = queue.readShort();
                final int id = queue.readInt();
                final Item item = findSlotById(id);
                setSlotValue(item.itemId, item.value - 1);//stack - 1
                refreshHandyTools();
                setCooldown(handAttackType, invIndex, false);
            } else if (category == 1) // 技能
            {
                final short skillIndex = queue.readShort();
                setCooldown(handAttackType, skillIndex, false);
            }
        } else {
            final String tipStr;
            if (resultCode == 20) // 未定位
            {
                tipStr = "玩家无法定位";
                addTip(tipStr);

            } else if (resultCode == 21) {
                tipStr = "包裹内已无此物品";
                addTip(tipStr);
            } else if (resultCode == 22) {
                tipStr = "该物品无法使用";
                addTip(tipStr);
            }
            else if(resultCode == 12)
            {
                 tipStr = "技能错误";
                addTip(tipStr);
            }
            else if (resultCode == 13) // 状态异常
            {
                tipStr = "异常状态中,无法释放技能";
                addTip(tipStr);
            }
            else if(resultCode == 0x01)
            {
                addTip("MP不足");
                setCooldown(handAttackType, (short)360, false);
                
            }
            else {
                if (resultCode == 2) // HP不足
                {
                    tipStr = "HP不足";

                } else if (resultCode == 3) {
                    tipStr = "MP，HP不足";
                } else if (resultCode == 4) {
                    tipStr = "冷却时间未到";
                } else if (resultCode == 5) {
                    tipStr = "没有锁定对象";
                } else if (resultCode == 6) {
                    tipStr = "技能为空";
                } else if (resultCode == 7) {
                    tipStr = "冷却时间未到";
                } else if (resultCode == 8) {
                    tipStr = "能量未满";
                } else if (resultCode == 9) {
                    tipStr = "沉默中,无法释放技能";
                } else if (resultCode == 10) {
                    tipStr = "Miss";
                } else {
                    // 未知的状态码不提示
                    tipStr = null;
                }
                if (tipStr != null) {
                    addTip(tipStr);
                }
            }
        }
        if (resultCode > 0 && resultCode < 100) {
            castingSkill = -1;
            if (handAttackType >= 0 && handAttackType < copyMapTimes.length) {
                copyMapTimes[handAttackType] = -1L;
                cooldownSeconds[handAttackType] = 0;
            }
        }

    }

    public static void onUserAttack(final net.ByteBuffer queue) {
        final byte mode = queue.readNextByte();
        byte motion;
        byte direction;
        byte autoX;
        Unit p;
        Unit targetMonster;
        if (mode == 0) // 由Action攻击
        {

            motion = queue.readNextByte();
            p = findActorById(queue.readInt());
            targetMonster = findActorById(queue.readInt());
            byte autoBS;
            direction = (byte) ((autoBS = queue.readNextByte()) & 0x0F);
            autoX = (byte) (autoBS >>> 4 & 0x0F);
            if (motion < 0) {
                if (targetMonster != null) {
                    SceneManager.spawnObject(-1, -1, 183, 0, 0, -30704, 0, targetMonster.posX,
                            targetMonster.posY - targetMonster.getJumpHeight());
                    targetMonster.resetJump();
                    targetMonster.setFacing(0);
                    targetMonster.setPosX(targetMonster.homeX);
                    targetMonster.setPosY(targetMonster.homeY);
                    targetMonster.setAction(0, false);
                }
                return;
            }
            if (p != null) {
                if (p.hasPendingTarget()) {
                    p.resetMovement();
                }
                if (p.getJumpPhase() > 0 && p.getJumpHeight() > 6) {
                    SceneManager.spawnObject(-1, -1, 183, 0, 0, -30704, 0, p.posX, p.posY - p.getJumpHeight());
                }
                p.setPosX(p.homeX);
                p.setPosY(p.homeY);// 移动
                p.resetJump();
                p.setFacing((byte) (autoX + 4 & 7));
                p.setAction(motion, false);
            }
            if (targetMonster != null && targetMonster.health > 0) {
                targetMonster.setFacing(direction);
                if (p != null) {
                    targetMonster.setOrder(motion, autoX);
                }

            }
        } else if (mode == 1) // 由Skill攻击
        {
            final short skillIndex = queue.readShort();
            p = findActorById(queue.readInt());
            targetMonster = findActorById(queue.readInt());
            final byte localByte2 = queue.readNextByte();
            direction = (byte) (localByte2 & 0x0F);
            autoX = (byte) (localByte2 >>> 4 & 0x0F);
            if (skillIndex < 0) {
                if (targetMonster != null) {
                    SceneManager.spawnObject(-1, -1, 183, 0, 0, -30704, 0, targetMonster.posX,
                            targetMonster.posY - targetMonster.getJumpHeight());
                    targetMonster.resetJump();
                    targetMonster.setFacing(0);
                    targetMonster.setPosX(targetMonster.homeX);
                    targetMonster.setPosY(targetMonster.homeY);// 移动
                    targetMonster.setAction(0, false);
                }
                return;
            }
            if (targetMonster != null && targetMonster.health > 0) {
                targetMonster.setFacing(direction);
                if (p != null) {
                    targetMonster.handOff(skillIndex, p, autoX);
                }
            }
        }

        GameUtils.debugLog("OpList.userAttack73 type=" + mode);
    }

    public static void onUserSkill(final net.ByteBuffer queue) {
        final int uId1 = queue.readInt();
        final int uId2 = queue.readInt();
        final short skillIndex = queue.readShort();
        // 最高位: b, 次高位: 朝向d, 低6位: 类型pos
        final byte bYByte2;
        final byte b = (byte) ((bYByte2 = queue.readByte()) >>> 7 & 1);
        final byte d = (byte) (bYByte2 >>> 6 & 1);
        final byte pos = (byte) (bYByte2 & 63);

        final String tip = "OpList.userORactorSkill68 atkUid=" + uId1 + " hitUid=" + uId2
                + " skillId=" + skillIndex;
        GameUtils.debugLog(tip);
        if (uId1 == SceneManager.playerObject.uid) // 自己
        {
            GameUtils.debugLog("自己不应该收到");
        } else
        {
            Unit actor;
            if ((actor = findActorById(uId1)) == null || !actor.canAttack()) {
                if (b != 0)
                {
                    if (actor != null && actor.isHostile()) {
                        if (actor.hasPendingTarget()) {
                            actor.resetMovement();
                        }
                        actor.setPosX(actor.homeX);
                        actor.setPosY(actor.homeY);
                        actor.setFacing((byte) (d != 0 ? 2 : 6));
                        actor.resetJump();
                        actor.getUnitByCode(skillIndex, 1);
                    }
                    final Unit hit;
                    if (pos > 1 && (hit = findActorById(uId2)) != null) // 攻击其他
                    {
                        hit.applyAction(skillIndex);
                    }
                } else
                {
                    if (actor != null && actor.isHostile()) {
                        if (actor.hasPendingTarget()) {
                            actor.resetMovement();
                        }
                        actor.setPosX(actor.homeX);
                        actor.setPosY(actor.homeY);
                        actor.setFacing((byte) (d != 0 ? 2 : 6));
                        actor.resetJump();
                        actor.getUnitByCode(skillIndex, 0);
                    }
                    final Unit hit;
                    if ((pos == 0 || pos == 1) && (hit = findActorById(uId2)) != null) // 攻击其他
                    {
                        hit.applyAction(skillIndex);
                    }
                }
            }
            else {
                actor.setAction(9, true);
                if(pos == 4)
                {
                    SceneManager.spawnObject(-1, -1, skillIndex, 0,actor.getDirection(), -30704,0, actor.posX, actor.posY);
                    actor = null;
                }
                else if(pos == 5)
                {
                    actor.summonType = skillIndex;
                    actor.spawnRadius = (short)(b&0xFF);
                }
            }
            
        }

    }

    public static void onBuffTick(final net.ByteBuffer queue) {
        final byte buffType = queue.readNextByte();
        final byte buffActionType = queue.readNextByte();
        if (buffType == 1 && buffActionType == 1) {
            for (int itemSlots = 0; itemSlots < bagItems.length; ++itemSlots) {
                if (bagItems[itemSlots].itemId != -1 && bagItems[itemSlots].slotIndex == GameConfig2.slotType) {
                    bagItems[itemSlots].value--;
                    if (bagItems[itemSlots].value <= 0) {
                        bagItems[itemSlots].reset();
                    }
                }
            }
        }

        stopTimer();
    }

    public static void onLookNpc(final net.ByteBuffer queue) {
        final byte m = queue.readNextByte();
        final byte mode = queue.readNextByte();
        GameUtils.debugLog("OpList.lookNpc140 option=" + m + " state=" + mode);
        if (m == 0) // 检查NPC
        {
            if (mode == 0)
            {
                stopTimer();
                handleNpcTaskInit(queue);
                openNpcTask(0);
            }
        } else if (m == 1) // 接受任务
        {
            if (mode == 0) {
                taskId = queue.readShort();
                taskStep = queue.readShort();
                addTip("已接受任务");
                if (BagScreen.isReady() && BagScreen.getScreenState() == 27) {
                    BagScreen.state = 2;
                }
                if (getTutorialStep() == 10 && SceneManager.mapNumber == 0) {
                    updateTutorialStep(11);
                } else if (getTutorialStep() == 13 && SceneManager.mapNumber == 8) {
                    updateTutorialStep(14);
                }
            } else {
                addTip("任务已满");
                if (BagScreen.isReady() && BagScreen.getScreenState() == 27) {
                    BagScreen.refreshScreen();
                }
            }
        } else if (m == 2) // 完成任务
        {
            String tip =null;
            int dSize;
            String tipStr = null;
            if (mode == 0 || mode == 1)
            {
                handleNpcTaskInit(queue);
                if (mode == 0) {
                    dSize = 2;
                    openNpcTask(dSize);

                } else if (mode == 1) {
                    dSize = 1;
                    openNpcTask(dSize);
                }
                if (getTutorialStep() == 12) {
                    if (SceneManager.mapNumber == 8) {
                        updateTutorialStep(13);
                    }
                }
            } else if (mode == 2) {
                tip = "背包将满，无法交付任务";
                addTip(tip);
            } else if (mode == 3) {
                tipStr = "任务已奖励";
                addTip(tipStr);
            } else if (mode == 4) {
                tipStr = "任务无法交付";
                addTip(tipStr);
            }
        }
        stopTimer();
    }

    public static void onMissionList(final net.ByteBuffer queue) {
        final byte usermission = queue.readNextByte();
        lastTick = queue.readNextByte();
        if (lastTick > missionCapacity) {
            GameUtils.debugLog("lastTick=" + lastTick);
            missionCapacity = lastTick;
            effects = new EntryData[missionCapacity];
        }
        resetRequirements();
        if (usermission == 0) // full update
        {
            for (int k = 0; k < lastTick; ++k) {
                effects[k].index = queue.readInt();
                effects[k].label = queue.readString();
                effects[k].amount = queue.readByte();
                effects[k].state = queue.readByte();
                effects[k].count = queue.readByte();
                effects[k].posX = queue.readShort();
                effects[k].posY = queue.readShort();
                GameUtils.debugLog(
                        "effects[i].moveToMapid" + effects[k].posX + "effects[i].moveToNpcid" + effects[k].posY);
                if (effects[k].amount == 2) {
                    final String prog = queue.readString();
                    final String[] t = GameUtils.split(prog, ",");
                    effects[k].flags = Integer.parseInt(t[0]);
                    effects[k].kind = (byte) Integer.parseInt(t[1]);
                }
                GameUtils.debugLog(
                        "missionListId[i]=" + effects[k].index + " missionListName[i]=" + effects[k].label);
            }
        }
        if (BagScreen.getScreenState() == 5) {
            dialog.updateTaskList();
        }
        GameUtils.debugLog(
                "OpList.userMissionList141 type = " + usermission + " size = " + lastTick);

    }

    public static void onStringList(final net.ByteBuffer queue) {
        bagCount = queue.readNextByte();
        stringList = new String[bagCount];

        for (int i = 0; i < bagCount; ++i) {
            queue.readByte();
            stringList[i] = queue.readString();
       
        }
        BagScreen.guildList.setLabels(stringList, null);
        stopTimer();
    }

    public static void onRankings(final net.ByteBuffer queue) {
        final String tip = queue.readString();
        GameUtils.debugLog("OpList.rankingsHandle151 = " + tip);
        final String[] itemAttrs = GameUtils.wrapText(tip, null, GameConfig.screenWidth);
        // 前3项为头部, 之后每条记录占3项
        handyCount = Integer.parseInt(itemAttrs[0]);
        final int rankCount = Math.max(0, Math.min(Integer.parseInt(itemAttrs[1]), (itemAttrs.length - 3) / 3));
        Integer.parseInt(itemAttrs[2]);
        final String[] values = new String[rankCount];
        final String[] vals = new String[rankCount];
        rankingsScores = new int[rankCount];
        for (int xx = 0; xx < rankCount; ++xx) {
            values[xx] = itemAttrs[3 + 3 * xx];
            vals[xx] = itemAttrs[4 + 3 * xx];
            rankingsScores[xx] = Integer.parseInt(itemAttrs[5 + 3 * xx]);
            
        }
        BagScreen.guildList.setLabels(values, vals);

        stopTimer();
    }

    public static void handleEnterCopyMap(ByteBuffer dataInputStream) {
        byte result;
        // The success fields are read in the order the packet carries them. Any change to the
        // order or the field widths desynchronises the reader for everything after them.
        if ((result = dataInputStream.readNextByte()) == 0) {
            copyMapId = dataInputStream.readInt();
            // the copy's id is the fighting state that battleState2's readers test (0 or more: in a copy)
            battleState2 = copyMapId;
            // The level arrives as a short but is narrowed to a byte, so values above 127 wrap to
            // negative.
            inCopyMapLevel = (byte) dataInputStream.readShort();
            copyMapName = dataInputStream.readString();
            copyMapMode = dataInputStream.readByte();
            copyMapRank = dataInputStream.readShort();
            // Reset every copy-map slot to -1, which marks it empty. copyMapSlots must already be
            // allocated or this throws.
            for (int i = 0; i < copyMapSlots.length; i++) {
                copyMapSlots[i] = -1;
            }
            latchPointer();
            if (getTutorialStep() == 14) {
                updateTutorialStep(100);
            }
        } else {
            String string = null;
            if (result == 1) {
                string = "副本未找到";
            } else if (result == 2) {
                string = "有队员级别不够";
            } else if (result == 3) {
                string = "有队员未到达副本入口处";
            } else if (result == 4) {
                string = "请等待队长进入";
            } else if (result == 5) {
                string = "级别不够，无法进入";
            } else if (result == 6) {
                string = "您已经在副本中";
            } else if (result == 7) {
                string = "您缺少进入副本所需物品";
            } else if (result == 8) {
                string = "有队友缺少进入副本物品";
            } else if (result == 9) {
                string = "虚弱状态无法进入副本";
            } else if (result == 10) {
                // Codes 10 and 15 carry a teammate name after the code. It must be read here to
                // consume it from the packet.
                string = "队友" + dataInputStream.readString() + "虚弱状态";
            } else if (result == 11) {
                string = "未知错误";
            } else if (result == 12) {
                string = "前一副本难度未通过";
            } else if (result == 13) {
                string = "竞技场排队中不能进入副本";
            } else if (result == 14) {
                string = "您的疲劳值不足";
            } else if (result == 15) {
                string = "队友" + dataInputStream.readString() + "疲劳值不足";
            }
            // A nonzero code outside 1–15 leaves string null, so no tip is shown.
            if (string != null) {
                addTip(string);
            }
        }
        // This also runs on failure, when copyMapId still holds its previous value.
        GameUtils.debugLog("OpList.enterCopymap153 = " + copyMapId + " inCopyMapLv=" + inCopyMapLevel);
        stopTimer();
    }

    public static void handleLeaveCopyMap(ByteBuffer dataInputStream) {
        byte result;
        if ((result = dataInputStream.readNextByte()) == 0) {
            // -1 marks the player as outside any copy map.
            copyMapId = -1;
            battleState2 = -1;
            BagScreen.refreshScreen();
            SceneManager.playerObject.moveInDirection(0);
            SceneManager.playerObject.setAction(0, false);
            addTip("已回到了城镇");
            // Only a positive animState is cleared; zero and negative values are kept as they are.
            if (animState > 0) {
                animState = 0;
            }
        } else {
            addTip("该副本无法退出");
        }
        stopTimer();
    }

    public static void handleCopyMapComplete(ByteBuffer dataInputStream) {
        boolean isSuccess;
        byte result;
        if ((result = dataInputStream.readNextByte()) == 0) {
            BagScreen.questProgress[0] = dataInputStream.readShort();
            BagScreen.questProgress[1] = dataInputStream.readShort();
            BagScreen.questProgress[2] = dataInputStream.readShort();
            BagScreen.questProgress[3] = dataInputStream.readShort();
            BagScreen.questProgress[4] = dataInputStream.readByte();
            BagScreen.questProgress[5] = dataInputStream.readByte();
            BagScreen.questProgress[6] = dataInputStream.readByte();
            BagScreen.questProgress[7] = dataInputStream.readShort();
            BagScreen.questProgress[8] = dataInputStream.readShort();
            // A card entry is present only when its flag byte is 0; otherwise no name or tier
            // follows the flag. Slots 1 and 2 are cleared when absent, but slot 0 keeps its old
            // name.
            if (dataInputStream.readByte() == 0) {
                BagScreen.cardNames[0] = dataInputStream.readString();
                BagScreen.cardTiers[0] = dataInputStream.readByte();
            }
            if (dataInputStream.readByte() == 0) {
                BagScreen.cardNames[1] = dataInputStream.readString();
                BagScreen.cardTiers[1] = dataInputStream.readByte();
            } else {
                BagScreen.cardNames[1] = null;
            }
            if (dataInputStream.readByte() == 0) {
                BagScreen.cardNames[2] = dataInputStream.readString();
                BagScreen.cardTiers[2] = dataInputStream.readByte();
            } else {
                BagScreen.cardNames[2] = null;
            }
            BagScreen.refreshScreen();
            clearInput();
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        // This runs on both outcomes; isSuccess tells the loader which result to show.
        BagScreen.loadImages(isSuccess);
        setState((byte) 1);
        // Index 0 is skipped. Every active object is cast to Unit, so the object table must hold
        // only Units. Each attack-capable unit on a team other than the player's gets the death
        // effect.
        for (int i = 1; i < SceneManager.maxObjects; i++) {
            if (SceneManager.objects[i].active && ((Unit) SceneManager.objects[i]).canAttack()
                    && ((Unit) SceneManager.objects[i]).getTeam() != SceneManager.playerObject.getTeam()) {
                GameUtils.debugLog("die");
                playDeathEffect((Unit) SceneManager.objects[i]);
            }
        }
        for (int objectIndex = 0; objectIndex < copyMapSlots.length; objectIndex++) {
            copyMapSlots[objectIndex] = -1;
        }
        stopTimer();
        GameUtils.debugLog("receive OpList.completeCopymap155=" + result);
    }

    public static void handleChallengeReply(ByteBuffer dataInputStream) {
        byte code = dataInputStream.readNextByte();
        GameUtils.debugLog("askPk171_A=" + code);
        String message = null;
        switch (code) {
            case 0:
                message = "对方接受了挑战";
                addTip(message);
                BagScreen.refreshScreen();
                break;
            case 1:
                message = "挑战被拒绝";
                addTip(message);
                BagScreen.refreshScreen();
                break;
            case 2:
                message = "双方不在同一场景";
                addTip(message);
                BagScreen.refreshScreen();
                break;
            case 3:
                message = "无法挑战";
                addTip(message);
                BagScreen.refreshScreen();
                break;
            case 4:
                addTip("您的银币不够");
                // The silver shortfalls set GameUI.tradeState to 1 instead of refreshing the screen
                // like codes 0–3.
                // Screen 30 keeps its sub-state there: 1 brings back the stake form.
                GameUI.tradeState = 1;
                break;
            case 5:
                addTip("对方银币不够");
                GameUI.tradeState = 1;
                break;
            default:
                // Codes 6–9 have their own texts; any other code, including a negative one, shows
                // the unknown-error text.
                message = code == 0x06
                        ? "您的级别还不能挑战"
                        : code == 0x07
                        ? "对方级别不够"
                        : code == 0x08
                        ? "副本中无法挑战"
                        : code == 0x09
                        ? "对方正在副本中"
                        : "未知错误";
                addTip(message);
                BagScreen.refreshScreen();
                break;
        }
        stopTimer();
    }

    public static void handleChallengeRequest(ByteBuffer dataInputStream) {
        int challengeId = dataInputStream.readInt();//挑战id

        String challengerName = dataInputStream.readString();//挑战者名

        byte challengerRank = dataInputStream.readNextByte();

        byte challengerLevel = dataInputStream.readNextByte();//level

        int challengeCost = dataInputStream.readInt();//挑战金额

        // A rank outside the classNames bounds gives an empty class label instead of an index
        // error.
        String challengerClass = challengerRank >= 0 && challengerRank < GameConfig2.classNames.length
                ? GameConfig2.classNames[challengerRank] : "";

        StringBuffer message = new StringBuffer();
        message.append("玩家" + "[C:00FFFF][" + challengerName + "][/C]"
                + "(" + challengerLevel + "级 " + challengerClass + ")"
                + "向您发起挑战。挑战结束后，胜利者将会获得所有银币。|"
                + "挑战金额:" + challengeCost + "银币" + "|" + "是否接受挑战?");

        acquireMessageSlot(5, "挑战确认", message.toString(), challengeId);

        stopTimer();
    }

    public static void handleAnswerQuestion(ByteBuffer dataInputStream) {
        String name;
        // Values 1–5 each show the broadcast text over the actor with uid 59 and add it to chat
        // channel 6. Text is wrapped to 15 pixels less than the screen width. 0 only shows a tip,
        // and any other value does nothing.
        byte serverIdx = dataInputStream.readNextByte();
        if (serverIdx == 0) {
            addTip("答题尚未开始");
        } else if (serverIdx == 1) {
            name = dataInputStream.readString();
            Unit actionSlots = GameScreen.findActiveActorById(59);
            if (actionSlots != null && actionSlots.visible) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
            // Opens the collision block; case 2 fills the same rectangle with 1.
            SceneManager.fillCollision(0, 18, 25, 5, 2, (byte) 0);
            GameActor actor = findActorByKey(161);
            if (actor != null && actor.visible && (actor.actionId != 1 || actor.actionId != 2)) {
                actor.setAction(1, false);
            }
        } else if (serverIdx == 2) {
            name = dataInputStream.readString();
            Unit actionSlots = GameScreen.findActiveActorById(59);
            if (actionSlots != null && actionSlots.visible) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
            SceneManager.fillCollision(0, 18, 25, 5, 2, (byte) 1);
            GameActor actor = findActorByKey(161);
            if (actor != null && actor.visible && (actor.actionId != 0 || actor.actionId != 3)) {
                actor.setAction(3, false);
            }
            // The flag picks which side of the line the player must end on. When it is nonzero, a
            // player with posY less than y is placed 8 below it (y+8). Otherwise a player past y
            // is placed at y-8. For example, y=200 with the flag set moves a player at 150 to 208.
            byte updateServerIdx = dataInputStream.readNextByte();
            if (updateServerIdx != 0) {
                short y2 = dataInputStream.readShort();
                if (SceneManager.playerObject.posY < y2) {
                    SceneManager.playerObject.setPosY(y2 + 8);
                }
            } else {
                short y1 = dataInputStream.readShort();
                if (SceneManager.playerObject.posY > y1) {
                    SceneManager.playerObject.setPosY(y1 - 8);
                }
            }
        } else if (serverIdx == 3) {
            name = dataInputStream.readString();
            Unit actionSlots = GameScreen.findActiveActorById(59);
            if (actionSlots != null && actionSlots.visible) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
        } else if (serverIdx == 4) {
            name = dataInputStream.readString();
            Unit actionSlots = GameScreen.findActiveActorById(59);
            if (actionSlots != null && actionSlots.visible) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
            // Here ids holds the target Y, and the next short is the number of uids that follow.
            short ids = dataInputStream.readShort();
            int id = dataInputStream.readShort();
            // Every uid is read even when no actor matches, so the reader stays aligned. Each
            // matched actor's home is reset to its new position.
            for (int objectIndex = 0; objectIndex < id; objectIndex++) {
                actionSlots = GameScreen.findActorById(dataInputStream.readInt());
                if (actionSlots != null) {
                    actionSlots.setPosY(ids);
                    actionSlots.homeX = (short) actionSlots.posX;
                    actionSlots.homeY = (short) actionSlots.posY;
                }
            }
            return;
        } else if (serverIdx == 5) {
            name = dataInputStream.readString();
            Unit actionSlots = GameScreen.findActiveActorById(59);
            if (actionSlots != null && actionSlots.visible) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
        }
    }

    public static void handleRoadMap(ByteBuffer dataInputStream){
        if (BagScreen.isReady()) {
            BagScreen.refreshScreen();
        }
        byte count;
        // count is a signed byte, so at most 127 points fit. A value of 0 or below, including a
        // wrapped one, means no route.
        if ((count = dataInputStream.readNextByte()) <= 0) {
            addTip("无法寻路");
        } else {
            pathPoints = new int[count];
            for (int i = 0; i < count; i++) {
                pathPoints[i] = dataInputStream.readInt();
                // Each point packs the map in the high 16 bits and the actor in the low 16. For
                // example, 0x00050012 is map 5, actor 18.
                GameUtils.debugLog("road toMap=" + (pathPoints[i] >>> 16) + " actor=" + (pathPoints[i] & 0xFFFF));
            }
            // errorState serves as the index into pathPoints, starting at the first point.
            autoBattle = 1;
            errorState = 0;
            currentRoadActor = (short) (pathPoints[errorState] & 0xFFFF);
        }
        stopTimer();
    }

    public static void handleSignupReply(ByteBuffer dataInputStream) {
        String message = null;
        byte reason = dataInputStream.readNextByte();
        switch (reason) {
            case 0:
                message = "报名成功，请等待配对";
                break;
            case 1:
                message = "已撤消了先前报名";
                break;
            case 2:
                message = "已报过名,不能重复报名";
                break;
            case 3:
                message = "竞技场配对完成";
                break;
            case 4:
                message = "组队中不能报名";
                break;
            case 5:
                message = "还没有报名无需撤消";
                break;
            case 6:
                message = "副本进行中不能报名";
                break;
            case 7:
                message = "10级以上才能报名";
                break;
            case 8:
                message = "暂未开放";
                break;
            case 10:
                message = "未知错误";
                break;
            // Code 9 and unlisted codes show no tip but still stop the timer.
            default:
                stopTimer();
                return;
        }
        addTip(message);
        stopTimer();
    }

    /**
     * Each channel is a ring buffer. gridItems is the next write index, which wraps to 0 at
     * capacity. channelEnabled is the entry count, capped at capacity. The cap is stored as a
     * byte, so capacity must not exceed 127.
     */
    private static void appendChatLine(int channelType, String[] messageLines, int seatIndex, String syslvl) {
        BagScreen.messageTexts[channelType][BagScreen.gridItems[channelType]] = messageLines;
        BagScreen.cellValues[channelType][BagScreen.gridItems[channelType]] = seatIndex;
        BagScreen.cellLabels[channelType][BagScreen.gridItems[channelType]] = syslvl;
        BagScreen.cellCosts[channelType][BagScreen.gridItems[channelType]] = -1;
        BagScreen.channelEnabled[channelType]++;
        BagScreen.gridItems[channelType]++;
        if (BagScreen.channel > 0) {
            BagScreen.unread[channelType] = (byte) 1;
        }
        if (BagScreen.gridItems[channelType] >= BagScreen.messageTexts[channelType].length) {
            BagScreen.gridItems[channelType] = 0;
        }
        if (BagScreen.channelEnabled[channelType] >= BagScreen.messageTexts[channelType].length) {
            BagScreen.channelEnabled[channelType] = (byte) BagScreen.messageTexts[channelType].length;
        }
        // 同时记入总频道 0
        BagScreen.messageTexts[0][BagScreen.gridItems[0]] = messageLines;
        // Channel 0 records which channel each mirrored line came from.
        BagScreen.messageColors[BagScreen.gridItems[0]] = (byte) channelType;
        BagScreen.cellValues[0][BagScreen.gridItems[0]] = seatIndex;
        BagScreen.cellLabels[0][BagScreen.gridItems[0]] = syslvl;
        BagScreen.cellCosts[0][BagScreen.gridItems[0]] = -1;
        BagScreen.channelEnabled[0]++;
        BagScreen.gridItems[0]++;
        if (BagScreen.gridItems[0] >= BagScreen.messageTexts[0].length) {
            BagScreen.gridItems[0] = 0;
        }
        if (BagScreen.channelEnabled[0] >= BagScreen.messageTexts[0].length) {
            BagScreen.channelEnabled[0] = (byte) BagScreen.messageTexts[0].length;
        }
        pauseTips();
    }

    public static Unit getTargetActor() {
        return targetActor;
    }

    public static void clearTargetActor() {
        targetActor = null;
    }

    public static Unit selectTargetActor(int targetType, boolean ignoreFirstTarmark) {
        // For enemy targeting (type 0), a neutral current target is dropped and null is returned
        // without searching.
        if (targetActor != null && targetType == 0 && targetActor.isNeutralType()) {
            targetActor = null;
            return targetActor;
        }
        if (targetActor == null || ignoreFirstTarmark) {
            // Type 2 with no target selects the player itself.
            if (targetType == 2 && targetActor == null) {
                targetActor = (Unit) SceneManager.playerObject;
                targetDistance = 0;
                return targetActor;
            }
            targetDistance = 0;
        }
        // This local shadows the static field. Only units nearer than half the screen width
        // qualify; a 240-pixel-wide screen gives 120.
        final int targetDistance = GameConfig.screenWidth >> 1;
        int previousDistance = targetDistance;
        Unit targetSlots = null;
        Unit activeSlots = null;
        // Cycle mode walks candidates in table order and takes the first one after the current
        // target. If the current target is last or no longer qualifies, it wraps to the first
        // candidate in range.
        if (targetActor != null && !ignoreFirstTarmark) {
            boolean isFirstKey = false;
            boolean valueUpdated = false;
            for (int i = 1; i < SceneManager.maxObjects; i++) {
                if (SceneManager.objects[i].active && SceneManager.objects[i].visible) {
                    activeSlots = (Unit) SceneManager.objects[i];
                    boolean flag2 = false;
                    // Type 0 accepts hostile units, type 1 selectable ones, and type 2 units that
                    // are hostile and marked.
                    if (targetType == 0 && activeSlots.isHostile()
                            || targetType == 1 && activeSlots.isSelectable()
                            || targetType == 2 && activeSlots.isHostile() && activeSlots.isMarked()) {
                        flag2 = true;
                    }
                    if (flag2) {
                        final int distanceToPlayer = activeSlots.manhattanDistTo(SceneManager.playerObject);
                        if (distanceToPlayer < targetDistance) {
                            if (targetSlots == null) {
                                targetSlots = activeSlots;
                            }
                            if (targetActor == null) {
                                targetActor = activeSlots;
                                valueUpdated = true;
                                break;
                            }
                            if (targetActor == activeSlots) {
                                isFirstKey = true;
                            } else if (isFirstKey) {
                                targetActor = activeSlots;
                                valueUpdated = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!valueUpdated) {
                targetActor = targetSlots;
            }
        } else {
            // The static distance is always 0 on this path, so this picks the nearest candidate in
            // range. Because the test uses <=, a tie goes to the later table index.
            for (int i = 1; i < SceneManager.maxObjects; i++) {
                if (SceneManager.objects[i].active && SceneManager.objects[i].visible) {
                    activeSlots = (Unit) SceneManager.objects[i];
                    boolean flag2 = false;
                    if (targetType == 0 && activeSlots.isHostile() || targetType == 1 && activeSlots.isSelectable()
                            || targetType == 2 && activeSlots.isHostile() && activeSlots.isMarked()
                    ) {
                        flag2 = true;
                    }
                    if (flag2) {
                        int distanceToPlayer = activeSlots.manhattanDistTo(SceneManager.playerObject);
                        if (distanceToPlayer < targetDistance && distanceToPlayer >= GameScreen.targetDistance && distanceToPlayer <= previousDistance) {
                            previousDistance = distanceToPlayer;
                            targetSlots = activeSlots;
                        }
                    }
                }
            }
            if (targetSlots != null) {
                targetActor = targetSlots;
            } else {
                // When nothing is found, the previous target is kept and the stored distance
                // returns to 0.
                previousDistance = 0;
            }
            GameScreen.targetDistance = previousDistance;
        }
        if (targetActor != null) {
            GameUtils.debugLog("targetObj=" + targetActor.uid);
        }
        return targetActor;
    }

    /** 用ID查找有效单位*/
    private static Unit findActiveActorById(int uid) {
        if (uid < 0) {
            return null;
        }
        // Starts at index 1 and matches only neutral-type units; a negative uid returns null.
        for (int i = 1; i < SceneManager.maxObjects; i++) {
            if (SceneManager.objects[i].active && ((Unit) SceneManager.objects[i]).isNeutralType()
                    && ((Unit) SceneManager.objects[i]).uid == uid) {
                return (Unit) SceneManager.objects[i];
            }
        }
        return null;
    }

    public static Unit findNearestActor(GameActor excludeObject) {
        int minDistance = Integer.MAX_VALUE;
        Unit nearestSlots = null;
        // Distances are measured from excludeObject, but the loop does not skip it. Locked units
        // are ignored. Ties keep the lower index, and null is returned when nothing can attack.
        for (int i = 0; i < SceneManager.maxObjects; i++) {
            if (SceneManager.objects[i].active && ((Unit) SceneManager.objects[i]).canAttack() && !((Unit) SceneManager.objects[i]).isLocked()) {
                Unit activeSlots = (Unit) SceneManager.objects[i];
                int deltaX = activeSlots.posX - excludeObject.posX;
                if (deltaX < 0) {
                    deltaX = -deltaX;
                }
                int deltaY = activeSlots.posY - excludeObject.posY;
                if (deltaY < 0) {
                    deltaY = -deltaY;
                }
                final int distance = Math.abs(deltaX) + Math.abs(deltaY);
                if (minDistance > distance) {
                    minDistance = distance;
                    nearestSlots = activeSlots;
                }
            }
        }
        return nearestSlots;
    }

    /** 用ID查找单位*/
    public static Unit findActorById(int uid) {
        if (uid < 0) {
            return null;
        }
        // Scans from index 0 and returns the first active match.
        for (int i = 0; i < SceneManager.maxObjects; i++) {
            if (SceneManager.objects[i].active && SceneManager.objects[i].uid == uid) {
                return (Unit) SceneManager.objects[i];
            }
        }
        return null;
    }

    /**
     * 查找指定 animId 的单位
     *
     * @param animKey 要查找的 animId
     */
    public static Unit findActorByKey(int animKey) {
        // Unlike the uid lookups, there is no guard on negative keys.
        for (int i = 0; i < SceneManager.maxObjects; i++) {
            if (SceneManager.objects[i].active && SceneManager.objects[i].animId == animKey) {
                return (Unit) SceneManager.objects[i];
            }
        }
        return null;
    }

    private static void handleNpcTaskInit(ByteBuffer dataInputStream) {
        GameUtils.debugLog("初始化NPC任务");
        // Any read failure, including a negative length, is swallowed and leaves the fields partly
        // updated.
        try {
            launchMode = dataInputStream.readInt();
            npcName = dataInputStream.readString();
            GameUtils.debugLog("name = " + npcName);
            byte len = dataInputStream.readByte();
            npcDialogLines = new String[len];
            for (int i = 0; i < npcDialogLines.length; i++) {
                npcDialogLines[i] = dataInputStream.readString();
                GameUtils.debugLog(npcDialogLines[i]);
            }
            // The short must still be read to keep the fields after it aligned.
            dataInputStream.readShort();// 读出后不使用
            len = dataInputStream.readByte();
            npcScripts = new byte[len][];
            for (int i = 0; i < len; i++) {
                npcScripts[i] = dataInputStream.readByteBytes();
            }
        } catch (Exception e) {
            return;
        }
    }

    private static void openNpcTask(int anim) {
        // A negative launchMode suppresses the task scene.
        if (launchMode < 0) {
            return;
        }
        if (npcDialogLines != null) {
            SceneManager.stashScripts(npcDialogLines, npcScripts);
            SceneManager.startScene(anim, true);
        }
    }

    public static void showMessage(int state, String text) {
        confirmAction = (byte) state;
        // State 3 uses the dialog box, which must be set; other states put the text on BagScreen.
        // A redraw is requested either way.
        if (confirmAction == 3) {
            dialog.setMessage("提示", text);//提示框
            BagScreen.setStage(1);
        } else {
            BagScreen.setText(text);
        }
        needsRedraw = true;
    }

    // Closes the confirm dialog once answered and runs the chosen action
    private static void updateConfirmDialog() {
        dialog.update2();
        if (BagScreen.getStep() == 0) {
            if (confirmAction == 1) {
                setPendingAction((byte) 2);
            } else if (confirmAction == 2) {
                Input.stop2();
            } else if (confirmAction == 3 && BagScreen.getSelectedIndex() == 0 && downloadUrl != null && !downloadUrl.trim().equals("")) {
                try {
                    Input.stop2();
                    Input.midlet.platformRequest(downloadUrl);
                } catch (Exception e) {}
            }
            needsRedraw = false;
        }
    }

    private static void drawConfirmDialog(Graphics g) {
        dialog.paint(g);
    }

    public static void startTimer() {
        startWaiting(true);
    }

    private static void startWaiting(boolean useTimeout) {
        timerActive = true;
        waitStartTime = System.currentTimeMillis();
        if (!useTimeout) {
            // With the start time at Long.MAX_VALUE, the elapsed time in drawWaiting is negative,
            // so the two-minute timeout never fires and the wait lasts until stopTimer.
            waitStartTime = Long.MAX_VALUE;
        }
        if (SceneManager.playerObject != null) {
            if (SceneManager.playerObject.hasPendingTarget()) {
                SceneManager.playerObject.resetMovement();
            }
            SceneManager.playerObject.setAction(0, false);
        }
    }

    public static void stopTimer() {
        timerActive = false;
        waitStartTime = Long.MAX_VALUE;
    }

    private static void drawWaiting(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        SceneManager.getAnimation(105).drawFrame(g, 0, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, false, false);
        // give up after two minutes
        if (System.currentTimeMillis() - waitStartTime > 120000L) {
            stopTimer();
            showMessage(0, "连接超时，请重试");
        }
    }

    private static void resetRequirements() {
        // Existing entries are reset in place. New objects are created only for null entries.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null) {
                effects[i] = new EntryData();
            } else {
                effects[i].reset();
            }
        }
    }

    public static boolean isRequirementMet(EntryData req) {
        // A negative id is never met, even in state 4. Type 0 is always met, type 2 depends on the
        // slot amount, and other types are met only in state 4.
        if (req.index < 0) {
            return false;
        }
        boolean met = false;
        if (req.amount == 0) {
            met = true;
        } else if (req.amount == 2) {
            met = hasSlotAtLeast(req.flags, req.kind);
        }
        if (req.state == 4) {
            met = true;
        }
        return met;
    }

    public final String getLabel(int index, int id) {
        if (SceneManager.animRewriteEnabled == true) {
            if (monsterNames == null) {
                return null;
            }
            if (index >= monsterNames.length) {
                return null;
            } else {
                return monsterNames[index];
            }
        } else {
            switch (id) {
                // The cases are the character codes 64 to 67.
                case '@':
                    return "城堡管家";

                case 'A':
                    return "城堡兵营";

                case 'B':
                    return "城堡仓库";

                case 'C':
                    return "城堡铁匠";
            }
        }
        return null;
    }

    public final int getKeyIndex(int id) {
        if (cityLevels == null) {
            return -1;
        }
        // Only the upper bound is checked, so id must not be negative.
        if (id >= cityLevels.length) {
            return -1;
        } else {
            return cityLevels[id];
        }
    }

    public static void addTip(String text) {
        tipQueue[tipWriteIndex] = text;
        // When the queue is idle, the new tip is shown at once from frame 0.
        if (frameCount < 0) {
            frameCount = 0;
            tipReadIndex = tipWriteIndex;
        }

        tipWriteIndex++;
        if (tipWriteIndex >= tipQueue.length) {
            tipWriteIndex = 0;
        }
        // The write index has wrapped onto an unread tip, so the queue is full. The next addTip
        // overwrites that tip; this only logs.
        if (tipQueue[tipWriteIndex] != null) {
            GameUtils.debugLog("full of initViewInfoTip()");
        }
    }

    // With insert set, the tip is shown next, ahead of the queued ones
    public static void insertTip(String text, boolean insert) {
        if (insert) {
            // Steps back onto the slot of the most recently queued tip, or onto the free slot if
            // none is queued. That slot is overwritten and shown immediately.
            tipWriteIndex--;
            if (tipWriteIndex < 0) {
                // tipWriteIndex is a byte, so tipQueue must hold at most 127 entries.
                tipWriteIndex = (byte) (tipQueue.length - 1);
            }
            tipQueue[tipWriteIndex] = text;
            frameCount = 0;
            tipReadIndex = tipWriteIndex;
            tipWriteIndex++;
            if (tipWriteIndex >= tipQueue.length) {
                tipWriteIndex = 0;
            }
            return;
        }
        addTip(text);
    }

    private static void drawTips(Graphics g) {
        if (!SceneManager.areScriptsEnabled()) {
            return;
        }

        if (SceneManager.isTransitioning()) {
            return;
        }

        if (frameCount == -1) {
            return;
        }

        // a tip is shown shorter when another one is timerActive
        int time = 25;
        int bgWidth2;
        // time is only cut to 7 while frameCount is below 25. A tip queued while the current one
        // is already past frame 9 therefore ends the current one on the next frame.
        if (frameCount < 25) {
            int k;
            if ((k = tipReadIndex + 1) >= tipQueue.length) {
                k = 0;
            }
            if (tipQueue[k] != null) {
                time = 7;
            }
        }

        frameCount++;
        // Once the tip expires, its slot is cleared and reading moves on. frameCount of -1 marks
        // the queue idle, which addTip checks to restart display.
        if (frameCount > time + 2) {
            tipQueue[tipReadIndex] = null;

            tipReadIndex++;
            if (tipReadIndex >= tipQueue.length) {
                tipReadIndex = 0;
            }
            if (tipQueue[tipReadIndex] != null) {
                frameCount = 0;
            } else {
                frameCount = -1;
            }
            return;
        }

        String s = tipQueue[tipReadIndex];
        bgWidth2 = 0 + (GameConfig.screenWidth >> 1);
        // The tip slides in from the left, covering half of the remaining distance each frame.
        // With a 240 px screen it is centred at 0, 60, 90, 105 and so on, approaching 120.
        // frameCount stays at or below 27 here, so the shift cannot overflow.
        int tipx = bgWidth2 - bgWidth2 / (1 << frameCount);
        int tipWidth = Input.measureMarkupWidth(s) + 6;
        int tipHeight = GameUtils.fontHeight + GameUtils.gap;
        tipx -= tipWidth >> 1;
        int k2 = GameConfig.screenHeight - 36 - tipHeight;
        // slide out to the right
        if (frameCount >= time) {
            int bgWidth = (GameConfig.screenWidth + tipWidth) >> 1;
            // Slide-out runs only for frameCount equal to time, time+1 and time+2, because the tip
            // is dropped after that. This moves it right by 0, half and three quarters of
            // (screenWidth + tipWidth) / 2.
            int tx = bgWidth - bgWidth / (1 << frameCount - time);
            tipx = 0 + (GameConfig.screenWidth >> 1) + tx;
            tipx -= tipWidth >> 1;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        BagScreen.drawFrame(g, tipx, k2, tipWidth, tipHeight, 0);

        int k3;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        k3 = tipx + (tipWidth >> 1);
        k2 += GameUtils.gap >> 1;
        g.setColor(16777215);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the text is centred on k3.
        Input.drawColoredText(g, s, k3, k2, 17, true);

    }

    // Returns null when no slot is free or the same message is already open
    public static Dialog acquireMessageSlot(int mType, String title, String subtitle, int tid) {
        // Both title and subtitle must be non-null. The scan stops at the first free slot, so the
        // duplicate check only covers active slots before it, and a negative tid skips the check.
        if (title != null && subtitle != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (!buttons[i].active) {
                    buttons[i].open(mType, title, subtitle, tid);
                    hasActiveMessage = true;
                    return buttons[i];
                }
                if (mType == buttons[i].type && tid >= 0 && tid == buttons[i].targetId) {
                    return null;
                }
            }

        }
        return null;
    }

    private static int closeActiveMessage() {
        hasActiveMessage = false;
        // Only the highest-index active dialog is updated, and its state is returned. The result
        // is 0 when none are active.
        for (int i = buttons.length - 1; i >= 0; i--) {
            if (buttons[i].active) {
                buttons[i].update();
                hasActiveMessage = true;
                return buttons[i].state;
            }
        }

        return 0;
    }

    private static void drawMessages(Graphics g) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].active) {
                buttons[i].paint(g);
            }

        }

    }

    private static void updateMessages() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].active) {
                buttons[i].reset();
            }

        }

        hasActiveMessage = false;
    }

    private static void clearSlots() {
        for (int i = 0; i < slotCount; i++) {
            skillIds[i] = -1;
            skillNames[i] = null;
            skillLevels[i] = 0;
            skillCosts[i] = 0;
            skillIcons[i] = 0;
            slotDirty[i] = 0;
            skillStats[i] = 0;
            slotX[i] = 0;
            slotY[i] = 0;
        }


        pageIndex = 0;
        activeCount = 0;
    }

    public static void addSlot(int id, String name, int level, int cost, int icon, int stat) {
        activeCount = 0;
        boolean flag = false;
        // Fills the first free slot (id -1) and recounts the used slots in the same pass. When
        // every slot is taken, the entry is dropped without notice.
        for (int i = 0; i < slotCount; i++) {
            if (!flag && skillIds[i] == -1) {
                skillIds[i] = id;
                skillNames[i] = name;
                // The byte casts keep only the low 8 bits, so values outside -128..127 wrap.
                skillLevels[i] = (byte) level;
                skillCosts[i] = (byte) cost;
                skillIcons[i] = (byte) icon;
                slotDirty[i] = 0;
                skillStats[i] = (byte) stat;
                activeCount++;
                flag = true;
            } else if (skillIds[i] >= 0) {
                activeCount++;
            }
        }

    }

    public static void setSelectedSlot(int index) {
        pageIndex = index;
    }

    public static void setSlotPosition(int index, int x, int y) {
        for (int i = 0; i < slotCount; i++) {
            if (skillIds[i] == index) {
                slotX[i] = (short) x;
                slotY[i] = (short) y;
                slotDirty[i] = 1;
                return;
            }
        }

    }

    private static void setSlotHighBits(int index, int high) {
        // Scans only the first activeCount slots. This relies on removeSlot keeping used slots
        // packed at the front.
        for (int i = 0; i < activeCount; i++) {
            if (skillIds[i] == index) {
                skillStats[i] &= 0xf;
                // high must be 0..15, or its upper bits are lost from the byte. For example, a
                // stat of 0x35 with high 7 becomes 0x75.
                skillStats[i] |= high << 4;
                return;
            }
        }

    }

    private static void setSlotLowBits(int index, int low) {
        for (int i = 0; i < activeCount; i++) {
            if (skillIds[i] == index) {
                skillStats[i] &= 0xf0;
                // low must be 0..15, or it spills into the high nibble.
                skillStats[i] |= low;
                return;
            }
        }

    }

    // Clears the slot and moves the following ones up to close the gap
    public static void removeSlot(int id) {
        // activeCount ends up counting every other used slot. The removed one is excluded.
        activeCount = 0;
        int index = -1;
        for (int i = 0; i < slotCount; i++) {
            if (skillIds[i] == id) {
                skillIds[i] = -1;
                skillNames[i] = null;
                skillLevels[i] = 0;
                skillCosts[i] = 0;
                skillIcons[i] = 0;
                slotDirty[i] = 0;
                skillStats[i] = 0;
                slotX[i] = 0;
                slotY[i] = 0;
                index = i;
            } else if (skillIds[i] >= 0) {
                activeCount++;
            }
        }

        if (index >= 0) {
            // Each used slot moves down one place and leaves a gap behind it, which the next one
            // fills. All parallel arrays must move together to stay aligned.
            for (int i = index + 1; i < slotCount; i++) {
                if (skillIds[i] >= 0) {
                    skillIds[i - 1] = skillIds[i];
                    skillNames[i - 1] = skillNames[i];
                    skillLevels[i - 1] = skillLevels[i];
                    skillCosts[i - 1] = skillCosts[i];
                    skillIcons[i - 1] = skillIcons[i];
                    slotDirty[i - 1] = slotDirty[i];
                    skillStats[i - 1] = skillStats[i];
                    slotX[i - 1] = slotX[i];
                    slotY[i - 1] = slotY[i];
                    skillIds[i] = -1;
                    skillNames[i] = null;
                    skillLevels[i] = 0;
                    skillCosts[i] = 0;
                    skillIcons[i] = 0;
                    slotDirty[i] = 0;
                    skillStats[i] = 0;
                    slotX[i] = 0;
                    slotY[i] = 0;
                }
            }

        }
    }

    public static void clearSlotDirty(int id) {
        // The player's own uid clears the flag on every active slot. Any other id clears only its
        // first match.
        if (id == SceneManager.playerObject.uid) {

            for (int i = 0; i < activeCount; i++) {
                slotDirty[i] = 0;
            }

        } else {
            for (int i = 0; i < slotCount; i++) {
                if (skillIds[i] == id) {
                    slotDirty[i] = 0;
                    return;
                }
            }
        }
    }

    private static void setSlotFlag(int index, int flag) {
        for (int i = 0; i < slotCount; i++) {
            if (skillIds[i] == index) {
                skillCosts[i] = (byte) flag;
                return;
            }
        }

    }

    public static boolean hasSessionToken() {
        if (sessionToken == null) {
            return false;
        } else {
            return true;
        }
    }

    private static void startMarquee(String text) {
        marqueeText = text;
        marqueeX = 0;
        marqueePhase = 0;
        marqueeState = 1;
    }

    private static void updateMarquee() {
        if (marqueeState == 0) {
            return;
        }

        marqueeX += 3;
        if (marqueeState == 1) {
            // Phase 1
            marqueePhase += 2;
            // marqueePhase grows by 2 per frame until it exceeds the font height. It is a byte, so
            // the font height must stay below 126.
            if (marqueePhase > GameUtils.fontHeight) {
                marqueeState = 2;
                marqueePhase = 0;
                return;
            }
        } else if (marqueeState == 2) {
            // Phase 2
            if (marqueeX > GameConfig.screenWidth + GameUtils.font.stringWidth(marqueeText) - GameUtils.fontHeight) {
                marqueeState = 3;
                marqueePhase = 0;
                return;
            }
        } else if (marqueeState == 3) {
            // Phase 3
            marqueePhase += 2;
            if (marqueePhase > GameUtils.fontHeight) {
                marqueeState = 0;
                marqueeX = 0;
                marqueePhase = 0;
                marqueeText = null;
            }
        }
    }

    private static void drawMarquee(Graphics g) {
        if (marqueeState == 0) {
            return;
        }

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The band height follows marqueePhase, growing in state 1 and shrinking in state 3.
        int i = 20;
        int j = GameUtils.fontHeight;
        if (marqueeState == 1) {
            // Phase 1
            i -= GameUtils.fontHeight - marqueePhase;
            j = marqueePhase;

        } else if (marqueeState == 3) {
            // Phase 3
            i -= marqueePhase;
            j = GameUtils.fontHeight - marqueePhase;

        }
        BagScreen.drawTiledImage(g, 0, i - 0, GameConfig.screenWidth, j, 0);
        int newx = GameConfig.screenWidth - marqueeX;

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16711680);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawString(marqueeText, newx, i, 20);

    }

    private static void pauseTips() {
        showWarning = true;
    }

    public static void resumeTips() {
        showWarning = false;
    }

    private static void loadConfigInto(String str, Unit unit) {
        // Requires at least 14 comma-separated fields, and field 10 is never read. On short or
        // non-numeric input the trace is printed, and bytes already written stay written.
        parseConfigBytes(str, unit.portraitData);
        // Set even when parsing failed part way.
        unit.portraitDirty = true;
    }

    private static void parseConfigBytes(String text, byte[] bytes) {
        String obarray[] = GameUtils.split(text, ",");
        try {
            bytes[0] = (byte) Integer.parseInt(obarray[0]);
            bytes[1] = (byte) Integer.parseInt(obarray[0]);
            bytes[2] = (byte) Integer.parseInt(obarray[1]);
            bytes[3] = (byte) Integer.parseInt(obarray[2]);
            bytes[4] = (byte) Integer.parseInt(obarray[3]);
            bytes[5] = (byte) Integer.parseInt(obarray[3]);
            bytes[6] = (byte) Integer.parseInt(obarray[5]);
            bytes[7] = (byte) Integer.parseInt(obarray[5]);
            bytes[8] = (byte) Integer.parseInt(obarray[7]);
            bytes[9] = (byte) Integer.parseInt(obarray[7]);
            bytes[10] = (byte) Integer.parseInt(obarray[6]);
            bytes[11] = (byte) Integer.parseInt(obarray[8]);
            bytes[12] = (byte) Integer.parseInt(obarray[4]);
            bytes[13] = (byte) Integer.parseInt(obarray[4]);
            bytes[14] = (byte) Integer.parseInt(obarray[9]);
            bytes[15] = (byte) Integer.parseInt(obarray[11]);
            bytes[16] = (byte) Integer.parseInt(obarray[11]);
            bytes[17] = (byte) Integer.parseInt(obarray[12]);
            bytes[18] = (byte) Integer.parseInt(obarray[12]);
            bytes[19] = (byte) Integer.parseInt(obarray[13]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasActiveSlots() {
        if (activeCount > 0) {
            return true;
        } else {
            return false;
        }

    }

    private static void updateTutorialStep(int step) {
        GameUtils.debugLog("setPlayerTutorials = " + step);
        // Options are saved only when the step actually changes.
        if (modeSetting != step) {
            modeSetting = (byte) step;
            saveOptions();
        }
        int tol2 = -1;
        int tol = -1;
        switch (modeSetting) {
            // Step 0 and unknown steps return without touching the tutorial target. Step 100
            // clears it.
            default:
                return;

            case 0: // '\0'
                if (SceneManager.mapNumber == 0) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[0], -1);

                }
                return;

            case 10: // '\n'
                if (SceneManager.mapNumber == 0) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[1], -1);

                }
                tol = 0;
                break;

            case 11: // '\013'
                if (SceneManager.mapNumber == 0) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[2], -1);

                }
                tol2 = 1;
                break;

            case 12: // '\f'
                if (SceneManager.mapNumber == 8) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[3], -1);
                }
                tol = 28;
                break;

            case 13: // '\r'
                if (SceneManager.mapNumber == 8) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[4], -1);

                }
                tol = 28;
                break;

            case 14: // '\016'
                if (SceneManager.mapNumber == 8) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[5], -1);

                }
                tol = 1010;
                break;

            case 100: // 'd'
                break;
        }
        setTutorialTarget(tol, tol2);
    }

    private static int getTutorialStep() {
        return modeSetting;
    }

    private static void setTutorialTarget(int id1, int id2) {
        // A non-negative id1 sets the target object and leaves frameTick as it was. Otherwise the
        // target is cleared and id2 is stored.
        if (id1 >= 0) {
            animTick = id1;
            GameUtils.debugLog("playerTutorialsTargetObj = " + animTick);
            return;
        } else {
            animTick = -1;
            frameTick = id2;
            return;
        }
    }

    private static int getTutorialTargetId() {
        return animTick;
    }

    private static int getTutorialTargetArg() {
        return frameTick;
    }

    public static net.ByteBuffer createRequest(int packetId) {
        net.ByteBuffer buffer;
        (buffer = GameScreen.connection.acquirePacketBuffer()).writeByte(packetId);
        return buffer;
    }

    public static boolean isSpecialScene() {
        if (battleState2 == 22 || battleState2 == 37) {
            return true;
        } else {
            return false;
        }
    }
}
