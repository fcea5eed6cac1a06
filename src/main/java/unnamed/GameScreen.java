package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import net.ByteBuffer;
import net.GameConnection;

public final class GameScreen extends GameView implements CommandListener, PlayerListener {
    public static String serverHost = "203.0.113.10";
    public static String serverPort = "7191";
    /**
     * This is built once at class initialisation. Assigning serverHost or serverPort later does
     * not change loginUrl.
     */
    public static String loginUrl = new StringBuffer().append("http://").append(serverHost).append(":").append(serverPort).append("/l9/login").toString();
    public static GameConnection connection = new GameConnection(null);
    public static PacketHandler dataStore = new PacketHandler();
    public static byte currentState = -1;
    public static byte mapState = 0;
    public static int frameCounter = 0;
    public static boolean enabled = true;
    public static Image[] images = new Image[120];
    public static Image[] images2 = new Image[40];
    public static Image backgroundImage = null;
    public static int loadTimer = 0;
    public static GameScreen instance = null;
    public static Date startTime = new Date();
    /**
     * The calendar is fixed at GMT+08:00, whatever the device's own time zone is.
     */
    public static Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
    public static byte isNight = 0;
    public static byte hudMode = 0;
    public static byte pendingAction2 = -1;
    public static boolean copyMapFlagB = false;
    public static int frameCounter2 = 0;
    public static boolean copyMapFlagC = false;
    public static byte loadState = 0;
    public static com.uc.gsdk.javame.api.a hostConnection = null;
    public static boolean isLoggedIn = false;
    public static byte loginMode = 0;
    public static boolean connecting = false;
    public static byte actionCode = 0;
    public static com.uc.gsdk.javame.api.d audioPlayer = null;
    private static int displayMode = 2;
    public static int loadPhase = 0;
    public static int selectedIndex = 0;
    public static int overlayMode = 0;
    public static int elapsedTicks = 0;
    public static byte frameDelay = 0;
    public static String[][] actors = null;
    public static int animFrame = 0;
    public static boolean firstLogin = false;
    public static byte secureFlag = 0;
    public static int currentScene = 0;
    public static int coins = 0;
    public static TextInput accountPrompt = new TextInput("请输入帐号(字母与数字组合)", null, 0);
    public static TextInput passwordField = new TextInput("请输入密码(1-12位)", null, 0);
    public static TextInput passwordPrompt = new TextInput("输入确认密码(1-12位)", null, 0);

    static {
        new TextInput("请输入手机号码", null, 0);
    }

    public static TextInput accountField = new TextInput("请输入帐号(字母与数字组合)", null, 0);
    public static TextInput accountPasswordField = new TextInput("请输入密码(1-12位)", null, 0);
    public static TextInput newPasswordField = new TextInput("请输入密码(1-12位)", null, 0);
    public static TextInput confirmNewPasswordField = new TextInput("输入确认密码(1-12位)", null, 0);
    public static TextInput optionFiveField = new TextInput("请输入手机号码", null, 0);

    static {
        new TextInput("请输入新手机号码", null, 0);
        new TextInput("请输入金额", "1", 2);
    }

    public static TextInput activePrompt = new TextInput("请输入乐乐号或用户名", null, 0);
    public static TextInput commandPanel = new TextInput("请输入当乐网密码", null, 0);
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
    public static short currentHp = 0;
    public static short mapHeight = 1;
    public static byte attackState = 0;
    public static short alarmLeft = 0;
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
    public static short alarmRight = 0;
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
    public static long castStartTime = 0;
    public static short castDuration = 0;
    public static byte dialogState = 0;
    public static BagScreen dialog = null;
    public static boolean clearScreen = false;
    public static Image minimapImage = null;
    public byte pendingIndex = -1;
    public static int cameraX = -1;
    public static int cameraY = -1;
    public static long lastPositionSendTime = 0;
    public static byte animState = 0;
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
    public static byte flagF = 0;
    public static int messageValue = 0;
    public static int slideState = 0;
    public static int slideDistance = 0;
    public static short attackSequence = 0;
    public static short battleStatusB = 0;
    public static short lastBattleStatus = 0;
    public static short blinkCounter = 0;
    public static byte attackFlag = 0;
    public static byte confirmFlag = 0;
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
    public static Unit targetActor = null;
    public static int targetDistance = 0;
    public static int sceneParam = -1;
    public static int launchMode = -1;
    public static String npcName = null;
    public static short taskId = 0;
    public static short taskStep = 0;
    public static String[] npcDialogLines;
    public static byte[][] mapSkipData;
    public static boolean needsRedraw = false;
    public static byte pendingDirectionUnused = 0;
    public static String downloadUrl = null;
    public static boolean timerActive = false;
    private static long lastActivityTime = 0;
    public static String mapName = null;
    public static short mapLayerUnused = 0;
    public static boolean autoAttack = false;
    public static String[] monsterNames = null;
    public static short[] cityLevels = null;
    public static byte[] monsterTypes = null;
    public static SpawnPoint[] missions = null;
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
    public static byte[] skillStats = new byte[slotCount];
    public static int pageIndex = 0;
    public static short[] slotX = new short[slotCount];
    public static short[] slotY = new short[slotCount];
    public static int battleState2 = -1;
    public static byte inCopyMapLevel = 0;
    public static String copyMapName = null;
    public static byte copyMapMode = 0;
    public static short[] copyMapSlots = new short[30];
    public static DataBlock[] attachments = null;
    public static String marqueeText = null;
    public static short marqueeX = 0;
    public static byte marqueePhase = 0;
    public static byte marqueeState = 0;
    public static boolean showWarning = false;
    public static byte modeSetting = 0;
    public static int animTick = -1;
    public static int frameTick = -1;

    public GameScreen(XMessage message) {
        super(message);
        // instance is published before initConfig() runs, so code reached from there can already
        // see this screen. The message handler is attached last, after the resource index is
        // loaded.
        instance = this;
        setFullScreenMode(true);
        initConfig();
        if (GameUtils.isConnectionAvailable()) {
            GameView.stop2();
        }
        ResourceLoader.loadIndex();
        connection.messageHandler = dataStore;
    }

    private void initConfig() {
        GameConfig.screenWidth = 240;
        GameConfig.screenHeight = 320;
        GameConfig.offsetX = -6;
        GameConfig.offsetY = -7;
        GameView.keysNormal = true;
        GameView.keysNormal = true;

        SceneManager.setCanvas(this);
        GameConfig.setTileSize(16);
        GameConfig.viewY = 0;
        // The map area is the screen minus viewY. With viewY at 0, it is the full 240 by 320.
        GameConfig.setMapSize(GameConfig.screenWidth, GameConfig.screenHeight - GameConfig.viewY);
        GameConfig.loaded = true;
        GameView.setFrameRate(12);
        GameConfig.imageExt = ".png";
        GameConfig.fastMode = false;
        SceneManager.useBigMapFiles = false;
        SceneManager.useBigTiles = false;
        byte[] scriptData = new byte[]{-1, -1, 95, 0, 0, 0, 0, 0, -1, -1, 95, 1, 0, 0, 0, 0, -1, -1, 95, 2, 0, 0, 0, 0, -1, -1, 95, 3, 0, 0, 0, 0, -1, -1, 95, 4, 0, 0, 0, 0, -1, -1, 95, 5, 0, 0, 0, 0, -1, -1, 95, 6, 0, 0, 0, 0, -1, -1, 95, 7, 0, 0, 0, 0};
        SceneManager.setScriptData(scriptData);
        GameConfig.mode = 1;
        // There is one flag per pair of tileTable entries. For example, 40 entries give 20 flags,
        // and an odd trailing entry gets none.
        GameConfig2.visibleFlags = new boolean[GameConfig2.tileTable.length / 2];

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
        if (GameView.paused) {
            return;
        }

        // The send buffer is released only when no scene transition is running.
        if (!SceneManager.isTransitioning()) {
            connection.releaseSendBuffer();
        }

        // While needsRedraw is set, each frame only drives launchDownload(). No state change or
        // state update happens.
        if (needsRedraw) {
            launchDownload();
            return;
        }

        if (timerActive) {
            GameView.clearInput();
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
            GameView.clearInput();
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
                drawScreen(graphics);
            }

            drawMarquee(graphics);
        }

        if (timerActive) {
            // The connecting indicator is drawn last, so it sits above everything else, including
            // the overlay.
            drawConnecting(graphics);
        }
    }

    public static void sendRequest(int value) {
        ByteBuffer request;
        (request = createRequest(76)).writeInt(value);
        // Any data still waiting in the receive buffer is dropped before the reply to this request
        // arrives. The player is stopped and faced in direction 0 before the timer starts.
        connection.clearReceiveBuffer();
        SceneManager.playerObject.setAction(0, true);
        SceneManager.playerObject.moveInDirection(0);
        startTimer();
        SceneManager.animRewriteEnabled = true;
    }

    public final boolean onBackKey(boolean flag) {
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

}
