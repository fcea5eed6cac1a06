package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

public final class BagScreen {

    /** 主游戏引用 */
    GameScreen owner = null;

    /**
     * This is set by the constructor. changeScreen and refreshScreen dereference it, so neither
     * may run before a BagScreen has been built. If several are built, the last one is used.
     */
    public static BagScreen instance = null;
    /**
     * Computed once, when this class initialises, from GameUtils.fontHeight, so a later change to
     * the font height is not picked up. Shift binds looser than minus, so this is half the room
     * left when the font sits in 25 pixels, plus 2. For example, fontHeight 15 gives (10 >> 1) + 2
     * = 7. A font taller than 25 would make the half negative, so it falls back to 2.
     */
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;

    public static Image[] images = new Image[55];

    /**
     * The static block below fills every slot. It must stay below this declaration, since static
     * initialisers run in textual order.
     */
    public static GridSelector[] panels = new GridSelector[3];

    static {
        // 保证数组不为空，先 new 了
        for (int i = 0; i < panels.length; ++i) {
            panels[i] = new GridSelector();
        }
    }

    /** 主列表/滚动列表 */
    public static ScrollList guildList = new ScrollList();
    public static SendForm chatForm = null;

    public static byte colorIndex = 0;
    /** Current screen state */
    public static byte state = 0;
    /** Sub-state within current state */
    public static byte subState = 0;
    /** Slide-in animation frame countdown */
    public static int cooldown = 0;
    public static boolean closed = true;
    public static byte pendingAction = 0;
    public static byte drawFlag = (byte) 0;
    /** Currently focused item/option index */
    public static byte selectedIndex = (byte) 0;
    public static byte amount = 0;
    public static byte amountIndex = 0;
    public static byte focusIndex = 0;
    public static boolean dirty = false;
    /**
     * Indexes 0–3 are read and written here, so the array needs at least four entries.
     */
    public static short[] itemCounts = new short[4];
    public static short itemCount = (short) 0;
    public static String[] itemDescLines = null;
    /**
     * Scroll timer for the description. Negative values hold the text at the bottom.
     */
    public static int counter = 0;
    /**
     * Current upward scroll of the description, in pixels.
     */
    public static int scrollOffset = 0;
    public static Item currentItem = null;
    public static int pageColumns = 6;
    public static int pageRows = 5;
    public static int pageStart = 0;
    public static int pageFocus = 0;
    public static byte lineSpacing = 8;
    public static byte pageIndex = 0;
    public static byte pageCursor = 0;
    public static int pageTimer = 0;
    public static byte pageMode = 0;
    public static String[] pageLines = null;
    public static String[] pageTitles = null;
    public static short panelWidth = 260;
    public static short panelHeight = 150;

    public static int pressedKey = 0;
    /** 弹窗菜单选择结果 */
    public static int menuChoice = -1;
    public static String pendingMessage = null;
    public static byte dirty2 = (byte) 0;
    public static short maxValue = (short) 1;
    public static byte cursorMode = 0;
    public static int buyCount = 0;
    public static int choice = 0;
    public static int priceTotal = 0;
    /** 充值卡卡号输入框 */
    public static TextInput accountField = new TextInput("\u8f93\u5165\u5361\u53f7", null, 0);
    /** 充值卡密码输入框 */
    public static TextInput passwordField = new TextInput("\u8f93\u5165\u5361\u5bc6\u7801", null, 0);
    /** Category ids of the shop list */
    public static byte[] inputBuffer = null;
    /** Titles of the shop list entries */
    public static String[] itemNames2 = null;
    public static byte loginStep = (byte) 0;
    public static byte loginFlag = (byte) 0;

    /**
     * messageTexts, cellValues, cellLabels and cellCosts share the 9 by 30 shape, so an index pair
     * valid for one is valid for the others.
     */
    public static String[][][] messageTexts = new String[9][30][];
    public static byte[] channelEnabled = new byte[9];
    public static byte[] gridItems = new byte[9];
    public static int[][] cellValues = new int[9][30];
    public static String[][] cellLabels = new String[9][30];
    public static int[][] cellCosts = new int[9][30];
    public static byte[] shielded = new byte[9];
    public static byte[] messageColors = new byte[30];
    public static byte[] unread = new byte[9];
    public static byte channel = 0;

    /**
     * Index of the selected row in the row arrays. Row 0 is the newest message.
     */
    public int lastTick;
    public boolean isPaused;
    public byte cursorTick;

    /**
     * Index of the row drawn at the bottom of the visible list.
     */
    public int firstRow;

    /**
     * The arrays from here to rowItems each hold 30 entries, matching the second dimension of the
     * tables above.
     * Snapshot of one channel's ring buffer in newest-first order, rebuilt every frame while not
     * paused.
     */
    public static String[][] rowLines = new String[30][];
    public static byte[] rowChannels = new byte[30];
    public static String[] rowSenders = new String[30];
    public static int[] rowSenderIds = new int[30];
    public static int[] rowItems = new int[30];
    public static String pendingName = null;
    public static int pendingId = 0;
    /** Number of list rows fitting on screen */
    public static byte visibleLines = (byte) 3;

    public static final String[] channelNames = {
        "\u5168\u90e8", "\u79c1\u804a", "\u666e\u901a", "\u961f\u4f0d",
        "\u516c\u4f1a", "\u4e16\u754c", "\u7cfb\u7edf"
    };

    public static String[] copyNames = null;
    public static String[] copyHints = null;
    public static int[] copyIds = null;
    public static int[] copyLevels = null;
    public static String[] copyItems = null;
    public static byte[] copyFatigue = null;
    public static int[] mailIds = null;
    public static String[] mailSenders = null;
    public static int[] mailTimes = null;
    public static String[] mailBodies = null;
    public static byte[] mailRead = null;
    public static String teamName = "\u4e00\u8d77\u6740\u526f\u672c";
    public static int elapsed = -1;
    public static String[] cardNames = new String[3];
    public static byte[] cardTiers = new byte[3];
    /**
     * Flip state per card, indexed row * 4 + column: 0 untouched, 1 to 5 turning, 10 revealed.
     */
    public static byte[] cardStates = new byte[12];
    /**
     * For each of the three rows, the chosen column + 1, or 0 for no pick. These are the three
     * bytes of request 155.
     */
    public static byte[] npcFlags = new byte[3];
    public static short[] questProgress = new short[9];
    public static int battleTurn = 0;
    public static String battleLog = null;
    public static Item[] offerItems = new Item[8];
    public static Item[] enemyMembers = new Item[8];
    public static int pendingValue = 0;
    public static int tradeMoney = 0;
    /**
     * The length is read from GameScreen.bagSlotCount once, when this class initialises. A later
     * change to that field (readUserBag sets the bag size) does not resize the array.
     */
    public static Item[] extraCards = new Item[GameScreen.bagSlotCount];
    /**
     * At 0 nothing is locked. At 1 the lock button reads as confirm and amounts are frozen. At 2
     * the lock button is hidden and only cancel remains.
     */
    public static byte tradePendingCount = 0;
    /**
     * The partner's lock: 1 once PacketHandler has read the partner's locked offer. It styles the
     * partner's silver box and allows sub-op 2.
     */
    public static byte partnerLocked = 0;
    public static int tradePartnerId = 0;
    public static String tradePartnerName = null;
    public static int teamId = 0;
    public static String[] challengeLines = null;
    public static byte categoryFilter = -1;
    public static byte hoveredSlot = (byte)-1;
    public static byte draggedSlot = (byte)-1;
    public static byte attrFilter = -1;
    public static byte altFlag = 0;
    public static byte gradeFilter = 0;
    public static short pageNumber = 1;
    public static int[] offerValues = new int[3];
    public static String offerText = null;
    public static int[] offerIds = new int[3];
    public static int offerCount = 0;
    public static boolean offerConfirmed = false;
    public static String giftCode = null;
    public static TextInput codeField = new TextInput("\u8bf7\u8f93\u5165\u793c\u5305\u6fc0\u6d3b\u7801", null, 0);
    public static TextInput accountField2 = new TextInput("\u8bf7\u8f93\u5165\u5185\u6d4b\u5e10\u53f7", null, 0);
    public static TextInput passwordField2 = new TextInput("\u8bf7\u8f93\u5165\u5185\u6d4b\u5bc6\u7801", null, 0);
    public static Image backgroundImage = null;
    public static byte dragMode = 0;
    public static short[] itemSlotIds = null;
    public static short[] itemQuantities = null;
    public static short[] equipSlotIds = null;
    public static byte[] mapData = null;
    public static String[] mapNames = null;
    public static short[] equipLevels = null;
    public static short[] mapExtraB = null;
    public static short[] mapExtraC = null;
    public static short[] mapExtraD = null;
    public static short currentMapId = 0;
    public static short cursorX = 0;
    public static short cursorY = 0;
    public static String currentMapName = null;
    public static short mapWidth = 0;
    public static short mapHeight = 0;
    public static byte mapState = 0;
    public static String[] rankNames = null;
    public static String[] loserNames = null;
    public static int rankCount = 0;
    public static final String[] mainTabs = {
        "\u9996\u9875", "\u4ed3\u5e93", "\u8d44\u6e90", "\u9886\u5730", "\u519b\u961f",
        "\u8be6\u7ec6"
    };
    public static String announcement = "";
    public static int guildId = 0;
    public static int role = 0;
    public static String guildName = "";
    public static byte detailTab = 0;
    public static int statusValue = 0;
    public static int statusLimit = 0;
    public static String statusText = "";
    public static boolean statusShown = false;
    public static byte resourceIndex = 0;
    public static byte[] resourceTypes = new byte[6];
    public static int[] resourceAmounts = new int[6];
    public static int[] resourceLimits = new int[6];
    public static byte resourceCursor = 0;
    public static int resourceTimer = 0;
    public static short resourceMode = 0;

    /**
     * This calls reset on each panel with no per-element null check. It relies on the static block
     * having filled every slot, and nothing in this class sets one back to null.
     */
    private static void disposePanels() {
        if (panels != null) {
            for (int i = 0; i < panels.length; ++i) {
                panels[i].reset();
            }
        }
    }

    public BagScreen(GameScreen referrer) {
        this.lastTick = 0;
        this.isPaused = false;
        this.cursorTick = 0;
        this.firstRow = 0;
        this.owner = referrer;
        // This must come before changeScreen below, which reaches enterScreen through instance.
        // Setting it later throws a NullPointerException on the first construction.
        instance = this;
        // Each new BagScreen replaces any earlier chat form with a fresh one.
        chatForm = new SendForm("\u8f93\u5165\u5185\u5bb9", referrer);
        // 切换至第 0 个页面
        changeScreen((byte) 0);
        // The images live in a static cache, so a later BagScreen reuses what an earlier one
        // loaded, and most slots load only while still null. Any exception stops the remaining
        // loads and is swallowed, leaving later slots null while construction still succeeds.
        try {
            if (BagScreen.images[0] == null) {
                BagScreen.images[0] = ResourceLoader.loadImage("menu_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[34] == null) {
                BagScreen.images[34] = ResourceLoader.loadImage("menu_0_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[35] == null) {
                BagScreen.images[35] = ResourceLoader.loadImage("menu_jiajian" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[1] == null) {
                BagScreen.images[1] = ResourceLoader.loadImage("hand" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[3] == null) {
                BagScreen.images[3] = ResourceLoader.loadImage("menu_ingamestring" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[4] == null) {
                BagScreen.images[4] = ResourceLoader.loadImage("menu_r_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[5] == null) {
                BagScreen.images[5] = ResourceLoader.loadImage("menu_r_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[6] == null) {
                BagScreen.images[6] = ResourceLoader.loadImage("menu_r_2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[7] == null) {
                BagScreen.images[7] = ResourceLoader.loadImage("menu_r_3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[8] == null) {
                BagScreen.images[8] = ResourceLoader.loadImage("menu_r_4" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[9] == null) {
                BagScreen.images[9] = ResourceLoader.loadImage("menu_r_5" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[10] == null) {
                BagScreen.images[10] = ResourceLoader.loadImage("menu_r_6" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[11] == null) {
                BagScreen.images[11] = ResourceLoader.loadImage("menu_r_7" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[12] == null) {
                BagScreen.images[12] = ResourceLoader.loadImage("menu_r_8" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[13] == null) {
                BagScreen.images[13] = ResourceLoader.loadImage("menu_r_9" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[14] == null) {
                BagScreen.images[14] = ResourceLoader.loadImage("menu_r_10" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[15] == null) {
                BagScreen.images[15] = ResourceLoader.loadImage("menu_r_11" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[16] == null) {
                BagScreen.images[16] = ResourceLoader.loadImage("menu_r_12" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[17] == null) {
                BagScreen.images[17] = ResourceLoader.loadImage("menu_r_13" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[18] == null) {
                BagScreen.images[18] = ResourceLoader.loadImage("menu_r_14" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[19] == null) {
                BagScreen.images[19] = ResourceLoader.loadImage("menu_r_15" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[20] == null) {
                BagScreen.images[20] = ResourceLoader.loadImage("menu_r_16" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[21] == null) {
                BagScreen.images[21] = ResourceLoader.loadImage("menu_r_17" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            if (BagScreen.images[36] == null) {
                BagScreen.images[36] = ResourceLoader.loadImage("menu_money" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            // This slot has no null check, so it is reloaded on every construction and the earlier
            // image is replaced.
            BagScreen.images[37] = ResourceLoader.loadImage("menubutton" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            if (BagScreen.images[38] == null) {
                BagScreen.images[38] = ResourceLoader.loadImage("dialogsoftkey" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            // Slot 39 alone guards the whole world map set. Slots 40 to 42 and 50 to 53 load
            // together with it, so they are filled only when 39 was empty.
            if (BagScreen.images[39] == null) {
                BagScreen.images[39] = ResourceLoader.loadImage("worldmap_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                BagScreen.images[40] = ResourceLoader.loadImage("worldmap_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                BagScreen.images[41] = ResourceLoader.loadImage("worldmap_2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                BagScreen.images[42] = ResourceLoader.loadImage("worldmap_3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                BagScreen.images[50] = ResourceLoader.loadImage("worldmap_0_s" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                BagScreen.images[51] = ResourceLoader.loadImage("worldmap_1_s" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                BagScreen.images[52] = ResourceLoader.loadImage("worldmap_2_s" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
                BagScreen.images[53] = ResourceLoader.loadImage("worldmap_3_s" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            }
            // Slots 43 and 44 are likewise reloaded on every construction without a null check.
            BagScreen.images[43] = ResourceLoader.loadImage("buffer" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
            BagScreen.images[44] = ResourceLoader.loadImage("menu_equipicon" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
        } catch (Exception ex) {}
    }

    /**
     * This returns the current screen id, the value changeScreen and enterScreen store in
     * colorIndex.
     */
    public static byte getScreenState() {
        return colorIndex;
    }

    // 切换界面前先执行旧界面的离开处理，再执行新界面的进入处理
    private void enterScreen(final int currentScreen) {
        // The leave handler runs only when the target differs from the stored screen id. Entering
        // the screen already stored skips it.
        if (BagScreen.colorIndex != currentScreen) {
            enterSubState(BagScreen.colorIndex);
        }
        // Screen ids are narrowed to byte here, so they must stay within -128 to 127 to survive
        // the cast.
        BagScreen.colorIndex = (byte) currentScreen;
        // Unlike changeScreen, this leaves pendingAction, dirty, subState and cooldown as they
        // are.
        BagScreen.closed = true;
        BagScreen.state = 0;
        BagScreen.selectedIndex = 0;
        BagScreen.amount = (byte) 0;
        BagScreen.amountIndex = (byte) 0;
        BagScreen.focusIndex = (byte) 0;
        // Ids with no case here, and 13, 20 and 52, get no entry work beyond the resets above.
        // Screens 26, 27, 28 and 37 have cleanup in enterSubState but no entry work here.
        switch (BagScreen.colorIndex) {
            case 0:
                refillItems();
                break;
            case 1:
                showItemList();
                break;
            case 2:
                loadAllItems();
                break;
            case 3:
                skipEmptyColumnsRight();
                break;
            case 4:
                resetTeam();
                break;
            case 5:
                updateTaskList();
                break;
            case 6:
                resetMenuCursor();
                break;
            case 8:
                openUseMenu();
                break;
            case 9:
                openItemMenu();
                break;
            case 11:
                openBuyMenu();
                break;
            case 13:
                break;
            case 14:
                startCooldown();
                break;
            case 19:
                resetAfterAction();
                break;
            case 20:
                break;
            case 22:
                initScroll();
                break;
            case 23:
                sendRechargeRequest();
                break;
            case 24:
                showRechargeNotice();
                break;
            case 25:
                refreshAndCooldown();
                break;
            case 29:
                resetLists();
                break;
            case 30:
                GameUI.resetChallengeStake();
                break;
            case 31:
                sendChallenge();
                break;
            case 32:
                showInfo();
                break;
            case 33:
                drawTabFrame();
                break;
            case 34:
                resetEnhance();
                break;
            case 35:
                onRepairCancel();
                break;
            case 36:
                resetInlayState();
                break;
            case 38:
                clearSelectedItem();
                break;
            case 39:
                clearErrorText();
                break;
            case 40:
                closeCopyMenu();
                break;
            case 41:
                closeMenu();
                break;
            case 42:
                playPkEffect();
                break;
            case 43:
                resetSelection3();
                break;
            case 44:
                showNoGuildHint();
                break;
            case 45:
                openShop();
                break;
            case 46:
                refreshListing();
                break;
            case 47:
                showMainMenu();
                break;
            case 48:
                openCraftMenu();
                break;
            case 49:
                initPkFight();
                break;
            case 50:
                loadPkResources();
                break;
            case 51:
                enterAuctionView();
                break;
            case 52:
                break;
            case 53:
                enterShopView();
                break;
            case 54:
                showViewWindow();
                break;
            case 55:
                openExchangeList();
                break;
            case 56:
                openAuxMenu();
                break;
            case 57:
                resetSelection2();
                break;
            default:
                break;
        }
    }

    /**
     * This writes state, the field that screen switches clear to 0. subState is not touched.
     */
    public static void setSubState(final int subState) {
        BagScreen.state = (byte) subState;
    }

    /**
     * Every per-screen field is cleared and colorIndex stored before enterScreen runs, so each
     * entry handler starts from zeroed state. Clearing dirty lets refreshScreen run the leave
     * handler once more for the new screen.
     */
    public static void changeScreen(final byte colorIndex) {
        BagScreen.colorIndex = colorIndex;
        BagScreen.closed = true;
        BagScreen.pendingAction = 0;
        BagScreen.dirty = false;
        BagScreen.state = 0;
        BagScreen.subState = 0;
        BagScreen.cooldown = 0;
        BagScreen.selectedIndex = 0;
        BagScreen.amount = (byte) 0;
        BagScreen.amountIndex = (byte) 0;
        BagScreen.focusIndex = (byte) 0;
        // The player is stopped, with action 0 and no movement, only while GameScreen.animState is
        // 0. Otherwise it keeps its current action and motion.
        if (SceneManager.playerObject != null
            && GameScreen.animState == 0) {
            // setAction is skipped for a player that is not alive, but moveInDirection(0) still
            // runs.
            if (SceneManager.playerObject.isAlive()) {
                SceneManager.playerObject.setAction(0, false);
            }
            SceneManager.playerObject.moveInDirection(0);
        }
        // This needs instance, which only the constructor sets.
        BagScreen.instance.enterScreen((int) colorIndex);
    }

    /**
     * This does the same resets as changeScreen, but no entry handler runs and the player is
     * stopped whatever animState is. It does not touch instance, so it works before any BagScreen
     * exists.
     */
    private static void resetScreen(final byte colorIndex) {
        BagScreen.colorIndex = colorIndex;
        BagScreen.closed = true;
        BagScreen.pendingAction = 0;
        BagScreen.dirty = false;
        BagScreen.state = 0;
        BagScreen.subState = 0;
        BagScreen.cooldown = 0;
        BagScreen.selectedIndex = 0;
        BagScreen.amount = (byte) 0;
        BagScreen.amountIndex = (byte) 0;
        BagScreen.focusIndex = (byte) 0;
        if (SceneManager.playerObject != null) {
            if (SceneManager.playerObject.isAlive()) {
                SceneManager.playerObject.setAction(0, false);
            }
            SceneManager.playerObject.moveInDirection(0);
        }
    }

    // 当前界面的离开处理只执行一次
    public static void refreshScreen() {
        // dirty is cleared only by changeScreen and resetScreen, so calls after the first do
        // nothing until the next switch. enterScreen's own call to the leave handler does not set
        // dirty.
        if (!BagScreen.dirty) {
            BagScreen.dirty = true;
            BagScreen.instance.enterSubState(BagScreen.colorIndex);
        }
    }

    // 离开界面时的清理处理
    private void enterSubState(final byte screen) {
        // Ids 3, 6, 13, 20, 22, 30, 32, 43, 44, 47, 51, 54, and any id not listed, need no
        // cleanup. Screen 57 has entry work in enterScreen but none here.
        switch (screen) {
            case 0:
                leaveMainScreen();
                break;
            case 1:
                hideItemList();
                break;
            case 2:
                unloadAllItems();
                break;
            case 3:
                break;
            case 4:
                resetStage();
                break;
            case 5:
                leaveTaskList();
                break;
            case 6:
                break;
            case 8:
                closeUseMenu();
                break;
            case 9:
                closeItemMenu();
                break;
            case 11:
                closeBuyMenu();
                break;
            case 13:
                break;
            case 14:
                clearCooldown();
                break;
            case 19:
                leaveActionResult();
                break;
            case 20:
                break;
            case 22:
                break;
            case 23:
                clearGuildList();
                break;
            case 24:
                closeList();
                break;
            case 25:
                leaveCooldownScreen();
                break;
            case 26:
                resetStage();
                break;
            case 27:
                resetAndReturn();
                break;
            case 28:
                releaseMapData();
                break;
            case 29:
                leaveLists();
                break;
            case 30:
                break;
            case 31:
                resetChallenge();
                break;
            case 32:
                break;
            case 33:
                resetAndReturn();
                break;
            case 34:
                leaveEnhance();
                break;
            case 35:
                leaveRepair();
                break;
            case 36:
                leaveInlay();
                break;
            case 37:
                clearTeams();
                break;
            case 38:
                leaveItemDetail();
                break;
            case 39:
                clearCooldown();
                break;
            case 40:
                clearTeams();
                break;
            case 41:
                leaveMenu();
                break;
            case 42:
                stopPkEffect();
                break;
            case 43:
                break;
            case 44:
                break;
            case 45:
                closeShop();
                break;
            case 46:
                leaveListing();
                break;
            case 47:
                break;
            case 48:
                closeCraftMenu();
                break;
            case 49:
                releasePkFight();
                break;
            case 50:
                unloadPkResources();
                break;
            case 51:
                break;
            case 52:
                clearShopList();
                break;
            case 53:
                leaveShopView();
                break;
            case 54:
                break;
            case 55:
                closeExchangeList();
                break;
            case 56:
                closeAuxMenu();
                break;
            default:
                break;
        }
    }

    /*
     * Bag/character panel. colorIndex selects the update and render routine. Codes 0–6 are tabs drawn
     * in a shared 240×295 frame that slides in. The other handled codes are full sub-screens. Almost
     * every field is static, so all instances share one set of cursors and counters.
     */
    public static byte prevState;
    public static int resultValue;
    public static byte selectedRow;
    public static byte listIndex;
    public static byte listTop;
    public static byte pageCount;
    public static byte optionIndex;
    public static byte optionTop;
    public byte viewMode = 0;
    public static byte detailIndex;
    public static byte detailTop;
    public static byte menuIndex;
    public static byte menuTop;
    public static byte confirmIndex;
    public static byte dialogIndex;
    public static byte rowIndex;
    public static byte columnIndex;
    public static byte scrollRow;
    public static byte itemIndex;
    public static byte itemTop;
    public static byte slotIndex;

    private static void refillItems() {
        // Clears every pending allocation and refills the unspent pool from GameScreen.statPoints.
        for (int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
        itemCount = GameScreen.statPoints;
    }

    private static void leaveMainScreen() {
        // Clears every pending allocation and leaves no points to spend.
        for (int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
        itemCount = 0;
    }

    public final boolean update() {
        // While dirty is set, nothing is updated and true is returned every frame. render also
        // draws nothing then.
        if (dirty) return dirty;
        if (colorIndex == 11) {
            updateMenu();
            return dirty;
        }
        if (colorIndex == 9) {
            updateItemMenu();
            return dirty;
        }
        if (colorIndex == 8) {
            updateChoice();
            return dirty;
        }
        if (colorIndex == 13) {
            handleReturn();
            return dirty;
        }
        if (colorIndex == 14) {
            handleInput();
            return dirty;
        }
        if (colorIndex == 19) {
            handleItemInput();
            return dirty;
        }
        if (colorIndex == 20) return dirty;
        if (colorIndex == 22) {
            handleChatInput();
            return dirty;
        }
        if (colorIndex == 23) {
            handleRechargeInput();
            return dirty;
        }
        if (colorIndex == 24) {
            updateRechargeForm();
            return dirty;
        }
        if (colorIndex == 25) {
            updateMenu2();
            return dirty;
        }
        if (colorIndex == 26) {
            updateCopyMenu();
            return dirty;
        }
        if (colorIndex == 27) {
            updateTaskNpc();
            return dirty;
        }
        if (colorIndex == 28) {
            updateState3();
            return dirty;
        }
        if (colorIndex == 29) {
            GameUI.updateTrade();
            return dirty;
        }
        if (colorIndex == 30) {
            GameUI.updateChallenge();
            return dirty;
        }
        if (colorIndex == 31) {
            updateStorage();
            return dirty;
        }
        if (colorIndex == 32) {
            handleConfirm();
            return dirty;
        }
        if (colorIndex == 33) {
            updateDrill();
            return dirty;
        }
        if (colorIndex == 34) {
            updateEnhance();
            return dirty;
        }
        if (colorIndex == 35) {
            updateRepairState();
            return dirty;
        }
        if (colorIndex == 36) {
            updateInlayState();
            return dirty;
        }
        if (colorIndex == 37) {
            updateMenuState();
            return dirty;
        }
        if (colorIndex == 38) {
            handleInput4();
            return dirty;
        }
        if (colorIndex == 39) {
            handleNavigation();
            return dirty;
        }
        if (colorIndex == 40) {
            updateTeamMenu();
            return dirty;
        }
        if (colorIndex == 41) {
            updateWorldMap();
            return dirty;
        }
        if (colorIndex == 42) {
            updateRefine();
            return dirty;
        }
        if (colorIndex == 43) {
            updateDetail();
            return dirty;
        }
        if (colorIndex == 44) {
            handleInput5();
            return dirty;
        }
        if (colorIndex == 45) {
            updateShop();
            return dirty;
        }
        if (colorIndex == 46) {
            updateState2();
            return dirty;
        }
        if (colorIndex == 47) {
            updateMainMenu();
            return dirty;
        }
        if (colorIndex == 48) {
            updateRepair();
            return dirty;
        }
        if (colorIndex == 49) {
            tickPkIntro();
            return dirty;
        }
        if (colorIndex == 50) {
            tickPkFinish();
            return dirty;
        }
        if (colorIndex == 51) return dirty;
        if (colorIndex == 52) return dirty;
        if (colorIndex == 53) {
            handleInput2();
            return dirty;
        }
        if (colorIndex == 54) {
            updateMenu3();
            return dirty;
        }
        if (colorIndex == 55) {
            updateExchange();
            return dirty;
        }
        if (colorIndex == 56) {
            updateCraft();
            return dirty;
        }
        if (colorIndex == 57) {
            updateMain();
            return dirty;
        }
        // drawFlag drives the slide-in of a tab and counts down once per frame. A start of 30 runs
        // 29…21, and a start of 10 runs 9…0.
        if (drawFlag > 0) {
            drawFlag--;
            // At 20 the value drops straight to 0. Otherwise render would take the right-hand
            // branch with a step of 10 - 20 = -10 for one frame.
            if (drawFlag == 20) drawFlag = 0;
        }
        if (closed) {
            // While closed, the keys switch tabs instead of working inside the current tab.
            if (Input.isKeyPressed(8)) {
                pendingAction++;
                // Tabs wrap within 0–6, so 6 goes to 0 and 0 goes back to 6.
                if (pendingAction >= 7) pendingAction = 0;
                // 10 makes the next tab slide in from x = 240, and 30 from x = -240.
                drawFlag = 10;
                enterScreen((int) pendingAction);
            } else if (Input.isKeyPressed(4)) {
                pendingAction--;
                if (pendingAction < 0) pendingAction = 6;
                drawFlag = 30;
                enterScreen((int) pendingAction);
            } else if (Input.isLeftSoftPressed() || Input.isKeyPressed(2)) {
                // Clearing closed hands the keys to the current tab's own handler.
                closed = false;
            } else if (Input.isRightSoftPressed()) {
                refreshScreen();
            }
        } else {
            switch (colorIndex) {
                case 0:
                    handleInput6();
                    break;
                case 1:
                    handleMode();
                    break;
                case 2:
                    handleCursor();
                    break;
                case 3:
                    handleKeys();
                    break;
                case 4:
                    updateTeamMenu2();
                    break;
                case 5:
                    updateTaskMenu();
                    break;
                case 6:
                    updateCastleMenu();
                    break;
            }
        }
        return dirty;
    }

    /**
     * Stat-point screen. itemCounts[0..3] hold points not yet sent for the four stat columns, and
     * itemCount holds the points still free. Substate 2 is the confirm dialog and substate 3 a
     * plain message.
     */
    private void handleInput6() {
        if (state == 0) {
            if (Input.isKeyPressed(8)) {
                amount++;
                // amount is kept in 0–7, two buttons per stat column.
                if (amount > 7) amount = 7;
            } else if (Input.isKeyPressed(4)) {
                amount--;
                if (amount < 0) amount = 0;
            } else if (Input.isKeyPressed(1) || Input.isRightSoftPressed()) {
                // With nothing allocated, leaving just re-enters the current tab. Otherwise the
                // player is asked to confirm first.
                boolean hasItems = false;
                for (int i = 0; i < itemCounts.length; i++) {
                    if (itemCounts[i] > 0) hasItems = true;
                }
                if (!hasItems) {
                    enterScreen((int) pendingAction);
                } else {
                    setMessage(null, GameConfig2.messages[1]);
                    setSubState(2);
                }
            } else if (Input.isLeftSoftPressed()) {
                // amount >> 1 is the column, and the low bit picks the button. Even adds a point,
                // odd takes one back. For example, amount 5 means column 2, remove.
                int index = amount >> 1;
                if (((amount & 1) != 0) == false) {
                    if (itemCount > 0) {
                        itemCounts[index]++;
                        itemCount--;
                    }
                    // Spending the last free point opens the confirm prompt at once, but only if
                    // this column holds points.
                    if (itemCount == 0 && itemCounts[index] > 0) {
                        setMessage(null, GameConfig2.messages[1]);
                        setSubState(2);
                    }
                } else if (itemCounts[index] > 0) {
                    // A point can only be taken back from a column that has one, so counts never
                    // go negative.
                    itemCounts[index]--;
                    itemCount++;
                }
            }
        } else if (state == 2) {
            update2();
            // getStep() is non-zero while the dialog is still running, so the substate is kept
            // until it finishes.
            if (getStep() != 0) return;
            if (getSelectedIndex() != -1) {
                if (getSelectedIndex() == 0) {
                    // Request 15 carries the four column counts as shorts, always in order 0 to 3.
                    ByteBuffer packet = GameScreen.createRequest(15);
                    packet.writeShort(itemCounts[0]);
                    packet.writeShort(itemCounts[1]);
                    packet.writeShort(itemCounts[2]);
                    packet.writeShort(itemCounts[3]);
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                } else if (getSelectedIndex() == 1) {
                    // Choosing option 1 discards the allocation and refills the pool, as
                    // refillItems does.
                    for (int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
                    itemCount = GameScreen.statPoints;
                }
            }
            // Any outcome, including no selection (-1), returns to substate 0.
            setSubState(0);
        } else if (state == 3) {
            update2();
            if (getStep() != 0) return;
            setSubState(0);
        }
    }
    public static int frameCount;
    public static int animFrame;

    public final void render(Graphics g) {
        if (dirty) return;
        if (colorIndex == 11) {
            drawMenu2(g);
            return;
        }
        if (colorIndex == 9) {
            drawItemMenu(g);
            return;
        }
        if (colorIndex == 8) {
            drawIfIdle(g);
            return;
        }
        if (colorIndex == 13) {
            drawContinuePrompt(g);
            return;
        }
        if (colorIndex == 14) {
            drawItemList(g);
            return;
        }
        if (colorIndex == 19) {
            paintItemList(g);
            return;
        }
        if (colorIndex == 20) return;
        if (colorIndex == 22) {
            paintChat(g);
            return;
        }
        if (colorIndex == 23) {
            drawRankList(g);
            return;
        }
        if (colorIndex == 24) {
            drawRechargeMenu(g);
            return;
        }
        if (colorIndex == 25) {
            paintMenu2(g);
            return;
        }
        if (colorIndex == 26) {
            drawCopyMenu(g);
            return;
        }
        if (colorIndex == 27) {
            drawOverlay(g);
            return;
        }
        if (colorIndex == 28) {
            paintScene(g);
            return;
        }
        if (colorIndex == 29) {
            GameUI.drawTradeScreen(g);
            return;
        }
        if (colorIndex == 30) {
            drawChallenge(g);
            return;
        }
        if (colorIndex == 31) {
            drawStorage(g);
            return;
        }
        if (colorIndex == 32) {
            paintOverlay2(g);
            return;
        }
        if (colorIndex == 33) {
            paintDrill(g);
            return;
        }
        if (colorIndex == 34) {
            paintEnhance(g);
            return;
        }
        if (colorIndex == 35) {
            paintInlaySelect(g);
            return;
        }
        if (colorIndex == 36) {
            paintInlay(g);
            return;
        }
        if (colorIndex == 37) {
            paintMenu(g);
            return;
        }
        if (colorIndex == 38) {
            drawMenu(g);
            return;
        }
        if (colorIndex == 39) {
            drawMailScreen(g);
            return;
        }
        if (colorIndex == 40) {
            drawTeamMenu(g);
            return;
        }
        if (colorIndex == 41) {
            paintWorldMap(g);
            return;
        }
        if (colorIndex == 42) {
            paintRefine(g);
            return;
        }
        if (colorIndex == 43) {
            paintMapSimple(g);
            return;
        }
        if (colorIndex == 44) {
            drawGuildScreen(g);
            return;
        }
        if (colorIndex == 45) {
            paintShop(g);
            return;
        }
        if (colorIndex == 46) {
            paintMySales(g);
            return;
        }
        if (colorIndex == 47) {
            paintDialog(g);
            return;
        }
        if (colorIndex == 48) {
            paintRepairSelect(g);
            return;
        }
        if (colorIndex == 49) {
            paintPkIntro(g);
            return;
        }
        if (colorIndex == 50) {
            paintPkResult(g);
            return;
        }
        if (colorIndex == 51) return;
        if (colorIndex == 52) {
            paintItemDetail(g);
            return;
        }
        if (colorIndex == 53) {
            paintScreen(g);
            return;
        }
        if (colorIndex == 54) {
            drawCastle(g);
            return;
        }
        if (colorIndex == 55) {
            drawExchange(g);
            return;
        }
        if (colorIndex == 56) {
            drawCraft(g);
            return;
        }
        if (colorIndex == 57) {
            drawPanel(g);
            return;
        }
        // Centres a 240×320 frame. A 320-wide screen gives frameX = 40. The 25-pixel tab bar plus
        // the 295-pixel panel fill the 320 height.
        int frameX = GameConfig.screenWidth - 240 >> 1;
        int frameY = GameConfig.screenHeight - 320 >> 1;
        drawTabBar(g, (GameConfig.screenWidth >> 1) - 104, frameY, 208, 25, closed);
        int targetX = frameX;
        int fromX;
        int approachSpeed;
        // The panel slides in from the side the tab was switched towards.
        if (drawFlag > 20) {
            fromX = -240;
            approachSpeed = 30;
        } else {
            fromX = 240;
            approachSpeed = 10;
        }
        // The step approachSpeed - drawFlag always runs 0 to 10. A start of 30 gives steps 0…9
        // from the left. A start of 10 gives 0…10 from the right. Once drawFlag is 0, the step is
        // 10 and the panel rests at frameX.
        int currentX = GameUtils.easeTowards(fromX, targetX, approachSpeed - drawFlag);
        drawFrame(g, currentX, frameY + 25, 240, 295);
        drawFrame(g, currentX, frameY + 25, 240, 295);
        switch (colorIndex) {
            case 0:
                renderStatus(g, currentX, frameY + 25, 240);
                break;
            case 1:
                drawInfoPanel(g, currentX, frameY + 25, 240);
                break;
            case 2:
                drawEquipment(g, currentX, frameY + 25, 240);
                break;
            case 3:
                drawDetailPanel(g, currentX, frameY + 25, 240, 295);
                break;
            case 4:
                paintTeamPanel(g, currentX, frameY + 25, 240, 295);
                break;
            case 5:
                paintTaskPanel(g, currentX, frameY + 25, 240);
                break;
            case 6:
                drawCastleInfo(g, currentX, frameY + 25, 240, 295);
                break;
        }
        if (closed) {
            int arrowY = frameY - 12;
            // The arrows are only shown while closed, which signals that left and right switch
            // tabs. blinkPhase & 1 shifts them by one pixel to make them pulse.
            GameUtils.drawArrow(g, currentX + 10 + (Input.frameCount & 1), arrowY, 6, 0xFFFFFF, 0x000000);
            GameUtils.drawArrow(g, currentX + 240 - 7 - (Input.frameCount & 1), arrowY, 2, 0xFFFFFF, 0x000000);
        }
    }

    /**
     * Status tab. Each value that a pending allocation in itemCounts would change is drawn with
     * colour 1. The +/- cursor is only shown in substate 0 when the tab is open.
     */
    private void renderStatus(Graphics g, int x, int y, int width) {
        int px = x;
        int py = y + 0;
        px += 35;
        py += 20;
        int petSize = 60;
        drawBorderedRect(g, px, py, petSize, petSize, 1, 0x000000);
        Unit hero = (Unit) SceneManager.playerObject;
        SceneManager.playerObject.animation.setAvatarFilter(hero.portraitData);
        SceneManager.playerObject.animation.drawAnimation(g, 0, px + (petSize >> 1), py + 46, false, false);
        if (GameScreen.selectionIndex > 0) {
            if (GameScreen.images[86] != null) {
                GameScreen.drawClippedImage(g, GameScreen.images[86], px + 2, py + 2, 0, 0, 14, 11);
            } else {
                GameScreen.drawLetters(g, px + 2, py + 2, "VIP");
            }
        }
        GameScreen.drawLetters(g, px + 28, py + petSize - 9, "LV");
        GameScreen.drawNumber(g, px + 28 + 16 + 1, py + petSize - 8, String.valueOf(SceneManager.playerObject.level), 1, 0);
        px += 110;
        py -= 5;
        int maxHp = SceneManager.playerObject.maxHealth;
        GameScreen.drawNumber(g, px + 40, py, SceneManager.playerObject.health + "/" + maxHp, 0, itemCounts[1] > 0 ? 1 : 0);
        GameScreen.drawHealthBar(g, px, py + 8, 80, SceneManager.playerObject.health, maxHp, 0);
        GameScreen.drawLetters(g, px - 25, py + 4, "HP");
        py += 18;
        GameScreen.drawNumber(g, px + 40, py, GameScreen.currentMana + "/" + GameScreen.maxMana, 0, itemCounts[3] > 0 ? 1 : 0);
        GameScreen.drawHealthBar(g, px, py + 8, 80, GameScreen.currentMana, GameScreen.maxMana, 1);
        GameScreen.drawLetters(g, px - 25, py + 4, "SP");
        py += 18;
        GameScreen.drawNumber(g, px + 40, py, GameScreen.barFill + "%", 0, 0);
        GameScreen.drawHealthBar(g, px, py + 8, 80, GameScreen.barFill, 100, 2);
        GameScreen.drawLetters(g, px - 25, py + 4, "EXP");
        int statsY = y + 94;
        int statsH = 50;
        int contentW = width - 16;
        int cols = 4;
        int colW = contentW / cols;
        int contentLeft = x + 8;
        drawBorderedRect(g, contentLeft + contentW - 70, statsY - 20, 70, 21, 2, 0xFFFFFF);
        // The clip is widened to the whole screen again, because renderText and other drawing can
        // leave it narrowed.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameScreen.drawClippedImage(g, images[15], contentLeft + contentW - 70 + 5, statsY - 20 + 3, 0, 0, 36, 14);
        GameScreen.drawNumber(g, contentLeft + contentW - 3, statsY - 20 + 7, String.valueOf(itemCount), -1, 0);
        drawBorderedRect(g, contentLeft, statsY, contentW, statsH, 2, 0xFFFFFF);
        statsY += 2;
        int col = 0;
        int cx = contentLeft + colW / 2;
        while (col < cols) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The four stat labels are stacked 14 pixels apart in images[14], one per column.
            GameScreen.drawClippedImage(g, images[14], cx - 12, statsY, 0, col * 14, 25, 14);
            String valText = String.valueOf(GameScreen.strength + itemCounts[0]);
            if (col == 1) valText = String.valueOf(GameScreen.agility + itemCounts[1]);
            else if (col == 2) valText = String.valueOf(GameScreen.intellect + itemCounts[2]);
            else if (col == 3) valText = String.valueOf(GameScreen.spirit + itemCounts[3]);
            GameScreen.drawNumber(g, cx, statsY + 14 + 2, valText, 0, itemCounts[col] > 0 ? 1 : 0);
            // images[35] holds two 20×20 buttons side by side. The left one at source x 0 matches
            // even amount values, which add a point.
            GameScreen.drawClippedImage(g, images[35], cx - 21, statsY + 14 + 2 + 8, 0, 0, 20, 20);
            GameScreen.drawClippedImage(g, images[35], cx - 21 + 20 + 3, statsY + 14 + 2 + 8, 20, 0, 20, 20);
            // Column col has its buttons at amount 2*col and 2*col+1.
            if (state == 0 && !closed) {
                if (col == 0) {
                    if (amount == 0) drawSelectionCursor(g, cx - 21, statsY + 14 + 2 + 8);
                    else if (amount == 1) drawSelectionCursor(g, cx - 21 + 20 + 3, statsY + 14 + 2 + 8);
                } else if (col == 1) {
                    if (amount == 2) drawSelectionCursor(g, cx - 21, statsY + 14 + 2 + 8);
                    else if (amount == 3) drawSelectionCursor(g, cx - 21 + 20 + 3, statsY + 14 + 2 + 8);
                } else if (col == 2) {
                    if (amount == 4) drawSelectionCursor(g, cx - 21, statsY + 14 + 2 + 8);
                    else if (amount == 5) drawSelectionCursor(g, cx - 21 + 20 + 3, statsY + 14 + 2 + 8);
                } else if (col == 3) {
                    if (amount == 6) drawSelectionCursor(g, cx - 21, statsY + 14 + 2 + 8);
                    else if (amount == 7) drawSelectionCursor(g, cx - 21 + 20 + 3, statsY + 14 + 2 + 8);
                }
            }
            col++;
            cx += colW;
        }
        statsY -= 2;
        statsY += statsH;
        statsY += 8;
        int gridX = x + 8;
        drawBorderedRect(g, gridX, statsY, contentW, 58, 0, 0x000000);
        statsY += 3;
        gridX += 2;
        int tabW = 48;
        int tabH = 12;
        int gridCol = 0;
        while (gridCol < 2) {
            for (int row = 0; row < 4; row++) {
                int tx = gridX;
                int ty = statsY + row * (tabH + 1);
                // images[16] holds two 48-pixel-wide label columns of 12-pixel rows. Entry
                // gridCol*4 + row picks the source rectangle.
                GameScreen.drawClippedImage(g, images[16], tx, ty, 0, gridCol * tabW + row * tabH, tabW, tabH);
                String statLine = null;
                int lineColor = 0;
                switch (gridCol * 4 + row) {
                    case 0:
                        statLine = GameScreen.curHpBase + "-" + GameScreen.curMpBase;
                        if (itemCounts[0] > 0 || (GameScreen.attackState == 2 && itemCounts[2] > 0)) lineColor = 1;
                        break;
                    case 1:
                        statLine = GameScreen.attackBase + "-" + GameScreen.defenseBase;
                        if (itemCounts[3] > 0) lineColor = 1;
                        break;
                    case 2:
                        statLine = String.valueOf(GameScreen.defense);
                        if (itemCounts[1] > 0) lineColor = 1;
                        break;
                    case 3:
                        statLine = String.valueOf(GameScreen.bonusDefense);
                        if (itemCounts[3] > 0) lineColor = 1;
                        break;
                    case 4:
                        statLine = String.valueOf(GameScreen.dodgeBase);
                        if (itemCounts[2] > 0) lineColor = 1;
                        break;
                    case 5:
                        statLine = String.valueOf(GameScreen.critBase);
                        // Which pending stat highlights this line depends on
                        // GameScreen.attackState.
                        if (itemCounts[2] > 0 || (GameScreen.attackState == 0 && itemCounts[0] > 0) || (GameScreen.attackState == 1 && itemCounts[3] > 0) || (GameScreen.attackState == 3 && itemCounts[3] > 0)) lineColor = 1;
                        break;
                    case 6:
                        statLine = String.valueOf(GameScreen.critChance);
                        break;
                    case 7:
                        statLine = String.valueOf(GameScreen.bonusB);
                        break;
                }
                GameScreen.drawNumber(g, tx + ((contentW - 10) / 2), ty + 2, statLine, -1, lineColor);
            }
            gridX += (contentW - 4) / 2;
            gridCol++;
        }
        statsY -= 3;
        statsY += 66;
        int iconsLeft = x + 8;
        GameScreen.drawLetters(g, iconsLeft + 3, statsY + 7, "BUFF");
        statsY += 25;
        int iconCount = 10;
        int iconIdx = 0;
        while (iconIdx < iconCount) {
            drawIconFrame(g, iconsLeft + 3, statsY, false);
            iconsLeft += 22;
            iconIdx++;
        }
        int iconX = x + 8;
        // Each set bit among the low 16 bits of buffBits draws the 16-pixel icon at bi*16 in
        // images[43]. The icons are packed left in bit order.
        if ((hero = (Unit) SceneManager.playerObject).buffBits > 0) {
            int bi = 0;
            while (bi < 16) {
                if (((hero.buffBits >> bi) & 1) != 0) {
                    GameScreen.drawClippedImage(g, images[43], iconX + 3 + 2, statsY + 2, bi * 16, 0, 16, 16);
                    iconX += 22;
                }
                bi++;
            }
        }
        // In any substate other than 0 the dialog is painted over the tab.
        if (state != 0) paint(g);
    }

    /**
     * A null text clears the lines. Otherwise the text is wrapped to width - 6, which leaves room
     * for the 3-pixel indent in renderText, and the scroll restarts from the top.
     */
    public static void setText(String text, int width) {
        if (text == null) {
            itemDescLines = null;
            return;
        }
        itemDescLines = GameUtils.wrapText(text, null, width - 6);
        counter = 0;
        scrollOffset = 0;
    }

    // Draws the wrapped lines, scrolling them slowly when they are taller than the box.
    public static void renderText(Graphics g, int textX, int textY, int textW, int textH, int color) {
        if (itemDescLines == null) return;
        // The clip is left set to the text box, inset 2 pixels top and bottom. Later drawing must
        // reset it.
        g.setClip(textX, textY + 2, textW, textH - 4);
        g.setColor(color);
        // Each line takes 25 pixels, the same row height that textBaseline assumes.
        int totalH = itemDescLines.length * 25;
        if (totalH > textH) {
            // Overflowing text holds for 20 frames, then scrolls one pixel per frame. After
            // passing the overflow it pauses 20 frames and jumps back to the top. Five lines (125
            // pixels) in a 100-pixel box stop at offset 26.
            if (counter == 0) scrollOffset = 0;
            counter++;
            if (counter > 20) {
                scrollOffset++;
                if (totalH - textH < scrollOffset) counter = -20;
            }
        }
        int idx = 0;
        while (idx < itemDescLines.length) {
            // Anchor 20 is Graphics.TOP | LEFT.
            Input.drawColoredText(g, itemDescLines[idx], textX + 3, textY + idx * 25 - scrollOffset, 20, true);
            idx++;
        }
    }

    public static Item activeDialog;

    /**
     * With no explicit text, the item's own formatted description is used. A null item or a
     * negative itemId clears the text instead.
     */
    public static void setTarget(Item item, String text) {
        activeDialog = item;
        String effective = text;
        if (effective == null && item != null && item.itemId >= 0) {
            effective = Item.formatItem(item, false);
        }
        // 224 is the 240 panel width less the 16 used as content margin in renderStatus.
        setText(effective, 224);
    }

    private static Item getTarget() {
        return activeDialog;
    }

    /**
     * Re-formats the current item and restarts the scroll. Any explicit text given to setTarget is
     * replaced.
     */
    public static void refreshText() {
        Item selected = activeDialog;
        String src = null;
        if (selected != null && selected.itemId >= 0) {
            src = Item.formatItem(selected, false);
        }
        setText(src, 224);
    }

    /** 忙标志 */
    public static byte busy;
    public static byte flashPhase;
	public static byte[] bufferData;
	public static byte armorLevel;

    /**
     * Draws a 25-high header and a 50-high text box under it for activeDialog. When ownerPlayer >=
     * 0 it also draws a 16-high counter strip 58 pixels below the header.
     */
    private static void drawSelectedItem(Graphics graphics, int x, int y, int width, int ownerPlayer, int count) {
        drawBorderedRect(graphics, x, y, width, 25, 0, 0);
        int totalHeight = y + 25;
        drawBorderedRect(graphics, x, totalHeight, width, 50, 0, 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Item dialog = activeDialog;
        int remainingHeight;
        // A null dialog or a negative itemId leaves both boxes empty.
        if (dialog != null && dialog.itemId >= 0) {
            graphics.setColor(getQualityColor(dialog.effectKind));
            graphics.drawString(dialog.describeEnhance(), x + 3, y + textBaseline, 20);
            remainingHeight = y + 25;
            renderText(graphics, x, remainingHeight, width, 50, getQualityColor(dialog.effectKind));
        } else {
            remainingHeight = y + 25;
        }
        if (ownerPlayer >= 0) {
            // The strip is half the width plus 20. For example, width 100 gives 70.
            int actualWidth = width >> 1;
            totalHeight = remainingHeight + 58;
            int actualWidth2 = actualWidth + 20;
            // For ownerPlayer 3 the strip widens by 8 pixels per character of "/" + count * 10,
            // plus 14. For example, count 5 gives "/50", which adds 24 + 14.
            if (ownerPlayer == 3) {
                String pages = new StringBuffer().append("/").append(count * 10).toString();
                drawBorderedRect(graphics, x, totalHeight, actualWidth2 + (pages.length() << 3) + 6 + 8, 16, 0, 0);
            } else {
                drawBorderedRect(graphics, x, totalHeight, actualWidth2, 16, 0, 0);
            }
            GameScreen.drawClippedImage(graphics, images[36], x + 2, totalHeight + 1, 0, 42, 26, 14);
            // Source y offset of the 14-high icon in images[36]. Any ownerPlayer not listed,
            // including 1, uses row 0.
            int level = 0;
            if (ownerPlayer == 0) {
                level = 14;
            } else if (ownerPlayer == 2) {
                level = 28;
            } else if (ownerPlayer == 3) {
                level = 14;
            } else if (ownerPlayer == 4) {
                level = 56;
            }
            // The number is placed 2 pixels left of the 12-wide icon.
            int iconX = x + actualWidth2 - 2 - 12 - 2;
            GameScreen.drawClippedImage(graphics, images[36], x + actualWidth2 - 2 - 12, totalHeight + 1, 26, level, 12, 14);
            GameScreen.drawNumber(graphics, iconX, totalHeight + 5, String.valueOf(count), -1, 0);
            if (ownerPlayer == 3) {
                String pages;
                // The second icon sits past the "/" text, using the same 8-pixels-per-character
                // width as the strip.
                GameScreen.drawClippedImage(graphics, images[36], x + actualWidth2 + ((pages = new StringBuffer().append("/").append(count * 10).toString()).length() << 3), totalHeight + 1, 26, 28, 12, 14);
                GameScreen.drawNumber(graphics, x + actualWidth2 - 2, totalHeight + 5, pages, 1, 0);
            }
        }
    }

    private void showItemList() {
        panels[0].setItems(0, GameScreen.bagItems, GameScreen.bagItems.length, 3, 9);
    }

    private static void hideItemList() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    /**
     * State machine for the bag list. State 0 moves the cursor and opens a menu. States 1, 2, 3
     * and 6 act on the chosen menu entry. State 4 picks a shortcut slot, state 5 picks an amount,
     * and state 7 is the sort button.
     */
    private void handleMode() {
        if (state == 0) {
            int beforeIndex = panels[0].getIndex();
            int direction = panels[0].moveCursor();
            int afterIndex = panels[0].getIndex();
            // Refresh the target only when the cursor actually moved. Direction 2 with no movement
            // switches to the sort button (state 7).
            if (beforeIndex != afterIndex) {
                setTarget(panels[0].getCurrentItem(), null);
            } else if (direction == 2) {
                setSubState(7);
            }

            if (!Input.isLeftSoftPressed()) {
                // A direction of 0 with no index change also leaves the screen, as does the right
                // soft key.
                if (Input.isRightSoftPressed() || (direction == 0 && beforeIndex == afterIndex)) {
                    enterScreen((int) pendingAction);
                }
            } else {
                Item bagItem = panels[0].getCurrentItem();
                System.out.println("OK bag.id=" + bagItem.itemId);
                if (bagItem != null && bagItem.itemId >= 0) {
                    byte itemType = bagItem.itemType;
                    System.out.println("type = " + itemType);
                    int nextState;
                    if (itemType == 0) {
                        // 装备：只显示 [装备][详情][丢弃]
                        setLines(new String[]{"\u88c5\u5907", "\u8be6\u60c5", "\u4e22\u5f03"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextState = 1;
                    } else if (itemType == 2) {
                        setLines(new String[]{"\u4f7f\u7528", "\u8be6\u60c5", "\u5feb\u6377\u952e", "\u4e22\u5f03"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextState = 2;
                    } else if (bagItem.rarity == 5 || bagItem.rarity == 6) {
                        setLines(new String[]{"\u5408\u6210", "\u5168\u90e8\u5408\u6210", "\u8be6\u60c5", "\u4e22\u5f03"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextState = 6;
                    } else {
                        setLines(new String[]{"\u8be6\u60c5", "\u4e22\u5f03"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextState = 3;
                    }
                    setSubState(nextState);
                }
            }

        } else if (state == 1) {
            update2();
            // A step of 0 means the dialog has finished. A selected index of -1 means it was
            // cancelled and returns to state 0. An index past the known entries returns and leaves
            // the state unchanged.
            if (getStep() == 0) {
                if (getSelectedIndex() != -1) {
                    Item bagItem = panels[0].getCurrentItem();
                    int nextState;
                    if (getSelectedIndex() == 0) {
                        // Each write appends to the request in order, so the field order here is
                        // the byte layout sent for request 21: item id, then player id.
                        ByteBuffer request = GameScreen.createRequest(21);
                        request.writeInt(bagItem.itemId);
                        request.writeInt(SceneManager.playerObject.uid);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else if (getSelectedIndex() == 1) {
                        ByteBuffer request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(bagItem.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else {
                        if (getSelectedIndex() != 2) {
                            return;
                        }
                        setUnitInfo(bagItem, "\u4e22\u5f03\u6570\u91cf");
                        nextState = 5;
                    }

                    setSubState(nextState);
                } else {
                    setSubState(0);
                }
            }
        } else if (state == 2) {
            update2();
            if (getStep() == 0) {
                Item bagItem = panels[0].getCurrentItem();
                int nextState;
                if (getSelectedIndex() != -1) {
                    if (getSelectedIndex() == 0) {
                        ByteBuffer request = GameScreen.createRequest(21);
                        request.writeInt(bagItem.itemId);
                        request.writeInt(SceneManager.playerObject.uid);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else if (getSelectedIndex() == 1) {
                        ByteBuffer request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(bagItem.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else if (getSelectedIndex() == 2) {
                        // Index 2 exists only in this menu. It prompts for a shortcut slot and
                        // hands over to state 4.
                        setHint("\u8bf7\u9009\u62e9\u5feb\u6377\u952e\u4f4d");
                        nextState = 4;
                    } else {
                        if (getSelectedIndex() != 3) {
                            return;
                        }
                        setUnitInfo(bagItem, "\u4e22\u5f03\u6570\u91cf");
                        nextState = 5;
                    }
                } else {
                    nextState = 0;
                }
                setSubState(nextState);
            }
        } else if (state == 3) {
            update2();
            if (getStep() == 0) {
                Item bagItem = panels[0].getCurrentItem();
                int nextState;
                if (getSelectedIndex() != -1) {
                    if (getSelectedIndex() == 0) {
                        ByteBuffer request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(bagItem.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else if (getSelectedIndex() == 1) {
                        setUnitInfo(bagItem, "\u4e22\u5f03\u6570\u91cf");
                        nextState = 5;
                    } else {
                        return;
                    }
                } else {
                    nextState = 0;
                }
                setSubState(nextState);
            }
        } else {
            if (state == 4) {
                update2();
                if (getStep() == 0) {
                    if (getSelectedIndex() != -1) {
                        Item bagItem = panels[0].getCurrentItem();
                        // The chosen dialog index is the shortcut slot, bound to the item's
                        // slotIndex.
                        GameScreen.setHandyTool(getSelectedIndex(), 0, bagItem.slotIndex, true);
                    }
                    setSubState(0);
                }
            } else if (state == 5) {
                update2();
                if (getStep() == 0) {
                    // Only an index above 0 sends the request, with the index written as the
                    // amount. Index 0 and a cancelled choice (-1) both return to state 0 without
                    // sending anything.
                    if (getSelectedIndex() > 0) {
                        Item bagItem = panels[0].getCurrentItem();
                        ByteBuffer request2 = GameScreen.createRequest(23);
                        request2.writeByte(0);
                        request2.writeInt(bagItem.itemId);
                        request2.writeByte(getSelectedIndex());
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        setSubState(0);
                    }
                    setSubState(0);
                }
            } else if (state == 6) {
                update2();
                if (getStep() == 0) {
                    if (getSelectedIndex() != -1) {
                        Item bagItem = panels[0].getCurrentItem();
                        int nextState;
                        if (getSelectedIndex() == 0) {
                            // Requests 26 differ only in the final byte: 0 for the first menu
                            // entry, 1 for the second.
                            ByteBuffer request3 = GameScreen.createRequest(26);
                            request3.writeByte(0);
                            request3.writeInt(bagItem.itemId);
                            request3.writeByte(0);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            nextState = 0;
                        } else if (getSelectedIndex() == 1) {
                            ByteBuffer request3 = GameScreen.createRequest(26);
                            request3.writeByte(0);
                            request3.writeInt(bagItem.itemId);
                            request3.writeByte(1);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            nextState = 0;
                        } else if (getSelectedIndex() == 2) {
                            ByteBuffer request3 = GameScreen.createRequest(22);
                            request3.writeByte(0);
                            request3.writeInt(bagItem.itemId);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            nextState = 0;
                        } else {
                            if (getSelectedIndex() != 3) {
                                return;
                            }
                            setUnitInfo(bagItem, "\u4e22\u5f03\u6570\u91cf");
                            nextState = 5;
                        }

                        setSubState(nextState);
                    } else {
                        setSubState(0);
                    }
                }
            } else if (state == 7) {
                // Key 1 goes back to the list directly, without calling setSubState.
                if (Input.isKeyPressed(1)) {
                    state = 0;
                } else if (Input.isKeyPressed(1048576)) {
                    GameScreen.sortSlots();
                    // Sorting reorders the bag, so the cursor is put back on the first entry.
                    panels[0].setIndex(0);
                } else if (Input.isRightSoftPressed()) {
                    enterScreen((int) pendingAction);
                }
            }
        }

    }

    private void drawInfoPanel(Graphics graphics, int x, int y, int width) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        boolean init = false;
        // Slot highlighting is passed as on only while the screen is open and the sort button is
        // not focused.
        if (!closed && state != 7) {
            init = true;
        }

        drawItemSlot(graphics, x, y + 10 + 8, width, init, -1, 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int bx = x + 8 + 10;
        // The button row sits 105 pixels below y, under the slot area.
        int by = y + 10 + 8 + 5 + 69 + 5 + 8;
        drawButton(graphics, bx, by, 0, "\u6574\u7406", state == 7);

        if (state != 0) {
            // The overlay is painted only outside state 0, where a menu or prompt is open.
            paint(graphics);
        }

    }

    /**
     * Resets the slot cursor to 0 before refilling the panel, so amountIndex never points at a
     * stale slot.
     */
    private static void loadAllItems() {
        amountIndex = 0;
        Item[] bagItems = GameScreen.getBagItems();
        panels[0].setItems(0, bagItems, bagItems.length, 2, 9);
    }

    private static void unloadAllItems() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    /**
     * Input handler for the equipment view. In state 0, subState 0 walks amountIndex over slots
     * 0..10, so equipItems must hold at least 11 entries. subState 1 moves the cursor inside the
     * bag list. States 1 and 2 act on the menus opened from each side.
     */
    private void handleCursor() {
        Item currentItem;
        if (state == 0) {
            if (subState == 0) {
                // move the cursor across the equipment slots
                if (amountIndex == 0) {
                    if (Input.isKeyPressed(1)) {
                        enterScreen((int) pendingAction);
                    } else if (Input.isKeyPressed(2)) {
                        amountIndex = 2;
                    } else if (!Input.isKeyPressed(4)) {
                        if (Input.isKeyPressed(8)) {
                            amountIndex = 1;
                        }
                    }

                    // If nothing is targeted yet, show the item in the current slot, if any.
                    if (getTarget() == null) {
                        currentItem = GameScreen.equipItems[amountIndex];
                        if (currentItem != null && currentItem.itemId >= 0) {
                            setTarget(currentItem, null);
                        }
                    }
                } else if (amountIndex == 1) {
                    if (Input.isKeyPressed(1)) {
                        enterScreen((int) pendingAction);
                    } else if (Input.isKeyPressed(2)) {
                        amountIndex = 2;
                    } else if (Input.isKeyPressed(4)) {
                        amountIndex = 0;
                    } else if (Input.isKeyPressed(8)) {
                        amountIndex = 9;
                    }
                } else if (amountIndex == 2) {
                    if (Input.isKeyPressed(1)) {
                        amountIndex = 0;
                    } else if (Input.isKeyPressed(2)) {
                        amountIndex = 4;
                    } else if (!Input.isKeyPressed(4)) {
                        if (Input.isKeyPressed(8)) {
                            amountIndex = 3;
                        }
                    }
                } else if (amountIndex == 3) {
                    if (Input.isKeyPressed(1)) {
                        amountIndex = 9;
                    } else if (Input.isKeyPressed(2)) {
                        amountIndex = 6;
                    } else if (!Input.isKeyPressed(4)) {
                        if (Input.isKeyPressed(8)) {
                            ;
                        }
                    } else {
                        amountIndex = 2;
                    }
                } else if (amountIndex == 4) {
                    if (Input.isKeyPressed(1)) {
                        amountIndex = 2;
                    } else if (Input.isKeyPressed(2)) {
                        amountIndex = 5;
                    } else if (!Input.isKeyPressed(4)) {
                        if (Input.isKeyPressed(8)) {
                            amountIndex = 6;
                        }
                    }
                } else if (amountIndex == 5) {
                    if (Input.isKeyPressed(1)) {
                        amountIndex = 4;
                    } else if (Input.isKeyPressed(2)) {
                        subState = 1;
                    } else if (!Input.isKeyPressed(4)) {
                        if (Input.isKeyPressed(8)) {
                            amountIndex = 7;
                        }
                    }
                } else if (amountIndex == 6) {
                    if (Input.isKeyPressed(1)) {
                        amountIndex = 3;
                    } else if (Input.isKeyPressed(2)) {
                        amountIndex = 10;
                    } else if (!Input.isKeyPressed(4)) {
                        if (Input.isKeyPressed(8)) {
                            ;
                        }
                    } else {
                        amountIndex = 4;
                    }
                } else if (amountIndex == 7) {
                    if (Input.isKeyPressed(1)) {
                        amountIndex = 4;
                    } else if (Input.isKeyPressed(2)) {
                        subState = 1;
                    } else if (Input.isKeyPressed(4)) {
                        amountIndex = 5;
                    } else if (Input.isKeyPressed(8)) {
                        amountIndex = 8;
                    }
                } else if (amountIndex == 8) {
                    if (Input.isKeyPressed(1)) {
                        amountIndex = 4;
                    } else if (Input.isKeyPressed(2)) {
                        subState = 1;
                    } else if (Input.isKeyPressed(4)) {
                        amountIndex = 7;
                    } else if (Input.isKeyPressed(8)) {
                        amountIndex = 10;
                    }
                } else if (amountIndex == 9) {
                    if (Input.isKeyPressed(1)) {
                        enterScreen((int) pendingAction);
                    } else if (Input.isKeyPressed(2)) {
                        amountIndex = 3;
                    } else if (!Input.isKeyPressed(4)) {
                        if (Input.isKeyPressed(8)) {
                            ;
                        }
                    } else {
                        amountIndex = 1;
                    }
                } else if (amountIndex == 10) {
                    if (Input.isKeyPressed(1)) {
                        amountIndex = 6;
                    } else if (Input.isKeyPressed(2)) {
                        subState = 1;
                    } else if (Input.isKeyPressed(4)) {
                        amountIndex = 8;
                    }
                }

                // Refresh the target after any new key. An empty or negative-id slot keeps the
                // previous target.
                if (Input.hasNewKeys()) {
                    if (subState == 1) {
                        currentItem = panels[0].getCurrentItem();
                        setTarget(currentItem, null);
                    } else {
                        currentItem = GameScreen.equipItems[amountIndex];
                        if (currentItem != null && currentItem.itemId >= 0) {
                            setTarget(currentItem, null);
                        }
                    }
                }

                // Pressing the left soft key on an empty slot moves focus to the bag list instead
                // of opening the slot menu.
                if (Input.isLeftSoftPressed()) {
                    currentItem = GameScreen.equipItems[amountIndex];
                    if (currentItem == null || currentItem.itemId < 0) {
                        subState = 1;
                        currentItem = panels[0].getCurrentItem();
                        setTarget(currentItem, null);
                        return;
                    }

                    setLines(GameConfig2.hintSell, (GameUtils.cjkCharWidth << 2) + 30);
                    setSubState(1);
                } else if (Input.isRightSoftPressed()) {
                    enterScreen((int) pendingAction);
                }
            } else if (subState == 1) {
                int beforeIndex = panels[0].getIndex();
                int direction = panels[0].moveCursor();
                int afterIndex = panels[0].getIndex();
                if (beforeIndex != afterIndex) {
                    setTarget(panels[0].getCurrentItem(), null);
                }

                if (Input.isLeftSoftPressed()) {
                    currentItem = panels[0].getCurrentItem();
                    // Only items with itemType 0 get the equip menu here. The left soft key does
                    // nothing on other items.
                    if (currentItem != null && currentItem.itemId >= 0 && currentItem.itemType == 0) {
                        setLines(GameConfig2.hintEquip, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(2);
                    }
                } else if (direction != 0 || beforeIndex != afterIndex) {
                    if (Input.isRightSoftPressed()) {
                        enterScreen((int) pendingAction);
                    }
                } else {
                    subState = 0;
                    currentItem = GameScreen.equipItems[amountIndex];
                    if (currentItem == null || currentItem.itemId < 0) {
                        return;
                    }

                    setTarget(currentItem, null);
                }
            }
        } else {
            int nextState;
            ByteBuffer request;
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    // The menu acts on the equipment slot under the cursor, not on the bag list.
                    currentItem = GameScreen.equipItems[amountIndex];
                    if (getSelectedIndex() == 0) {
                        request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(currentItem.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else {
                        if (getSelectedIndex() == 1) {
                            // Request 14 sends only the item id. The state is reset to 0 directly,
                            // without setSubState.
                            request = GameScreen.createRequest(14);
                            request.writeInt(currentItem.itemId);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            state = 0;
                            return;
                        }

                        return;
                    }
                } else {
                    nextState = 0;
                }

                setSubState(nextState);
            } else if (state == 2) {
                update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    currentItem = panels[0].getCurrentItem();
                    if (getSelectedIndex() == 0) {
                        // Both choices share the send and startTimer below, so only the request
                        // body differs per branch.
                        request = GameScreen.createRequest(21);
                        request.writeInt(currentItem.itemId);
                        request.writeInt(SceneManager.playerObject.uid);
                    } else {
                        if (getSelectedIndex() != 1) {
                            return;
                        }

                        request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(currentItem.itemId);
                    }

                    GameScreen.connection.send();
                    GameScreen.startTimer();
                    setSubState(0);
                    return;
                }

                setSubState(1);
            }
        }

    }

    public static int gridY;
    // the message box keeps 60 px of the screen free, as Dialog.maxHeight
    public static short listAreaHeight = (short) (GameConfig.screenHeight - 60);
    public static short columns;

    /**
     * Eleven equipment slots surround a 60x60 portrait. A slot is highlighted only while the
     * screen is open, in substate 0, with amountIndex on that slot. A negative itemId draws the
     * empty-slot badge instead of the item.
     */
    private void drawEquipment(Graphics graphics, int x, int y, int w) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int j = x;
        int k = y;
        j += 30;
        k += 42;
        drawBorderedRect(graphics, j, k, 60, 60, 1, 0);

        Unit unit = (Unit) SceneManager.playerObject;
        SceneManager.playerObject.animation.setAvatarFilter(unit.portraitData);
        SceneManager.playerObject.animation.drawAnimation(graphics, 0, j + 30, k + 46, false, false);
        boolean flag = false;
        if (!closed && subState == 0 && amountIndex == 0) {
            flag = true;
        }

        if (GameScreen.equipItems[0].itemId >= 0) {
            drawIconFrame(graphics, j - 22, k - 22, flag);
            GameScreen.drawSlot(graphics, j - 22 + 2, k - 22 + 2, GameScreen.equipItems[0]);
        } else {
            drawIconWithBadge(graphics, j - 22, k - 22, 0, flag);
        }

        boolean flag1 = false;
        if (!closed && subState == 0 && amountIndex == 1) {
            flag1 = true;
        }

        if (GameScreen.equipItems[1].itemId >= 0) {
            drawIconFrame(graphics, j + 30 - 10, k - 22, flag1);
            GameScreen.drawSlot(graphics, j + 30 - 10 + 2, k - 22 + 2, GameScreen.equipItems[1]);
        } else {
            drawIconWithBadge(graphics, j + 30 - 10, k - 22, 1, flag1);
        }

        boolean flag2 = false;
        if (!closed && subState == 0 && amountIndex == 9) {
            flag2 = true;
        }

        // Slot 9 sits top-right, between slots 1 and 3 in the drawing order.
        if (GameScreen.equipItems[9].itemId >= 0) {
            drawIconFrame(graphics, j + 60 + 2, k - 22, flag2);
            GameScreen.drawSlot(graphics, j + 60 + 2 + 2, k - 22 + 2, GameScreen.equipItems[9]);
        } else {
            drawIconWithBadge(graphics, j + 60 + 2, k - 22, 9, flag2);
        }

        boolean flag3 = false;
        if (!closed && subState == 0 && amountIndex == 2) {
            flag3 = true;
        }

        if (GameScreen.equipItems[2].itemId >= 0) {
            drawIconFrame(graphics, j - 22, k + 6, flag3);
            GameScreen.drawSlot(graphics, j - 22 + 2, k + 6 + 2, GameScreen.equipItems[2]);
        } else {
            drawIconWithBadge(graphics, j - 22, k + 6, 2, flag3);
        }

        boolean flag4 = false;
        if (!closed && subState == 0 && amountIndex == 3) {
            flag4 = true;
        }

        if (GameScreen.equipItems[3].itemId >= 0) {
            drawIconFrame(graphics, j + 60 + 2, k + 6, flag4);
            GameScreen.drawSlot(graphics, j + 60 + 2 + 2, k + 6 + 2, GameScreen.equipItems[3]);
        } else {
            drawIconWithBadge(graphics, j + 60 + 2, k + 6, 3, flag4);
        }

        boolean flag5 = false;
        if (!closed && subState == 0 && amountIndex == 4) {
            flag5 = true;
        }

        if (GameScreen.equipItems[4].itemId >= 0) {
            drawIconFrame(graphics, j - 22, k + 30 + 4, flag5);
            GameScreen.drawSlot(graphics, j - 22 + 2, k + 30 + 4 + 2, GameScreen.equipItems[4]);
        } else {
            drawIconWithBadge(graphics, j - 22, k + 30 + 4, 4, flag5);
        }

        boolean flag6 = false;
        if (!closed && subState == 0 && amountIndex == 6) {
            flag6 = true;
        }

        if (GameScreen.equipItems[6].itemId >= 0) {
            drawIconFrame(graphics, j + 60 + 2, k + 30 + 4, flag6);
            GameScreen.drawSlot(graphics, j + 60 + 2 + 2, k + 30 + 4 + 2, GameScreen.equipItems[6]);
        } else {
            drawIconWithBadge(graphics, j + 60 + 2, k + 30 + 4, 6, flag6);
        }

        boolean flag7 = false;
        if (!closed && subState == 0 && amountIndex == 5) {
            flag7 = true;
        }

        if (GameScreen.equipItems[5].itemId >= 0) {
            drawIconFrame(graphics, j - 22, k + 60 + 2, flag7);
            GameScreen.drawSlot(graphics, j - 22 + 2, k + 60 + 2 + 2, GameScreen.equipItems[5]);
        } else {
            drawIconWithBadge(graphics, j - 22, k + 60 + 2, 5, flag7);
        }

        boolean flag8 = false;
        if (!closed && subState == 0 && amountIndex == 7) {
            flag8 = true;
        }

        if (GameScreen.equipItems[7].itemId >= 0) {
            drawIconFrame(graphics, j + 6, k + 60 + 2, flag8);
            GameScreen.drawSlot(graphics, j + 6 + 2, k + 60 + 2 + 2, GameScreen.equipItems[7]);
        } else {
            drawIconWithBadge(graphics, j + 6, k + 60 + 2, 7, flag8);
        }

        boolean flag9 = false;
        if (!closed && subState == 0 && amountIndex == 8) {
            flag9 = true;
        }

        if (GameScreen.equipItems[8].itemId >= 0) {
            drawIconFrame(graphics, j + 30 + 4, k + 60 + 2, flag9);
            GameScreen.drawSlot(graphics, j + 30 + 4 + 2, k + 60 + 2 + 2, GameScreen.equipItems[8]);
        } else {
            drawIconWithBadge(graphics, j + 30 + 4, k + 60 + 2, 8, flag9);
        }

        boolean flag10 = false;
        if (!closed && subState == 0 && amountIndex == 10) {
            flag10 = true;
        }

        if (GameScreen.equipItems[10].itemId >= 0) {
            drawIconFrame(graphics, j + 60 + 2, k + 60 + 2, flag10);
            GameScreen.drawSlot(graphics, j + 60 + 2 + 2, k + 60 + 2 + 2, GameScreen.equipItems[10]);
        } else {
            drawIconWithBadge(graphics, j + 60 + 2, k + 60 + 2, 10, flag10);
        }

        GameScreen.drawLetters(graphics, j + 28, k + 60 - 9, "LV");
        GameScreen.drawNumber(graphics, j + 28 + 16 + 1, k + 60 - 8, String.valueOf(SceneManager.playerObject.level), 1, 0);

        // attribute table to the right of the equipment slots
        int l = y + 17;
        // j is already x + 30, so the attribute table starts at x + 118.
        j += 88;
        drawBorderedRect(graphics, j, l, 114, 110, 0, 0);
        l += 3;
        j += 2;

        // Eight rows on a 13-pixel pitch. Each label is a 48x12 strip cut from images[16] at row
        // j1 * 12. Values are drawn right-aligned at the table's right edge.
        for (int j1 = 0; j1 < 8; ++j1) {
            GameScreen.drawClippedImage(graphics, images[16], j, l + j1 * 13, 0, j1 * 12, 48, 12);
            String s = null;
            switch (j1) {
                case 0:
                    s = new StringBuffer().append(GameScreen.curHpBase).append("-").append(GameScreen.curMpBase).toString();
                    break;
                case 1:
                    s = new StringBuffer().append(GameScreen.attackBase).append("-").append(GameScreen.defenseBase).toString();
                    break;
                case 2:
                    s = String.valueOf(GameScreen.defense);
                    break;
                case 3:
                    s = String.valueOf(GameScreen.bonusDefense);
                    break;
                case 4:
                    s = String.valueOf(GameScreen.dodgeBase);
                    break;
                case 5:
                    s = String.valueOf(GameScreen.critBase);
                    break;
                case 6:
                    s = String.valueOf(GameScreen.critChance);
                    break;
                case 7:
                    s = String.valueOf(GameScreen.bonusB);
                    break;
                default:
                    break;
            }

            GameScreen.drawNumber(graphics, j + 109, l + j1 * 13 + 2, s, -1, 0);
        }

        // l is y + 20 here, so the panel starts at y + 130.
        int panelY = l + 110;
        int panelW = w - 16;
        int panelX = x + 8;
        drawBorderedRect(graphics, panelX, panelY, panelW, 56, 2, 16777215);
        boolean focused = false;
        if (subState == 1) {
            focused = true;
        }

        panels[0].paint(graphics, panelX, panelY, panelW, 56, focused);
        int textY = panelY + 64;
        int textX = x + 8;
        drawBorderedRect(graphics, textX, textY, panelW, 25, 0, 0);
        drawBorderedRect(graphics, textX, textY + 25, panelW, 50, 0, 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (!closed) {
            if (subState == 0) {
                String var22;
                if (GameScreen.equipItems[amountIndex] != null && GameScreen.equipItems[amountIndex].itemId >= 0) {
                    graphics.setColor(getQualityColor(GameScreen.equipItems[amountIndex].effectKind));
                    var22 = GameScreen.equipItems[amountIndex].describeEnhance();
                } else {
                    graphics.setColor(16777215);
                    var22 = GameConfig2.bodyPartNames[amountIndex];
                }

                graphics.drawString(var22, textX + 5, textY + textBaseline, 20);
                textY += 29;
                if (GameScreen.equipItems[amountIndex] != null && GameScreen.equipItems[amountIndex].itemId >= 0) {
                    renderText(graphics, textX, textY, panelW, 50, getQualityColor(GameScreen.equipItems[amountIndex].effectKind));
                } else {
                    graphics.setColor(16777215);
                    graphics.drawString("确定键可更换装备", textX + 5, textY + textBaseline, 20);
                }
            } else {
                // Outside substate 0 the description comes from the item selected in panels[0].
                Item var23;
                if ((var23 = panels[0].getCurrentItem()) != null && var23.itemId > 0) {
                    graphics.setColor(getQualityColor(var23.effectKind));
                    graphics.drawString(var23.describeEnhance(), textX + 3, textY + textBaseline, 20);
                    textY += 25;
                    renderText(graphics, textX, textY, panelW, 50, getQualityColor(var23.effectKind));
                }
            }
        }

        // The overlay is drawn last so it covers the panels beneath.
        if (state != 0) {
            this.paint(graphics);
        }

    }

    /**
     * Moves amount right to the first non-empty cell in the selected row, starting with the
     * current column. If the rest of the row is empty, amount is left unchanged.
     */
    private static void skipEmptyColumnsRight() {
        int i = 0;

        for (int j = amount; j < GameConfig2.skillCap; ++j) {
            int k = selectedIndex * GameConfig2.skillCap + j;
            if (GameConfig2.skillSlots[k] != -1) {
                amount += i;
                break;
            }

            ++i;
        }

    }

    /**
     * In state 0 the keys move over the grid. States 1 to 5 are dialogs, and each returns to state
     * 0 once resolved.
     */
    private void handleKeys() {
        int i;
        byte b;
        int j;
        int k;
        if (state == 0) {
            // Moving up from row 0 clamps the row to 0 and sets closed instead.
            if (Input.isKeyPressed(1)) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                    closed = true;
                } else if (GameConfig2.skillSlots[selectedIndex * GameConfig2.skillCap + amount] == -1) {
                    i = 0;

                    for (j = amount; j >= 0; --j) {
                        k = selectedIndex * GameConfig2.skillCap + j;
                        if (GameConfig2.skillSlots[k] != -1) {
                            amount -= i;
                            break;
                        }

                        ++i;
                    }

                    i = 0;

                    for (j = amount; j < GameConfig2.skillCap; ++j) {
                        k = selectedIndex * GameConfig2.skillCap + j;
                        if (GameConfig2.skillSlots[k] != -1) {
                            amount += i;
                            break;
                        }

                        ++i;
                    }
                }
            } else if (Input.isKeyPressed(2)) {
                ++selectedIndex;
                if (selectedIndex >= GameConfig2.skillMode) {
                    selectedIndex = (byte) (GameConfig2.skillMode - 1);
                }

                // Same left-then-right snap as the up key. A cell value of -1 marks an empty grid
                // position.
                if (GameConfig2.skillSlots[selectedIndex * GameConfig2.skillCap + amount] == -1) {
                    i = 0;

                    for (j = amount; j >= 0; --j) {
                        k = selectedIndex * GameConfig2.skillCap + j;
                        if (GameConfig2.skillSlots[k] != -1) {
                            amount -= i;
                            // A hit on the left returns from handleKeys outright, so the soft keys
                            // are not polled on this frame.
                            return;
                        }

                        ++i;
                    }

                    i = 0;

                    for (j = amount; j < GameConfig2.skillCap; ++j) {
                        k = selectedIndex * GameConfig2.skillCap + j;
                        if (GameConfig2.skillSlots[k] != -1) {
                            amount += i;
                            break;
                        }

                        ++i;
                    }
                }
            } else if (Input.isKeyPressed(4)) {
                // The search starts one column over, so the step count starts at 1. If no filled
                // cell exists on that side, amount does not move.
                i = 1;

                for (j = amount - 1; j >= 0; --j) {
                    k = selectedIndex * GameConfig2.skillCap + j;
                    if (GameConfig2.skillSlots[k] != -1) {
                        amount -= i;
                        break;
                    }

                    ++i;
                }

                if (amount < 0) {
                    amount = 0;
                }
            } else if (Input.isKeyPressed(8)) {
                i = 1;

                for (j = amount + 1; j < GameConfig2.skillCap; ++j) {
                    k = selectedIndex * GameConfig2.skillCap + j;
                    if (GameConfig2.skillSlots[k] != -1) {
                        amount += i;
                        break;
                    }

                    ++i;
                }

                if (amount >= GameConfig2.skillCap) {
                    amount = (byte) (GameConfig2.skillCap - 1);
                }
            }

            if (Input.isLeftSoftPressed()) {
                b = GameConfig2.skillSlots[selectedIndex * GameConfig2.skillCap + amount];
                // Entries with defense below 2 get the full option list, others only the first two
                // options. The width is four character widths plus 30 pixels; for example,
                // charWidth 12 gives 78.
                setLines(GameConfig2.skills[b].defense < 2 ? GameConfig2.skillOptions : new String[]{GameConfig2.skillOptions[0], GameConfig2.skillOptions[1]}, (GameUtils.cjkCharWidth << 2) + 30);
                setSubState(1);
            }

            if (Input.isRightSoftPressed()) {
                enterScreen((int) pendingAction);
                return;
            }
        } else {
            int next;
            if (state == 1) {
                this.update2();
                // While getStep() is non-zero the dialog stays open and nothing else is handled
                // this frame.
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    i = selectedIndex * GameConfig2.skillCap + amount;
                    b = GameConfig2.skillSlots[i];
                    j = 1;
                    // j is 1 only when bonusD covers the price. Options 0 and 2 both refuse with
                    // messages[0] otherwise.
                    if (GameScreen.bonusD < GameConfig2.skills[b].price) {
                        j = 0;
                    }
                    // Checks run in a fixed order: cost, then skillPoints above 0, then level below
                    // 9. The first failure shows its message in substate 5. Passing all three
                    // opens the confirmation in substate 4.
                    if (getSelectedIndex() == 0) {
                        if (j == 0) {
                            setText(GameConfig2.skillMessages[0]);
                            k = 5;
                        } else if (GameScreen.skillPoints <= 0) {
                            setText(GameConfig2.skillMessages[1]);
                            k = 5;
                        } else if (GameConfig2.skills[b].level >= 9) {
                            setText(GameConfig2.skillMessages[2]);
                            k = 5;
                        } else {
                            setMessage(GameConfig2.skills[b].name, GameConfig2.skillMessages[3]);
                            k = 4;
                        }
                    } else {
                        if (getSelectedIndex() == 1) {
                            setSubState(5);
                            StringBuffer b1;
                            (b1 = new StringBuffer()).append(GameConfig2.skills[b].name);
                            b1.append("|技能描述:|");
                            b1.append(GameConfig2.skills[b].description);
                            setText(b1.toString());
                            return;
                        }

                        // Any option other than 0, 1 or 2 leaves the substate unchanged.
                        if (getSelectedIndex() != 2) {
                            return;
                        }

                        // Option 2 needs level 1 or more and enough bonusD before asking for a
                        // shortcut slot in substate 3.
                        if (GameConfig2.skills[b].level < 1) {
                            setText(GameConfig2.skillMessages[4]);
                            k = 5;
                        } else if (j == 0) {
                            setText(GameConfig2.skillMessages[0]);
                            k = 5;
                        } else {
                            setHint("请选择快捷键位");
                            k = 3;
                        }
                    }

                    setSubState(k);
                    return;
                }

                next = 0;
            } else if (state == 2) {
                GameScreen.scrollText();
                if (!Input.isLeftSoftPressed() && !Input.isRightSoftPressed()) {
                    return;
                }

                next = 0;
            } else if (state == 3) {
                this.update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    b = GameConfig2.skillSlots[selectedIndex * GameConfig2.skillCap + amount];
                    // The chosen menu index is passed as the shortcut slot for this cell's entry.
                    GameScreen.setHandyTool(getSelectedIndex(), 1, b, true);
                }

                next = 0;
            } else if (state == 4) {
                this.update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    b = GameConfig2.skillSlots[selectedIndex * GameConfig2.skillCap + amount];
                    if (getSelectedIndex() == 0) {
                        ByteBuffer b1;
                        (b1 = GameScreen.createRequest(16)).writeByte(GameConfig2.skills[b].type);
                        b1.writeShort(GameConfig2.skills[b].id);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                }

                next = 0;
            } else {
                if (state != 5) {
                    return;
                }

                this.update2();
                if (getStep() != 0) {
                    return;
                }

                next = 0;
            }

            setSubState(next);
        }
    }

    private void drawDetailPanel(Graphics graphics, int x, int y, int w, int hgt) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        byte b = GameConfig2.skillSlots[selectedIndex * GameConfig2.skillCap + amount];
        if (state == 2) {
            int i = x + 8;
            int j = y + 8;
            int k = w - 16;
            drawBorderedRect(graphics, i, j, k, 25, 1, 0);
            graphics.setColor(16777215);
            graphics.drawString(GameConfig2.skills[b].name, i + (k >> 1), j + textBaseline, 17);
            j += 29;
            // Leaves the 8-pixel top margin, the 25-pixel name box, a 4-pixel gap and an 8-pixel
            // bottom margin. For example, hgt 200 gives 155.
            int i1 = hgt - 8 - 25 - 4 - 8;
            drawBorderedRect(graphics, i, j, k, i1, 1, 0);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameScreen.drawTextBox(graphics, i, j, k, i1);
            return;
        }

        // A 116-pixel box, right-aligned with an 8-pixel margin.
        int k = x + w - 116 - 8;
        int l = y + 8;
        drawBorderedRect(graphics, k, l, 116, 25, 1, 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameScreen.drawClippedImage(graphics, images[15], k + 2, l + 5, 0, 0, 36, 14);
        GameScreen.drawNumber(graphics, k + 116 - 1, l + 9, String.valueOf(GameScreen.skillPoints), -1, 0);
        int i = x + 8;
        int j = y + 8 + 25 + 8 + 3;
        int gridW = w - 16;
        // j is y + 44, so this is hgt - 102, leaving room below for the title box. For example,
        // hgt 240 gives a 138-pixel grid.
        int i1 = y + hgt - j - 8 - 25 - 25;
        drawBorderedRect(graphics, i, j, gridW, i1, 1, 0);
        this.drawGrid(graphics, i, j, gridW, i1);
        short bonus = GameScreen.bonusD;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameScreen.drawClippedImage(graphics, images[15], i + 2, j + 2, 0, 14, 36, 14);
        GameScreen.drawNumber(graphics, i + 2 + 43, j + 6, String.valueOf(bonus), 1, 0);
        int titleY = j + (i1 + 8);
        // Centres the 175-pixel title box horizontally.
        int titleX = x + (w - 175 >> 1);
        drawBorderedRect(graphics, titleX, titleY, 175, 25, 1, 0);
        graphics.setColor(16777215);
        StringBuffer b2;
        (b2 = new StringBuffer()).append(GameConfig2.skills[b].name);
        b2.append(" lv.");
        b2.append(GameConfig2.skills[b].level);
        b2.append(" ");
        b2.append(GameConfig2.skills[b].id);
        graphics.drawString(b2.toString(), titleX + 87, titleY + textBaseline, 17);
        // The dialog states paint over the grid and title. State 2 returns earlier with its own
        // text view.
        if (state == 1 || state == 3 || state == 4 || state == 5) {
            this.paint(graphics);
        }
    }

    private void drawGrid(Graphics graphics, int x, int y, int w, int hgt) {
        // ease the grid offset halfway toward centring the selected cell
        int i = y + (hgt - 24 >> 1) - selectedIndex * 64;
        // Precedence makes this (gridY + i) >> 1, so the offset moves half the remaining distance
        // each frame. For example, starting at 0 with a target of 100, it goes 50, 75, 87 on the
        // next frames. The column offset below eases the same way.
        gridY = gridY + i >> 1;
        i = x + (w - 24 >> 1) - amount * 64;
        frameCount = frameCount + i >> 1;
        int k = frameCount;
        int j = gridY;

        for (int row = 0; row < GameConfig2.skillMode; ++row) {
            for (int col = 0; col < GameConfig2.skillCap; ++col) {
                graphics.setClip(x, y, w, hgt);
                int k1 = row * GameConfig2.skillCap + col;
                byte b;
                if ((b = GameConfig2.skillSlots[k1]) != -1) {
                    ItemInfo part = GameConfig2.skills[b];
                    boolean flag = true;
                    if (part.hp > 0) {
                        // prerequisite cell: draw the connecting line, grey while it is not yet unlocked
                        int parentId = part.hp % 100;
                        ItemInfo part1;
                        if ((part1 = GameConfig2.skills[parentId]).level < part.level) {
                            flag = false;
                        }

                        if (!flag) {
                            graphics.setColor(88, 92, 92);
                        } else {
                            graphics.setColor(226, 233, 29);
                        }

                        int l1;
                        // Only the cells above, left and right are checked. A line runs across the
                        // 40-pixel gap between tiles, which is the 64 pitch minus the 24-pixel
                        // tile.
                        if ((l1 = k1 - GameConfig2.skillCap) >= 0 && GameConfig2.skillSlots[l1] == parentId) {
                            drawThickLine(graphics, k + 12, j - 1, k + 12, j - 40);
                        }

                        if ((l1 = k1 - 1) >= row * GameConfig2.skillCap && GameConfig2.skillSlots[l1] == parentId) {
                            drawThickLine(graphics, k - 1, j + 12, k - 40, j + 12);
                        }

                        if ((l1 = k1 + 1) < (row + 1) * GameConfig2.skillCap && GameConfig2.skillSlots[l1] == parentId) {
                            drawThickLine(graphics, k + 24, j + 12, k + 24 + 40, j + 12);
                        }
                    }

                    drawSkillTile(graphics, b, GameConfig2.skills[b].rarity, k, j, flag);
                }

                k += 64;
            }

            j += 64;
            k = frameCount;
        }

        if (!closed) {
            // The cursor uses the eased offsets, so it follows the grid as it scrolls.
            GameScreen.drawHand(graphics, frameCount + amount * 64 - 12, gridY + selectedIndex * 64 + 12, true);
        }

    }

	public static byte panelMode;
	public static byte panelFlag;
	public static int panelValue;
	public static byte optionState;
    
    /**
     * Doubles the line to 2 px by drawing a copy 1 px away. A vertical line is copied sideways, a
     * horizontal one downward, and any other line right and up.
     */
    private static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
        if (x1 == x2)
        {
            g.drawLine(x1 + 1, y1, x2 + 1, y2);
        }else
        if (y1 == y2)
        {
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        } else
        {
            g.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
        }
    }
    
	private void drawMemberSlot(Graphics g, int index, int iconIndex, int x, int y, boolean flag)
	{
		g.setColor(0);
		g.drawRect(x, y, 24, 24);
		g.setColor(0xffffff);
		g.drawRect(x + 1, y + 1, 22, 22);
		x += 2;
		y += 2;
		if(flag) g.setColor(216, 200, 160);
		else g.setColor(157, 8, 13);
		g.fillRect(x, y, 20, 20);
		x += 2;
		y += 2;
		// clipRect intersects with the current clip, so the icon and overlay stay inside the slot.
		// The narrowed clip is still in force on return, so callers reset it before drawing more.
		g.clipRect(x, y, 16, 16);
		GameScreen.drawSkillIcon(g, x, y, iconIndex);
		if(GameConfig2.enhanceTable[index].enhanceLevel >= 0)
		{
			x += 11;
			y += 9;
			g.clipRect(x, y, 5, 7);
			// images[6] holds a strip of 5-pixel-wide digits, and shifting the image left by 5 per
			// level puts that digit inside the 5x7 clip. For example, level 3 draws the strip 15
			// px to the left.
			g.drawImage(GameScreen.images[6], x - 5 * GameConfig2.enhanceTable[index].enhanceLevel, y, 20);
		}
	}
	
	// 复位队伍信息
	public static void resetTeam()
	{
		guildList.clear();
		buildTeamInfo();
		selectedIndex = 0;
		state = 0;
		subState = 0;
	}
	
	
	private static void resetStage()
	{
		guildList.clear();
		selectedIndex = 0;
	}

	private void updateTeamMenu2()
	{
		int step = -1;
		switch(state)
		{
			case 0:	// 查看队伍信息
				// With no team, focus is forced onto the create button every frame.
				if(GameScreen.sessionToken == null)
				{
					state = 0;
					subState = 0;
					selectedIndex = 1;	// 组建队伍
				}
				// 列表选择
				if(subState == 0)
				{
					if(selectedIndex == 0)
					{
						int i = guildList.getSelectedIndex();
						int dir = guildList.moveCursor();
						int index = guildList.getSelectedIndex();
						// If the selection did not move, the cursor hit an end of the list.
						// Pressing down there moves focus to the button; pressing up exits, as
						// handled below.
						if(index == i)
						{
							// 列表到底，切到按钮
							if(dir == 1)
							{
								selectedIndex = 1;
								break;
							}
						}
						
						if(Input.isLeftSoftPressed())
						{
							if(GameScreen.activeCount == 0) break;
							
							// Row 0 is the player, as built by buildTeamInfo, so the only action
							// offered is leaving.
							if(index == 0)
							{
								// 离开队伍
								setLines(new String[]{"离开队伍"}, (GameUtils.cjkCharWidth << 2) + 30);
								subState = 3;
								break;
							}
							// Member rows are shifted by one against the member arrays because of
							// the player row.
							--index;
							
							if(GameScreen.skillIds[index] >= 0)
							{
								// The player is leader when their uid equals pageIndex; only the
								// leader gets the kick entry.
								if(SceneManager.playerObject.uid == GameScreen.pageIndex)
								{
									// 队长可踢人
									setLines(new String[]{"队伍聊天", "查看资料", "加为好友", "踢出队伍"}, (GameUtils.cjkCharWidth << 2) + 30);
								}else
								{
									setLines(new String[]{"队伍聊天", "查看资料", "加为好友"}, (GameUtils.cjkCharWidth << 2) + 30);
								}
								
								subState = 1;
								break;
							}
						}else if(Input.isRightSoftPressed() || (i == index && dir == -1))
						{
							// 离开
							enterScreen(pendingAction);
							break;
						}
						break;
					}
					
					if(selectedIndex == 1)
					{
						// 处理是创建、还是解散
						if(Input.isKeyPressed(1))
						{
							if(GameScreen.sessionToken == null) enterScreen(pendingAction);
							else selectedIndex = 0;
							break;
						}else if(Input.isLeftSoftPressed())
						{
							if(GameScreen.sessionToken == null)
							{
								state = 1;
								subState = 0;
								break;
							}else
							{
								// 离开队伍
								if( GameScreen.battleState2 >= 0 )
								{
									GameScreen.addTip("副本进行中,不能离队");
									break;
								}
								// Request 91 carries no body, so the buffer is dropped before
								// sending.
								ByteBuffer bb = GameScreen.createRequest(91);
								bb = null;
								GameScreen.connection.send();
								GameScreen.startTimer();
								enterScreen(pendingAction);
							}
						}else if(Input.isRightSoftPressed())
						{
							enterScreen(pendingAction);
							break;
						}
						break;
					}
				}
				
				// 处理成员操作菜单
				if(subState == 1)
				{
					update2();
					
					// A non-zero getStep() means the submenu is still open. A menuChoice of -1
					// means it was cancelled.
					if(getStep() != 0) break;
					if(menuChoice == -1)
					{
						step = 0;
						break;
					}
					
					int index = guildList.getSelectedIndex();
					--index;
					
					if(menuChoice == 0)
					{
						// 聊天
						String s = GameScreen.skillNames[index];
						chatForm.open(s, GameScreen.skillIds[index], 0);
						XMessage.display.setCurrent(chatForm);
					}else
					if(menuChoice == 1)
					{
						// 查看资料
						ByteBuffer bb = GameScreen.createRequest(10);
						bb.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
						
						GameScreen.startTimer();
					}else
					if(menuChoice == 2)
					{
						// 加其为好友
						ByteBuffer bb = GameScreen.createRequest(86);
						bb.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
					}else
					{
						// Any other choice leaves subState at 1.
						if(menuChoice != 3) break;
						if( GameScreen.battleState2 >= 0 )
						{
							GameScreen.addTip("副本进行中,不能踢人");
						}else
						{
							// 踢出队伍
							ByteBuffer bb = GameScreen.createRequest(94);
							bb.writeInt(GameScreen.skillIds[index]);
							GameScreen.connection.send();
							
							GameScreen.startTimer();
						}
					}
					subState = 0;
					break;
				}
				
				// 处理组队输入
				if(subState == 2)
				{
					if(GameScreen.getTextBoxState() > 0)
					{
						if(GameScreen.getTextBoxResult() == null ||
							GameScreen.getTextBoxResult().trim().length() == 0)
						{
							subState = 0;
						}else
						{
							step = 0;
						}
					}else
					{
						break;
					}
					break;
				}
				
				// 处理离开选择框
				if(subState == 3)
				{
					update2();
					if(getStep() != 0) break;
					if(menuChoice != -1)
					{
						if(menuChoice != 0) break;
						// Leaving is refused while battleState2 >= 0, meaning an instance is
						// running.
						if(GameScreen.sessionToken != null && GameScreen.battleState2 < 0)
						{
							// 离开队伍
							ByteBuffer bb = GameScreen.createRequest(91);
							bb = null;
							GameScreen.connection.send();
							GameScreen.startTimer();
							enterScreen(pendingAction);
						}else if(GameScreen.battleState2 >= 0)
						{
							GameScreen.addTip("副本进行中,不能离队");
						}
					}
					step = 0;
					break;
				}
				break;
				
			case 1:
				// 输入队伍名
				if(Input.isKeyPressed(2))
				{
					// In state 1, subState is the focused element: 0 is the name field and 1 is
					// the create button.
					step = 1;
				}else
				if(Input.isKeyPressed(1))
				{
					step = 0;
				}else
				if(Input.isLeftSoftPressed())
				{
					if(subState == 0)
					{
						// 打开输入界面
						GameScreen.showTextBox("请输入队伍名称(1~10字)", teamName, 10, 0);
						state = 2;
						break;
					}else if(subState == 1)
					{
						if(teamName != null && teamName.length() > 0)
						{
							// 用协议发出
	  						ByteBuffer bb = GameScreen.createRequest(167);
	  						bb.writeString(teamName);
	  						GameScreen.connection.send();
	  						GameScreen.startTimer();
						}
					}
				}else if(Input.isRightSoftPressed())
				{
					state = 0;
					step = 0;
				}
				break;
				
			case 2:
				// 输入队伍文本
				if(GameScreen.getTextBoxState() <= 0) break;
				// Empty or blank input keeps the previous name. Otherwise the trimmed text is
				// stored and focus moves to the create button.
				if(GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0)
				{
					teamName = GameScreen.getTextBoxResult().trim();
				}
				state = 1;
				step = 1;
				break;
		}
		
		// subState is overwritten only when a branch set step.
		if(step != -1)
		{
			subState = (byte)step;
		}
	}
	
	// 画队伍面板
	private void paintTeamPanel(Graphics g, int x, int y, int width, int height)
	{
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if(state == 0 || state == 1)
		{
			int left = x + 8;
			int top = y + 10 + 8;
			int innerWidth = width - 16;
			// 队伍名标题
			g.setColor(0xffffff);
			g.drawString ("队伍名:", left, top + textBaseline, 20);
			// Each row is 25 px high with an 8 px gap, 33 px in all.
			top += 25 + 8;
			// 队伍名字
			g.setColor(0);
			g.fillRect (left, top, innerWidth, 25);
			if(GameScreen.sessionToken != null)
			{
				g.setColor(0xffffff);
				g.drawString (GameScreen.sessionToken, left, top + textBaseline, 20);
			}
			top += 25 + 8;
			
			g.setColor(0xffffff);
			g.drawString ("队伍成员:", left, top + textBaseline, 20);
			// 队伍成员
			top += 25 + 8;
			if(!guildList.isEmpty()) guildList.paint (g, left, top, innerWidth, 100, !closed);
			top += 108;
			// 创建或离开队伍按钮
			if(GameScreen.sessionToken == null)
			{
				drawWideButton (g, left + (innerWidth >> 1), top, 1, "创建队伍", state == 0 && selectedIndex == 1);
			}else
			{
				drawWideButton (g, left + (innerWidth >> 1), top, 1, "离开队伍", selectedIndex == 1);
			}
			// 画下级菜单
			if(subState == 1 || subState == 3)
			{
				paint (g);
			}
			
			if(state == 1)
			{
				int numberWidth = 224;
				int numberHeight = 115;
				x = x + ((width - numberWidth) >> 1);
				y = y + ((height - numberHeight) >> 1);
				drawFrame(g, x, y, numberWidth, numberHeight, 0);
				y += 8;
				x += 8;
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				GameUtils.drawTextWithShadow(g, "队伍名称:", x, y + textBaseline, 20, 0, 0xffffff, 0);
				y += 25 + 8;
				g.setColor(0);
				g.fillRect(x, y, numberWidth - 16, 25);
				
				String s = teamName;
				// The cursor shows on ticks 6-9 of every 10.
				if(subState == 0 && (Input.frameCount % 10 > 5)) s += "|";
				g.setColor(0xffffff);
				g.drawString(s, x + 2, y, 20);
				y += 33;
				// The dialog's inner width is 224-16 = 208, so x+104 is its centre.
				drawButton(g, x + 104, y, 1, "创建", subState == 1);
			}
		}
	}
	
	
	public static void buildTeamInfo()
	{
		if(GameScreen.sessionToken == null)
		{
			return;
		}
		
		// 组队信息
		if(colorIndex == 4)
		{
			// The list has activeCount+1 rows: the player first, then each member.
			String[] list = new String[GameScreen.activeCount + 1];
			
			StringBuffer sb = new StringBuffer();
			sb.append(SceneManager.playerObject.label);
			if(GameScreen.pageIndex == SceneManager.playerObject.uid)
			{
				sb.append("(队长) ");
			}else
			{
				sb.append("(队员) ");
			}
			sb.append(SceneManager.playerObject.level);
			sb.append("级");
			sb.append(GameConfig2.classNames[GameScreen.attackState]);
			sb.append(" 场景坐标:");
			// Pixel position divided by tileSize gives tile coordinates.
			sb.append(SceneManager.playerObject.posX / GameConfig.tileSize);
			sb.append(",");
			sb.append(SceneManager.playerObject.posY / GameConfig.tileSize);
			list[0] = sb.toString();
			sb.delete(0, sb.length());
			
			for(int i = 0; i < GameScreen.activeCount; i++)
			{
				sb.append(GameScreen.skillNames[i]);
				if(GameScreen.pageIndex == GameScreen.skillIds[i])
				{
					sb.append("(队长) ");
				}else
				{
					sb.append("(队员) ");
				}
				sb.append(GameScreen.skillCosts[i]);
				sb.append("级");
				sb.append(GameConfig2.classNames[GameScreen.skillLevels[i]]);
				// A slotDirty of 0 means the member is in another scene, so no position is shown.
				if(GameScreen.slotDirty[i] == 0)
				{
					sb.append(" 不在同一场景");
				}else
				{
					sb.append(" 场景坐标:");
					sb.append(GameScreen.slotX[i]);
					sb.append(",");
					sb.append(GameScreen.slotY[i]);
				}
				list[i + 1] = sb.toString();
				sb.delete(0, sb.length());
			}
			guildList.setLabels(list, null);
		}
	}
	
	// 刷新任务列表
	public final void updateTaskList()
	{
		// Entries with a negative taskId are left null.
		String[] label = new String[GameScreen.lastTick];
		String[] subLabel = new String[GameScreen.lastTick];
		for(int i = 0; i < GameScreen.lastTick; i++)
		{
			if(GameScreen.effects[i].index < 0) continue;
			String s = "未完成";
			boolean complete = GameScreen.isRequirementMet(GameScreen.effects[i]);
			if(complete)
			{
				s = "完成";
			}
			
			label[i] = GameScreen.effects[i].label;
			subLabel[i] = s;
		}
		
		guildList.setLabels(label, subLabel);
		// The detail text starts with the first task.
		String s = formatTaskInfo(GameScreen.effects[0].count, GameScreen.effects[0].amount);
		setText(s, 224);
	}
	
	
	private static void leaveTaskList()
	{
		guildList.clear();
		setText(null, 224);
	}
		
	private void updateTaskMenu()
	{
		int step = -1;
		// With no tasks, the screen closes at once.
		if(GameScreen.lastTick == 0)
		{
			enterScreen(pendingAction);
			return;
		}
		
		switch(state)
		{
			case 0:
				int prev = guildList.getSelectedIndex();
				int dir = guildList.moveCursor();
				int i = guildList.getSelectedIndex();
				
				// The details are refreshed only when the cursor actually moved.
				if(dir != 0)
				{
					// 有选择改变，刷新详细信息
					
					String s = formatTaskInfo(GameScreen.effects[i].count, GameScreen.effects[i].amount);
					setText(s, 224);
				}
				if(Input.isLeftSoftPressed())
				{
					if(i < 0) break;
					setLines(new String[]{"自动寻路", "详细信息", "删除任务"}, (GameUtils.cjkCharWidth << 2) + 30);
					state = 1;
				}else if(Input.isRightSoftPressed() ||
							(prev == 0 && i == 0 && dir == -1))
				{
					// 离开
					enterScreen(pendingAction);
					break;
				}
				break;
				
			case 1:
				// 处理下级菜单
				update2();
				if(getStep() != 0) break;
				if(getSelectedIndex() == -1)
				{
					step = 0;
					break;
				}
				i = guildList.getSelectedIndex();
				
				if(getSelectedIndex() == 0)
				{
					// 点击寻路
					if(GameScreen.battleState2 >= 0)
					{
						setText("副本内不能寻路");
						step = 2;
						break;
					}
					
					GameScreen.requestMove(GameScreen.effects[i].posX, GameScreen.effects[i].posY);
					step = 0;
					
				}else
				if(getSelectedIndex() == 1)
				{
					// 查看详细信息
					ByteBuffer bb = GameScreen.createRequest(143);
					bb.writeInt(GameScreen.effects[i].index);
					GameScreen.connection.send();
					GameScreen.startTimer();
					step = 0;
				}else if(getSelectedIndex() == 2)
				{
					// 删除任务
					setMessage("警告", "确认删除任务 " + GameScreen.effects[i].label + " 吗?");
					// Step 3 waits on the delete confirmation.
					step = 3;
				}
				break;
				
			case 2:
				update2();
				if(getStep() != 0) break;
				step = 0;
				break;
				
			case 3:
				update2();
				if(getStep() != 0) break;
				step = 0;
				// Only choice 0 sends the delete request.
				if(getSelectedIndex() == 0)
				{
					// 确认删除
					i = guildList.getSelectedIndex();
					ByteBuffer bb = GameScreen.createRequest(144);
					bb.writeInt(GameScreen.effects[i].index);
					GameScreen.connection.send();
					GameScreen.startTimer();
				}
				break;
		}
		if(step != -1)
		{
			state = (byte)step;
		}
	}
	
	private void paintTaskPanel(Graphics g, int x, int y, int width)
	{
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		x += 8;
		y += 10 + 8;
		width -= 16;
		int itemHeight = 25;
		// The list area is lineSpacing rows of 25 px.
		int height = lineSpacing * itemHeight;
		// With no list items at all, nothing is drawn, not even the description box.
		if(!guildList.hasItems())
		{
			return;

		}else if(guildList.isEmpty())
		{
			// 没有任务
			g.setColor(0xffffff);
			// Anchor 17 is TOP|HCENTER.
			g.drawString ("没有任务", x + (width >> 1), y + (height >> 1) - GameUtils.fontHeight, 17);
		}else
		{
			guildList.paint (g, x, y, width, height, !closed);
		}
		
		y += height + 8;
		// The description box is two rows high, 50 px.
		int descHeight = (itemHeight << 1);

		drawBorderedRect(g, x, y, width, descHeight, 0, 0);
		if(!closed)
			renderText(g, x, y, width, descHeight, 0xffffff);
		if(state != 0)
		{
			paint (g);
		}
	}
	
	private static String formatTaskInfo(int level, int type)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("任务类型:");
		if(type == 0)
		{
			sb.append("送信");
		}else if(type == 1)
		{
			sb.append("杀怪");
		}else if(type == 2)
		{
			sb.append("采集");
		}else if(type == 3)
		{
			sb.append("副本");
		}
		sb.append("|任务级别:");
		sb.append(level);
		sb.append("级");
		return sb.toString();
	}
	
	private static void resetMenuCursor()
	{
		subState = 1;
		selectedIndex = 0;
	}

	private void updateCastleMenu()
	{
		int step = -1;
		switch(state)
		{
			case 0:
				if(subState == 0)
				{
					// The first frame only moves subState to 1, so input handling starts on the
					// next frame.
					subState = 1;
					
				}else if(subState == 1)
				{
					if(Input.isKeyPressed(8))
					{
						// 向下选择
						if (selectedIndex < 2) selectedIndex++;
					}else
					if(Input.isKeyPressed(4))
					{
						if(selectedIndex > 0) selectedIndex--;
					}else
					if(Input.isKeyPressed(1))
					{
						enterScreen(pendingAction);
					}else
					if(Input.isLeftSoftPressed())
					{
						if(selectedIndex == 0)
						{
							ByteBuffer bb = GameScreen.createRequest(158);
							bb.writeInt(36);
							System.out.println("OpList.enterPlusGame158");
							GameScreen.connection.send();
							GameScreen.startTimer();
							
						}else if(selectedIndex == 1)
						{
							String s = "每位玩家都将拥有一座自己的城堡，城堡可以升级，每次升级后将增加相应的功能，城堡升级需要金属或水晶，金属可以通过将不要的装备融化来获得，融化装备请找城堡里的管家，水晶将会在一些高级副本或活动中获得。";
					        setText(s);
					        state = 4;
						}else if(selectedIndex == 2)
						{
							String s = "暂无排行";
							setText(s);
					        state = 4;
						}
					}
				}
				// The right soft key is checked in every subState, even on a frame where the left
				// soft key was handled.
				if(Input.isRightSoftPressed())
				{
					enterScreen(pendingAction);
					break;
				}
				break;
			
			case 1:
				update2();
				if(getStep() != 0) break;
				if(getSelectedIndex() != -1)
				{
					if(getSelectedIndex() == 0)
					{
						System.out.println("yes");
					}else if(getSelectedIndex() == 1)
					{
						System.out.println("no");	
					}
				}
				step = 0;
				break;
			
			case 2:
				GameScreen.scrollText();
				if(!Input.isRightSoftPressed() && !Input.isLeftSoftPressed())
				{
					break;
				}
				step = 0;
				break;
				
			case 3:
				break;
				
			case 4:
				update2();
				if(getStep() != 0) break;
				step = 0;
				break;
		}
		if(step != -1)
		{
			setSubState(step);
		}
	}

    public static byte dialogType;
    public static int frameCounter;
    public static String[] items;
    public static String[] helpTexts;
    /**
     * levels, upgradeEndTimes and rewardCounts are all indexed by castleIndex.
     */
    public static byte[] levels;
    public static int[] upgradeEndTimes;
    public static int[] rewardCounts;
    // replies 182/183 and the castle screens index them by the 6 buildings
    static {
        levels = new byte[6];
        upgradeEndTimes = new int[6];
        rewardCounts = new int[6];
    }

    private void drawCastleInfo(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // States 0, 1, 3 and 4 draw the castle panel. States 1, 3 and 4 then call paint after it,
        // so that output lands on top.
        if (state == 0 || state == 1 || state == 3 || state == 4) {
            int panelWidth = width - 16;
            int innerX = x + 8;
            int innerY = y + 8;
            drawBorderedRect(graphics, innerX, innerY, panelWidth, 31, 0, 0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString(new StringBuffer().append("\u6211\u7684\u57ce\u5821").append(upgradeEndTimes[0] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, innerY + textBaseline, 20);
            graphics.drawString(new StringBuffer().append("\u7b49\u7ea7:").append(levels[0]).toString(), innerX + panelWidth - 6, innerY + textBaseline, 24);
            int barWidth = panelWidth - 6;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, innerY + 25, barWidth, 3);
            graphics.setColor(0, 255, 0);
            // A positive end time marks an upgrade in progress. Otherwise only the dark track is
            // drawn.
            if (upgradeEndTimes[0] > 0) {
                // Remaining upgrade minutes, clamped at zero.
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[0] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                // Fill width is barWidth * (rewardCounts[0] - remaining) / rewardCounts[0], so
                // rewardCounts[0] acts as the full span in minutes. Multiplying before dividing
                // keeps integer division from truncating to zero. Example: barWidth 100,
                // rewardCounts 60, 15 minutes left gives 100 * 45 / 60 = 75 pixels. A zero or
                // negative result draws nothing.
                graphics.fillRect(innerX + 3, innerY + 25, barWidth * (rewardCounts[0] - remainingMinutes) / rewardCounts[0], 3);
            }
            int cardY = innerY + 25 + 13;
            drawBorderedRect(graphics, innerX, cardY, panelWidth, 150, 0, 0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString(new StringBuffer().append(GameConfig2.buildingNames[1]).append(levels[1]).append("\u7ea7").append(upgradeEndTimes[1] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, cardY + textBaseline, 20);
            cardY += 25;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, cardY, barWidth, 3);
            graphics.setColor(0, 255, 0);
            if (upgradeEndTimes[1] > 0) {
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[1] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                graphics.fillRect(innerX + 3, cardY, barWidth * (rewardCounts[1] - remainingMinutes) / rewardCounts[1], 3);
            }
            int sectionY = cardY + 5;
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append(GameConfig2.buildingNames[2]).append(levels[2]).append("\u7ea7").append(upgradeEndTimes[2] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, sectionY + textBaseline, 20);
            sectionY += 25;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, sectionY, barWidth, 3);
            graphics.setColor(0, 255, 0);
            if (upgradeEndTimes[2] > 0) {
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[2] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                graphics.fillRect(innerX + 3, sectionY, barWidth * (rewardCounts[2] - remainingMinutes) / rewardCounts[2], 3);
            }
            sectionY += 5;
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append(GameConfig2.buildingNames[3]).append(levels[3]).append("\u7ea7").append(upgradeEndTimes[3] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, sectionY + textBaseline, 20);
            sectionY += 25;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, sectionY, barWidth, 3);
            graphics.setColor(0, 255, 0);
            if (upgradeEndTimes[3] > 0) {
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[3] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                graphics.fillRect(innerX + 3, sectionY, barWidth * (rewardCounts[3] - remainingMinutes) / rewardCounts[3], 3);
            }
            sectionY += 5;
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append(GameConfig2.buildingNames[4]).append(levels[4]).append("\u7ea7").append(upgradeEndTimes[4] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, sectionY + textBaseline, 20);
            sectionY += 25;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, sectionY, barWidth, 3);
            graphics.setColor(0, 255, 0);
            if (upgradeEndTimes[4] > 0) {
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[4] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                graphics.fillRect(innerX + 3, sectionY, barWidth * (rewardCounts[4] - remainingMinutes) / rewardCounts[4], 3);
            }
            sectionY += 5;
            sectionY += 25;
            sectionY += 13;
            int halfWidth = width >> 1;
            drawBorderedRect(graphics, innerX, sectionY, halfWidth, 16, 0, 0);
            GameScreen.drawClippedImage(graphics, images[36], innerX + 3, sectionY + 1, 0, 56, 38, 14);
            GameScreen.drawNumber(graphics, (innerX + halfWidth) - 2, sectionY + 5, String.valueOf(GameScreen.energy), -1, 0);
            sectionY += 19;
            int innerWidth = width - 16;
            sectionY += 8;
            boolean enterFocused = false;
            // A button is focused only while the screen is not closed, subState is 1 and
            // selectedIndex equals its position: 0, 1 or 2.
            if (!closed && subState == 1 && selectedIndex == 0) {
                enterFocused = true;
            }
            drawButton(graphics, innerX, sectionY, 0, "\u8fdb\u5165", enterFocused);
            boolean introFocused = false;
            if (!closed && subState == 1 && selectedIndex == 1) {
                introFocused = true;
            }
            // The three buttons are anchored at the left edge, middle and right edge of the inner
            // width.
            drawButton(graphics, innerX + (innerWidth >> 1), sectionY, 1, "\u4ecb\u7ecd", introFocused);
            boolean rankFocused = false;
            if (!closed && subState == 1 && selectedIndex == 2) {
                rankFocused = true;
            }
            drawButton(graphics, innerX + innerWidth, sectionY, 2, "\u6392\u884c", rankFocused);
        }
        if (state == 1 || state == 3 || state == 4) {
            paint(graphics);
        }
    }

    static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        drawTiledImage(graphics, x, y, width, height, 0);
        int innerColor = 14576474;
        int accentColor = 16754002;
        int borderColor = 5904408;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(borderColor);
        // Three nested one-pixel outlines. drawRect covers width + 1 pixels, hence width - 1 for
        // the outer one.
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(accentColor);
        graphics.drawRect(x + 1, y + 1, (width - 1) - 2, (height - 1) - 2);
        graphics.setColor(innerColor);
        graphics.drawRect(x + 2, y + 2, (width - 1) - 4, (height - 1) - 4);
        // Whole tiles along the bottom edge. The remainder is drawn next, clipped to the leftover
        // width. Example: width 100 with a 24-pixel image gives 4 tiles and 4 leftover pixels.
        int tileCount = width / images[6].getWidth();
        for (int i = 0; i < tileCount; i++) {
            graphics.drawImage(images[6], x + (i * images[6].getWidth()), (y + height) - images[6].getHeight(), 20);
        }
        GameScreen.drawClippedImage(graphics, images[6], x + (tileCount * images[6].getWidth()), (y + height) - images[6].getHeight(), 0, 0, width - (tileCount * images[6].getWidth()), images[6].getHeight());
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[7], x, y, 20);
        // Right-hand corner, drawn from the same image through transform 2 and placed so its right
        // edge meets x + width.
        Input.drawRotatedRegion(graphics, images[7], 0, 0, images[7].getWidth(), images[7].getHeight(), 2, (x + width) - images[7].getWidth(), y, 20);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[8], x, (y + height) - images[8].getHeight(), 20);
        Input.drawRotatedRegion(graphics, images[8], 0, 0, images[8].getWidth(), images[8].getHeight(), 2, (x + width) - images[8].getWidth(), (y + height) - images[8].getHeight(), 20);
    }

    /**
     * Fills the area with square tiles from images[9], whose width sets the tile size. Each tile
     * is clipped to its cell, so edge tiles are cut rather than overflowing. Example: 50 pixels
     * with 16-pixel tiles gives 3 full columns and a 2-pixel remainder. offset shifts the image up
     * by whole tiles to pick another tile row. The clip is left on the last cell drawn, so callers
     * must reset it before drawing more.
     */
    public static void drawTiledImage(Graphics graphics, int x, int y, int areaWidth, int areaHeight, int offset) {
        int tileSize = images[9].getWidth();
        int cols = areaWidth / tileSize;
        int rows = areaHeight / tileSize;
        int remX = areaWidth % tileSize;
        int remY = areaHeight % tileSize;
        graphics.setClip(x, y, areaWidth, areaHeight);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                graphics.setClip(x + (col * tileSize), y + (row * tileSize), tileSize, tileSize);
                graphics.drawImage(images[9], x + (col * tileSize), (y + (row * tileSize)) - (offset * tileSize), 20);
            }
            if (remX != 0) {
                graphics.setClip(x + (cols * tileSize), y + (row * tileSize), remX, tileSize);
                graphics.drawImage(images[9], x + (cols * tileSize), (y + (row * tileSize)) - (offset * tileSize), 20);
            }
        }
        if (remY != 0) {
            for (int col = 0; col < cols; col++) {
                graphics.setClip(x + (col * tileSize), y + (rows * tileSize), tileSize, remY);
                graphics.drawImage(images[9], x + (col * tileSize), (y + (rows * tileSize)) - (offset * tileSize), 20);
            }
            if (remX != 0) {
                graphics.setClip(x + (cols * tileSize), y + (rows * tileSize), remX, remY);
                graphics.drawImage(images[9], x + (cols * tileSize), (y + (rows * tileSize)) - (offset * tileSize), 20);
            }
        }
    }

    public static void drawBorderedRect(Graphics graphics, int x, int y, int width, int height, int offset, int color) {
        drawTiledImage(graphics, x, y, width, height, offset);
        // Needed because drawTiledImage leaves the clip on its last tile.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(color);
        // Edges sit one pixel outside the tiled area, so the fill keeps its full size. The
        // outline's corner pixels are left open, and the four pixels filled below are inside the
        // fill's corners.
        graphics.drawLine(x, y - 1, (x + width) - 1, y - 1);
        graphics.drawLine(x, y + height, (x + width) - 1, y + height);
        graphics.drawLine(x - 1, y, x - 1, (y + height) - 1);
        graphics.drawLine(x + width, y, x + width, (y + height) - 1);
        graphics.fillRect(x, y, 1, 1);
        graphics.fillRect((x + width) - 1, y, 1, 1);
        graphics.fillRect(x, (y + height) - 1, 1, 1);
        graphics.fillRect((x + width) - 1, (y + height) - 1, 1, 1);
    }

    private static void drawTabBar(Graphics graphics, int x, int y, int width, int height, boolean selected) {
        int tabColor = 16754002;
        drawTiledImage(graphics, x, y, width, height, selected ? 0 : 1);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(tabColor);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, (y + height) - 1, x + width, (y + height) - 1);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[5], (x - images[5].getWidth()) + 15, y, 20);
        Input.drawRotatedRegion(graphics, images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 2, ((x + width) - images[5].getWidth()) + 15, y, 20);
        // 112 is seven 16-pixel icons and 40 is the extra room for the selected label, split over
        // 8 gaps. Example: width 240 gives (240 - 152) / 8 = 11.
        int slotGap = (width - 40 - 112) / 8;
        int slotX = x + slotGap;
        graphics.setClip(x, y, width, height);
        for (int index = 0; index < 7; index++) {
            int cellX;
            int gap;
            int span;
            if (index == pendingAction) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(0);
                // Black copy one pixel down and right, drawn first so the coloured label on top
                // reads as having a shadow.
                graphics.drawString(GameConfig2.tabNames[index], slotX + 16 + 3 + 1, y + textBaseline + 1, 20);
                Graphics textGraphics;
                int textColor;
                // The label colour depends on closed.
                if (closed) {
                    textGraphics = graphics;
                    textColor = 16777215;
                } else {
                    textGraphics = graphics;
                    textColor = 3355443;
                }
                textGraphics.setColor(textColor);
                graphics.drawString(GameConfig2.tabNames[index], slotX + 16 + 3, y + textBaseline, 20);
                // The selected slot takes its icon from images[34], column index * 16. The others
                // use images[0].
                GameScreen.drawClippedImage(graphics, images[34], slotX, y + 4, index * 16, 0, 16, 16);
                cellX = slotX;
                // The selected slot also reserves 40 pixels for its label, so every later slot
                // shifts right by that much.
                gap = slotGap + 16 + 40;
                span = 0;
            } else {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameScreen.drawClippedImage(graphics, images[0], slotX, y + 4, index * 16, 0, 16, 16);
                cellX = slotX;
                gap = slotGap + 16;
                span = 0;
            }
            slotX = cellX + gap + span;
        }
    }

    public static void drawButton(Graphics graphics, int x, int y, int width, int height, boolean focused) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[12], x, y, 20);
        if (focused) {
            graphics.setClip(x - 2, y - 2, 24, 24);
            int frame = Input.frameCount % 4;
            // frameTick % 4 maps to frames 0, 1, 2, 1, so the cursor animates back and forth.
            // images[11] is a strip of 24-pixel frames, and the 24 x 24 clip shows one. Example:
            // tick 7 gives 3, which becomes frame 1 at offset 24.
            graphics.drawImage(images[11], (x - 2) - ((frame == 3 ? 1 : frame) * 24), y - 2, 20);
        }
    }

    public static void drawIconFrame(Graphics graphics, int x, int y, boolean focused) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[12], x, y, 20);
        if (focused) {
            graphics.setClip(x - 2, y - 2, 24, 24);
            int frame = Input.frameCount % 4;
            graphics.drawImage(images[11], (x - 2) - ((frame == 3 ? 1 : frame) * 24), y - 2, 20);
        }
    }

    public static void drawIconWithBadge(Graphics graphics, int x, int y, int row, boolean focused) {
        if (images[44] != null) {
            GameScreen.drawClippedImage(graphics, images[44], x, y, 0, row * 20, 20, 20);
        }
        if (focused) {
            graphics.setClip(x - 2, y - 2, 24, 24);
            int frame = Input.frameCount % 4;
            graphics.drawImage(images[11], (x - 2) - ((frame == 3 ? 1 : frame) * 24), y - 2, 20);
        }
    }

    private static void drawSelectionCursor(Graphics graphics, int x, int y) {
        graphics.setClip(x - 2, y - 2, 24, 24);
        int frame = Input.frameCount % 4;
        graphics.drawImage(images[11], (x - 2) - ((frame == 3 ? 1 : frame) * 24), y - 2, 20);
    }

    public static void setMessage(String line1, String line2) {
        dialogType = 0;
        dialogType = 1;
        columns = 200;
        items = null;
        helpTexts = null;
        if (line1 != null) {
            // Wrap width leaves 10 pixels of padding and one CJK character's width inside the
            // 200-pixel box.
            items = GameUtils.wrapText(line1, null, 200 - 10 - GameUtils.cjkCharWidth);
        }
        if (line2 != null) {
            helpTexts = GameUtils.wrapText(line2, null, 200 - 10 - GameUtils.cjkCharWidth);
        }
        resetState2();
    }

    public static void setText(String text) {
        dialogType = 0;
        columns = 200;
        items = null;
        helpTexts = null;
        if (text != null) {
            items = GameUtils.wrapText(text, null, 200 - GameUtils.cjkCharWidth);
            // Lines that fit in the list area. Example: listAreaHeight 100, fontHeight 14 and gap
            // 6 give 5. Longer text is handed to GameScreen.setTextLines as well.
            int maxLines = listAreaHeight / (GameUtils.fontHeight + GameUtils.gap);
            if (items.length > maxLines) {
                GameScreen.setTextLines(text, 200);
            }
        }
        resetState2();
    }

    static void setLines(String[] lines, int columnCount) {
        dialogType = 3;
        columns = (short) columnCount;
        items = lines;
        helpTexts = null;
        resetState2();
    }

    private void setTradeInfo(int mode, String label, int dirtyFlag, int maxAmount, int cursorValue, int buyAmount) {
        helpTexts = null;
        items = null;
        String prompt;
        // With a mode other than 0 or 1, dialogType keeps its previous value and items stays null.
        if (mode == 0) {
            dialogType = 4;
            prompt = "\u8d2d\u4e70\u6570\u91cf";
            items = GameUtils.wrapText(prompt, null, 200 - 10 - GameUtils.cjkCharWidth);
        } else if (mode == 1) {
            dialogType = 5;
            prompt = "\u5356\u51fa\u6570\u91cf";
            items = GameUtils.wrapText(prompt, null, 200 - 10 - GameUtils.cjkCharWidth);
        }
        // The amount is capped at 99 before it is stored in maxValue.
        if (maxAmount > 99) {
            maxAmount = 99;
        }
        columns = 200;
        pendingMessage = label;
        dirty2 = (byte) dirtyFlag;
        maxValue = (short) maxAmount;
        cursorMode = (byte) cursorValue;
        buyCount = buyAmount;
        resetState2();
        // Set after resetState2, which zeroes pressedKey. Swapping the order would lose this
        // value.
        pressedKey = 1;
    }

    static void setUnitInfo(Item item, String text) {
        helpTexts = null;
        items = null;
        dialogType = 7;
        items = GameUtils.wrapText(text, null, 200 - 10 - GameUtils.cjkCharWidth);
        columns = 200;
        pendingMessage = item.describeEnhance();
        dirty2 = item.bindState;
        maxValue = item.value;
        cursorMode = item.stackable;
        buyCount = item.price;
        resetState2();
        pressedKey = 1;
    }

    private void setUnitInfoAndPlaySound(Item item, String text) {
        helpTexts = null;
        items = null;
        dialogType = 9;
        items = GameUtils.wrapText(text, null, 200 - 10 - GameUtils.cjkCharWidth);
        columns = 200;
        pendingMessage = item.describeEnhance();
        dirty2 = item.bindState;
        maxValue = item.value;
        cursorMode = item.stackable;
        buyCount = item.price;
        resetState2();
        pressedKey = 1;
        GameScreen.setTextBoxState((byte) 0);
    }

    private void setHint(String text) {
        dialogType = 8;
        columns = 200;
        items = GameUtils.wrapText(text, null, 200 - 10 - GameUtils.cjkCharWidth);
        helpTexts = null;
        resetState2();
    }

    /**
     * getSelectedIndex returns -1 after this until something else assigns menuChoice.
     */
    private static void resetState2() {
        pressedKey = 0;
        busy = 1;
        frameCounter = 0;
        menuChoice = -1;
        flashPhase = 0;
    }

    private static void clearLines() {
        items = null;
        helpTexts = null;
    }

    public static int getStep() {
        return busy;
    }

    public static int getSelectedIndex() {
        return menuChoice;
    }

    public static void setStage(int stage) {
        // The byte cast wraps values outside -128..127 before widening back to int. Example: 300
        // becomes 44.
        pressedKey = (byte) stage;
    }

    /*
     * Dialog state lives in static fields shared by every instance. update2 advances it once per frame
     * and paint draws from the same fields, so busy, dialogType and pressedKey must be set together.
     */

    // === 每帧对话框逻辑 ===
    // busy: 0 关闭, 1 展开动画, 2 等待输入, 3 确认闪烁, 4 收起动画
    public static void update2() {
        // frameCounter counts frames within the current busy phase. Every phase change resets it
        // to 0, and both animations and the confirm blink read it.
        frameCounter++;
        if (busy == 1) {
            // The open animation ends on the third update after the reset, when frameCounter first
            // exceeds 2.
            if (frameCounter > 2) {
                busy = 2;
                frameCounter = 0;
                return;
            }
        } else if (busy == 2) {
            // Types 1 and 2 fall through to the plain yes/no handling at the end. Types 4, 5 and 7
            // share the quantity handling further down.
            if (dialogType != 1 && dialogType != 2) {
                if (dialogType == 0) {
                    // Visible rows are listAreaHeight divided by the row pitch, e.g. 100 / (12 +
                    // 4) = 6. Scrolling is handed to GameScreen only when the list has more items
                    // than that.
                    int visible = listAreaHeight / (GameUtils.fontHeight + GameUtils.lineSpacing);
                    if (items.length > visible) {
                        GameScreen.scrollText();
                    }
                } else if (dialogType == 3) {
                    if (Input.isKeyPressed(2)) {
                        pressedKey++;
                        // Clamps to the last item. With an empty items array this sets pressedKey
                        // to -1.
                        if (pressedKey >= items.length) {
                            pressedKey = (byte) (items.length - 1);
                        }
                    } else if (Input.isKeyPressed(1)) {
                        pressedKey--;
                        if (pressedKey < 0) {
                            pressedKey = 0;
                        }
                    }
                } else if (dialogType != 4 && dialogType != 5 && dialogType != 7) {
                    if (dialogType == 9) {
                        // For type 9, flashPhase is a sub-step: 0 means the price is focused, 1
                        // means waiting on the text box, 2 means the confirm button is focused.
                        if (flashPhase == 0) {
                            if (Input.isKeyPressed(1048576)) {
                                // The text box is pre-filled with the current price.
                                GameScreen.showTextBox("\u8bf7\u8f93\u5165\u5bc4\u5356\u4ef7\u683c", String.valueOf(pressedKey), 9, 2);
                                Input.clearInput();
                                flashPhase = 1;
                            } else if (Input.isKeyPressed(2)) {
                                flashPhase = 2;
                            }
                        } else if (flashPhase == 1) {
                            // Phase 1 waits until the text box reports a state above 0 with
                            // non-blank text. Text that fails to parse keeps the old price but
                            // still returns to phase 0.
                            if (GameScreen.getTextBoxState() > 0 && GameScreen.getTextBoxResult() != null
                                    && GameScreen.getTextBoxResult().trim().length() > 0) {
                                String val = GameScreen.getTextBoxResult().trim();
                                try {
                                    pressedKey = Integer.parseInt(val);
                                } catch (Exception e) {
                                }
                                flashPhase = 0;
                            }
                        } else if (flashPhase == 2) {
                            if (Input.isKeyPressed(1)) {
                                flashPhase = 0;
                            } else if (Input.isKeyPressed(1048576)) {
                                if (dialogType == 0) {
                                    busy = 4;
                                    frameCounter = 0;
                                } else {
                                    // Confirming from the button commits the typed price as
                                    // menuChoice, the same as the left soft key.
                                    busy = 3;
                                    frameCounter = 0;
                                    menuChoice = pressedKey;
                                }
                            }
                        }
                    } else if (dialogType == 8) {
                        // 两行各 5 个格子，上下键换行，左右键移动
                        if (Input.isKeyPressed(2)) {
                            // Cells 0-4 form the top row and 5-9 the bottom row. A vertical move
                            // of 5 happens only if it stays on the grid.
                            if (pressedKey < 5) {
                                pressedKey = pressedKey + 5;
                            }
                        } else if (Input.isKeyPressed(1) && pressedKey >= 5) {
                            pressedKey = pressedKey - 5;
                        }
                        if (Input.isKeyPressed(4)) {
                            // Horizontal moves run linearly over 0..9, so moving right from 4
                            // lands on 5 at the start of the bottom row.
                            if (pressedKey > 0) {
                                pressedKey = pressedKey - 1;
                            }
                        } else if (Input.isKeyPressed(8) && pressedKey < 9) {
                            pressedKey = pressedKey + 1;
                        }
                    }
                } else if (Input.isKeyPressed(2)) {
                    pressedKey--;
                    if (pressedKey < 1) {
                        pressedKey = (byte) maxValue;
                    }
                } else if (Input.isKeyHeld(2)) {
                    pressedKey--;
                    if (pressedKey < 1) {
                        pressedKey = 1;
                    }
                } else if (Input.isKeyPressed(1)) {
                    pressedKey++;
                    if (pressedKey > maxValue) {
                        pressedKey = 1;
                    }
                } else if (Input.isKeyHeld(1)) {
                    pressedKey++;
                    if (pressedKey > maxValue) {
                        pressedKey = (byte) maxValue;
                    }
                }
            } else if (Input.isKeyPressed(2)) {
                // Yes/no: 0 is the upper "yes" row and 1 the lower "no" row, matching the cursor
                // placement in paint.
                pressedKey = 1;
            } else if (Input.isKeyPressed(1)) {
                pressedKey = 0;
            }

            // Soft keys are read after navigation, so the committed menuChoice includes this
            // frame's move. Type 0 closes directly, with no confirm blink, and leaves menuChoice
            // unchanged.
            if (Input.isLeftSoftPressed()) {
                if (dialogType == 0) {
                    busy = 4;
                    frameCounter = 0;
                    return;
                }
                busy = 3;
                frameCounter = 0;
                menuChoice = pressedKey;
                return;
            }
            // Right soft normally cancels with menuChoice -1. When choice is 1 it clears choice
            // and calls enterScreen(8) instead, leaving the dialog in state 2.
            if (Input.isRightSoftPressed()) {
                if (choice == 1) {
                    choice = 0;
                    instance.enterScreen(8);
                    return;
                }
                busy = 4;
                frameCounter = 0;
                menuChoice = -1;
                return;
            }
        } else if (busy == 3) {
            // The confirm blink runs until frameCounter exceeds 4. paint shows the chosen entry
            // only on odd frames.
            if (frameCounter > 4) {
                busy = 4;
                frameCounter = 0;
                return;
            }
        } else if (busy == 4 && frameCounter > 2) {
            // busy is back at 0 before onDialogClosed runs, so the callback sees the dialog as
            // closed.
            busy = 0;
            frameCounter = 0;
            onDialogClosed();
        }
    }

    // === 渲染对话框 ===
    public static void paint(Graphics g) {
        if (busy == 0) {
            return;
        }

        if (busy == 1 || busy == 4) {
            // 展开/收起动画：宽度随帧变化
            int halfW = columns / 2;
            int dialogY = frameCounter * halfW;
            if (busy == 4) {
                dialogY = (2 - frameCounter) * halfW;
            }
            // ">>" binds looser than "-", so this is (screenWidth - width) / 2, which centres the
            // frame.
            drawFrame(g, GameConfig.screenWidth - dialogY >> 1,
                    GameConfig.screenHeight - 20 >> 1, dialogY, 20, 0);
        } else if (busy == 2 || busy == 3) {
            // dialogW is passed to drawFrame as the frame height. It starts at 10 and grows by one
            // row pitch per line of content.
            int dialogW = 10;
            if (dialogType == 0 || dialogType == 1) {
                if (items != null) {
                    int visibleItems = listAreaHeight / (GameUtils.fontHeight + GameUtils.lineSpacing);
                    // A list's height is capped at the visible row count. For example, 8 items
                    // with 6 visible give 10 + lineSpacing + 6 * (lineSpacing + fontHeight).
                    int rows = items.length > visibleItems ? visibleItems : items.length;
                    dialogW = 10 + (GameUtils.lineSpacing + rows * (GameUtils.lineSpacing + GameUtils.fontHeight));
                }
                if (dialogType == 1) {
                    int helpH = helpTexts != null ? helpTexts.length : 0;
                    // Type 1 adds its help lines plus 2 rows for the yes/no options.
                    dialogW += GameUtils.lineSpacing
                            + (2 + helpH) * (GameUtils.lineSpacing + GameUtils.fontHeight);
                }
                if (items != null && dialogType == 1) {
                    dialogW += GameUtils.lineSpacing;
                }
            } else if (dialogType == 2) {
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += 30 + GameUtils.lineSpacing;
                if (helpTexts != null) {
                    dialogW += GameUtils.lineSpacing
                            + (2 + helpTexts.length) * (GameUtils.lineSpacing + GameUtils.fontHeight);
                }
            } else if (dialogType == 3) {
                if (items != null) {
                    dialogW = 10 + (GameUtils.lineSpacing + items.length * (GameUtils.lineSpacing + GameUtils.fontHeight));
                }
            } else if (dialogType == 4 || dialogType == 5 || dialogType == 7) {
                // Types 4 and 5 take four rows: name, unit price, quantity and total. Type 7 takes
                // only the name and quantity rows.
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                if (dialogType != 7) {
                    dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                }
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                if (dialogType != 7) {
                    dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                }
            } else if (dialogType == 9) {
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += 30;
            } else if (dialogType == 8) {
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += 56;
            }

            int startX = GameConfig.screenWidth - columns >> 1;
            int startY = GameConfig.screenHeight - dialogW >> 1;
            drawFrame(g, startX, startY, columns, dialogW, 0);

            // Loaded once and cached in images[38]. Each corner draw uses a different sub-region
            // of this image.
            if (images[38] == null) {
                images[38] = ResourceLoader.loadImage(new StringBuffer().append("dialogsoftkey").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
            }
            // 左右软键提示图标，位置随按键布局交换
            if (Input.keysNormal) {
                GameScreen.drawClippedImage(g, images[38], startX - 3, startY + dialogW - 8 + 3, 0, 0, 10,
                        8);
                GameScreen.drawClippedImage(g, images[38], startX + columns - 9 + 3, startY + dialogW - 9 + 3,
                        0, 8, 9, 9);
            } else {
                GameScreen.drawClippedImage(g, images[38], startX - 3, startY + dialogW - 9 + 3, 0, 8, 9,
                        9);
                GameScreen.drawClippedImage(g, images[38], startX + columns - 10 + 3, startY + dialogW - 8 + 3,
                        0, 0, 10, 8);
            }

            // While in state 2 with frameCounter at 0, only the empty frame is drawn. Content
            // appears from the next frame on.
            if (frameCounter > 0 || busy == 3) {
                if (dialogType == 0 || dialogType == 1) {
                    startY += 5 + GameUtils.lineSpacing;
                    if (items != null) {
                        int visibleItems = listAreaHeight / (GameUtils.fontHeight + GameUtils.lineSpacing);
                        if (items.length > visibleItems) {
                            // An overflowing list is drawn through the shared text box, which
                            // update2 scrolls.
                            GameScreen.drawTextBox(g, startX, startY, columns,
                                    dialogW - (5 + GameUtils.lineSpacing));
                        } else if (dialogType == 1) {
                            for (int ci = 0; ci < items.length; ci++) {
                                drawShadowedText(g, items[ci], startX + (columns >> 1), startY, 17, false);
                                startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            }
                        } else if (items.length == 1) {
                            drawShadowedText(g, items[0], startX + (columns >> 1), startY, 17, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                        } else {
                            for (int ci = 0; ci < items.length; ci++) {
                                drawShadowedText(g, items[ci], startX + (GameUtils.cjkCharWidth >> 1), startY, 20, false);
                                startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            }
                        }
                    }
                    if (items != null && dialogType == 1) {
                        drawSeparator(g, startX + 10, startY - 1, columns - 20);
                        startY += GameUtils.lineSpacing;
                    }
                } else if (dialogType != 2) {
                    if (dialogType == 3) {
                        startY += 5 + GameUtils.lineSpacing;
                        if (items != null) {
                            for (int ii = 0; ii < items.length; ii++) {
                                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                // During confirm the selected item blinks and no cursor icon is
                                // drawn.
                                if (busy == 3 && pressedKey == ii) {
                                    if ((frameCounter & 1) == 1) {
                                        drawShadowedText(g, items[ii], startX + (columns >> 1), startY, 17, false);
                                    }
                                } else {
                                    drawShadowedText(g, items[ii], startX + (columns >> 1), startY, 17, false);
                                    if (pressedKey == ii) {
                                        drawIcon(g, startX + 2, startY + 9, true);
                                    }
                                }
                                startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            }
                        }
                    } else if (dialogType != 4 && dialogType != 5 && dialogType != 7) {
                        if (dialogType == 9) {
                            // 寄卖：价格与手续费
                            startY += 5 + GameUtils.lineSpacing;
                            GameScreen.drawSkillIcon(g, startX + 5 + GameUtils.lineSpacing, startY
                                    + (GameUtils.fontHeight - 14 >> 1), drawFlag, 0);
                            drawShadowedText(g, pendingMessage, startX + 5
                                    + GameUtils.lineSpacing + 14 + 2, startY, 20, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            drawSeparator(g, startX + 10, startY - 1, columns - 20);
                            startY += GameUtils.lineSpacing;
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            drawShadowedText(g, "\u4ef7\u683c:", startX + 5 + GameUtils.lineSpacing, startY, 20,
                                    false);
                            GameScreen.drawNumber(g, startX + columns - 10
                                    - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]) - 3, startY + (GameUtils.fontHeight >> 1) - 3,
                                    String.valueOf(pressedKey), -1, 0);
                            drawShadowedText(g, GameConfig2.currencyNames[1], startX
                                    + columns - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]), startY, 20, false);
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            // The cursor position assumes 8 px per price digit. The icon goes 22
                            // px left of that.
                            int cPos = startX + columns - 10 - 8 * String.valueOf(pressedKey).length()
                                    - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]);
                            if (busy != 3) {
                                if (flashPhase == 0) {
                                    drawIcon(g, cPos - 22,
                                            startY + (GameUtils.fontHeight >> 1) - 1, true);
                                }
                            } else if ((frameCounter & 1) == 1) {
                                drawIcon(g, cPos - 22,
                                        startY + (GameUtils.fontHeight >> 1) - 1, false);
                            }
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            drawSeparator(g, startX + 10, startY - 1, columns - 20);
                            startY += GameUtils.lineSpacing;
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            drawShadowedText(g, "\u624b\u7eed\u8d39:", startX + 5 + GameUtils.lineSpacing, startY, 20,
                                    false);
                            // 手续费为价格的 5%
                            GameScreen.drawNumber(g, startX + columns
                                    - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]) - 3, startY + (GameUtils.fontHeight >> 1) - 3,
                                    String.valueOf(pressedKey * 5 / 100), -1, 0);
                            drawShadowedText(g, GameConfig2.currencyNames[1], startX
                                    + columns - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]), startY, 20, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            if (busy != 3) {
                                // The button is hidden during confirm and highlighted only in
                                // flashPhase 2.
                                drawWideButton(g, startX + (columns >> 1), startY, 1, "\u786e\u8ba4\u5bc4\u5356", flashPhase == 2);
                            }
                        } else if (dialogType == 8) {
                            startY += 5 + GameUtils.lineSpacing;
                            if (items != null) {
                                for (int ii = 0; ii < items.length; ii++) {
                                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                    drawShadowedText(g, items[ii], startX + (columns >> 1), startY, 17, false);
                                    startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                                }
                                drawSeparator(g, startX + 10, startY - 1, columns - 20);
                                startY += GameUtils.lineSpacing;
                            }
                            startY += 5;
                            // 5 个 22 像素宽的格子，间距均分
                            int gap = (columns - 110) / 6;
                            for (int ci = 0; ci < 5; ci++) {
                                int iconX = startX + gap + (22 + gap) * ci;
                                if (busy != 3) {
                                    // During confirm only the selected cell's frame is drawn,
                                    // blinking on odd frames.
                                    drawIconFrame(g, iconX, startY, pressedKey == ci);
                                } else if (pressedKey == ci) {
                                    drawIconFrame(g, iconX, startY,
                                            (frameCounter & 1) == 1);
                                }
                                GameScreen.drawCell(g, iconX + 2, startY + 2, ci);
                            }
                            // The row pitch is the 22-px cell plus 6 px.
                            startY += 28;
                            for (int ci = 0; ci < 5; ci++) {
                                int iconX = startX + gap + (22 + gap) * ci;
                                if (busy != 3) {
                                    drawIconFrame(g, iconX, startY, pressedKey == 5 + ci);
                                } else if (pressedKey == 5 + ci) {
                                    drawIconFrame(g, iconX, startY,
                                            (frameCounter & 1) == 1);
                                }
                                GameScreen.drawCell(g, iconX + 2, startY + 2, 5 + ci);
                            }
                        }
                    } else {
                        // 数量选择：单价、数量、总价（类型 7 无价格行）
                        startY += 5 + GameUtils.lineSpacing;
                        GameScreen.drawSkillIcon(g, startX + 5 + GameUtils.lineSpacing, startY
                                + (GameUtils.fontHeight - 16 >> 1), drawFlag, 0);
                        drawShadowedText(g, pendingMessage, startX + 5
                                + GameUtils.lineSpacing + 14 + 2, startY, 20, false);
                        startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                        drawSeparator(g, startX + 10, startY - 1, columns - 20);
                        startY += GameUtils.lineSpacing;
                        if (dialogType != 7) {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            drawShadowedText(g, GameConfig2.priceLabels[2], startX + 5 + GameUtils.lineSpacing, startY, 20,
                                    false);
                            GameScreen.drawNumber(g, startX + columns
                                    - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[cursorMode]) - 3, startY + (GameUtils.fontHeight >> 1) - 3,
                                    String.valueOf(buyCount), -1, 0);
                            drawShadowedText(g, GameConfig2.currencyNames[cursorMode], startX
                                    + columns - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[cursorMode]), startY, 20, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            drawSeparator(g, startX + 10, startY - 1, columns - 20);
                            startY += GameUtils.lineSpacing;
                        }
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // Types 4, 5 and 7 require items to hold at least one entry. items[0]
                        // labels the quantity row.
                        drawShadowedText(g, items[0], startX + 5 + GameUtils.lineSpacing, startY, 20,
                                false);
                        GameScreen.drawNumber(g, startX + columns
                                - 10, startY + (GameUtils.fontHeight >> 1) - 3,
                                new StringBuffer().append(pressedKey).append("/").append(maxValue).toString(), -1, 0);
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // Arrows and cursor are placed from the digit count of maxValue at 7 px
                        // per digit, so they do not shift as the quantity changes.
                        int cPos = startX + columns - 10
                                - 7 * String.valueOf(maxValue).length() - 21;
                        if (busy != 3) {
                            // The upper arrow shows only below maxValue and the lower one only
                            // above 1, matching the limits of a held key.
                            if (pressedKey < maxValue) {
                                GameUtils.drawArrow(g, cPos + 4, startY + (GameUtils.fontHeight >> 1) - 3 - 7,
                                        0, 16777215, 0);
                            }
                            if (pressedKey > 1) {
                                GameUtils.drawArrow(g, cPos + 4, startY + (GameUtils.fontHeight >> 1) - 3 + 14,
                                        4, 16777215, 0);
                            }
                        }
                        if (busy != 3) {
                            drawIcon(g, cPos - 22,
                                    startY + (GameUtils.fontHeight >> 1) - 1, true);
                        } else if ((frameCounter & 1) == 1) {
                            drawIcon(g, cPos - 22,
                                    startY + (GameUtils.fontHeight >> 1) - 1, false);
                        }
                        startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                        drawSeparator(g, startX + 10, startY - 1, columns - 20);
                        startY += GameUtils.lineSpacing;
                        if (dialogType != 7) {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            drawShadowedText(g, GameConfig2.priceLabels[3], startX + 5 + GameUtils.lineSpacing, startY, 20,
                                    false);
                            GameScreen.drawNumber(g, startX + columns
                                    - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[cursorMode]) - 3, startY + (GameUtils.fontHeight >> 1) - 3,
                                    String.valueOf(pressedKey * buyCount), -1, 0);
                            drawShadowedText(g, GameConfig2.currencyNames[cursorMode], startX
                                    + columns - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[cursorMode]), startY, 20, false);
                        }
                    }
                }

                // 是/否 选项
                if (helpTexts != null || dialogType == 1) {
                    if (helpTexts != null) {
                        for (int hi = 0; hi < helpTexts.length; hi++) {
                            drawShadowedText(g, helpTexts[hi], startX + (columns >> 1), startY, 17, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                        }
                    }
                    // During confirm the chosen option blinks on odd frames while the other stays
                    // steady.
                    if (busy != 3 || pressedKey != 0 || (frameCounter & 1) == 1) {
                        drawShadowedText(g, "\u662f", startX + (columns >> 1), startY, 17,
                                false);
                    }
                    int noY = startY + (GameUtils.lineSpacing + GameUtils.fontHeight);
                    if (busy != 3 || pressedKey != 1 || (frameCounter & 1) == 1) {
                        drawShadowedText(g, "\u5426", startX + (columns >> 1), noY, 17,
                                false);
                    }
                    int cursorY = noY + (GameUtils.fontHeight >> 1);
                    // The cursor sits half a font height into the chosen row: the "no" row unless
                    // pressedKey is 0.
                    if (pressedKey == 0) {
                        cursorY -= GameUtils.lineSpacing + GameUtils.fontHeight;
                    }
                    if (busy != 3) {
                        drawIcon(g, startX + (columns >> 1) - GameUtils.cjkCharWidth - 16, cursorY,
                                true);
                    }
                }
            }
        }
    }

    // === 绘图辅助方法 ===

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int flag) {
        int c1 = 788781;
        int c2 = 2720193;
        int c3 = 4545905;

        drawTiledImage(g, x, y, w, h, flag);
        // The clip goes back to the full screen after each image draw, so the lines and the next
        // corner are not cut off.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        g.setColor(c1);
        g.drawLine(x, y - 3, x + w - 2, y - 3);
        g.drawLine(x, y + h + 2, x + w - 2, y + h + 2);
        g.drawLine(x - 3, y, x - 3, y + h - 2);
        g.drawLine(x + w + 2, y, x + w + 2, y + h - 2);

        g.setColor(c2);
        g.drawLine(x - 1, y - 2, x + w, y - 2);
        g.drawLine(x - 1, y + h + 1, x + w, y + h + 1);
        g.drawLine(x - 2, y - 1, x - 2, y + h);
        g.drawLine(x + w + 1, y - 1, x + w + 1, y + h);

        g.setColor(c3);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);

        // The corner image is loaded once into images[2]. All four corners reuse its 6x6 region
        // with different transforms.
        if (images[2] == null) {
            images[2] = ResourceLoader.loadImage(new StringBuffer().append("dialog_0").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        }

        // 四个角：同一角图按不同变换绘制
        GameScreen.drawClippedImage(g, images[2], x - 3, y - 3, 0, 0, 6, 6);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        Input.drawRotatedRegion(g, images[2], 0, 0, 6, 6, 2, x - 3 + w, y - 3, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        Input.drawRotatedRegion(g, images[2], 0, 0, 6, 6, 7, x - 3 + w, y - 3 + h, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        Input.drawRotatedRegion(g, images[2], 0, 0, 6, 6, 1, x - 3, y - 3 + h, 20);
    }

    /*
     * Nearly all menu state lives in static fields, so every instance and every flow in this class
     * share one cursor, one state and one cooldown.
     */
    public static byte confirmState;
    public static byte chatTab;
    public static byte guildLevel;
    public static byte castleIndex;
    public static byte buyFlag;
    public static void drawSeparator(Graphics graphics, int x, int y, int width) {
        // The clip is reset first so a clip left by an earlier draw cannot cut the separator.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(2720193);
        // Two one-pixel lines in different colours form the separator.
        graphics.drawLine(x, y, x + width, y);
        graphics.setColor(788781);
        graphics.drawLine(x, y + 1, x + width, y + 1);
    }
    public static void drawShadowedText(Graphics graphics,
                                        String text,
                                        int x,
                                        int y,
                                        int width,
                                        boolean highlighted) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int shadowColor = 0;
        // Default colours are white text on a black shadow; highlighted text swaps both.
        int textColor = 16777215;
        if (highlighted) {
            shadowColor = 12626040;
            textColor = 10518600;
        }
        graphics.setColor(shadowColor);
        // The shadow is drawn first, one pixel down and right, so the main text lands on top of
        // it.
        Input.drawColoredText(graphics, text, x + 1, y + 1, width, false);
        graphics.setColor(textColor);
        Input.drawColoredText(graphics, text, x, y, width, true);
    }
    public static void drawIcon(Graphics graphics, int x, int y, boolean shake) {
        // The icon is drawn 4 pixels above the given y.
        y -= 4;
        if (shake) {
            // The low two bits of shakeFrame move the icon 0 to 3 pixels left while shaking.
            x -= Input.frameCount & 3;
        }
        // The 16x11 clip limits drawing to one icon cell of the image, at TOP|LEFT anchor (20).
        graphics.setClip(x, y, 16, 11);
        graphics.drawImage(images[1], x, y, 20);
    }

    private void openBuyMenu() {
        setLines(GameConfig2.buyTitles, 200);
        subState = 0;
        panels[0].reset();
    }

    private static void closeBuyMenu() {
        // Panels are disposed before the target is cleared.
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    private void updateMenu() {
        int nextSubState;
        if (subState == 0) {
            update2();
            // A non-zero busy means the menu is still open and no choice has been made yet.
            if (busy != 0) {
                return;
            }
            // A choice of -1 means the menu was cancelled.
            if (menuChoice == -1) {
                refreshScreen();
                return;
            }
            if (menuChoice == 0) {
                panels[0].reset();
                loginStep = 0;
                ByteBuffer request = GameScreen.createRequest(27);
                // loginStep is 0 here and 1 in updateItemMenu; the same value is written again
                // into the request 29 that sends the purchase.
                request.writeByte(loginStep);
                // The request is flushed before the timer starts, and state is reset so the list
                // opens at its first step.
                GameScreen.connection.flush();
                GameScreen.startTimer();
                subState = 1;
                state = 0;
                return;
            }
            if (menuChoice == 1) {
                panels[0].reset();
                GameScreen.createRequest(30);
                GameScreen.connection.flush();
                GameScreen.startTimer();
                subState = 2;
                state = 0;
                return;
            }
            if (menuChoice == 2) {
                panels[0].reset();
                enterScreen(35);
                return;
            }
            return;
        }
        else if (subState == 1) {
            // Nothing reacts to input until the panel has items.
            if (!panels[0].hasItems()) {
                return;
            }
            if (state == 0) {
                int prevIndex = panels[0].getIndex();
                panels[0].moveCursor();
                // setTarget runs only when the cursor actually moved, not on every frame.
                if (prevIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (Input.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    // Entries with a negative id open no popup.
                    if (item != null && item.itemId >= 0) {
                        // The popup width fits four CJK characters plus 30 pixels of padding, e.g.
                        // 4 * 12 + 30 = 78 for 12-pixel characters.
                        setLines(new String[]{"购买", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                    return;
                }
                if (Input.isRightSoftPressed()) {
                    enterScreen(11);
                }
                return;
            }
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        byte currency = item.stackable;
                        int affordable = 0;
                        int unitPrice = item.price;
                        // A zero price is checked first so the divisions below never divide by
                        // zero; free items are capped at 99.
                        if (unitPrice == 0) {
                            affordable = 99;
                        }
                        else if (currency == 0) {
                            // For example 1000 gold at 300 each allows 3, rounded down.
                            affordable = GameScreen.gold / unitPrice;
                        }
                        else if (currency == 1) {
                            affordable = GameScreen.silver / unitPrice;
                        }
                        // Items of type 0 can be bought only one at a time, however much the
                        // player can afford.
                        if (item.itemType == 0 && affordable > 0) {
                            affordable = 1;
                        }
                        if (affordable == 0) {
                            setText(GameConfig2.currencyNames[currency] + "不够，无法购买");
                            nextSubState = 3;
                        }
                        else {
                            setTradeInfo(0, item.describeEnhance(), item.bindState, affordable, currency, unitPrice);
                            nextSubState = 2;
                        }
                        setSubState(nextSubState);
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer request = GameScreen.createRequest(28);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        state = 20;
                    }
                    return;
                }
                // Every branch that does not return sets nextSubState, and the single setSubState
                // call at the end applies it.
                nextSubState = 0;
            }
            else {
                if (state == 2) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    // A quantity of 0 or -1 sends nothing; either way the flow returns to subState
                    // 0 below.
                    if (getSelectedIndex() > 0) {
                        Item item = panels[0].getCurrentItem();
                        int itemId = item.itemId;
                        int quantity = getSelectedIndex();
                        System.out.println("shopping num = " + quantity);
                        ByteBuffer shopRequest = GameScreen.createRequest(29);
                        shopRequest.writeByte(loginStep);
                        shopRequest.writeInt(itemId);
                        shopRequest.writeByte(quantity);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    nextSubState = 0;
                }
                else if (state == 3) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    nextSubState = 0;
                }
                else {
                    if (state != 20) {
                        return;
                    }
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    nextSubState = 0;
                }
            }
        }
        else {
            if (subState != 2) {
                return;
            }
            if (!panels[0].hasItems()) {
                return;
            }
            if (state == 0) {
                int prevIndex = panels[0].getIndex();
                panels[0].moveCursor();
                if (prevIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (Input.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    if (item != null && item.itemId >= 0) {
                        setLines(new String[]{"卖出", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                    return;
                }
                if (Input.isRightSoftPressed()) {
                    enterScreen(11);
                }
                return;
            }
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        int unitPrice = item.price;
                        short ownedCount = item.value;
                        // Here item.value takes the slot that the buy path fills with the
                        // affordable count, and the currency is always 1.
                        setTradeInfo(1, item.describeEnhance(), item.bindState, ownedCount, 1, unitPrice);
                        setSubState(2);
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer sellRequest = GameScreen.createRequest(22);
                        sellRequest.writeByte(0);
                        sellRequest.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        state = 20;
                    }
                    return;
                }
                nextSubState = 0;
            }
            else if (state == 2) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() > 0) {
                    Item item = panels[0].getCurrentItem();
                    int itemId = item.itemId;
                    int quantity = getSelectedIndex();
                    System.out.println("shopping num = " + quantity);
                    ByteBuffer purchaseRequest = GameScreen.createRequest(31);
                    purchaseRequest.writeInt(itemId);
                    purchaseRequest.writeByte(quantity);
                    GameScreen.connection.flush();
                    GameScreen.startTimer();
                }
                nextSubState = 0;
            }
            else if (state == 3) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                nextSubState = 0;
            }
            else {
                if (state != 20) {
                    return;
                }
                update2();
                if (getStep() != 0) {
                    return;
                }
                nextSubState = 0;
            }
        }
        setSubState(nextSubState);
    }

    private void drawMenu2(Graphics graphics) {
        if (subState == 0) {
            paint(graphics);
            return;
        }
        if (subState == 1 || subState == 2) {
            int panelWidth = 240;
            int panelHeight = 320;
            // Subtraction binds tighter than the shift, so this is (screenWidth - 240) / 2, e.g.
            // 40 on a 320-wide screen; screens narrower than 240 give a negative offset.
            int panelX = GameConfig.screenWidth - panelWidth >> 1;
            int panelY = GameConfig.screenHeight - panelHeight >> 1;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
            int titleX = panelX + 8;
            int titleY = panelY + 8;
            drawBorderedRect(graphics, titleX, titleY, 224, 25, 1, 0);
            graphics.setColor(16777215);
            // Titles are indexed by subState - 1, so buyTitles needs at least two entries.
            graphics.drawString(GameConfig2.buyTitles[subState - 1], titleX + 112, titleY + textBaseline, 17);
            int itemY = titleY + 33;
            Item item = panels[0].getCurrentItem();
            if (item != null) {
                drawItemSlot(graphics, panelX, itemY, panelWidth, true, item.stackable, item.price);
            }
            // In state 0 only the item slot is shown; in any other state the popup is painted over
            // it.
            if (state == 0) {
                return;
            }
            paint(graphics);
        }
    }

    private void openItemMenu() {
        setLines(GameConfig2.sellTitles, 200);
        subState = 0;
        panels[0].reset();
    }

    private static void closeItemMenu() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    private void updateItemMenu() {
        int nextSubState;
        if (subState == 0) {
            update2();
            if (busy != 0) {
                return;
            }
            if (menuChoice == -1) {
                refreshScreen();
                return;
            }
            if (menuChoice == 0) {
                panels[0].reset();
                // This flow asks for list 1 where updateMenu asks for list 0, and its right soft
                // key leads to screen 9 instead of 11.
                loginStep = 1;
                ByteBuffer request = GameScreen.createRequest(27);
                request.writeByte(loginStep);
                GameScreen.connection.flush();
                GameScreen.startTimer();
                subState = 1;
                state = 0;
                return;
            }
            if (menuChoice == 1) {
                panels[0].reset();
                GameScreen.createRequest(30);
                GameScreen.connection.flush();
                GameScreen.startTimer();
                subState = 2;
                state = 0;
                return;
            }
            return;
        }
        else if (subState == 1) {
            if (!panels[0].hasItems()) {
                return;
            }
            if (state == 0) {
                int prevIndex = panels[0].getIndex();
                panels[0].moveCursor();
                if (prevIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (Input.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    if (item != null && item.itemId >= 0) {
                        setLines(new String[]{"购买", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                    return;
                }
                if (Input.isRightSoftPressed()) {
                    enterScreen(9);
                }
                return;
            }
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        byte currency = item.stackable;
                        int affordable = 0;
                        int unitPrice = item.price;
                        if (unitPrice == 0) {
                            affordable = 99;
                        }
                        else if (currency == 0) {
                            affordable = GameScreen.gold / unitPrice;
                        }
                        else if (currency == 1) {
                            affordable = GameScreen.silver / unitPrice;
                        }
                        if (item.itemType == 0 && affordable > 0) {
                            affordable = 1;
                        }
                        if (affordable == 0) {
                            setText(GameConfig2.currencyNames[currency] + "不够，无法购买");
                            nextSubState = 3;
                        }
                        else {
                            setTradeInfo(0, item.describeEnhance(), item.bindState, affordable, currency, unitPrice);
                            nextSubState = 2;
                        }
                        setSubState(nextSubState);
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer request = GameScreen.createRequest(28);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        state = 20;
                    }
                    return;
                }
                nextSubState = 0;
            }
            else {
                if (state == 2) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    if (getSelectedIndex() > 0) {
                        Item item = panels[0].getCurrentItem();
                        int itemId = item.itemId;
                        int quantity = getSelectedIndex();
                        System.out.println("shopping num = " + quantity);
                        ByteBuffer shopRequest = GameScreen.createRequest(29);
                        shopRequest.writeByte(loginStep);
                        shopRequest.writeInt(itemId);
                        shopRequest.writeByte(quantity);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    nextSubState = 0;
                }
                else if (state == 3) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    nextSubState = 0;
                }
                else {
                    if (state != 20) {
                        return;
                    }
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    nextSubState = 0;
                }
            }
        }
        else {
            if (subState != 2) {
                return;
            }
            if (!panels[0].hasItems()) {
                return;
            }
            if (state == 0) {
                int prevIndex = panels[0].getIndex();
                panels[0].moveCursor();
                if (prevIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (Input.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    if (item != null && item.itemId >= 0) {
                        setLines(new String[]{"卖出", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                    return;
                }
                if (Input.isRightSoftPressed()) {
                    enterScreen(9);
                }
                return;
            }
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        int unitPrice = item.price;
                        short ownedCount = item.value;
                        setTradeInfo(1, item.describeEnhance(), item.bindState, ownedCount, 1, unitPrice);
                        setSubState(2);
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer sellRequest = GameScreen.createRequest(22);
                        sellRequest.writeByte(0);
                        sellRequest.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        state = 20;
                    }
                    return;
                }
                nextSubState = 0;
            }
            else if (state == 2) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() > 0) {
                    Item item = panels[0].getCurrentItem();
                    int itemId = item.itemId;
                    int quantity = getSelectedIndex();
                    System.out.println("shopping num = " + quantity);
                    ByteBuffer purchaseRequest = GameScreen.createRequest(31);
                    purchaseRequest.writeInt(itemId);
                    purchaseRequest.writeByte(quantity);
                    GameScreen.connection.flush();
                    GameScreen.startTimer();
                }
                nextSubState = 0;
            }
            else if (state == 3) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                nextSubState = 0;
            }
            else {
                if (state != 20) {
                    return;
                }
                update2();
                if (getStep() != 0) {
                    return;
                }
                nextSubState = 0;
            }
        }
        setSubState(nextSubState);
    }

    private void drawItemMenu(Graphics graphics) {
        if (subState == 0) {
            paint(graphics);
            return;
        }
        if (subState == 1 || subState == 2) {
            int panelWidth = 240;
            int panelHeight = 320;
            int panelX = GameConfig.screenWidth - panelWidth >> 1;
            int panelY = GameConfig.screenHeight - panelHeight >> 1;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
            int titleX = panelX + 8;
            int titleY = panelY + 8;
            drawBorderedRect(graphics, titleX, titleY, 224, 25, 1, 0);
            graphics.setColor(16777215);
            graphics.drawString(GameConfig2.sellTitles[subState - 1], titleX + 112, titleY + textBaseline, 17);
            int itemY = titleY + 33;
            Item item = panels[0].getCurrentItem();
            if (item != null) {
                drawItemSlot(graphics, panelX, itemY, panelWidth, true, item.stackable, item.price);
            }
            if (state == 0) {
                return;
            }
            paint(graphics);
        }
    }

    private void openUseMenu() {
        setLines(GameConfig2.useTitles, 200);
        subState = 0;
        panels[0].reset();
    }

    private static void closeUseMenu() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    private void updateChoice() {
        if (subState == 0) {
            update2();
            if (busy != 0) {
                return;
            }
            // choice records the outcome: 1 when any entry was picked, 0 when the menu was
            // cancelled.
            if (menuChoice != -1) {
                choice = 1;
                if (menuChoice == 0) {
                    panels[0].reset();
                    enterScreen(9);
                    return;
                }
                if (menuChoice == 1) {
                    panels[0].reset();
                    enterScreen(35);
                    return;
                }
            }
            else {
                choice = 0;
                refreshScreen();
            }
        }
    }

    private void drawIfIdle(Graphics graphics) {
        if (subState == 0) {
            paint(graphics);
        }
    }

    private void handleReturn() {
        // Any key press leaves this screen.
        if (Input.hasNewKeys()) {
            refreshScreen();
        }
    }

    private void drawContinuePrompt(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(168, 136, 64);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameUtils.drawRoundedPanel(graphics, 4, 4, GameConfig.screenWidth - 8, GameConfig.screenHeight - 8);
        // The y value is (screenHeight - fontHeight) >> 1, which centres one line of text
        // vertically.
        drawShadowedText(graphics,
                         "按任意键继续",
                         GameConfig.screenWidth >> 1,
                         GameConfig.screenHeight - GameUtils.fontHeight >> 1,
                         17,
                         false);
        GameScreen.drawLetters(graphics, 0, 1, GameConfig2.helpText);
    }

    private static void startCooldown() {
        // Restarts the slide-in of the menu list in drawItemList.
        cooldown = 10;
    }

    /** 清除计时器 */
    private static void clearCooldown() {
        // Zero cooldown makes drawItemList place the list at its final position with no slide.
        cooldown = 0;
    }

    private void handleInput() {
        // The cooldown drains by one per call and drives the slide-in in drawItemList, so this
        // runs before any key is read.
        if (cooldown > 0) {
            cooldown--;
        }
        // The cast to byte means a menu with more than 128 entries would wrap this bound.
        byte maxIndex = (byte)(GameConfig2.menuItems.length - 1);
        if (state == 0) {
            // priceTotal is the selected cell of a two-column grid: these keys step it by one
            // cell, the next two by a whole row of two.
            if (Input.isKeyPressed(4)) {
                if (priceTotal > 0) {
                    priceTotal--;
                }
            }
            else if (Input.isKeyPressed(8)) {
                if (priceTotal < maxIndex) {
                    priceTotal++;
                }
            }
            else if (Input.isKeyPressed(2)) {
                // The "- 1" keeps the row step inside the list: with 10 entries (maxIndex 9),
                // index 7 may move to 9 but index 8 stays put.
                if (priceTotal < maxIndex - 1) {
                    priceTotal += 2;
                }
            }
            else if (Input.isKeyPressed(1)) {
                // Only indices 2 and up can step back a row; 0 and 1 are already on the top row.
                if (priceTotal > 1) {
                    priceTotal -= 2;
                }
            }
            else if (Input.isKeyPressed(32)) {
                priceTotal = 0;
            }
            else if (Input.isKeyPressed(128)) {
                priceTotal = 1;
            }
            else if (Input.isKeyPressed(2048)) {
                priceTotal = 2;
            }
            else if (Input.isKeyPressed(8192)) {
                priceTotal = 6;
            }
            else if (Input.isKeyPressed(16384)) {
                priceTotal = 7;
            }
            else if (Input.isKeyPressed(32768)) {
                priceTotal = 9;
            }
            // The selection is acted on only after any movement key above has been applied in the
            // same frame.
            if (Input.isLeftSoftPressed()) {
                if (priceTotal == 4) {
                    enterScreen(19);
                    return;
                }
                if (priceTotal == 5) {
                    // Entry 5 depends on GameScreen.count: when it is 2 the recharge call and its
                    // timer replace opening screen 24.
                    if (GameScreen.count == 2) {
                        GameScreen.recharge();
                        GameScreen.startTimer();
                        return;
                    }
                    enterScreen(24);
                    return;
                }
                if (priceTotal == 0) {
                    enterScreen(22);
                    return;
                }
                if (priceTotal == 1) {
                    enterScreen(25);
                    return;
                }
                if (priceTotal == 2) {
                    enterScreen(44);
                    return;
                }
                if (priceTotal == 6) {
                    enterScreen(53);
                    return;
                }
                if (priceTotal == 7) {
                    enterScreen(41);
                    return;
                }
                if (priceTotal == 3) {
                    enterScreen(23);
                    return;
                }
                if (priceTotal == 8) {
                    enterScreen(38);
                    return;
                }
                if (priceTotal == 9) {
                    enterScreen(57);
                    return;
                }
            }
            else if (Input.isRightSoftPressed()) {
                priceTotal = 0;
                refreshScreen();
            }
        }
        else if (state == 1) {
            update2();
            // The popup is dismissed only once its step counter reaches zero.
            if (getStep() == 0) {
                setSubState(0);
            }
        }
    }

    private void drawItemList(Graphics graphics) {
        int panelWidth = 240;
        int panelHeight = 320;
        int panelX = GameConfig.screenWidth - panelWidth >> 1;
        int panelY = GameConfig.screenHeight - panelHeight >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        byte itemCount = (byte)GameConfig2.menuItems.length;
        if (state == 0 || state == 1) {
            // Rows are the item count halved and rounded up: 10 entries give 5 rows and a height
            // of 35 * 5 + 10 = 185.
            int listHeight = 35 * ((itemCount >> 1) + (itemCount & 1)) + 10;
            int listX = panelX + 10;
            // Centres the list in the 320-pixel panel: with 185 pixels of list, (320 - 185) >> 1 =
            // 67 below the panel top.
            int listY = panelY + (320 - listHeight >> 1);
            // The progress value 10 - cooldown climbs from 0 to 10 as the cooldown drains,
            // starting from the bottom screen edge.
            int animatedY = GameUtils.easeTowards(GameConfig.screenHeight, listY, 10 - cooldown);
            drawFrame(graphics, listX, animatedY, 220, listHeight, 0);
            int itemY = animatedY + 10;
            int columnX = listX + 33;
            // Two-column grid: odd entries go to the right column, then the row advances.
            for (int i = 0; i < itemCount; i++) {
                if ((i & 1) == 1) {
                    columnX += 93;
                }
                drawButton(graphics, columnX, itemY, 0, GameConfig2.menuItems[i], priceTotal == i);
                if ((i & 1) == 1) {
                    columnX -= 93;
                    itemY += 36;
                }
            }
            GameScreen.drawLetters(graphics, 0, 1, GameConfig2.helpText);
            if (state == 1) {
                paint(graphics);
            }
        }
    }

    private static void refreshAndCooldown() {
        guildList.clear();
        // Clearing the list and restarting the cooldown go together so the emptied list slides in
        // afresh.
        cooldown = 10;
    }

    private static void leaveCooldownScreen() {
        // Clears the list and shows the grid at its final position without sliding.
        guildList.clear();
        cooldown = 0;
    }


	private void updateMenu2()
	{
		if(state == 0)
		{
			if(subState == 0)
			{
				if(cooldown > 0)
					cooldown--;
				if(Input.isKeyPressed(2))
				{
					selectedIndex++;
					if(selectedIndex > GameConfig2.socialMenu.length - 1)
						selectedIndex = (byte)(GameConfig2.socialMenu.length - 1);
					return;
				}
				if(Input.isKeyPressed(1))
				{
					selectedIndex--;
					if(selectedIndex < 0)
						selectedIndex = 0;
					return;
				}
				if(Input.isLeftSoftPressed())
				{
					// subState is cleared before dispatch. Only the index 4 branch raises it to 1,
					// so that the notice text runs through update2.
					subState = 0;
					if(selectedIndex == 1)
					{
						GameScreen.createRequest(96);
						GameScreen.connection.send();
						GameScreen.startTimer();
						state = 5;
						return;
					}
					if(selectedIndex == 2)
					{
						enterScreen(40);
						return;
					}
					if(selectedIndex == 0)
					{
						GameScreen.createRequest(87);
						GameScreen.connection.send();
						GameScreen.startTimer();
						state = 1;
						return;
					}
					if(selectedIndex == 3)
					{
						GameScreen.createRequest(96);
						GameScreen.connection.send();
						GameScreen.startTimer();
						state = 3;
						return;
					}
					if(selectedIndex == 4)
					{
						subState = 1;
						setText("\u5BF9\u4E0D\u8D77\uFF0C\u6682\u672A\u5F00\u653E");
						return;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					enterScreen(14);
					return;
				}
			} else
			if(subState == 1)
			{
				// update2 drives the open popup. While busy is non-zero it still owns input, and
				// the main list resumes only after it closes.
				update2();
				if(busy != 0)
					return;
				subState = 0;
			}
		} else
		if(state == 1)
		{
			if(subState == 0)
			{
				guildList.moveCursor();
				if(Input.isLeftSoftPressed())
				{
					DataBlock entry;
					if((entry = guildList.getSelectedEntry()) != null)
					{
						setLines(new String[] {
							"\u79C1\u804A", "\u67E5\u770B\u8D44\u6599", "\u7EC4\u961F", "\u53D1\u4FE1", "\u5220\u9664"
						}, (GameUtils.cjkCharWidth << 2) + 30);
						subState = 1;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					state = 0;
					guildList.clear();
					return;
				}
			} else
			if(subState == 1)
			{
				update2();
				if(busy != 0)
					return;
				// menuChoice -1 means the popup was dismissed, so the list stays as it was and
				// nothing is sent.
				if(menuChoice == -1)
				{
					subState = 0;
					return;
				}
				{
					DataBlock entry = guildList.getSelectedEntry();
					if(menuChoice == 0)
					{
						chatForm.open(entry.label, entry.id, 0);
						XMessage.display.setCurrent(chatForm);
					} else
					if(menuChoice == 1)
					{
						ByteBuffer request = GameScreen.createRequest(10);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 2)
					{
						ByteBuffer request = GameScreen.createRequest(89);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 3)
					{
						GameScreen.addTip("\u6682\u672A\u5F00\u653E");
					} else
					if(menuChoice == 4)
					{
						ByteBuffer request = GameScreen.createRequest(88);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					{
						// An unhandled choice returns without clearing subState, so the popup
						// state is kept for the next frame.
						return;
					}
					subState = 0;
				}
			} else
			if(subState == 2)
			{
				// The text box has not finished yet, so wait. A null or blank result then drops
				// back to the list without sending.
				if(GameScreen.getTextBoxState() <= 0)
					return;
				if(GameScreen.getTextBoxResult() == null || GameScreen.getTextBoxResult().trim().length() == 0)
				{
					subState = 0;
					return;
				}
				{
					DataBlock entry = guildList.getSelectedEntry();
					ByteBuffer request = GameScreen.createRequest(130);
					// Request 130 is written as byte 0, the text, then the target id. The server
					// reads the fields in this order.
					request.writeByte(0);
					request.writeString(GameScreen.getTextBoxResult());
					request.writeInt(entry.id);
					GameScreen.connection.send();
					subState = 0;
				}
			}
		} else
		if(state == 2)
		{
			if(subState == 0)
			{
				guildList.moveCursor();
				if(Input.isLeftSoftPressed())
				{
					// An empty list has nothing to select. Entries whose id in skillIds is
					// negative get no action menu.
					if(GameScreen.activeCount == 0)
						return;
					int index;
					if(GameScreen.skillIds[(index = guildList.getSelectedIndex())] >= 0)
					{
						setLines(new String[] {
							"\u79C1\u804A", "\u67E5\u770B\u8D44\u6599", "\u52A0\u4E3A\u597D\u53CB", "\u53D1\u4FE1", "\u79BB\u5F00\u961F\u4F0D", "\u8E22\u51FA\u961F\u4F0D"
						}, (GameUtils.cjkCharWidth << 2) + 30);
						subState = 1;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					state = 0;
					guildList.clear();
					return;
				}
			} else
			if(subState == 1)
			{
				update2();
				if(busy != 0)
					return;
				if(menuChoice == -1)
				{
					subState = 0;
					return;
				}
				{
					// This state reads the parallel arrays skillNames and skillIds by list cursor
					// instead of a DataBlock, so both arrays must match the list order.
					int index = guildList.getSelectedIndex();
					if(menuChoice == 0)
					{
						String memberName = GameScreen.skillNames[index];
						chatForm.open(memberName, GameScreen.skillIds[index], 0);
						XMessage.display.setCurrent(chatForm);
					} else
					if(menuChoice == 1)
					{
						ByteBuffer request = GameScreen.createRequest(10);
						request.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 2)
					{
						ByteBuffer request = GameScreen.createRequest(86);
						request.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
					} else
					if(menuChoice == 3)
					{
						GameScreen.addTip("\u6682\u672A\u5F00\u653E");
					} else
					if(menuChoice == 4)
					{
						// Unlike the other member actions, request 91 carries no member id.
						GameScreen.createRequest(91);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 5)
					{
						ByteBuffer request = GameScreen.createRequest(94);
						request.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					{
						return;
					}
					subState = 0;
				}
			} else
			if(subState == 2)
			{
				if(GameScreen.getTextBoxState() <= 0)
					return;
				if(GameScreen.getTextBoxResult() == null || GameScreen.getTextBoxResult().trim().length() == 0)
				{
					subState = 0;
					return;
				}
				{
					DataBlock entry = guildList.getSelectedEntry();
					ByteBuffer request = GameScreen.createRequest(130);
					request.writeByte(0);
					request.writeString(GameScreen.getTextBoxResult());
					request.writeInt(entry.id);
					GameScreen.connection.send();
					subState = 0;
				}
			}
		} else
		if(state == 3)
		{
			if(subState == 0)
			{
				guildList.moveCursor();
				if(Input.isLeftSoftPressed())
				{
					DataBlock entry;
					if((entry = guildList.getSelectedEntry()) != null)
					{
						setLines(new String[] {
							"\u53D1\u9001\u9080\u8BF7", "\u67E5\u770B\u8D44\u6599"
						}, (GameUtils.cjkCharWidth << 2) + 30);
						subState = 1;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					state = 0;
					guildList.clear();
					return;
				}
			} else
			if(subState == 1)
			{
				update2();
				if(busy != 0)
					return;
				if(menuChoice == -1)
				{
					subState = 0;
					return;
				}
				{
					DataBlock entry = guildList.getSelectedEntry();
					if(menuChoice == 0)
					{
						ByteBuffer request = GameScreen.createRequest(105);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.addTip("\u53D1\u9001\u516C\u4F1A\u9080\u8BF7");
					} else
					if(menuChoice == 1)
					{
						ByteBuffer request = GameScreen.createRequest(10);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					{
						return;
					}
					subState = 0;
				}
			} else
			if(subState == 2)
			{
				if(GameScreen.getTextBoxResult() == null || GameScreen.getTextBoxResult().trim().length() <= 0)
					return;
				{
					DataBlock entry = guildList.getSelectedEntry();
					ByteBuffer request = GameScreen.createRequest(130);
					request.writeByte(0);
					request.writeString(GameScreen.getTextBoxResult());
					request.writeInt(entry.id);
					GameScreen.connection.send();
					subState = 0;
				}
			}
		} else
		if(state == 5)
		{
			if(subState == 0)
			{
				guildList.moveCursor();
				if(Input.isLeftSoftPressed())
				{
					DataBlock entry;
					if((entry = guildList.getSelectedEntry()) != null)
					{
						setLines(new String[] {
							"\u79C1\u804A", "\u67E5\u770B\u8D44\u6599", "\u7EC4\u961F", "\u53D1\u4FE1", "\u52A0\u4E3A\u597D\u53CB"
						}, (GameUtils.cjkCharWidth << 2) + 30);
						subState = 1;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					state = 0;
					guildList.clear();
					return;
				}
			} else
			if(subState == 1)
			{
				update2();
				if(busy != 0)
					return;
				if(menuChoice == -1)
				{
					subState = 0;
					return;
				}
				{
					DataBlock entry = guildList.getSelectedEntry();
					if(menuChoice == 0)
					{
						chatForm.open(entry.label, entry.id, 0);
						XMessage.display.setCurrent(chatForm);
					} else
					if(menuChoice == 1)
					{
						ByteBuffer request = GameScreen.createRequest(10);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 2)
					{
						ByteBuffer request = GameScreen.createRequest(89);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.addTip("\u53D1\u9001\u4E86\u7EC4\u961F\u9080\u8BF7");
					} else
					if(menuChoice == 3)
					{
						GameScreen.addTip("\u6682\u672A\u5F00\u653E");
					} else
					if(menuChoice == 4)
					{
						ByteBuffer request = GameScreen.createRequest(86);
						request.writeInt(entry.id);
						GameScreen.connection.send();
					} else
					{
						return;
					}
					subState = 0;
				}
			} else
			if(subState == 2)
			{
				if(GameScreen.getTextBoxState() <= 0)
					return;
				if(GameScreen.getTextBoxResult() == null || GameScreen.getTextBoxResult().trim().length() == 0)
				{
					subState = 0;
					return;
				}
				{
					DataBlock entry = guildList.getSelectedEntry();
					ByteBuffer request = GameScreen.createRequest(130);
					request.writeByte(0);
					request.writeString(GameScreen.getTextBoxResult());
					request.writeInt(entry.id);
					GameScreen.connection.send();
					subState = 0;
				}
			}
		}
	}

	private void paintMenu2(Graphics g)
	{
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if(state == 0)
		{
			int count = GameConfig2.socialMenu.length;
			// Each item takes a 25 pixel row plus a 10 pixel gap, and there is a 10 pixel top
			// margin. With 5 labels that gives 35 * 5 + 10 = 185.
			int boxHeight = 35 * count + 10;
			int boxX = (GameConfig.screenWidth >> 1) - 110;
			// Subtraction binds tighter than the shift, so this is (320 - boxHeight) / 2. With 5
			// labels the box is 185 high and starts at y 67, centred in a fixed 320 pixel height
			// rather than Screen.height.
			int boxY = 320 - boxHeight >> 1;
			// The last argument grows from 10 toward 10 as updateMenu2 counts cooldown down to 0
			// on each idle frame of the main list.
			boxX = GameUtils.easeTowards(GameConfig.screenWidth, boxX, 10 - cooldown);
			drawBorderedRect(g, boxX, boxY, 220, boxHeight, 1, 0);
			int itemY = boxY + 10;
			int itemX = boxX + 10;
			for(int item = 0; item < count; item++)
			{
				drawBorderedRect(g, itemX, itemY, 200, 25, 2, 0);
				if(selectedIndex == item)
					drawBorderedRect(g, itemX, itemY, 200, 25, 3, 0);
				// The full-screen clip is restored before each label, so the text does not depend
				// on the clip left by the row drawing.
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(0xf1e2d0);
				// Anchor 17 is HCENTER | TOP. itemX + 100 is the middle of the 200 pixel row.
				g.drawString(GameConfig2.socialMenu[item], itemX + 100, itemY + textBaseline, 17);
				itemY += 35;
			}
			paint(g);

		} else
		if(state == 1)
		{
			int x = (GameConfig.screenWidth >> 1) - 120;
			int y = (GameConfig.screenHeight >> 1) - 160;
			drawFrame(g, x, y, 240, 320);
			x += 8;
			y += 8;
			drawBorderedRect(g, x, y, 224, 25, 1, 0);
			g.setColor(0xffffff);
			g.drawString(GameConfig2.socialMenu[0], x + 112, y + textBaseline, 17);
			y += 33;
			// Until the list reports items, only the frame and title are drawn, and no placeholder
			// or popup appears.
			if(!guildList.hasItems())
				return;
			if(guildList.isEmpty())
			{
				g.setColor(0xffffff);
				// y + 125 - fontHeight puts the placeholder near the middle of the 250 pixel list
				// area.
				g.drawString("\u6CA1\u6709\u597D\u53CB", x + 112, y + 125 - GameUtils.fontHeight, 17);
			} else
			{
				guildList.paint(g, x, y, 224, 250, true);
			}
			if(subState == 1)
				paint(g);
		} else
		if(state == 2)
		{
			int x = (GameConfig.screenWidth >> 1) - 120;
			int y = (GameConfig.screenHeight >> 1) - 160;
			drawFrame(g, x, y, 240, 320);
			x += 8;
			y += 8;
			drawBorderedRect(g, x, y, 224, 25, 1, 0);
			g.setColor(0xffffff);
			g.drawString(GameConfig2.socialMenu[2], x + 112, y + textBaseline, 17);
			y += 33;
			if(!guildList.hasItems())
				return;
			if(guildList.isEmpty())
			{
				g.setColor(0xffffff);
				g.drawString("\u6CA1\u6709\u961F\u4F0D", x + 112, y + 125 - GameUtils.fontHeight, 17);
			} else
			{
				guildList.paint(g, x, y, 224, 250, true);
			}
			if(subState == 1)
				paint(g);
		} else
		if(state == 3)
		{
			int x = (GameConfig.screenWidth >> 1) - 120;
			int y = (GameConfig.screenHeight >> 1) - 160;
			drawFrame(g, x, y, 240, 320);
			x += 8;
			y += 8;
			drawBorderedRect(g, x, y, 224, 25, 1, 0);
			g.setColor(0xffffff);
			g.drawString("\u9080\u8BF7\u5468\u56F4\u73A9\u5BB6", x + 112, y + textBaseline, 17);
			y += 33;
			if(!guildList.hasItems())
				return;
			if(guildList.isEmpty())
			{
				g.setColor(0xffffff);
				g.drawString("\u6CA1\u6709\u73A9\u5BB6", x + 112, y + 125 - GameUtils.fontHeight, 17);
			} else
			{
				guildList.paint(g, x, y, 224, 250, true);
			}
			if(subState == 1)
				paint(g);
		} else
		if(state == 5)
		{
			int x = (GameConfig.screenWidth >> 1) - 120;
			int y = (GameConfig.screenHeight >> 1) - 160;
			drawFrame(g, x, y, 240, 320);
			x += 8;
			y += 8;
			drawBorderedRect(g, x, y, 224, 25, 1, 0);
			g.setColor(0xffffff);
			g.drawString(GameConfig2.socialMenu[1], x + 112, y + textBaseline, 17);
			y += 33;
			if(!guildList.hasItems())
				return;
			if(guildList.isEmpty())
			{
				g.setColor(0xffffff);
				g.drawString("\u6CA1\u6709\u73A9\u5BB6", x + 112, y + 125 - GameUtils.fontHeight, 17);
			} else
			{
				guildList.paint(g, x, y, 224, 250, true);
			}
			if(subState == 1)
				paint(g);
		}
	}

	private static void showRechargeNotice()
	{
		// Channel names are requested from the server (request 164) only on first use. After that
		// the stored names are reused.
		if(GameConfig2.rechargeTypeNames == null)
		{
			GameScreen.createRequest(164);
			GameScreen.connection.send();
			GameScreen.startTimer();
		} else
		{
			guildList.setLabels(GameConfig2.rechargeTypeNames, null);
		}
		setText("\u6B22\u8FCE\u4F7F\u7528\u6E38\u620F\u5145\u503C\u529F\u80FD\uFF0C\u5145\u503C\u5151\u6362\u6BD4\u4F8B\uFF1A1\u4EBA\u6C11\u5E01\u53EF\u5151\u6362100\u91D1\u5E01\u3002\u6709\u4EFB\u4F55\u95EE\u9898\u53EF\u4EE5\u54A8\u8BE2\u6E38\u620F\u5BA2\u670D\uFF0C\u7535\u8BDD:010-55550100 \u6216EMAIL:service@mail.example", 224);
	}

	private static void closeList()
	{
		guildList.clear();
	}

	private void updateRechargeForm()
	{
		if(state == 0)
		{
			// No input is handled until the channel list has items.
			if(!guildList.hasItems())
				return;
			guildList.moveCursor();
			if(Input.isLeftSoftPressed())
			{
				setLines(GameConfig2.rechargeNotice, 224);
				state = 1;
			} else
			if(Input.isRightSoftPressed())
				enterScreen(14);
		} else
		if(state == 1)
		{
			// Moving is skipped when the pressed-key mask is exactly 4096, and the upward move
			// likewise when it is exactly 64.
			if(Input.isKeyPressed(2) && Input.getPressedKeys() != 4096)
			{
				// amount is the focused form row: 0 account, 1 password, 2 face value, 3 submit.
				// Up and down clamp to 0..3 without wrapping.
				amount++;
				if(amount > 3)
					amount = 3;
			} else
			if(Input.isKeyPressed(1) && Input.getPressedKeys() != 64)
			{
				amount--;
				if(amount < 0)
					amount = 0;
			} else
			if(!Input.isLeftSoftPressed() && Input.isRightSoftPressed())
			{
				state = 0;
				amount = 0;
				amountIndex = 0;
				focusIndex = 0;
			}
			if(amount == 0)
				accountField.update();
			else
			if(amount == 1)
				passwordField.update();
			else
			if(amount == 2)
			{
				// The face value index wraps in both directions within the amounts of the selected
				// channel. For example, with 3 amounts, index 2 moves on to 0.
				if(Input.isKeyPressed(8))
				{
					amountIndex++;
					if(amountIndex > GameConfig2.rechargeAmounts[guildList.getSelectedIndex()].length - 1)
						amountIndex = 0;
				} else
				if(Input.isKeyPressed(4))
				{
					amountIndex--;
					if(amountIndex < 0)
						amountIndex = (byte)(GameConfig2.rechargeAmounts[guildList.getSelectedIndex()].length - 1);
				}
			} else
			if(amount == 3 && Input.isLeftSoftPressed())
				if(accountField.getText().length() < 2)
				{
					GameScreen.addTip("\u8BF7\u8F93\u5165\u6B63\u786E\u7684\u5361\u53F7");
				} else
				if(passwordField.getText().length() < 2)
				{
					GameScreen.addTip("\u8BF7\u8F93\u5165\u6B63\u786E\u7684\u5BC6\u7801");
				} else
				{
					// The confirmation joins channel, account, password and face value with '|'
					// separators.
					setMessage((new StringBuffer()).append(GameConfig2.rechargeTypeNames[guildList.getSelectedIndex()]).append("|\u5361\u53F7:").append(accountField.getText()).append("|\u5BC6\u7801:").append(passwordField.getText()).append("|\u9762\u989D:").append(GameConfig2.rechargeAmounts[guildList.getSelectedIndex()][amountIndex]).append("\u5143(\u91CD\u8981)").toString(), "\u786E\u8BA4\u5E76\u63D0\u4EA4\u5417?");
					state = 2;
				}
		} else
		if(state == 2)
		{
			update2();
			if(busy != 0)
				return;
			// Cancelling the confirmation returns to the form with every entered value kept.
			if(menuChoice == -1)
			{
				state = 1;
				return;
			}
			if(menuChoice == 0)
			{
				// Request 160 is written as channel byte, account, password, then the face value
				// as an int.
				ByteBuffer request = GameScreen.createRequest(160);
				request.writeByte(GameConfig2.rechargeChannels[guildList.getSelectedIndex()]);
				request.writeString(accountField.getText());
				request.writeString(passwordField.getText());
				request.writeInt(GameConfig2.rechargeAmounts[guildList.getSelectedIndex()][amountIndex]);
				GameScreen.connection.send();
				GameScreen.startTimer();
			}
			// Any closed confirmation returns to the form, but only choice 0 sends the request.
			state = 1;
		}
	}

    /*
     * 游戏界面的绘制与输入处理
     */

    /** 邮件内容文字 */
    public static String errorText;

    // ===================================================================
    // 绘制充值/付款菜单
    // ===================================================================

    private void drawRechargeMenu(Graphics g) {
        // This centres the 240x320 panel. A 320x480 screen gives (80>>1, 160>>1) = (40, 80). The
        // shift rounds down, and the result goes negative on screens smaller than the panel.
        int panelX = (GameConfig.screenWidth - 240) >> 1;
        int panelY = (GameConfig.screenHeight - 320) >> 1;
        int contentX;
        int contentY;
        int listHeight;
        int availableHeight;

        if (state == 0) {
            drawFrame(g, panelX, panelY, 240, 320);
            contentX = panelX + 8;
            contentY = panelY + 8;
            drawBorderedRect(g, contentX, contentY, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            String title = "请选择充值方式";
            // The clip is reset to the whole screen so the title is not cut off by a clip left by
            // the earlier drawing calls.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // contentX+112 is the centre of the 224 px content width.
            g.drawString(title, contentX + 112, contentY + textBaseline, Graphics.TOP | Graphics.HCENTER);

            contentY += 33;
            availableHeight = 320 - contentY - 50 - 16;
            // Rounding down to whole 25 px rows means no row is partly shown.
            int visibleCount = availableHeight / 25;
            listHeight = visibleCount * 25;

            // With no items nothing below the title is drawn, including the bottom panel.
            if (!guildList.hasItems()) {
                return;
            }
            if (!guildList.isEmpty()) {
                guildList.paint(g, contentX, contentY, 240 - 16, listHeight, true);
            }

            contentY += listHeight + 8;
            drawBorderedRect(g, contentX, contentY, 240 - 16, 50, 0, 0);
            drawOutline(g, contentX, contentY, 240 - 16, 50, 0xffffff);
            renderText(g, contentX, contentY, 240 - 16, 50, 0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else if (state == 1 || state == 2) {
            drawFrame(g, panelX, panelY, 240, 320);
            contentX = panelX + 8;
            contentY = panelY + 8;

            // 标题
            drawBorderedRect(g, contentX, contentY, 240 - 16, 25, 1, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0xffffff);
            g.drawString(GameConfig2.rechargeTypeNames[guildList.getSelectedIndex()],
                    contentX + 112, contentY + textBaseline, Graphics.TOP | Graphics.HCENTER);

            // "请输入充值卡卡号:"
            contentY += 25;
            g.drawString("请输入充值卡卡号:", contentX, contentY + textBaseline, Graphics.TOP | Graphics.LEFT);
            contentY += 25;

            // 输入框1 - 卡号
            accountField.paint(g, contentX, contentY, 240 - 16, 25, amount == 0);
            // amount is the focused form item: 0 card number, 1 password, 2 denomination, 3
            // submit. The hand marks the focused item.
            if (amount == 0) {
                GameScreen.drawHand(g, contentX - 10, contentY + 10, true);
            }

            // "请输入充值卡密码:"
            contentY += 25;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0xffffff);
            g.drawString("请输入充值卡密码:", contentX, contentY + textBaseline, Graphics.TOP | Graphics.LEFT);
            contentY += 25;

            // 输入框2 - 密码
            passwordField.paint(g, contentX, contentY, 240 - 16, 25, amount == 1);
            if (amount == 1) {
                GameScreen.drawHand(g, contentX - 10, contentY + 10, true);
            }

            // "选择充值卡面额(重要):"
            contentY += 25;
            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawString("选择充值卡面额(重要):", contentX, contentY + textBaseline, Graphics.TOP | Graphics.LEFT);

            // 选择面额行
            contentY += 25;
            g.setColor(0x000000);
            // The value box is 112 px wide starting at +56, so its centre is 56+56 = 112, the same
            // centre as the title.
            g.fillRect(contentX + 56, contentY, 112, 25);
            g.setColor(0xffffff);
            // amountIndex selects a denomination from the row of the selected recharge type, so it
            // must stay within that row.
            g.drawString("面额:" + GameConfig2.rechargeAmounts[guildList.getSelectedIndex()][amountIndex] + "元",
                    contentX + 112, contentY + textBaseline, Graphics.TOP | Graphics.HCENTER);

            if (amount == 2) {
                int arrowY = contentY + 12;
                // blinkTick & 1 moves both arrows 1 px outward on odd ticks. The arrows sit 10 px
                // outside each edge of the value box.
                GameUtils.drawArrow(g, contentX + 56 - 10 - (Input.frameCount & 1), arrowY, 6, 0, 0xffffff);
                GameUtils.drawArrow(g, contentX + 56 + 112 + 10 + (Input.frameCount & 1), arrowY, 2, 0, 0xffffff);
                GameScreen.drawHand(g, contentX - 10, contentY + 10, true);
            }

            // "确认提交"
            contentY += 33;
            drawWideButton(g, contentX + 112, contentY, 1, "确认提交", amount == 3);

            // 底部面板
            contentY += 33;
            drawBorderedRect(g, contentX, contentY, 240 - 16, 75, 0, 0);
            drawOutline(g, contentX, contentY, 240 - 16, 75, 0xffffff);
            renderText(g, contentX, contentY, 240 - 16, 75, 0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            // The state 2 overlay is drawn last so it covers the form.
            if (state == 2) {
                paint(g);
            }
        }
    }

    /** 设置加载阶段为22 */
    private static void resetLoadPhase() {
        GameScreen.loadPhase = 22;
    }

    /** 清空列表并发送请求(150) */
    private static void sendRechargeRequest() {
        // The list is cleared before the request goes out, so stale entries are not shown while
        // the reply is awaited.
        guildList.clear();
        GameScreen.createRequest(150);
        GameScreen.connection.send();
        GameScreen.startTimer();
    }

    /** 清空列表 */
    private static void clearGuildList() {
        guildList.clear();
    }

    // ===================================================================
    // 排行榜输入处理
    // ===================================================================

    private void handleRechargeInput() {
        if (state == 0) {
            // 选择排行榜类型
            guildList.moveCursor();
            if (Input.isLeftSoftPressed()) {
                int index = guildList.getSelectedIndex();
                if (index < 0) {
                    return;
                }
                ByteBuffer req = GameScreen.createRequest(151);
                req.writeByte(index);
                GameScreen.connection.send();
                GameScreen.startTimer();
                // handyCount keeps the chosen ranking type. It later picks the list title from
                // stringList and decides whether the entry popup has one item (type 0) or two.
                GameScreen.handyCount = index;
                state = 1;
                // The list is cleared so the type labels are not shown as entries while the
                // response is awaited. Line 223 puts them back when the user returns to state 0.
                guildList.clear();
            } else if (Input.isRightSoftPressed()) {
                enterScreen(14);
            }
        } else if (state == 1) {
            if (subState == 0) {
                // 浏览排行榜条目
                guildList.moveCursor();
                if (Input.isRightSoftPressed()) {
                    guildList.setLabels(GameScreen.stringList, null);
                    state = 0;
                } else if (Input.isLeftSoftPressed()) {
                    byte nextSubState;
                    if (GameScreen.handyCount == 0) {
                        // Popup width is four CJK character widths plus 30. With 12 px characters
                        // that is 12*4+30 = 78.
                        setLines(new String[]{"查看详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextSubState = 2;
                    } else {
                        setLines(new String[]{"查看资料", "加为好友"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextSubState = 1;
                    }
                    subState = nextSubState;
                }
            } else if (subState == 1) {
                // 查看资料/加为好友菜单
                update2();
                // While busy is non-zero the popup is still open. Nothing is acted on and subState
                // is kept, so the popup gets input again next frame.
                if (busy != 0) {
                    return;
                }
                // A choice of -1 closes the popup without sending anything.
                if (menuChoice != -1) {
                    int choice = guildList.getSelectedIndex();
                    if (menuChoice == 0) {
                        ByteBuffer req = GameScreen.createRequest(10);
                        // The list selection indexes rankingsScores, so the selection must be a
                        // valid index into that array.
                        req.writeInt(GameScreen.rankingsScores[choice]);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    } else if (menuChoice == 1) {
                        ByteBuffer req2 = GameScreen.createRequest(86);
                        req2.writeInt(GameScreen.rankingsScores[choice]);
                        // Request 86 is sent without startTimer, unlike request 10 above.
                        GameScreen.connection.send();
                    } else {
                        // Any other choice returns with subState still 1, so the popup stays in
                        // control.
                        return;
                    }
                    subState = 0;
                } else {
                    subState = 0;
                }
            } else if (subState == 2) {
                // 查看详情菜单
                update2();
                if (busy != 0) {
                    return;
                }
                // A choice other than -1 or 0 leaves subState at 2.
                if (menuChoice != -1) {
                    int choice = guildList.getSelectedIndex();
                    if (menuChoice == 0) {
                        ByteBuffer req = GameScreen.createRequest(111);
                        req.writeInt(GameScreen.rankingsScores[choice]);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        subState = 0;
                    }
                } else {
                    subState = 0;
                }
            }
        }
    }

    // ===================================================================
    // 排行榜列表绘制
    // ===================================================================

    private void drawRankList(Graphics g) {
        if (state == 0) {
            // (w>>1)-120 equals (w-240)>>1 for any width, because 240 is even, so this panel lines
            // up with the one in drawRechargeMenu.
            int panelX = (GameConfig.screenWidth >> 1) - 120;
            int panelY = (GameConfig.screenHeight >> 1) - 160;
            drawFrame(g, panelX, panelY, 240, 320);

            int x = panelX + 8;
            int y = panelY + 8;
            drawBorderedRect(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("选择排行榜", x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);

            y += 33;
            if (!guildList.hasItems()) {
                return;
            }
            if (!guildList.isEmpty()) {
                guildList.paint(g, x, y, 240 - 16, 250, true);
            } else {
                g.setColor(0xffffff);
                // 125 is half the 250 px list height. The message sits one font height above that
                // middle line.
                g.drawString("暂无排行榜", x + 112, y + 125 - GameUtils.fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
            }
        } else if (state == 1) {
            int panelX = (GameConfig.screenWidth >> 1) - 120;
            int panelY = (GameConfig.screenHeight >> 1) - 160;
            drawFrame(g, panelX, panelY, 240, 320);

            int x = panelX + 8;
            int y = panelY + 8;
            drawBorderedRect(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString(GameScreen.stringList[GameScreen.handyCount],
                    x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);

            y += 33;
            if (!guildList.hasItems()) {
                return;
            }
            if (!guildList.isEmpty()) {
                guildList.paint(g, x, y, 240 - 16, 250, true);
            } else {
                g.setColor(0xffffff);
                g.drawString("暂无排行榜", x + 112, y + 125 - GameUtils.fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
            }
            // The overlay is drawn after the list so it appears on top of it.
            paint(g);
        }
    }

    // ===================================================================
    // 清空邮件内容并重置计时器
    // ===================================================================

    private static void clearErrorText() {
        errorText = null;
        // Setting cooldown to 10 restarts the mail menu's slide-in.
        cooldown = 10;
    }

    // ===================================================================
    // 信息/邮件系统 — 导航处理
    // ===================================================================

    private void handleNavigation() {
        if (state == 0) {
            // 信箱主菜单
            if (cooldown > 0) {
                // One tick per input frame, stopping at 0.
                cooldown--;
            }
            int itemCount = GameConfig2.mailMenuItems.length;
            // Selection stops at the first and last item; it does not wrap.
            if (Input.isKeyPressed(2)) {
                if (selectedIndex < itemCount - 1) {
                    selectedIndex++;
                }
            } else if (Input.isKeyPressed(1)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
            } else if (Input.isRightSoftPressed()) {
                enterScreen(14);
            }
        } else if (state == 1) {
            // 收件箱
            guildList.moveCursor();
            if (Input.isLeftSoftPressed()) {
                int sel = guildList.getSelectedIndex();
                System.out.println("select = " + sel);
                if (sel < 0) {
                    return;
                }
                // Focus starts on the message body (index 0), not on the reply button.
                setSubState(2);
                amountIndex = 0;
                GameScreen.setTextLines("读邮件", 224);
            } else if (Input.isRightSoftPressed()) {
                setSubState(0);
            }
        } else if (state == 2) {
            // 读邮件
            boolean scrolled = GameScreen.scrollText();
            // When scrollText reports that it scrolled, the down key is used by the text and focus
            // does not move to the reply button. The up key is not gated this way.
            if (Input.isKeyPressed(2) && !scrolled) {
                if (amountIndex < 1) {
                    amountIndex++;
                }
            } else if (Input.isKeyPressed(1)) {
                if (amountIndex > 0) {
                    amountIndex--;
                }
            } else if (Input.isLeftSoftPressed()) {
                if (amountIndex == 1) {
                    setSubState(3);
                    // subState is assigned after the call, so the compose screen starts in its
                    // main sub-state 0 whatever that call left behind.
                    subState = 0;
                }
            } else if (Input.isRightSoftPressed()) {
                setSubState(1);
            }
        } else if (state == 3) {
            // 写信
            if (subState == 0) {
                // 写信主状态
                boolean textFocus = false;
                // Scrolling can use the arrow keys only while focus is on the text (index 1). On
                // the other items the keys always move focus.
                if (amountIndex == 1) {
                    textFocus = GameScreen.scrollText();
                }
                if (Input.isKeyPressed(2) && !textFocus) {
                    if (amountIndex < 2) {
                        amountIndex++;
                    }
                } else if (Input.isKeyPressed(1) && !textFocus) {
                    if (amountIndex > 0) {
                        amountIndex--;
                    }
                } else if (Input.isLeftSoftPressed()) {
                    if (amountIndex == 0) {
                        // 选择好友
                        if (GameScreen.dialogs != null) {
                            // focusIndex is reset to -1 before the picker opens. It is only set
                            // again when the picker closes with a selection of 0 or more, so
                            // cancelling leaves no recipient.
                            focusIndex = -1;
                            String[] names = new String[GameScreen.dialogs.length];
                            for (int i = 0; i < names.length; i++) {
                                names[i] = GameScreen.dialogs[i].label;
                            }
                            setLines(names, 200);
                            subState = 3;
                        } else {
                            setText("没有好友可选,请先加好友");
                            subState = 2;
                        }
                    } else if (amountIndex == 1) {
                        // 编辑文本
                        GameScreen.showTextBox("请输入内容", errorText, 140, 0);
                        subState = 1;
                    } else if (amountIndex == 2) {
                        // 发送前校验内容长度和收信人
                        if (errorText == null || errorText.length() < 5 || errorText.length() > 140) {
                            setText("输入内容必须大于5个字,小于140个字");
                            subState = 2;
                        } else if (focusIndex < 0) {
                            setText("请选择收信的好友");
                            subState = 2;
                        }
                    }
                } else if (Input.isRightSoftPressed()) {
                    setSubState(0);
                }
            } else if (subState == 1) {
                // 编辑文本框完成
                if (GameScreen.getTextBoxState() > 0) {
                    // The text box is finished when its state is above 0. A null or all-blank
                    // result keeps the previous text and leaves focus where it was. Only accepted
                    // text moves focus to the send button (index 2).
                    if (GameScreen.getTextBoxResult() != null
                            && GameScreen.getTextBoxResult().trim().length() > 0) {
                        errorText = GameScreen.getTextBoxResult();
                        // 224 is the content width (240 minus 8 px padding on each side), so the
                        // text wraps to the box it is drawn in.
                        GameScreen.setTextLines(errorText, 224);
                        amountIndex = 2;
                    }
                    subState = 0;
                }
            } else if (subState == 2) {
                // 通用文本面板
                update2();
                // A step of 0 means the panel has closed, and control returns to the compose form.
                if (getStep() == 0) {
                    subState = 0;
                }
            } else if (subState == 3) {
                // 选择好友面板
                update2();
                if (getStep() == 0) {
                    if (getSelectedIndex() >= 0) {
                        // The byte cast wraps indices above 127 to negative values (128 becomes
                        // -128), and a negative focusIndex reads as "no recipient chosen".
                        focusIndex = (byte) getSelectedIndex();
                    }
                    subState = 0;
                }
            }
        } else if (state == 10) {
            // 提示框
            update2();
            if (getStep() == 0) {
                setSubState(0);
            }
        }
    }

    // ===================================================================
    // 邮件系统 — 绘制
    // ===================================================================

    private void drawMailScreen(Graphics g) {
        int screenX = (GameConfig.screenWidth - 240) >> 1;
        int screenY = (GameConfig.screenHeight - 320) >> 1;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (state == 0) {
            // 主信箱 — 菜单按钮
            int optionCount = GameConfig2.mailMenuItems.length;
            // The frame is 10 px of top margin, plus 5 px of bottom margin, plus one 30 px slot,
            // plus 35 px for each further item. For 3 items that is 45+70 = 115, and startY
            // centres it: (320-115)>>1 = 102.
            int totalHeight = 10 + 5 + 30 + ((optionCount - 1) * 35);
            int startY = screenY + ((320 - totalHeight) >> 1);
            int startX = screenX + 10;
            // cooldown counts down from 10 in handleNavigation, so the step passed here rises from
            // 0 to 10 while the menu eases in from the screen's right edge.
            int animatedX = GameUtils.easeTowards(GameConfig.screenWidth, startX, 10 - cooldown);

            drawBorderedRect(g, animatedX, startY, 240 - 20, totalHeight, 1, 0);
            startY += 10;
            animatedX += 10;

            for (int i = 0; i < optionCount; i++) {
                // Buttons are 200 px wide (220-20), so the label is centred at +100. Buttons are
                // 25 px tall on a 35 px pitch.
                drawBorderedRect(g, animatedX, startY, 220 - 20, 25, 2, 0);
                if (selectedIndex == i) {
                    drawBorderedRect(g, animatedX, startY, 220 - 20, 25, 3, 0);
                }
                g.setColor(0xF1E2D0);
                g.drawString(GameConfig2.mailMenuItems[i],
                        animatedX + 100, startY + textBaseline, Graphics.TOP | Graphics.HCENTER);
                startY += 35;
            }
            paint(g);

        } else if (state == 1) {
            // 收件箱 — 邮件列表
            int panelX = (GameConfig.screenWidth >> 1) - 120;
            int panelY = (GameConfig.screenHeight >> 1) - 160;
            drawFrame(g, panelX, panelY, 240, 320);

            int x = panelX + 8;
            int y = panelY + 8;
            drawBorderedRect(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString(GameConfig2.mailMenuItems[0], x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);

            y += 33;
            if (!guildList.hasItems()) {
                return;
            }
            if (guildList.isEmpty()) {
                g.setColor(0xffffff);
                g.drawString("没有邮件", x + 112, y + 125 - GameUtils.fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                guildList.paint(g, x, y, 240 - 16, 250, true);
            }
            if (subState == 1) {
                paint(g);
            }

        } else if (state == 2) {
            // 读邮件 — 查看信件
            drawFrame(g, screenX, screenY, 240, 320);
            // This recomputes screenX+8 and screenY+8 from the screen centre, giving the same
            // values.
            int x = ((GameConfig.screenWidth >> 1) - 120) + 8;
            int y = ((GameConfig.screenHeight >> 1) - 160) + 8;
            drawBorderedRect(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("查看信息", x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);
            y += 33;

            String senderLabel = "发件人:";
            // Width is the label plus 3 px of padding on each side. The text is drawn at x+3 to
            // match.
            int labelWidth = GameUtils.font.stringWidth(senderLabel) + 6;
            drawBorderedRect(g, x, y, labelWidth, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString(senderLabel, x + 3, y + textBaseline, Graphics.TOP | Graphics.LEFT);
            y += 33;

            boolean isFocused = false;
            if (amountIndex == 0) {
                isFocused = true;
            }
            drawBorderedRect(g, x, y, 240 - 16, 150, isFocused ? 2 : 1, 0);

            if (errorText == null) {
                g.setColor(0xffffff);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // The cursor shows while blinkTick % 10 is 6 to 9, which is 4 ticks out of 10.
                if (isFocused && Input.frameCount % 10 > 5) {
                    g.drawString("|", x + 3, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                GameScreen.drawTextBox(g, x, y, 240 - 16, 150);
            }

            // 158 is the 150 px text box plus an 8 px gap.
            y += 158;
            boolean hasFocus = false;
            if (amountIndex == 1) {
                hasFocus = true;
            }
            drawButton(g, x + 224, y, 2, "回复", hasFocus);

            if (subState == 2) {
                paint(g);
            }

        } else if (state == 3) {
            // 写信 — 编写邮件
            drawFrame(g, screenX, screenY, 240, 320);
            int x = ((GameConfig.screenWidth >> 1) - 120) + 8;
            int y = ((GameConfig.screenHeight >> 1) - 160) + 8;
            drawBorderedRect(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("写信", x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);

            y += 33;
            boolean nameFocused = false;
            if (amountIndex == 0) {
                nameFocused = true;
            }

            // "发件人:" 标签
            String senderLabel = "发件人:";
            int labelWidth = GameUtils.font.stringWidth(senderLabel) + 6;
            drawBorderedRect(g, x, y, labelWidth, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString(senderLabel, x + 3, y + textBaseline, Graphics.TOP | Graphics.LEFT);

            // "请选择好友" 按钮
            int selectX = x + labelWidth + 2;
            int selectWidth = 224 - (labelWidth + 2);
            drawBorderedRect(g, selectX, y, selectWidth, 25, 1, 0);
            g.setColor(0xffffff);
            String hint = "请选择好友";
            g.drawString(hint, x + GameUtils.font.stringWidth(hint) + 6 + 2 + 3,
                    y + textBaseline, Graphics.TOP | Graphics.LEFT);

            if (nameFocused) {
                drawIcon(g, x - 10, y + 12, true);
            }

            // 文本框
            y += 33;
            boolean textFocused = false;
            if (amountIndex == 1) {
                textFocused = true;
            }
            drawBorderedRect(g, x, y, 240 - 16, 200, textFocused ? 2 : 1, 0);

            if (errorText == null) {
                g.setColor(0xffffff);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (textFocused && Input.frameCount % 10 > 5) {
                    g.drawString("|", x + 3, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                GameScreen.drawTextBox(g, x, y, 240 - 16, 200);
            }

            y += 200 + 8;
            boolean sendFocused = false;
            if (amountIndex == 2) {
                sendFocused = true;
            }
            drawButton(g, x + 224, y, 2, "发送", sendFocused);

            if (subState == 2) {
                paint(g);
            }
        }

        // 滚动列表渲染
        if (state == 1 || state == 3 || state == 4) {
            // State 4 has no branch above, so this call is all that state draws.
            paint(g);
        }
    }

    /** 重置计时器为10并清空列表 */
    private static void startCooldownAndClearList() {
        cooldown = 10;
        guildList.clear();
    }

    /** 清除计时器并清空列表 */
    private static void stopCooldownAndClearList() {
        cooldown = 0;
        guildList.clear();
    }

    /*
     * BagScreen - menu screen handler.
     * Manages multiple sub-states: menu selection, sign-up list, shop list, gift code entry.
     */
    // ==================== Static Singleton ====================
    // ==================== Static Constants ====================
    // ==================== Static State Fields ====================
    public static byte subIndex;
    // ==================== Instance Fields ====================
    // ==================== BagScreen-Specific Fields ====================

    // ==================== Input and Paint layer ====================

    /**
     * 输入处理：菜单列表、子页、报名列表与礼包兑换。
     */
    private void handleInput2() {
        if (state == 0) {
            // Counts down once per input tick, which drives the slide-in progress used when
            // painting.
            if (cooldown > 0) cooldown--;
            // menuItems holds two strings per entry: the row title at the even index and its page
            // text at the next odd index. The row count is therefore half the array length, so 12
            // strings give 6 rows.
            int count = GameConfig2.eventMenu.length >> 1;
            if (Input.isKeyPressed(2)) {
                // 下
                if (selectedIndex < count - 1) selectedIndex++;
            } else if (Input.isKeyPressed(1)) {
                // 上
                if (selectedIndex > 0) selectedIndex--;
            } else if (Input.isRightSoftPressed()) {
                // 右软键：返回
                enterScreen(14);
            } else if (Input.isLeftSoftPressed()) {
                // 左软键：进入子页
                if (selectedIndex == 1) {
                    guildList.setLabels(GameConfig2.arenaNames, null);
                    setText(GameConfig2.eventMenu[(selectedIndex << 1) + 1], 224);
                    state = 2;
                } else if (selectedIndex == 5) {
                    // 礼包兑换
                    setText(GameConfig2.eventMenu[(selectedIndex << 1) + 1], 224);
                    state = 9;
                    // On the gift code page selectedIndex becomes the mode, 0 for code and 1 for
                    // beta account. States 1 and 2 keep it as the menu row so their page title
                    // still matches.
                    selectedIndex = 0;
                } else {
                    setText(GameConfig2.eventMenu[(selectedIndex << 1) + 1], 224);
                    state = 1;
                }
            }

        } else if (state == 1) {
            if (Input.isLeftSoftPressed()) {
                if (selectedIndex == 0) {
                    GameScreen.createRequest(189);
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                } else if (selectedIndex == 1) {
                    // 无操作
                } else if (selectedIndex == 2) {
                    // 无操作
                } else if (selectedIndex == 3) {
                    GameScreen.requestMove(227, -1);
                    refreshScreen();
                }
            } else if (Input.isRightSoftPressed()) {
                setSubState(0);
            }
        } else if (state == 2) {
            if (subState == 0) {
                guildList.moveCursor();
                int selected = guildList.getSelectedIndex();
                if (Input.isLeftSoftPressed()) {
                    // A negative index means no row is selected, so no popup opens.
                    if (selected < 0) return;
                    // The popup width fits four CJK characters plus 30 px of padding; with 12 px
                    // characters that is 78.
                    setLines(new String[]{"报名申请", "撤消报名"}, (GameUtils.cjkCharWidth << 2) + 30);
                    subState = 1;
                } else if (Input.isRightSoftPressed()) {
                    setSubState(0);
                    // Replays the slide-in when the menu list shows again.
                    cooldown = 10;
                }
            } else if (subState == 1) {
                update2();
                if (getStep() == 0) {
                    int selected = guildList.getSelectedIndex();
                    //apply join
                    if (getSelectedIndex() == 0) {
                        ByteBuffer buf = GameScreen.createRequest(187);
                        // The first byte selects apply (0) or cancel (1), and the second carries
                        // the selected list row.
                        buf.writeByte(0);
                        buf.writeByte(selected);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                    //cancel join
                    else if (getSelectedIndex() == 1) {
                        ByteBuffer buf = GameScreen.createRequest(187);
                        buf.writeByte(1);
                        buf.writeByte(selected);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                    // The list regains input whatever the popup outcome was.
                    subState = 0;
                }
            }

        } else if (state == 3) {

        } else if (state == 9) {
            // ==========================================
            // Gift code entry
            // ==========================================

            if (subState == 0) {
                // amount is the focused row: 0 the mode toggle, 1 the first input field, 2 the
                // password field (beta account mode only), and 3 the redeem button.
                if (amount == 0) {
                    // 左右切换激活码 / 内测帐号
                    if (Input.isKeyPressed(4)) {
                        // There are only two modes, so left and right both flip between 0 and 1.
                        // The mode can change only while row 0 has focus.
                        selectedIndex = (byte) (1 - selectedIndex);
                    } else if (Input.isKeyPressed(8)) {
                        selectedIndex = (byte) (1 - selectedIndex);
                    }
                } else if (amount == 1) {
                    // 输入字段：激活码 / 内测帐号
                    if (selectedIndex == 0) {
                        codeField.update();
                    } else {
                        accountField2.update();
                    }
                } else if (amount == 2) {
                    passwordField2.update();
                }
                // 数字键 8 / 2 留给输入框
                if (Input.isKeyPressed(2) && Input.getPressedKeys() != 56) {
                    // 下
                    if (amount < 3) {
                        amount++;
                        // The password row is not drawn in code mode, so moving down from row 1
                        // jumps straight to the button. Moving up from the button jumps back to
                        // row 1.
                        if (selectedIndex == 0 && amount == 2) amount++;
                    }
                } else if (Input.isKeyPressed(1) && Input.getPressedKeys() != 50) {
                    // 上
                    if (amount > 0) {
                        amount--;
                        if (selectedIndex == 0 && amount == 2) amount--;
                    }
                } else if (Input.isLeftSoftPressed()) {
                    if (amount == 3) {
                        if (selectedIndex == 0) {
                            // Checks run before anything is sent: the code needs at least 6
                            // characters, the account at least 4, and the password must not be
                            // empty. A failure shows the message popup (subState 1) and sends
                            // nothing.
                            if (codeField.getText().length() < 6) {
                                setText("错误的激活码");
                                subState = 1;
                                return;
                            }
                        } else {
                            if (accountField2.getText().length() < 4) {
                                setText("错误的内测号");
                                subState = 1;
                                return;
                            }
                            if (passwordField2.getText().equals("")) {
                                setText("密码不能为空");
                                subState = 1;
                                return;
                            }
                        }
                        // The payload is the mode byte followed by either the code string, or the
                        // account and then the password.
                        ByteBuffer buf = GameScreen.createRequest(188);
                        buf.writeByte(selectedIndex);
                        if (selectedIndex == 0) {
                            buf.writeString(codeField.getText());
                        } else {
                            buf.writeString(accountField2.getText());
                            buf.writeString(passwordField2.getText());
                        }
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        // The form stays open and the fields keep their text, so the entry can be
                        // retried without retyping.
                        subState = 0;
                        return;
                    }
                    // The left soft key does nothing unless the redeem button has focus.
                    return;
                } else if (Input.isRightSoftPressed()) {
                    setSubState(0);
                    selectedIndex = 0;
                }

            } else if (subState == 1) {
                update2();
                if (getStep() == 0) {
                    subState = 0;
                    return;
                }
            }
        } else if (state == 10) {
            update2();
            if (getStep() == 0) setSubState(0);
        }


    }

    /**
     * 绘制层：菜单列表、子页、报名列表与礼包兑换。
     *
     * @param g Graphics 上下文
     */
    private void paintScreen(Graphics g) {
        int canvasX = (GameConfig.screenWidth - 240) >> 1;
        int canvasY = (GameConfig.screenHeight - 320) >> 1;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        //community/social screen
        if (state == 0) {
            int count = GameConfig2.eventMenu.length >> 1;
            // Each row takes 35 px (a 25 px bar plus a 10 px gap), plus 10 px of top margin. For
            // example, 6 rows give 220, centred inside the 320 px layout.
            int listH = 35 * count + 10;
            int sx = canvasX + 10;
            int sy = canvasY + ((320 - listH) >> 1);

            // The x position comes from the right screen edge, the resting x and the progress 10 -
            // cooldown. Setting cooldown to 10 therefore restarts the slide-in, and at 0 the list
            // sits at rest.
            int sxAnim = GameUtils.easeTowards(GameConfig.screenWidth, sx, 10 - cooldown);
            drawBorderedRect(g, sxAnim, sy, 220, listH, 1, 0);
            sy += 10;
            sxAnim += 10;
            for (int i = 0; i < count; i++) {
                drawBorderedRect(g, sxAnim, sy, 200, 25, 2, 0);
                if (selectedIndex == i) {
                    drawBorderedRect(g, sxAnim, sy, 200, 25, 3, 0);
                }
                g.setColor(0xf1e2d0);
                // Anchor 17 is HCENTER | TOP in MIDP Graphics. The x offset of +100 is the centre
                // of the 200-wide row.
                g.drawString(GameConfig2.eventMenu[i << 1], sxAnim + 100, sy + textBaseline, 17);
                sy += 35;
            }
        } else if (state == 1) {
            drawFrame(g, canvasX, canvasY, 240, 320);

            int panelW = 224;
            int panelH = 25;
            int layerX = (GameConfig.screenWidth >> 1) - 120 + 8;
            int layerY = (GameConfig.screenHeight >> 1) - 160 + 8;
            int backOffsetX = 0;
            // 标题底板
            int y = layerY;
            drawBorderedRect(g, layerX + 0, y, panelW, panelH, 1, backOffsetX);

            // 标题文字（当前选中项）
            g.setColor(0xffffff);
            g.drawString(GameConfig2.eventMenu[selectedIndex << 1], layerX + (panelW >> 1), y + textBaseline, 17);

            // 33 px is the 25 px title bar plus an 8 px gap; below, 208 is the 200 px content box
            // plus 8.
            y += 33;
            panelH = 200;

            // 内容框
            drawBorderedRect(g, layerX + 0, y, panelW, panelH, 1, backOffsetX);

            // 文本内容
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            renderText(g, layerX + 0, y, panelW, panelH, 0xffffff);

            y += 208;

            String btnLabel = "进入";
            if (selectedIndex == 0) btnLabel = "签到";
            else if (selectedIndex == 3) btnLabel = "自动寻路";
            drawWideButton(g, layerX + (panelW >> 1), y, 1, btnLabel, true);
            return;

            //sign-up list screen
        } else if (state == 2) {
            drawFrame(g, canvasX, canvasY, 240, 320);

            int panelW = 224;
            int panelH = 25;
            int layerX = (GameConfig.screenWidth >> 1) - 120 + 8;
            int layerY = (GameConfig.screenHeight >> 1) - 160 + 8;
            int backOffsetX = 0;
            // 标题底板
            int y = layerY;
            drawBorderedRect(g, layerX + 0, y, panelW, panelH, 1, backOffsetX);
            // 标题文字（当前选中项）
            g.setColor(0xffffff);
            g.drawString(GameConfig2.eventMenu[selectedIndex << 1], layerX + (panelW >> 1), y + textBaseline, 17);

            y += 33;
            // With no entries this returns before the result box and the popup are painted.
            if (!guildList.hasItems()) return;
            panelH = 150;
            if (!guildList.isEmpty()) {
                guildList.paint(g, layerX + 0, y, panelW, panelH, true);
            }

            y += 158;
            panelH = 75;

            drawBorderedRect(g, canvasX + 8, y, panelW, panelH, 0, 0);
            renderText(g, canvasX + 8, y, panelW, panelH, 0xffffff);

            // The popup is drawn only while it is open.
            if (subState != 0) paint(g);
            return;
            //gift code screen
        } else if (state == 9) {
            drawFrame(g, canvasX, canvasY, 240, 320);

            int panelW = 224;
            int panelH = 25;
            int layerX = (GameConfig.screenWidth >> 1) - 120 + 8;
            int layerY = (GameConfig.screenHeight >> 1) - 160 + 8;
            int backOffsetX = 0;
            // 标题底板
            int y = layerY;
            drawBorderedRect(g, layerX + 0, y, panelW, panelH, 1, backOffsetX);
            g.setColor(0xffffff);
            // Index 10 is the title of row 5 (5 << 1). It is fixed here because selectedIndex
            // holds the code/account mode on this page, not the menu row.
            g.drawString(GameConfig2.eventMenu[10], layerX + (panelW >> 1), y + textBaseline, 17);
            y += 33;

            // 输入标题（根据当前模式显示不同提示文字）
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, (selectedIndex == 0) ? "输入礼包激活码" : "输入内测帐号",
                    GameConfig.screenWidth >> 1, y, 17, 0, 0xffffff, 0);
            // 左右箭头提示（焦点在模式切换行时显示）
            if (amount == 0) {
                // frameTick % 5 nudges each arrow outward by 0 to 4 px, making them pulse.
                GameUtils.drawArrow(g, layerX - (Input.frameCount % 5), y + 12, 6, 0, 0xffffff);
                GameUtils.drawArrow(g, layerX + 224 - 20 + (Input.frameCount % 5), y + 12, 2, 0, 0xffffff);
            }
            y += panelH;

            // amount==1 表示焦点在输入框
            if (selectedIndex == 0) {
                codeField.paint(g, layerX + 10, y, 204, 25, amount == 1);
            } else {
                accountField2.paint(g, layerX + 10, y, 204, 25, amount == 1);
            }
            // 光标图标（在输入框左侧显示）
            if (amount == 1) {
                drawIcon(g, layerX - 14, y + 12, true);
            }
            y += panelH;

            // 密码输入（仅内测帐号模式显示）
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (selectedIndex == 1) {
                GameUtils.drawTextWithShadow(g, "输入内测号密码", GameConfig.screenWidth >> 1, y, 17, 0, 0xffffff, 0);
                y += panelH;
                passwordField2.paint(g, layerX + 10, y, 204, 25, amount == 2);
                if (amount == 2) {
                    drawIcon(g, layerX - 14, y + 12, true);
                }
            } else {
                // Code mode still skips the password row's height so the button stays at the same
                // y in both modes.
                y += panelH;
            }

            y += 8;
            // 确认按钮：amount==3 表示按钮获得焦点
            y += 25;
            drawWideButton(g, layerX + (panelW >> 1), y, 1, "兑换礼品", amount == 3);
            y += 33;

            // 处理结果面板
            panelH = 25 * ((320 - y - 16) / 25);
            drawBorderedRect(g, canvasX + 8, y, panelW, panelH, 0, 0);
            renderText(g, canvasX + 8, y, panelW, panelH, 0xffffff);
        } else {
            return;
        }

        // Only states 0 and 9 reach this call; states 1 and 2 return earlier and any other state
        // draws nothing.
        paint(g);
    }

    /**
     * 回到子状态 0 并重新播放滑入动画。
     */
    private static void resetAfterAction() {
        subState = 0;
        cooldown = 0xA;
    }

    /**
     * 重置列表状态并清空面板与目标。
     */
    private static void leaveActionResult() {
        cooldown = 0;
        loginStep = 0;
        subIndex = 0;
        disposePanels();
        setTarget((Item) null, (String) null);
    }


    /**
     * Shop list navigation and purchase handling.
     */
    private void handleItemInput() {

        // Nothing is handled until the category ids exist; inputBuffer and itemNames2 are read as
        // parallel arrays.
        if (inputBuffer == null) return;

        if (subState == 0) {
            if (cooldown > 0) cooldown--;
            if (Input.isKeyPressed(2)) {
                // 下
                if (selectedIndex < inputBuffer.length - 1) selectedIndex++;
            } else if (Input.isKeyPressed(1)) {
                // 上
                if (selectedIndex > 0) selectedIndex--;
            } else if (Input.isLeftSoftPressed()) {
                // 左软键：请求所选分类的物品
                subState = 1;
                // The item panel is cleared before the request so the previous category's items
                // are not shown while the reply is pending.
                panels[0].reset();
                ByteBuffer buf = GameScreen.createRequest(0x1b);
                buf.writeByte(inputBuffer[selectedIndex]);
                GameScreen.connection.send();
                GameScreen.startTimer();
            } else if (Input.isRightSoftPressed()) {
                // 右软键：返回
                enterScreen(14);
            }

            //item details
        } else if (subState == 1) {
            // While the item panel is open, state tracks the overlay: 0 browsing, 1 the
            // buy/details popup, 2 the quantity picker, 3 a message, and 0x14 waiting on the item
            // details.
            if (state == 0) {
                int prevIdx = panels[0].getIndex();
                panels[0].moveCursor();
                int currIdx = panels[0].getIndex();
                // The target is updated only when the cursor actually moves, not on every tick.
                if (prevIdx != currIdx) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (Input.isLeftSoftPressed()) {
                    Item selectedItem = panels[0].getCurrentItem();
                    // Empty slots and entries with a negative itemId do not open the buy popup.
                    if (selectedItem != null && selectedItem.itemId >= 0) {
                        // 选择物品后弹出 [购买][物品详情]
                        setLines(new String[]{"购买", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                } else if (Input.isRightSoftPressed()) {
                    subState = 0;
                    disposePanels();
                }

            } else if (state == 1) {
                update2();
                if (getStep() == 0) {
                    int selected = getSelectedIndex();
                    // -1 means the popup was dismissed without a choice.
                    if (selected == -1) {
                        setSubState(0);
                        return;
                    }
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        int maxQty = 0;
                        // The item's stackable field serves as the currency index: 0 is gold and 1
                        // is silver. Any other value leaves maxQty at 0 and shows the shortage
                        // message.
                        byte currencyType = item.stackable;
                        int price = item.price;
                        // A zero price is capped at 99 and never reaches the division below.
                        // Otherwise maxQty is the floor of balance over price, so 250 gold at
                        // price 30 allows 8.
                        if (price == 0) {
                            maxQty = 99;
                        } else if (currencyType == 0) {
                            maxQty = GameScreen.gold / price;
                        } else if (currencyType == 1) {
                            maxQty = GameScreen.silver / price;
                        }
                        if (maxQty == 0) {
                            // currencyNames is indexed by the same currency value.
                            setText(GameConfig2.currencyNames[currencyType] + "不够，无法购买");
                            setSubState(3);
                        } else {
                            String priceStr = item.describeEnhance();
                            setTradeInfo(0, priceStr, item.bindState, maxQty, currencyType, price);
                            setSubState(2);
                        }
                    } else if (menuChoice == 1) {
                        ByteBuffer buf = GameScreen.createRequest(0x1c);
                        buf.writeInt(item.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        state = 0x14;
                    }
                }

                //common item/property purchase
            } else if (state == 2) {
                update2();
                if (getStep() == 0) {
                    // Only a positive index counts as a chosen quantity. 0 or -1 sends nothing,
                    // and the list is shown again either way.
                    if (getSelectedIndex() > 0) {
                        Item item = panels[0].getCurrentItem();
                        int itemId = item.itemId;
                        int quantity = getSelectedIndex();
                        System.out.println("shopping num = " + quantity);
                        ByteBuffer buf = GameScreen.createRequest(0x1d);
                        buf.writeByte(loginStep);
                        buf.writeInt(itemId);
                        // The quantity goes out as one byte; the picker cap of 99 above keeps
                        // unpriced items well within that.
                        buf.writeByte(quantity);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                    setSubState(0);
                }


            } else if (state == 3) {
                update2();
                if (getStep() == 0) {
                    setSubState(0);
                }

            } else if (state == 0x14) {
                update2();
                if (getStep() == 0) {
                    setSubState(0);
                }
            }
        }
    }

    /**
     * Paints the shop category list and the selected entry's item slot.
     */
    private void paintItemList(Graphics g) {

        if (inputBuffer == null) return;

        // Shift binds looser than subtraction, so sx is (screenWidth - 240) >> 1, centring the
        // 240-wide layout; for example, a 320-wide screen gives 40.
        int panelW = 240, sx = GameConfig.screenWidth - panelW >> 1, sy = (GameConfig.screenHeight - 320) >> 1;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (subState == 0) {
            int count = inputBuffer.length;
            int listH = 35 * count + 10;
            int listY = sy + ((320 - listH) >> 1);
            int listX = GameUtils.easeTowards(GameConfig.screenWidth, sx + 10, 10 - cooldown);
            drawBorderedRect(g, listX, listY, 220, listH, 1, 0);
            int rowY = listY + 10;
            listX += 10;
            for (int i = 0; i < count; i++) {
                drawBorderedRect(g, listX, rowY, 200, 25, 2, 0);
                if (selectedIndex == i) {
                    drawBorderedRect(g, listX, rowY, 200, 25, 3, 0);
                }
                g.setColor(0xffffff);
                // itemNames2 must be at least as long as inputBuffer, since it is indexed by the
                // same row.
                g.drawString(itemNames2[i], listX + 100, rowY + textBaseline, 17);
                rowY += 35;
            }
            GameScreen.drawSoftKeys(g, 0, 1, GameConfig2.cellStyle);

        } else if (subState == 1) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int panW = panelW;
            drawFrame(g, sx, sy, panW, 320);
            int btnW = panW - 16;
            int btnH = 25;
            int x = sx + 8;
            int btnY = sy + 8;
            int oy = 0;
            drawBorderedRect(g, x, btnY, btnW, btnH, 1, oy);
            g.setColor(0xffffff);
            g.drawString(itemNames2[selectedIndex], x + (btnW >> 1), btnY + textBaseline, 17);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            btnY += 33;
            Item currentItem = panels[0].getCurrentItem();
            if (currentItem != null) {
                drawItemSlot(g, sx, btnY, 240, true, currentItem.stackable, currentItem.price);
            }
            // The overlay is painted only when a popup step is active.
            if (state != 0) paint(g);
        }
    }

    /**
     * 重置列表状态并清空面板与目标。
     */
    private static void clearShopList() {
        cooldown = 0;
        loginStep = 0;
        subIndex = 0;
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    /**
     * Paints the shop category list and the selected item's details.
     */
    private void paintItemDetail(Graphics g) {
        if (inputBuffer == null) return;
        int panelW = 240, sx = GameConfig.screenWidth - panelW >> 1, sy = (GameConfig.screenHeight - 320) >> 1;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (subState == 0) {
            int count = inputBuffer.length;
            int listH = 35 * count + 10;
            int listY = sy + ((320 - listH) >> 1);
            int listX = GameUtils.easeTowards(GameConfig.screenWidth, sx + 10, 10 - cooldown);
            drawBorderedRect(g, listX, listY, 220, listH, 1, 0);
            int rowY = listY + 10;
            listX += 10;
            for (int i = 0; i < count; i++) {
                drawBorderedRect(g, listX, rowY, 200, 25, 2, 0);
                if (selectedIndex == i) {
                    drawBorderedRect(g, listX, rowY, 200, 25, 3, 0);
                }
                g.setColor(0xffffff);
                g.drawString(itemNames2[i], listX + 100, rowY + textBaseline, 17);
                rowY += 35;
            }
            GameScreen.drawSoftKeys(g, 0, 1, GameConfig2.cellStyle);
            return;
        }
        if (subState == 1) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            /**名字背景*/
            int panW = panelW;
            drawFrame(g, sx, sy, panW, 320);

            int btnW = panW - 16;
            int btnH = 25;
            int x = sx + 8;
            int btnY = sy + 8;
            int oy = 0;
            drawBorderedRect(g, x, btnY, btnW, btnH, 1, oy);
            g.setColor(0xffffff);
            g.drawString(itemNames2[selectedIndex], x + (btnW >> 1), btnY + textBaseline, 17);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            btnY += 33;
            // The quantity step shows a text box in place of the item panel and skips the popup
            // paint.
            if (state == 2) {
                GameScreen.drawTextBox(g, x, btnY, 224, 262);
                return;
            }
            Item currentItem = panels[0].getCurrentItem();
            if (currentItem != null) {
                // Returning here also skips the popup overlay while the panel is empty.
                if (!panels[0].hasItems()) return;
                panels[0].paint(g, sx + 8, btnY, 224, 79, true);
                btnY += 87;
                x = sx + 8;
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(g, new StringBuffer().append("道具价格:").append(currentItem.price).append("点").toString(),
                        x, btnY, 20, 0, 0xffffff, 0);
                btnY += 25;
                // A negative value means the balance has not arrived yet, so a placeholder is
                // shown instead of a number.
                GameUtils.drawTextWithShadow(g, new StringBuffer().append("剩余点数:").append((GameScreen.pendingDirection < 0) ? "查询中" : new StringBuffer().append(GameScreen.pendingDirection).append("点").toString()).toString(),
                        x, btnY, 20, 0, 0xffffff, 0);
                btnY += 25;
                btnY += 8;
                drawSelectedItem(g, sx + 8, btnY, 224, -1, 0);
            }
            if (state != 0) {
                paint(g);
            }
        }
    }

    /**
     * Initialize scroll state.
     */
    private void initScroll() {

        firstRow = 0;
        cursorTick = 0;
        lastTick = 0;
        isPaused = false;
        // The list area is the screen minus two 25 px bars and a 5 px margin, so a 320 px screen
        // gives 265 px, or 10 rows.
        int listH = GameConfig.screenHeight - 25 - 25 - 5;
        visibleLines = (byte) (listH / 25);
        GameScreen.resumeTips();
    }

    public static byte cursor;
    public static byte cursorOffset;
    public static byte emoteIndex;
    public static byte mode;
    public static byte filterMode;

    // Key handling for the chat list and its sub-screens (menu, shield settings, emotes, items).
    private void handleChatInput() {
        // Branches that end by returning to the send form set this and fall through to the single
        // setCurrent at the end.
        Display display;
        if (state == 0) {
            if (Input.isKeyPressed(4)) {
                System.out.println("bb");
                this.firstRow = 0;
                lastTick = 0;
                isPaused = false;
                // Channel index wraps in both directions over channelNames.
                channel--;
                if (channel < 0) {
                    channel = (byte) (channelNames.length - 1);
                }
                // Channel 0 shows every channel, so entering it clears all unread flags. Other
                // channels clear only their own.
                if (channel == 0) {
                    for (int ch = 0; ch < unread.length; ch++) {
                        unread[ch] = 0;
                    }
                } else if (unread[channel] > 0) {
                    unread[channel] = 0;
                }
            } else if (Input.isKeyPressed(8)) {
                this.firstRow = 0;
                lastTick = 0;
                isPaused = false;
                channel++;
                if (channel > channelNames.length - 1) {
                    channel = 0;
                }
                if (channel == 0) {
                    for (int ch = 0; ch < unread.length; ch++) {
                        unread[ch] = 0;
                    }
                } else if (unread[channel] > 0) {
                    unread[channel] = 0;
                }
            }
            // cursorTick restarts on each scroll key. After 100 frames without scrolling, the list
            // unpauses and jumps back to the newest message.
            if (isPaused) {
                cursorTick++;
                if (cursorTick > 100) {
                    cursorTick = 0;
                    isPaused = false;
                }
                // Back while paused only resumes live updates; it does not leave the screen.
                if (Input.isRightSoftPressed()) {
                    isPaused = false;
                }
            } else if (Input.isRightSoftPressed()) {
                changeScreen((byte) 14);
                channel = 0;
            }
            if (!isPaused) {
                // Copy the channel's ring buffer, newest message first, into the visible rows.
                int slot;
                // For example, gridItems 0 wraps to slot 29, the last slot written.
                if ((slot = gridItems[channel] - 1) < 0) {
                    slot += 30;
                }
                for (int row = 0; row < rowLines.length; row++) {
                    rowLines[row] = messageTexts[channel][slot];
                    rowSenders[row] = cellLabels[channel][slot];
                    rowSenderIds[row] = cellValues[channel][slot];
                    // The source channel is looked up by slot alone, not by channel and slot.
                    rowChannels[row] = messageColors[slot];
                    rowItems[row] = cellCosts[channel][slot];
                    if (--slot < 0) {
                        slot += 30;
                    }
                }
                // While live, the selection and scroll position stay pinned to the newest message.
                this.firstRow = 0;
                lastTick = 0;
            }
            // Moves the selection one row toward newer messages, which are drawn lower, and
            // scrolls the window down if the selection leaves it.
            if (Input.isKeyPressed(2)) {
                if (channelEnabled[channel] == 0) {
                    cursor = 0;
                    cursorOffset = 0;
                    return;
                }
                isPaused = true;
                cursorTick = 0;
                if (lastTick > 0) {
                    lastTick--;
                }
                if (lastTick < this.firstRow) {
                    this.firstRow = lastTick;
                    return;
                }
                return;
            }
            // Moves the selection one row toward older messages, which are drawn higher.
            if (Input.isKeyPressed(1)) {
                if (channelEnabled[channel] == 0) {
                    cursor = 0;
                    cursorOffset = 0;
                    return;
                }
                isPaused = true;
                cursorTick = 0;
                int lineCount = 0;
                String[] lines;
                for (int row = this.firstRow; row <= lastTick && (lines = rowLines[row]) != null; row++) {
                    lineCount += lines.length;
                }
                int moved = 0;
                // Rows stop at index 29 or at the first empty row, whichever comes first.
                if (lastTick < 29 && rowLines[lastTick + 1] != null) {
                    lastTick++;
                    moved = 1;
                }
                if (moved != 0 && rowLines[lastTick] != null) {
                    int total = lineCount + rowLines[lastTick].length;
                    // Drops rows from the bottom until the lines up to the new selection fit. For
                    // example, with visibleLines 8, three-line rows, firstRow 0 and the selection
                    // moving from 1 to 2: 6 + 3 = 9 > 8, so row 0 is dropped, leaving 6 lines and
                    // firstRow 1.
                    while (total > visibleLines) {
                        total -= rowLines[this.firstRow].length;
                        this.firstRow++;
                    }
                }
                return;
            }
            if (Input.isKeyPressed(65536)) {
                byte target;
                // From channel 0 the form is opened with channel -1.
                if ((target = channel) == 0) {
                    target = -1;
                }
                SendForm form;
                String name;
                int id;
                byte targetChannel;
                // In channel 1 the form is addressed to pendingName/pendingId with channel 0.
                if (target == 1) {
                    form = chatForm;
                    name = pendingName;
                    id = pendingId;
                    targetChannel = 0;
                } else {
                    form = chatForm;
                    name = null;
                    id = 0;
                    targetChannel = target;
                }
                form.open(name, id, targetChannel);
                XMessage.display.setCurrent(chatForm);
                if (isPaused) {
                    isPaused = false;
                }
                return;
            }
            if (Input.isLeftSoftPressed()) {
                int itemId = rowItems[lastTick];
                if (channelEnabled[channel] == 0) {
                    return;
                }
                // Messages whose sender id is zero or negative open no menu.
                if (rowSenderIds[lastTick] <= 0) {
                    return;
                }
                // A message the player sent offers only the item entry (if an item is attached)
                // plus the shield settings.
                if (SceneManager.playerObject.uid== rowSenderIds[lastTick]) {
                    String[] options;
                    String[] target;
                    int index;
                    if (itemId >= 0) {
                        options = new String[2];
                        options[0] = "\u67e5\u770b\u7269\u54c1";
                        target = options;
                        index = 1;
                    } else {
                        options = new String[1];
                        target = options;
                        index = 0;
                    }
                    // Shield settings is always the last entry. Its index depends on whether an
                    // item is attached.
                    target[index] = "\u5c4f\u853d\u8bbe\u7f6e";
                    String[] menu = options;
                    setLines(menu, (GameUtils.cjkCharWidth << 2) + 30);
                    state = 1;
                    return;
                }
                String first = "\u56de\u590d";
                if (channel == 0) {
                    first = "\u79c1\u804a";
                }
                String[] options;
                String[] target;
                int index;
                if (itemId >= 0) {
                    options = new String[7];
                    options[0] = first;
                    options[1] = "\u67e5\u770b\u8d44\u6599";
                    options[2] = "\u67e5\u770b\u7269\u54c1";
                    options[3] = "\u7ec4\u961f";
                    options[4] = "\u4ea4\u6613";
                    options[5] = "\u52a0\u4e3a\u597d\u53cb";
                    target = options;
                    index = 6;
                } else {
                    options = new String[6];
                    options[0] = first;
                    options[1] = "\u67e5\u770b\u8d44\u6599";
                    options[2] = "\u7ec4\u961f";
                    options[3] = "\u4ea4\u6613";
                    options[4] = "\u52a0\u4e3a\u597d\u53cb";
                    target = options;
                    index = 5;
                }
                target[index] = "\u5c4f\u853d\u8bbe\u7f6e";
                String[] menu = options;
                setLines(menu, (GameUtils.cjkCharWidth << 2) + 30);
                state = 1;
                return;
            }
            if (!Input.isKeyPressed(16)) {
                return;
            }
            // Falls through to the shared setCurrent at the end of the method.
            chatForm.open(null, 0, channel);
            display = XMessage.display;
        } else {
            if (state == 1) {
                update2();
                // Acts only once the menu has closed. A choice of -1 means it was dismissed, and
                // the list is resumed.
                if (busy == 0) {
                    if (menuChoice != -1) {
                        int senderId = rowSenderIds[lastTick];
                        int itemId = rowItems[lastTick];
                        // Entries after the "view item" one move down by one when the message carries an item.
                        int itemShift = 0;
                        if (itemId >= 0) {
                            itemShift = 1;
                        }
                        if (menuChoice == 0) {
                            byte nextState;
                            // For the player's own message, choice 0 is the item entry when an
                            // item is attached, otherwise the shield settings.
                            if (SceneManager.playerObject.uid== senderId) {
                                if (itemId >= 0) {
                                    ByteBuffer request;
                                    (request = GameScreen.createRequest(22)).writeByte(-1);
                                    request.writeInt(itemId);
                                    request.writeInt(senderId);
                                    GameScreen.connection.send();
                                    GameScreen.startTimer();
                                } else {
                                    // Without an item the only entry is the shield settings.
                                    state = 2;
                                    cursor = 0;
                                    return;
                                }
                                nextState = 0;
                            } else {
                                String name = rowSenders[lastTick];
                                chatForm.open(name, senderId, 0);
                                XMessage.display.setCurrent(chatForm);
                                if (isPaused) {
                                    isPaused = false;
                                }
                                nextState = 0;
                            }
                            state = nextState;
                            return;
                        }
                        // Choice 1 is the shield settings for the player's own message (only
                        // reachable with an item), otherwise request 10 for the sender.
                        if (menuChoice == 1) {
                            if (SceneManager.playerObject.uid== senderId) {
                                state = 2;
                                cursor = 0;
                                return;
                            }
                            ByteBuffer request;
                            (request = GameScreen.createRequest(10)).writeInt(senderId);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                        } else if (menuChoice == 2 + itemShift) {
                            ByteBuffer request;
                            (request = GameScreen.createRequest(89)).writeInt(senderId);
                            GameScreen.connection.send();
                            GameScreen.addTip("\u53d1\u9001\u4e86\u7ec4\u961f\u9080\u8bf7");
                        } else if (menuChoice == 3 + itemShift) {
                            ByteBuffer request;
                            (request = GameScreen.createRequest(33)).writeInt(senderId);
                            GameScreen.connection.send();
                        } else if (menuChoice == 4 + itemShift) {
                            ByteBuffer request;
                            (request = GameScreen.createRequest(86)).writeInt(senderId);
                            GameScreen.connection.send();
                        } else {
                            if (menuChoice == 5 + itemShift) {
                                state = 2;
                                cursor = 0;
                                return;
                            }
                            // The only choice left is 2 with an item attached, which is the item
                            // entry.
                            if (menuChoice != 2) {
                                return;
                            }
                            if (itemId >= 0) {
                                ByteBuffer request;
                                (request = GameScreen.createRequest(22)).writeByte(-1);
                                request.writeInt(itemId);
                                request.writeInt(senderId);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                            }
                        }
                        state = 0;
                        return;
                    }
                    state = 0;
                    return;
                }
                return;
            }
            if (state == 2) {
                if (Input.isKeyPressed(1)) {
                    if (cursor > 0) {
                        cursor--;
                        return;
                    }
                    return;
                }
                if (Input.isKeyPressed(2)) {
                    // Cursor 0..4 maps to shielded[1]..shielded[5].
                    if (cursor < 4) {
                        cursor++;
                        return;
                    }
                    return;
                }
                if (!Input.isKeyPressed(4) && !Input.isKeyPressed(8)) {
                    if (!Input.isLeftSoftPressed() && !Input.isRightSoftPressed()) {
                        return;
                    }
                    // One bit per channel 1..5.
                    GameScreen.createRequest(131).writeByte((byte) (shielded[1] << 0 | shielded[2] << 1 | shielded[3] << 2 | shielded[4] << 3 | shielded[5] << 4));
                    GameScreen.connection.send();
                    state = 0;
                    cursor = 0;
                    return;
                }
                if (cursor == 0) {
                    // Toggling with 1 - x keeps each flag at 0 or 1 only if it already was.
                    shielded[1] = (byte) (1 - shielded[1]);
                    return;
                }
                if (cursor == 1) {
                    shielded[2] = (byte) (1 - shielded[2]);
                    return;
                }
                if (cursor == 2) {
                    shielded[3] = (byte) (1 - shielded[3]);
                    return;
                }
                if (cursor == 3) {
                    shielded[4] = (byte) (1 - shielded[4]);
                    return;
                }
                if (cursor == 4) {
                    shielded[5] = (byte) (1 - shielded[5]);
                    return;
                }
                return;
            }
            if (state == 3) {
                if (Input.isKeyPressed(8)) {
                    // Range 0..7 matches the eight emotes drawn by paintChat.
                    if (emoteIndex < 7) {
                        emoteIndex++;
                        return;
                    }
                    return;
                }
                if (Input.isKeyPressed(4)) {
                    if (emoteIndex > 0) {
                        emoteIndex--;
                        return;
                    }
                    return;
                }
                if (Input.isLeftSoftPressed()) {
                    // For example, emote 3 inserts "/b03". Fire and back both return to the send
                    // form.
                    chatForm.appendText(new StringBuffer().append("/b0").append(emoteIndex).toString());
                } else if (!Input.isRightSoftPressed()) {
                    return;
                }
                display = XMessage.display;
            } else {
                if (state != 4) {
                    return;
                }
                int oldIndex = panels[0].getIndex();
                int action = panels[0].moveCursor();
                // A changed selection refreshes the item details. Action 2 is handled only when
                // the selection did not move.
                if (oldIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                } else if (action == 2) {
                    showPrompt(7);
                }
                if (Input.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    if (item != null) {
                        System.out.println(new StringBuffer().append("OK bag.id=").append(item.itemId).toString());
                    }
                    // Only items with an id of 0 or more are inserted, but fire returns to the
                    // send form either way.
                    if (item != null && item.itemId >= 0) {
                        chatForm.setInsertedItem(item.itemId, item.name);
                    }
                    display = XMessage.display;
                } else {
                    if (!Input.isRightSoftPressed()) {
                        return;
                    }
                    display = XMessage.display;
                }
            }
        }
        // Reached by key 16 on the list, and by fire or back in the emote and item screens.
        display.setCurrent(chatForm);
    }

    // Draws the channel tabs and message list, or the current sub-screen.
    private void paintChat(Graphics graphics) {
        // States 2 to 4 replace the list entirely. State 1 draws the list and then the menu over
        // it.
        if (state != 0 && state != 1) {
            if (state == 2) {
                int left = 0;
                int top = 0;
                int pad = 0;
                drawFrame(graphics, 0, 0, 240, 320);
                drawBorderedRect(graphics, 8, 6, 224, 25, 1, 0);
                graphics.setColor(16777215);
                graphics.drawString("\u5c4f\u853d\u8bbe\u7f6e", 120, 0 + textBaseline, 17);
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u79c1\u804a:", 10, 80, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[1] == 0 ? "\u5f00" : "\u5173", 180, 80, 17, 0, 16777215, 0);
                if (cursor == 0) {
                    // frameCount % 3 shifts each arrow outward by 0 to 2 pixels, so the pair
                    // pulses.
                    GameScreen.drawArrow(graphics, 140 - Input.frameCount % 3, 93, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + Input.frameCount % 3, 93, 2, 0, 16777215);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u666e\u901a:", 10, 110, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[2] == 0 ? "\u5f00" : "\u5173", 180, 110, 17, 0, 16777215, 0);
                if (cursor == 1) {
                    GameScreen.drawArrow(graphics, 140 - Input.frameCount % 3, 123, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + Input.frameCount % 3, 123, 2, 0, 16777215);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u961f\u4f0d:", 10, 140, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[3] == 0 ? "\u5f00" : "\u5173", 180, 140, 17, 0, 16777215, 0);
                if (cursor == 2) {
                    GameScreen.drawArrow(graphics, 140 - Input.frameCount % 3, 153, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + Input.frameCount % 3, 153, 2, 0, 16777215);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u516c\u4f1a:", 10, 170, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[4] == 0 ? "\u5f00" : "\u5173", 180, 170, 17, 0, 16777215, 0);
                if (cursor == 3) {
                    GameScreen.drawArrow(graphics, 140 - Input.frameCount % 3, 183, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + Input.frameCount % 3, 183, 2, 0, 16777215);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u4e16\u754c:", 10, 200, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[5] == 0 ? "\u5f00" : "\u5173", 180, 200, 17, 0, 16777215, 0);
                if (cursor == 4) {
                    GameScreen.drawArrow(graphics, 140 - Input.frameCount % 3, 213, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + Input.frameCount % 3, 213, 2, 0, 16777215);
                }
                return;
            }
            if (state == 3) {
                int left = 0;
                int top = 0;
                int pad = 0;
                drawFrame(graphics, 0, 0, 240, 320);
                drawBorderedRect(graphics, 8, 6, 224, 25, 1, 0);
                graphics.setColor(16777215);
                graphics.drawString("\u63d2\u5165\u8868\u60c5", 120, 0 + textBaseline, 17);
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u8868\u60c5:", 10, 80, 20, 0, 16777215, 0);
                // Emotes are 16 pixels apart from x = 107, and the cursor sits 12 pixels to the
                // left of the selected one.
                for (int emote = 0; emote < 8; emote++) {
                    GameScreen.drawStackedTile(graphics, 107 + emote * 16, 85, emote);
                    if (emoteIndex == emote) {
                        GameScreen.drawHand(graphics, 107 + emote * 16 - 12, 93, true);
                    }
                }
                return;
            }
            if (state == 4) {
                int pad = 0;
                // Centres the 240x320 panel. The offsets go negative on screens smaller than
                // 240x320.
                int left = GameConfig.screenWidth - 240 >> 1;
                int top = GameConfig.screenHeight - 320 >> 1;
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawFrame(graphics, left, top, 240, 320);
                int titleX = left + 8;
                int titleY = top + 8;
                int tabOffset = 0;
                int rowOffset = 0;
                drawBorderedRect(graphics, titleX, titleY, 224, 25, 1, 0);
                graphics.setColor(16777215);
                graphics.drawString("\u63d2\u5165\u7269\u54c1", titleX + 112, titleY + textBaseline, 17);
                int y = titleY + 33;
                Item item;
                if ((item = panels[0].getCurrentItem()) != null) {
                    drawSelectedItem(graphics, left + 8, y, 224, -1, 0);
                }
            }
            return;
        }
        int width = GameConfig.screenWidth;
        int left = GameConfig.screenWidth - width >> 1;
        int top = GameConfig.screenHeight - 320 >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, left, top, width, 320);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(547435);
        graphics.drawRoundRect(left, top, width - 1, 319, 3, 3);
        graphics.setColor(0);
        graphics.drawRoundRect(left + 1, top + 1, width - 3, 317, 3, 3);
        // The selected tab is twice as wide and shows the full channel name.
        int tabWidth = width / (channelNames.length + 1);
        int tabOffset = 0;
        int tabX = left;
        int y = top;
        for (int ch = 0; ch < channelNames.length; ch++) {
            int x;
            int w;
            if (ch == channel) {
                drawTab(graphics, tabX, y, tabWidth << 1, 25, true);
                graphics.setColor(colorOf(channel));
                graphics.drawString(channelNames[ch], tabX + tabWidth, y + textBaseline, 17);
                x = tabX;
                w = tabWidth << 1;
            } else {
                drawTab(graphics, tabX, y, tabWidth, 25, false);
                graphics.setColor(5592405);
                // Unread channels blink in their colour for 2 of every 4 frames.
                if (unread[ch] > 0 && (Input.frameCount & 3) < 2) {
                    graphics.setColor(colorOf((byte) ch));
                }
                graphics.drawString(String.valueOf(channelNames[ch].charAt(0)), tabX + (tabWidth >> 1), y + textBaseline, 17);
                x = tabX;
                w = tabWidth;
            }
            tabX = x + w;
        }
        y += 33;
        int rowOffset = 0;
        // A shielded channel shows a notice instead of its messages.
        if (shielded[channel] <= 0) {
            int listTop = y;
            // Rows are laid out bottom-up from the end of the visible area.
            int lineY = y + visibleLines * 25;
            int shownLines = 0;
            String[] lines;
            for (int row = this.firstRow; row < 30 && (lines = rowLines[row]) != null; row++) {
                lineY -= lines.length * 25;
                if (lastTick == row) {
                    drawTiledImage(graphics, left + 3, lineY, width - 6, lines.length * 25, 3);
                }
                // The clip hides the part of the topmost row that rises above the list area.
                graphics.setClip(left, listTop, width, visibleLines * 25);
                Graphics target;
                byte colorChannel;
                // The combined channel 0 colours each row by its source channel. Other channels
                // use their own colour.
                if (channel == 0) {
                    target = graphics;
                    colorChannel = rowChannels[row];
                } else {
                    target = graphics;
                    colorChannel = channel;
                }
                target.setColor(colorOf(colorChannel));
                for (int line = 0; line < lines.length; line++) {
                    drawRichText(graphics, lines[line], left + 3, lineY + line * 25, 25, textBaseline);
                }
                // Stops once the visible area is filled, so at most one row is partly clipped.
                if ((shownLines += lines.length) >= visibleLines) {
                    break;
                }
            }
            // The scroll bar uses the channel's message count and the selected row.
            drawProgressBar(graphics, left + width - 8, listTop + 2, 4, visibleLines * 25 - 4, channelEnabled[channel], lastTick);
        } else {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("\u9891\u9053\u5df2\u88ab\u5c4f\u853d", left + (width >> 1), y + 120 - GameUtils.fontHeight, 17);
        }
        if (state == 1) {
            paint(graphics);
        }
    }

    /*
     * Modal overlay screens for dungeon selection, team browsing and NPC task acceptance; all state is
     * static, so only one of these overlays is live at a time.
     */
	
	// Draws text with inline markup: "/bNN" tile, "/hNN" image band, "/iNNN" icon, "/vN" badge with digit.
	public static final void drawRichText(Graphics g, String text, int x, int baseY, int height, int yOffset) {
		// Each escape has a fixed length: "/bNN" and "/hNN" take 4 chars, "/iNNN" 5, "/vN" 3. On a
		// non-digit or an escape cut off at the end of the string, the id keeps whatever digits
		// parsed (0 if none) and the index still advances, which can end the loop early.
		int len = text.length();
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			if (c != '/') {
				g.drawChar(c, x, baseY + yOffset, 20);
				x += g.getFont().charWidth(c);
				i++;
			} else if (i == len - 1) {
				g.drawChar(c, x, baseY + yOffset, 20);
				x += g.getFont().charWidth(c);
				i++;
			} else {
				char next = text.charAt(i + 1);
				if (next == 'b') {
					int blockId = 0;
					try {
						blockId = Integer.parseInt(String.valueOf(text.charAt(i + 2)));
						blockId = blockId * 10 + Integer.parseInt(String.valueOf(text.charAt(i + 3)));
					} catch (Exception ignored) {
					}
					// Icons are centred in the line height; (height - 16) >> 1 with height 25 puts
					// the tile 4 px below baseY.
					GameScreen.drawStackedTile(g, x, baseY + (height - 16 >> 1), blockId);
					// The drawing helpers may narrow the clip, so it is reset to the full screen
					// before the next glyph.
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					x += 16;
					i += 4;
				} else if (next == 'h') {
					int band = 0;
					try {
						band = Integer.parseInt(String.valueOf(text.charAt(i + 2)));
						band = band * 10 + Integer.parseInt(String.valueOf(text.charAt(i + 3)));
					} catch (Exception ignored) {
					}
					// "/h" and "/v" only take width if their image is loaded; "/v" still advances
					// 17 px when it is not.
					if (GameScreen.images[78] != null) {
						// Band NN picks a 22 px row of the strip; e.g. "/h03" draws source y 66.
						GameScreen.drawClippedImage(g, GameScreen.images[78], x, baseY + (height - 22 >> 1), 0, band * 22, 22, 22);
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						x += 22;
					}
					i += 4;
				} else if (next == 'i') {
					int iconId = 0;
					try {
						iconId = Integer.parseInt(String.valueOf(text.charAt(i + 2)));
						iconId = iconId * 100
								+ Integer.parseInt(String.valueOf(text.charAt(i + 3))) * 10
								+ Integer.parseInt(String.valueOf(text.charAt(i + 4)));
					} catch (Exception ignored) {
					}
					GameScreen.drawSkillIcon(g, x, baseY + (height - 16 >> 1), iconId, 1);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					x += 16;
					i += 5;
				} else if (next == 'v') {
					if (GameScreen.images[86] != null) {
						GameScreen.drawClippedImage(g, GameScreen.images[86], x, baseY + (height - 11 >> 1), 0, 0, 14, 11);
						int starCount = 0;
						try {
							starCount = Integer.parseInt(String.valueOf(text.charAt(i + 2)));
						} catch (Exception ignored) {
						}
						// The digit sprite sits at the badge's lower-right corner, 6 px per digit
						// in the sheet; "/v4" reads from x 24.
						GameScreen.drawClippedImage(g, GameScreen.images[9], x + 14 - 3, baseY + (height - 11 >> 1) + 11 - 6, 6 * starCount, 0, 6, 7);
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					}
					x += 17;
					i += 3;
				} else {
					// An unknown escape letter draws only the '/' here; the letter is drawn as
					// plain text on the next pass.
					char ch = text.charAt(i);
					g.drawChar(ch, x, baseY + yOffset, 20);
					x += g.getFont().charWidth(ch);
					i++;
				}
			}
		}
	}
	
	private static int colorOf(byte index) {
		// Indices 0 and any unlisted value give white.
		int color = 16777215;
		if (index == 1) color = 65280;
		else if (index == 2) color = 16777215;
		else if (index == 3) color = 65535;
		else if (index == 4) color = 16711935;
		else if (index == 5) color = 16747833;
		else if (index == 6 || index == 7) color = 16711680;
		return color;
	}
	
	private static void drawProgressBar(Graphics g, int x, int y, int width, int height, int total, int index) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(553883);
		g.fillRect(x, y, width, height);
		g.setColor(44783);
		int inner = height - 2;
		// Guards the division below; a zero or negative total is treated as a single segment.
		if (total <= 0) {
			total = 1;
		}
		int segment = inner / total;
		if (segment > inner) {
			segment = inner;
		}
		// Segments stack from the bottom, index 0 lowest; e.g. height 22, total 4, index 1 fills 5
		// px starting 11 px below y.
		g.fillRect(x + 1, y + 1 + inner - segment * (index + 1), width - 2, segment);
	}
	
	private static void drawRoundBorder(Graphics g, int x, int y, int width, int height, boolean clipInner) {
		int color = 547435;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (clipInner) {
			// Trims 3 px off the bottom so the rounded border does not draw over what sits below
			// it.
			g.setClip(x, y, width, height - 3);
		}
		g.setColor(color);
		g.drawRoundRect(x, y, width - 1, height - 1, 3, 3);
		g.setColor(0);
		g.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 3, 3);
	}
	
	public static void loadCopies(String[] names, String[] hints, int[] ids, int[] levels, String[] items, byte[] fatigue) {
		// Reset must run before the arrays are assigned. The arrays are parallel and sized by ids;
		// copyHints[0] is read below, so at least one entry is required.
		resetScreen((byte) 26);
		copyIds = ids;
		copyLevels = levels;
		copyNames = names;
		copyHints = hints;
		copyItems = items;
		copyFatigue = fatigue;
		String[] labels = new String[copyIds.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = copyNames[i] + " 级别限制:" + copyLevels[i] + "级," + " 消耗疲劳:" + copyFatigue[i] + " ";
			if (copyItems[i] != null && copyItems[i].length() > 0) {
				labels[i] = labels[i] + ",消耗物品:" + copyItems[i];
			}
		}
		guildList.setLabels(labels, null);
		// Counts down each update; drawCopyMenu slides the panel up from the screen bottom as 10 -
		// cooldown grows.
		cooldown = 10;
		setText(copyHints[0], 224);
		selectedIndex = 0;
		state = 0;
		subState = 0;
	}
	
	private static void clearCopies() {
		copyIds = null;
		copyLevels = null;
		copyNames = null;
		copyFatigue = null;
		copyHints = null;
		copyItems = null;
		guildList.clear();
	}
	
	/**
	 * subState 0 browses the list, 1 shows the Enter/Details popup, 2 a notice, 3 the item-cost
	 * confirmation, and 4 focuses the team button.
	 */
	private void updateCopyMenu() {
		if (cooldown > 0) {
			cooldown--;
		}
		if (state == 0) {
			if (subState == 0) {
				int prev = guildList.getSelectedIndex();
				int group = guildList.moveCursor();
				int select = guildList.getSelectedIndex();
				// The hint is rewritten only when the selection actually moved.
				if (group != 0 && prev != select) {
					setText(copyHints[select], 224);
				}
				// Moving past the list end without changing selection shifts focus to the team
				// button.
				if (group == 1 && prev == select) {
					subState = 4;
					return;
				}
				if (Input.isLeftSoftPressed()) {
					System.out.println("select = " + select);
					if (select < 0) {
						return;
					}
					setLines(new String[]{"进入", "详情"}, (GameUtils.cjkCharWidth << 2) + 30);
					subState = 1;
				} else {
					if (Input.isRightSoftPressed()) {
						refreshScreen();
					}
				}
			} else if (subState == 1) {
				update2();
				if (busy != 0) {
					return;
				}
				if (menuChoice >= 0) {
					byte next = 0;
					String msg;
					int select = guildList.getSelectedIndex();
					// Choice 0 is Enter: the level is checked first, then a required item asks for
					// confirmation; otherwise request 153 is sent directly and subState returns to
					// 0.
					if (menuChoice == 0) {
						if (SceneManager.playerObject.level < copyLevels[select]) {
							msg = "级别不够,无法进入";
							setText(msg);
							next = 2;
						} else if (copyItems[select] != null && copyItems[select].length() > 0) {
							msg = "进入此副本需要消耗 " + copyItems[select] + " 1个，是否继续进入？";
							setMessage("提示", msg);
							next = 3;
						} else {
							ByteBuffer req2 = GameScreen.createRequest(153);
							req2.writeInt(copyIds[select]);
							GameScreen.connection.send();
							GameScreen.startTimer();
						}
					} else {
						msg = copyHints[select];
						setText(msg);
						next = 2;
					}
					subState = next;
				} else {
					subState = 0;
				}
			} else if (subState == 2) {
				update2();
				if (busy != 0) {
					return;
				}
				subState = 0;
			} else if (subState == 3) {
				update2();
				if (busy != 0) {
					return;
				}
				if (menuChoice >= 0) {
					int select = guildList.getSelectedIndex();
					if (menuChoice == 0) {
						ByteBuffer req3 = GameScreen.createRequest(153);
						req3.writeInt(copyIds[select]);
						GameScreen.connection.send();
						GameScreen.startTimer();
					}
					subState = 0;
				} else {
					subState = 0;
				}
			} else if (subState == 4) {
				// Keys 4 and 8 are swallowed while the button has focus; key 1 returns to the
				// list.
				if (Input.isKeyPressed(4)) {
					return;
				}
				if (Input.isKeyPressed(8)) {
					return;
				}
				if (Input.isKeyPressed(1)) {
					subState = 0;
					return;
				}
				if (Input.isLeftSoftPressed()) {
					ByteBuffer req = GameScreen.createRequest(166);
					req = null;
					GameScreen.connection.send();
					GameScreen.startTimer();
					enterScreen(40);
				}
			}
		}
	}
	
	private void drawCopyMenu(Graphics g) {
		int x = GameConfig.screenWidth - 240 >> 1;
		int y = GameConfig.screenHeight - 320 >> 1;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (state == 0) {
			int left = x;
			int top = y;
			int top2 = GameUtils.easeTowards(GameConfig.screenHeight, y, 10 - cooldown);
			drawFrame(g, left, top2, 240, 320);
			left += 8;
			top2 += 8;
			drawBorderedRect(g, left, top2, 224, 25, 1, 0);
			g.setColor(16777215);
			g.drawString("选择副本", left + 112, top2 + textBaseline, 17);
			y = top2 + 33;
			// Until labels are set, nothing below the header is drawn.
			if (!guildList.hasItems()) {
				return;
			}
			if (guildList.isEmpty()) {
				g.setColor(16777215);
				g.drawString("没有副本", left + 112, y + 50 - GameUtils.fontHeight, 17);
			} else {
				// The list shows its cursor only while it, not the button, has focus.
				guildList.paint(g, left, y, 224, 100, subState < 4);
			}
			y += 108;
			String str = "剩余疲劳值: " + GameScreen.copyMapRank;
			drawBorderedRect(g, left, y, GameUtils.font.stringWidth(str) + 4, GameUtils.fontHeight, 0, 0);
			GameUtils.drawTextWithShadow(g, str, left + 2, y, 20, 0, 16777215, 0);
			y += GameUtils.fontHeight + 8;
			x += 8;
			drawBorderedRect(g, x, y, 224, 75, 0, 0);
			renderText(g, x, y, 224, 75, 16777215);
			drawWideButton(g, x + 112, y + 83, 1, "组队查看", subState == 4);
			// The popup is painted last so it covers the panel for subStates 1–3.
			if (subState == 1 || subState == 2 || subState == 3) {
				paint(g);
			}
		}
	}
	
	private static void closeCopyMenu() {
		GameScreen.createRequest(166);
		GameScreen.connection.send();
		GameScreen.startTimer();
		cooldown = 10;
	}
	
	public static void loadTeams(int[] ids, String[] senders, int[] times, String[] bodies, byte[] reads) {
		mailIds = ids;
		mailSenders = senders;
		mailTimes = times;
		mailBodies = bodies;
		mailRead = reads;
		String[] labels = new String[mailIds.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = mailSenders[i] + " 队长:" + mailBodies[i] + " 人数:" + mailRead[i] + "/4";
		}
		guildList.setLabels(labels, null);
		selectedIndex = 0;
		// Last zero-based page index at 6 rows per page; e.g. 13 teams gives 2, shown as "x/3".
		amount = (byte) (labels.length / 6);
		amountIndex = 0;
		state = 0;
		subState = 0;
		// With no teams, focus starts on the button row.
		if (guildList.isEmpty()) {
			subState = 3;
			amountIndex = 0;
		}
	}
	
	private static void clearTeams() {
		guildList.clear();
	}
	
	private void updateTeamMenu() {
		if (cooldown > 0) {
			cooldown--;
		}
		if (state == 0) {
			if (subState == 0) {
				int prev = guildList.getSelectedIndex();
				int keys = guildList.moveCursor();
				int select = guildList.getSelectedIndex();
				// Moving past the list end shifts focus to the Refresh/Create/Leave row.
				if (keys == 1 && prev == select) {
					subState = 3;
					amountIndex = 0;
					return;
				}
				if (Input.isKeyPressed(4)) {
					if (selectedIndex > 0) {
						selectedIndex = (byte) (selectedIndex - 1);
					}
				} else if (Input.isKeyPressed(8)) {
					if (selectedIndex < amount) {
						selectedIndex = (byte) (selectedIndex + 1);
					}
				} else if (Input.isLeftSoftPressed()) {
					System.out.println("select = " + select);
					if (select < 0) {
						return;
					}
					setLines(new String[]{"加入"}, (GameUtils.cjkCharWidth << 2) + 30);
					subState = 1;
				} else if (Input.isRightSoftPressed()) {
					System.out.println("aaaa");
					refreshScreen();
				}
			} else if (subState == 1) {
				update2();
				if (busy != 0) {
					return;
				}
				if (menuChoice >= 0) {
					if (menuChoice != 0) {
						return;
					}
					int select = guildList.getSelectedIndex();
					ByteBuffer req = GameScreen.createRequest(89);
					// The join request carries the mailTimes entry of the selected row.
					req.writeInt(mailTimes[select]);
					GameScreen.connection.send();
					GameScreen.addTip("发送了组队请求");
					subState = 0;
				} else {
					subState = 0;
				}
			} else if (subState == 2) {
				update2();
				if (busy != 0) {
					return;
				}
				subState = 0;
			} else if (subState == 3) {
				// Focus can return to the list only if it has entries.
				if (Input.isKeyPressed(1)) {
					if (guildList.isEmpty()) {
						return;
					}
					subState = 0;
				} else if (Input.isKeyPressed(4)) {
					if (amountIndex > 0) {
						amountIndex = (byte) (amountIndex - 1);
					}
				} else if (Input.isKeyPressed(8)) {
					if (amountIndex < 2) {
						amountIndex = (byte) (amountIndex + 1);
					}
				} else if (Input.isLeftSoftPressed()) {
					if (amountIndex == 0) {
						ByteBuffer req2 = GameScreen.createRequest(166);
						req2 = null;
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else if (amountIndex == 1) {
						state = 1;
						subState = 0;
					} else if (amountIndex == 2) {
						// Leaving sends 91 and then 166 to reload the list; it requires a session
						// and battleState2 < 0, since a value of 0 or more means a dungeon is in
						// progress.
						if (GameScreen.sessionToken != null && GameScreen.battleState2 < 0) {
							ByteBuffer req3 = GameScreen.createRequest(91);
							req3 = null;
							GameScreen.connection.send();
							GameScreen.startTimer();
							req3 = GameScreen.createRequest(166);
							GameScreen.connection.send();
							GameScreen.startTimer();
						} else if (GameScreen.battleState2 >= 0) {
							GameScreen.insertTip("副本进行中,不能离队", true);
						} else {
							GameScreen.insertTip("您不在队伍中", true);
						}
					}
				} else if (Input.isRightSoftPressed()) {
					System.out.println("aaaa");
					refreshScreen();
				}
			}
		} else if (state == 1) {
			// state 1 is the create dialog: key 2 focuses the Create button, key 1 the name field.
			if (Input.isKeyPressed(2)) {
				subState = 1;
			} else if (Input.isKeyPressed(1)) {
				subState = 0;
			} else if (Input.isLeftSoftPressed()) {
				if (subState == 0) {
					GameScreen.showTextBox("请输入队伍名称(1~10字)", teamName, 10, 0);
					state = 2;
				} else if (subState == 1) {
					if (teamName == null || teamName.length() <= 0) {
						return;
					}
					ByteBuffer req4 = GameScreen.createRequest(167);
					req4.writeString(teamName);
					GameScreen.connection.send();
					GameScreen.startTimer();
				}
			} else if (Input.isRightSoftPressed()) {
				state = 0;
				subState = 0;
			}
		} else if (state == 2) {
			if (GameScreen.getTextBoxState() > 0) {
				// A blank or cancelled entry keeps the previous name; focus then moves to Create
				// either way.
				if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0) {
					teamName = GameScreen.getTextBoxResult().trim();
				}
				state = 1;
				subState = 1;
			}
		}
	}
	
	private void drawTeamMenu(Graphics g) {
		int left = GameConfig.screenWidth - 240 >> 1;
		int top = GameConfig.screenHeight - 320 >> 1;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (state == 0) {
			int h = 0;
			int y = 0;
			int x = left;
			h = top;
			y = 0;
			top = GameUtils.easeTowards(GameConfig.screenHeight, h, 10 - cooldown);
			drawFrame(g, x, top, 240, 320);
			x += 8;
			y = top += 8;
			drawBorderedRect(g, x, top, 224, 25, 1, 0);
			g.setColor(16777215);
			g.drawString("队伍信息", x + 112, top + textBaseline, 17);
			y += 33;
			if (!guildList.hasItems()) {
				return;
			}
			if (guildList.isEmpty()) {
				g.setColor(16777215);
				g.drawString("没有队伍", x + 112, y + 100 - GameUtils.fontHeight, 17);
			} else {
				guildList.paint(g, x, y, 224, 200, subState < 3);
			}
			y += 208;
			GameScreen.drawNumber(g, left + 240 >> 1, y, (selectedIndex + 1) + "/" + (amount + 1), 0, 0);
			y += 7;
			y += 8;
			// Three 60 px buttons with 11 px gaps: x+11, x+82, x+153.
			int buttonX = x + 11;
			drawButton(g, buttonX, y, 0, "刷新", subState == 3 && amountIndex == 0);
			buttonX += 60 + 11;
			drawButton(g, buttonX, y, 0, "创建", subState == 3 && amountIndex == 1);
			buttonX += 60 + 11;
			drawButton(g, buttonX, y, 0, "退队", subState == 3 && amountIndex == 2);
			if (subState == 1 || subState == 2) {
				paint(g);
			}
		} else if (state == 1) {
			int x = 0;
			int y = 0;
			x = left + 8;
			y = top + 102;
			drawRoundBorder(g, x, y, 224, 115, false);
			y += 8;
			x += 8;
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			GameUtils.drawTextWithShadow(g, "队伍名称:", x, y + textBaseline, 20, 0, 16777215, 0);
			y += 33;
			g.setColor(0);
			g.fillRect(x, y, 208, 25);
			String text = teamName;
			// The cursor shows on ticks 6–9 of every 10.
			if (subState == 0 && Input.frameCount % 10 > 5) {
				text = text + "|";
			}
			g.setColor(16777215);
			g.drawString(text, x + 2, y, 20);
			y += 33;
			drawButton(g, x + 104, y, 1, "创建", subState == 1);
		}
	}
	
	public final void acceptTask(String npcName, int taskId) {
		resetScreen((byte) 27);
		// elapsed holds the task id here; clearTask sets it to -1.
		elapsed = taskId;
		String str = "是否接受任务？";
		setMessage(npcName, str);
	}
	
	private static void clearTask() {
		elapsed = -1;
	}
	
	private void updateTaskNpc() {
		// state 0 asks for confirmation, 1 waits without acting, 2 offers auto pathing when a task
		// id is set, and 3 applies that choice.
		if (state == 0) {
			update2();
			if (busy != 0) {
				return;
			}
			if (menuChoice == 0) {
				ByteBuffer req = GameScreen.createRequest(140);
				req.writeInt(elapsed);
				// The trailing byte 1 is sent with every accept request.
				req.writeByte(1);
				System.out.println("OpList.lookNpc140");
				GameScreen.connection.send();
				GameScreen.startTimer();
				state = 1;
			} else {
				refreshScreen();
			}
			System.out.println("cccc");
		} else if (state == 1) {
			return;
		} else if (state == 2) {
			if (GameScreen.taskId >= 0) {
				setMessage("是否自动寻路？", null);
				state = 3;
			} else {
				refreshScreen();
			}
		} else if (state == 3) {
			update2();
			if (busy != 0) {
				return;
			}
			if (menuChoice == 0) {
				GameScreen.requestMove(GameScreen.taskId, GameScreen.taskStep);
			}
			refreshScreen();
		}
	}
	
	private void drawOverlay(Graphics g) {
		paint(g);
	}

    /*
     * Result screen shown after a copymap. It tallies the results, then shows three rows of four cards
     * to flip, and sends the picks to the server as request 155.
     */

    /**
     * With notified set this starts the tally (state 2). Otherwise it goes to state 3, which shows
     * image 47 and sends an empty pick.
     */
    public static void loadImages(boolean notified) {
        resetScreen((byte) 28);
        for (int i = 0; i < cardStates.length; i++) {
            cardStates[i] = 0;
        }
        for (int i = 0; i < npcFlags.length; i++) {
            npcFlags[i] = 0;
        }
        state = 2;
        cooldown = 0;
        if (notified) {
            for (int i = 0; i < 10; i++) {
                // Images 23 to 32 load only when missing, so repeat calls reuse them until
                // releaseResources clears them.
                if (images[23 + i] == null) {
                    images[23 + i] = ResourceLoader.loadImage(new StringBuffer().append("ui_js").append(i).append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
                }
            }
            return;
        }
        state = 3;
        images[47] = ResourceLoader.loadImage(new StringBuffer().append("pk_1").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
    }

    /**
     * Relies on cardTiers being at least as long as cardNames.
     */
    private static void releaseResources() {
        for (int i = 0; i < cardNames.length; i++) {
            cardNames[i] = null;
            cardTiers[i] = 0;
        }
        for (int i = 0; i < questProgress.length; i++) {
            questProgress[i] = 0;
        }
        for (int i = 0; i < npcFlags.length; i++) {
            npcFlags[i] = 0;
        }
        for (int i = 0; i < 10; i++) {
            images[23 + i] = null;
        }
        images[47] = null;
        System.gc();
    }

    /**
     * Per-tick state machine: 2 is a 10-tick lead-in, 0 the tally, 1 the card flip, 3 the empty
     * submit.
     */
    private void updateState3() {
        if (state == 2) {
            cooldown++;
            if (cooldown > 10) {
                state = 0;
                cooldown = 0;
                SceneManager.playerObject.changeState((byte) 0);
                if (SceneManager.playerObject.isActionLocked()) {
                    SceneManager.playerObject.setAction(0, false);
                }
                Input.setFrameRate(12);
                return;
            }
        } else if (state == 0) {
            cooldown++;
            // The tally ends by itself after 110 ticks. From tick 91 the left soft key skips the
            // rest. Tick 90 only posts the reward tip.
            if (cooldown > 110) {
                state = 1;
                cooldown = 0;
                return;
            } else if (cooldown > 90 && Input.isLeftSoftPressed()) {
                state = 1;
                cooldown = 0;
                return;
            } else if (cooldown == 90) {
                // The VIP bonus text appears only when selectionIndex is above 0.
                GameScreen.addTip(new StringBuffer().append("评价奖励").append(questProgress[7]).append("经验").append(GameScreen.selectionIndex > 0 ? "(VIP加50%)" : "").toString());
                return;
            }
        } else if (state == 1) {
            if (subState == 0) {
                // cooldown is not reset when subState moves to 1, so the flip timer runs on from
                // 21.
                cooldown++;
                if (cooldown > 20) {
                    subState = 1;
                    return;
                }
            } else {
                if (subState == 1) {
                    cooldown++;
                    // Time is up: submit the flipped cards
                    if (cooldown > 180) {
                        // Holding cooldown at 180 fixes the countdown at its end. Moving to
                        // subState 2 keeps the request from being sent again.
                        cooldown = 180;
                        // With no common card picked, card 0 starts turning so a common card is
                        // still shown. npcFlags[0] stays 0.
                        if (npcFlags[0] == 0) {
                            cardStates[0] = 1;
                        }
                        ByteBuffer writer;
                        (writer = GameScreen.createRequest(155)).writeByte(npcFlags[0]);
                        writer.writeByte(npcFlags[1]);
                        writer.writeByte(npcFlags[2]);
                        GameUtils.debugLog("completeCopymap155");
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        GameUtils.debugLog("end");
                        subState = 2;
                    }
                    // Keys 1 and 2 move a whole row (±4). Keys 4 and 8 step by one and run on
                    // across row ends, within 0 to 11.
                    if (Input.isKeyPressed(1)) {
                        if (selectedIndex > 3) {
                            selectedIndex = (byte) (selectedIndex - 4);
                        }
                    } else if (Input.isKeyPressed(2)) {
                        if (selectedIndex < 8) {
                            selectedIndex = (byte) (selectedIndex + 4);
                        }
                    } else if (Input.isKeyPressed(4)) {
                        if (selectedIndex > 0) {
                            selectedIndex = (byte) (selectedIndex - 1);
                        }
                    } else if (Input.isKeyPressed(8)) {
                        if (selectedIndex < 11) {
                            selectedIndex = (byte) (selectedIndex + 1);
                        }
                    } else if (Input.isLeftSoftPressed()) {
                        // A new flip is accepted only while no card is mid-turn (states 1 to 9).
                        boolean allFilled = true;
                        for (int i = 0; i < cardStates.length; i++) {
                            if (cardStates[i] > 0 && cardStates[i] < 10) {
                                allFilled = false;
                            }
                        }
                        if (allFilled) {
                            // For example, selectedIndex 6 gives row 1, column 2.
                            int tier = selectedIndex / 4;
                            int index = selectedIndex % 4;
                            String name = cardNames[tier];
                            if (tier == 0) {
                                boolean flag = false;
                                int j = 0;
                                
                                while (j < 4) {
                                    if (cardStates[j] > 0) {
                                        flag = true;
                                        break;
                                    }
                                    j++;
                                }
                                if (flag) {
                                    GameScreen.insertTip("已翻过普通卡牌", true);
                                } else if (cardStates[selectedIndex] == 0) {
                                    cardStates[selectedIndex] = 1;
                                    // Storing column + 1 keeps 0 free to mean no pick.
                                    npcFlags[0] = (byte) (index + 1);
                                }
                            } else if (tier == 1) {
                                // The VIP row needs a non-null name for row 1 and selectionIndex
                                // other than 0. Each row allows one flip.
                                if (name != null && GameScreen.selectionIndex != 0) {
                                    boolean flag = false;
                                    int j = 4;
                                    
                                    while (j < 8) {
                                        if (cardStates[j] > 0) {
                                            flag = true;
                                            break;
                                        }
                                        j++;
                                    }
                                    if (flag) {
                                        GameScreen.insertTip("已翻过VIP卡牌", true);
                                    } else if (cardStates[selectedIndex] == 0) {
                                        cardStates[selectedIndex] = 1;
                                        npcFlags[1] = (byte) (index + 1);
                                    }
                                } else {
                                    GameScreen.insertTip("非VIP会员无法翻VIP卡牌", true);
                                }
                            } else {
                                // The silver row costs the copymap level times 100, e.g. level 3
                                // needs 300. Silver is only checked here, not taken.
                                int reqSilver = GameScreen.inCopyMapLevel * 100;
                                if (name != null && GameScreen.silver >= reqSilver) {
                                    boolean flag = false;
                                    int j = 8;
                                    
                                    while (j < 12) {
                                        if (cardStates[j] > 0) {
                                            flag = true;
                                            break;
                                        }
                                        j++;
                                    }
                                    if (flag) {
                                        GameScreen.insertTip("已翻过银币卡牌", true);
                                    } else if (cardStates[selectedIndex] == 0) {
                                        cardStates[selectedIndex] = 1;
                                        npcFlags[2] = (byte) (index + 1);
                                    }
                                } else {
                                    GameScreen.insertTip("银币不足,无法翻开银币卡牌", true);
                                }
                            }
                        }
                    }
                    // Advance the flip animation of the first card still turning
                    int j = 0;
                    
                    while (j < cardStates.length) {
                        if (cardStates[j] > 0 && cardStates[j] < 10) {
                            cardStates[j]++;
                            if (cardStates[j] > 5) {
                                cardStates[j] = 10;
                                int row = j / 4;
                                GameScreen.insertTip(new StringBuffer().append("您翻到:").append(cardNames[row]).toString(), true);
                            }
                            break;
                        }
                        j++;
                    }
                    return;
                } else if (subState == 2) {
                    int j = 0;
                    while (j < cardStates.length) {
                        if (cardStates[j] > 0 && cardStates[j] < 10) {
                            cardStates[j]++;
                            if (cardStates[j] > 5) {
                                cardStates[j] = 10;
                                int row = j / 4;
                                GameScreen.insertTip(new StringBuffer().append("您翻到:").append(cardNames[row]).toString(), true);
                            }
                            break;
                        }
                        j++;
                    }
                    return;
                } else if (subState == 3) {
                    update2();
                    if (busy == 0) {
                        return;
                    }
                }
            }
        } else if (state == 3) {
            cooldown++;
            // Sent once, at tick 30. Three zero bytes mean no card picked in any row.
            if (cooldown == 30) {
                ByteBuffer writer;
                (writer = GameScreen.createRequest(155)).writeByte(0);
                writer.writeByte(0);
                writer.writeByte(0);
                GameScreen.connection.send();
                GameScreen.startTimer();
                GameUtils.debugLog("end");
            }
        }
    }

    private void paintScene(Graphics g) {
        if (state == 0) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawTiledImage(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
            int x = 0;
            // Label slides end just left of centre. Their values are drawn at centre + 20.
            int fx = (GameConfig.screenWidth >> 1) - images[23].getWidth() - 10;
            int fy = 0;
            // Each of the six labels is a 21-pixel band of images[23]. They start 10 ticks apart
            // and sit 30 pixels apart.
            drawSlide(g, images[23], 0, 0, 80, 21, x - images[23].getWidth(), 30, fx, 30, 10, cooldown);
            // A value appears only once its label's 10-step slide is done.
            if (cooldown >= 10) {
                drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 33, questProgress[0], 0);
            }
            if (cooldown > 10) {
                drawSlide(g, images[23], 0, 21, 80, 21, x - images[23].getWidth(), 60, fx, 60, 10, cooldown - 10);
                if (cooldown >= 20) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 63, questProgress[1], 0);
                }
            }
            if (cooldown > 20) {
                drawSlide(g, images[23], 0, 42, 80, 21, x - images[23].getWidth(), 90, fx, 90, 10, cooldown - 20);
                if (cooldown >= 30) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 93, questProgress[2], 0);
                }
            }
            if (cooldown > 30) {
                drawSlide(g, images[23], 0, 63, 80, 21, x - images[23].getWidth(), 120, fx, 120, 10, cooldown - 30);
                if (cooldown >= 40) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 123, questProgress[3], 0);
                }
            }
            if (cooldown > 40) {
                drawSlide(g, images[23], 0, 84, 80, 21, x - images[23].getWidth(), 150, fx, 150, 10, cooldown - 40);
                if (cooldown >= 50) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 153, questProgress[4], 0);
                }
            }
            if (cooldown > 50) {
                drawSlide(g, images[23], 0, 105, 80, 21, x - images[23].getWidth(), 180, fx, 180, 10, cooldown - 50);
                if (cooldown >= 60) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 183, questProgress[5], 0);
                }
            }
            if (cooldown > 70) {
                drawSlide(g, images[24], 0, 0, 0, 0, GameConfig.screenWidth, 220, GameConfig.screenWidth >> 1, 220, 10, cooldown - 70);
                // Ticks 90 and 91 flash the screen white, then black, before the image 25 frame
                // shows.
                if (cooldown == 90) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    return;
                } else if (cooldown == 91) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    return;
                } else if (cooldown > 90) {
                    g.setClip((GameConfig.screenWidth >> 1) + 55, 215, 40, 36);
                    // The clip shows one 39-pixel frame of images[25]. questProgress[6] = 4
                    // selects the leftmost frame and each lower value moves one frame right.
                    g.drawImage(images[25], (GameConfig.screenWidth >> 1) + 55 - (4 - questProgress[6]) * 39, 215, 20);
                }
            }
            return;
        } else if (state == 1) {
            int x = 0;
            int y = 0;
            // The layout is designed for 240x320 and centred. baseX + 120 is the column centre.
            int baseX = GameConfig.screenWidth - 240 >> 1;
            int baseY = GameConfig.screenHeight - 320 >> 1;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawTiledImage(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int ox = GameUtils.easeTowards(GameConfig.screenWidth, baseX + 120, cooldown);
            // cooldown keeps rising during the flip, so the rows are pinned in place instead of
            // eased.
            if (subState == 1) {
                ox = baseX + 120;
            }
            int oy = baseY + 10;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Anchor 17 is HCENTER | TOP. Anchor 20, used elsewhere, is TOP | LEFT.
            g.drawImage(images[29], ox, oy, 17);
            oy += 30;
            for (int i = 0; i < 4; i++) {
                // Cards are 56 wide with a 3-pixel gap, so four span 3 + 3 * 59 + 56 = 236 pixels.
                int px = ox - 120 + 3 + i * 59;
                drawCard(g, px, oy, -1, cardStates[i], cardTiers[0]);
                if (subState == 1 && selectedIndex == i) {
                    GameScreen.drawHand(g, px, oy + 20, true);
                }
            }
            oy += 50;
            // The second and third rows start sliding 5 and 10 ticks after the first.
            if (cooldown > 5) {
                ox = GameUtils.easeTowards(GameConfig.screenWidth, baseX + 120, cooldown - 5);
                if (subState == 1) {
                    ox = baseX + 120;
                }
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(images[30], ox, oy, 17);
                oy += 30;
                for (int i = 0; i < 4; i++) {
                    int px = ox - 120 + 3 + i * 59;
                    drawCard(g, px, oy, -1, cardStates[4 + i], cardTiers[1]);
                    if (subState == 1 && selectedIndex == 4 + i) {
                        GameScreen.drawHand(g, px, oy + 20, true);
                    }
                }
            }
            oy += 50;
            if (cooldown > 10) {
                ox = GameUtils.easeTowards(GameConfig.screenWidth, baseX + 120, cooldown - 10);
                if (subState == 1) {
                    ox = baseX + 120;
                }
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(images[31], ox, oy, 17);
                oy += 30;
                for (int i = 0; i < 4; i++) {
                    int px = ox - 120 + 3 + i * 59;
                    int silverCost = GameScreen.inCopyMapLevel * 100;
                    drawCard(g, px, oy, silverCost, cardStates[8 + i], cardTiers[2]);
                    if (subState == 1 && selectedIndex == 8 + i) {
                        GameScreen.drawHand(g, px, oy + 20, true);
                    }
                }
            }
            oy += 50;
            if (subState != 1) {
                if (subState == 2 || subState == 3) {
                    paint(g);
                }
                return;
            }
            // The countdown drops every 16 ticks: cooldown 21 shows 9, and 180 gives -1, which
            // drawNumber shows as 0.
            int remaining = 9 - (cooldown - 20) / 16;
            drawNumber(g, GameConfig.screenWidth - 50, oy, remaining, 1);
            oy += 10;
            int barWidth = (GameConfig.screenWidth >> 1) + 15;
            drawBorderedRect(g, 5, oy, barWidth, 16, 0, 0);
            GameScreen.drawClippedImage(g, images[36], 8, oy + 1, 0, 0, 38, 14);
            GameScreen.drawNumber(g, 5 + barWidth - 2, oy + 5, String.valueOf(GameScreen.silver), -1, 0);
        } else if (state == 3) {
            int cx = GameConfig.screenWidth >> 1;
            int cy = GameConfig.screenHeight >> 1;
            Image img;
            if ((img = images[47]) != null) {
                int midX = cx;
                int targetY = cy - (img.getHeight() >> 1);
                int posY = GameUtils.easeTowards(GameConfig.screenHeight, targetY, cooldown);
                g.drawImage(img, midX, posY, 17);
            }
        }
    }

    // n is the card's flip frame: 0-1 face down, 2-3 turning, 4 and up face up
    private static void drawCard(Graphics g, int x, int y, int val, int n, int m) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (val < 0) {
            if (n <= 1) {
                GameScreen.drawClippedImage(g, images[27], x, y, 0, 0, 56, 40);
                return;
            } else if (n == 2) {
                // Frames 2 and 3 draw narrower slices centred on the 56-wide card, so the card
                // looks like it is turning.
                GameScreen.drawClippedImage(g, images[27], x + 28 - 9, y, 56, 0, 18, 40);
                return;
            } else if (n == 3) {
                GameScreen.drawClippedImage(g, images[27], x + 28 - 11, y, 74, 0, 23, 40);
                return;
            } else if (n >= 4) {
                GameScreen.drawClippedImage(g, images[27], x, y, 97, 0, 56, 40);
                // m is the row's tier from cardTiers and picks the icon on the revealed face.
                GameScreen.drawSkillIcon(g, x + 20, y + 10, m, 1);
                if (n == 4) {
                    // clearScreen is set only on frame 4. Revealed cards at 10 skip it.
                    GameScreen.clearScreen = true;
                    return;
                }
            } else {
                return;
            }
        } else {
            // Cards with a cost use images[28] and show the cost only while face down.
            if (n <= 1) {
                GameScreen.drawClippedImage(g, images[28], x, y, 0, 0, 56, 40);
                GameScreen.drawNumber(g, x + 56 - 9, y + 40 - 8, new StringBuffer().append("").append(val).toString(), -1, 0);
                return;
            } else if (n == 2) {
                GameScreen.drawClippedImage(g, images[28], x + 28 - 9, y, 56, 0, 18, 40);
                return;
            } else if (n == 3) {
                GameScreen.drawClippedImage(g, images[28], x + 28 - 11, y, 74, 0, 23, 40);
                return;
            } else if (n >= 4) {
                GameScreen.drawClippedImage(g, images[28], x, y, 97, 0, 56, 40);
                GameScreen.drawSkillIcon(g, x + 20, y + 10, m, 1);
                if (n == 4) {
                    GameScreen.clearScreen = true;
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Draws value centred on centerX from a digit strip. Colour 1 uses the 35x35 digits of
     * images[32], others the 15x13 digits of images[26].
     */
    private static void drawNumber(Graphics g, int centerX, int y, int value, int colorIndex) {
        int charWidth = 15;
        int charHeight = 13;
        if (colorIndex == 1) {
            charWidth = 35;
            charHeight = 35;
        }
        int spacing = charWidth + 1;
        // Negative values show as 0.
        if (value < 0) {
            value = 0;
        }
        String numStr = String.valueOf(value);
        int totalWidth = spacing * (numStr.length() - 1);
        // Here >> binds after + and -. For 123 with spacing 16: totalWidth 32, rightmost digit at
        // centerX + 8, then centerX - 8 and centerX - 24.
        int xStart = (centerX << 1) - spacing + totalWidth >> 1;
        // Digits are drawn from right to left out of a horizontal digit strip
        for (int i = numStr.length() - 1; i >= 0; i--) {
            int digit;
            if ((digit = value % 10) >= 0) {
                g.setClip(xStart, y, charWidth, charHeight);
                Image img;
                if (colorIndex == 1) {
                    img = images[32];
                } else {
                    img = images[26];
                }
                // Digit d is at d * charWidth in the strip. The clip keeps just that cell.
                g.drawImage(img, xStart - digit * charWidth, y, 20);
            }
            xStart -= spacing;
            value /= 10;
        }
    }

    // Moves the image from (fx, fy) towards (tx, ty), halving the remaining distance each step
    private static void drawSlide(Graphics g, Image img, int clipX, int clipY, int clipW, int clipH, int fx, int fy, int tx, int ty, int duration, int elapsed) {
        // For example, dx = 200 and elapsed 3 give ox = 25, so the image sits 25 pixels short of
        // tx. Steps past duration add nothing.
        int dx = tx - fx;
        int dy = ty - fy;
        if (elapsed > duration) {
            elapsed = duration;
        }
        int ox = dx >> elapsed;
        int oy = dy >> elapsed;
        // clipW 0 draws the whole image unclipped. Otherwise only the band starting at (clipX,
        // clipY) is drawn.
        if (clipW != 0) {
            g.setClip(tx - ox, ty - oy, clipW, clipH);
            g.drawImage(img, tx - ox - clipX, ty - oy - clipY, 20);
        } else {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(img, tx - ox, ty - oy, 20);
        }
    }

    /**
     * Empties the three panel lists and enters subState 3, which updateState3 hands to update2.
     */
    private static void resetLists() {
        for (int i = 0; i < extraCards.length; i++) {
            extraCards[i] = null;
        }
        for (int i = 0; i < offerItems.length; i++) {
            offerItems[i] = null;
        }
        for (int i = 0; i < enemyMembers.length; i++) {
            enemyMembers[i] = null;
        }
        pendingValue = 0;
        tradeMoney = 0;
        tradePendingCount = 0;
        partnerLocked = 0;
        // The panel list lengths come from the arrays, so the arrays must be allocated before this
        // runs.
        panels[0].setItems(0, extraCards, extraCards.length, 2, 9);
        panels[1].setItems(0, offerItems, offerItems.length, 2, 4);
        panels[1].disableWrap();
        panels[2].setItems(0, enemyMembers, enemyMembers.length, 2, 4);
        panels[2].disableWrap();
        GameUI.tradeState = 0;
        GameUI.frameIndex = 3;
    }

    private void leaveLists() {
        resetLists();
        panels[0].reset();
        panels[1].reset();
        panels[2].reset();
        setTarget((Item) null, (String) null);
    }

    GameScreen game = null;
    public static byte panelType;
    public static byte inputFocus;
    public static byte subMode;
    public static int challengeAmount;
    // search filters of the consignment shop; a negative (or zero for the levels) value means no limit
    public static byte filterType;
    public static byte filterCategory;
    public static byte filterQuality;
    public static byte filterSlot;
    public static byte minLevel;
    public static byte maxLevel;
    public static short page;

    /**
     * This draws one of three challenge views: state 0 is the ring of action icons around the
     * target, 1 is the amount form and 2 is the waiting panel.
     */
    private static void drawChallenge(Graphics graphics) {
        if (GameUI.tradeState == 0) {
            if (GameScreen.targetActor == null) {
                return;
            }
            int targetX = GameScreen.targetActor.getScreenX();
            int targetY = GameScreen.targetActor.getScreenY();
            for (int index = 0; index < GameConfig2.actionNames.length; index++) {
                int frame;
                // This wraps cursor + index into the action list, so ring slot 0 always shows the
                // action at the cursor. For example, with 6 actions, cursor 4 and index 3 give
                // frame 1. It assumes cursor is already below the list length.
                if ((frame = GameUI.actionIndex + index) >= GameConfig2.actionNames.length) {
                    frame -= GameConfig2.actionNames.length;
                }
                int offsetX = GameConfig2.ringOffsets[index << 1];
                int offsetY = GameConfig2.ringOffsets[(index << 1) + 1];
                if (GameUI.frameIndex == 0) {
                    // icons spread out from the target
                    offsetX = offsetX / 3 * GameUI.challengeTimer;
                    offsetY = offsetY / 3 * GameUI.challengeTimer;
                } else if (GameUI.frameIndex == 2) {
                    // icons move towards the previous slot of the ring
                    int neighbour;
                    if ((neighbour = index - 1) < 0) {
                        neighbour += GameConfig2.actionNames.length;
                    }
                    byte neighbourX = GameConfig2.ringOffsets[neighbour << 1];
                    byte neighbourY = GameConfig2.ringOffsets[(neighbour << 1) + 1];
                    offsetX += (neighbourX - offsetX) / 3 * GameUI.challengeTimer;
                    offsetY = offsetY + (neighbourY - offsetY) / 3 * GameUI.challengeTimer;
                } else if (GameUI.frameIndex == 3) {
                    // icons move towards the next slot of the ring
                    int neighbour;
                    if ((neighbour = index + 1) >= GameConfig2.actionNames.length) {
                        neighbour -= GameConfig2.actionNames.length;
                    }
                    byte neighbourX = GameConfig2.ringOffsets[neighbour << 1];
                    byte neighbourY = GameConfig2.ringOffsets[(neighbour << 1) + 1];
                    offsetX += (neighbourX - offsetX) / 3 * GameUI.challengeTimer;
                    offsetY = offsetY + (neighbourY - offsetY) / 3 * GameUI.challengeTimer;
                }
                // Frames are 16 px cells in one strip, so the source x is frame * 16. Subtracting
                // 8 centres the icon on the target.
                GameScreen.drawClippedImage(graphics, GameScreen.images[83], targetX - 8 + offsetX, targetY - 50 + offsetY,
                        frame * 16, 0, 16, 16);
            }
            if (GameUI.frameIndex == 1) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, GameConfig2.actionNames[GameUI.actionIndex], targetX,
                        targetY - 50 - 20 - GameUtils.fontHeight - 1, 17, 0, 16777215, 0);
            }
            return;
        }
        if (GameUI.tradeState == 1) {
            // The subtraction binds before the shift, which centres a 240 x 320 layout. For
            // example, a screen width of 360 gives a left edge of 60.
            int left = GameConfig.screenWidth - 240 >> 1;
            int top = GameConfig.screenHeight - 320 >> 1;
            // Each text line adds 25 px, so three lines give a height of 215. The panel is then
            // centred vertically inside the 320 px area.
            int height = 140 + challengeLines.length * 25;
            int x = left + 8;
            int y = top + (320 - height >> 1);
            drawFrame(graphics, x, y, 224, height, 0);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(graphics, "发起挑战", x + 112, y + textBaseline, 17, 0, 16777215, 0);
            x += 8;
            y += 33;
            drawSeparator(graphics, x + 10, y - 1, 188);
            int lineY = y + GameUtils.gap;
            graphics.setColor(16777215);
            for (int line = 0; line < challengeLines.length; line++) {
                Input.drawColoredText(graphics, challengeLines[line], x, lineY + textBaseline, 20, true);
                lineY += 25;
            }
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(graphics, "请输入挑战金额(银币):", x + 104, lineY + textBaseline, 17, 0,
                    16777215, 0);
            lineY += 33;
            graphics.setColor(0);
            graphics.fillRect(x, lineY, 208, 25);
            String amountText = String.valueOf(GameUI.challengeStake);
            // blinking caret while the amount field has the focus
            if (GameUI.dialogIndex == 0 && Input.frameCount % 10 > 5) {
                amountText = amountText + "|";
            }
            graphics.setColor(16777215);
            graphics.drawString(amountText, x + 2, lineY, 20);
            lineY += 33;
            drawButton(graphics, x + 104, lineY, 1, "确定", GameUI.dialogIndex == 1);
            return;
        }
        if (GameUI.tradeState == 2) {
            int left = GameConfig.screenWidth - 240 >> 1;
            int top = GameConfig.screenHeight - 320 >> 1;
            int x = left + 8;
            int y = top + 120;
            drawFrame(graphics, x, y, 224, 80, 0);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(graphics, "发起挑战等待", x + 112, y + textBaseline, 17, 0, 16777215, 0);
            x += 8;
            y += 33;
            drawSeparator(graphics, x + 10, y - 1, 188);
            int lineY = y + GameUtils.gap;
            graphics.setColor(16777215);
            String waitText = "请等待对方回应";
            // This appends 0 to 3 dots, cycling on every tick.
            int dots = Input.frameCount % 4;
            for (int dot = 0; dot < dots; dot++) {
                waitText = waitText + ".";
            }
            graphics.setColor(16777215);
            GameUtils.drawTextWithShadow(graphics, waitText, x + 2, lineY, 20, 0, 16777215, 0);
            lineY += 33;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int barWidth;
            // challengeTimer is read here as the tick the wait began, so the bar fills over 130 ticks
            // and then stays at 188 px. For example, 65 ticks in gives 65 * 188 / 130 = 94 px.
            if ((barWidth = (Input.frameCount - GameUI.challengeTimer) * 188 / 130) > 188) {
                barWidth = 188;
            }
            graphics.setColor(65280);
            graphics.fillRect(x + 10, lineY, barWidth, 3);
            graphics.setColor(0);
            graphics.drawRect(x + 10, lineY, 188, 3);
        }
    }

    private void showMainMenu() {
        setLines(GameConfig2.warehouseMenu, 200);
    }

    private void updateMainMenu() {
        if (state == 0) {
            update2();
            if (busy == 0) {
                // A result of -1 (cancel) closes the screen. Result 2 keeps the menu open.
                if (menuChoice == -1) {
                    refreshScreen();
                    return;
                }
                if (menuChoice == 0) {
                    enterScreen(31);
                    return;
                }
                if (menuChoice == 1) {
                    enterScreen(45);
                    return;
                }
                if (menuChoice == 2) {
                    return;
                }
            }
        } else if (state == 1) {
            update2();
            if (busy == 0) {
                // Leaving state 1 reopens the prompt options and returns to state 0.
                state = 0;
                setLines(GameConfig2.warehouseMenu, (GameUtils.cjkCharWidth << 2) + 30);
            }
        }
    }

    private void paintDialog(Graphics graphics) {
        paint(graphics);
    }

    private static void sendChallenge() {
        ByteBuffer request;
        (request = GameScreen.createRequest(20)).writeByte(1);
        GameScreen.connection.flush();
        GameScreen.startTimer();
        // Setting cooldown to 10 starts the countdown that the other screens step down once per
        // update.
        cooldown = 10;
    }

    private static void resetChallenge() {
        disposePanels();
        cooldown = 0;
        // The casts select the overload of setTarget.
        setTarget((Item) null, (String) null);
    }

    private void updateStorage() {
        // Until the storage grid holds items, no key is handled here, not even the right soft key.
        if (!panels[0].hasItems()) {
            return;
        }
        // The countdown drives the slide-in in drawStorage through 10 - cooldown.
        if (cooldown > 0) {
            cooldown--;
        }
        if (state == 0) {
            if (subState == 0) {
                // The index is compared before and after the move, so focus only switches grids
                // when a press at the edge leaves the index unchanged.
                int before = panels[0].getIndex();
                int direction = panels[0].moveCursor();
                int after = panels[0].getIndex();
                if (Input.isLeftSoftPressed()) {
                    Item item;
                    if ((item = panels[0].getCurrentItem()) != null && item.itemId >= 0) {
                        setLines(new String[]{"取出仓库", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(3);
                    }
                } else if (direction == 2 && before == after) {
                    // cursor left the storage grid downwards: focus the bag
                    subState = 1;
                    // The storage index is reset so that returning to the storage grid starts at
                    // its first cell.
                    panels[0].setIndex(0);
                }
            } else if (subState == 1) {
                int before = panels[1].getIndex();
                int direction = panels[1].moveCursor();
                int after = panels[1].getIndex();
                if (Input.isLeftSoftPressed()) {
                    Item item;
                    if ((item = panels[1].getCurrentItem()) != null && item.itemId >= 0) {
                        setLines(new String[]{"放入仓库", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                } else if (direction == 0 && before == after) {
                    // cursor left the bag grid upwards: focus the storage
                    subState = 0;
                    panels[1].setIndex(0);
                }
            }
            if (Input.isRightSoftPressed()) {
                refreshScreen();
                return;
            }
        } else {
            byte nextState;
            if (state == 1) {
                update2();
                if (busy != 0) {
                    return;
                }
                // A cancelled dialog returns -1, which falls through to state 0.
                if (menuChoice != -1) {
                    Item item = panels[1].getCurrentItem();
                    if (menuChoice == 0) {
                        if (item != null && item.itemId >= 0) {
                            GameUtils.debugLog("bag.id=" + item.itemId);
                            setUnitInfo(item, "放入数量");
                            state = 2;
                            return;
                        }
                        state = 0;
                        return;
                    }
                    if (menuChoice == 1) {
                        // Request 22 is shared: sub-code 0 asks about a bag item, 1 about a
                        // storage item and 2 about a shop record.
                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(0);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        setSubState(0);
                    }
                    return;
                }
                nextState = 0;
            } else if (state == 2) {
                update2();
                if (busy != 0) {
                    return;
                }
                if (menuChoice != -1) {
                    Item item;
                    if ((item = panels[1].getCurrentItem()) != null && item.itemId >= 0) {
                        // In states 2 and 4, menuChoice holds the typed amount. Only 1 up to
                        // item.value is sent; anything else drops back to state 0 without a
                        // request.
                        int amount = menuChoice;
                        GameUtils.debugLog("amount = " + amount);
                        if (amount <= 0 || amount > item.value) {
                            state = 0;
                            return;
                        }
                        ByteBuffer request;
                        (request = GameScreen.createRequest(42)).writeByte(1);
                        request.writeInt(item.itemId);
                        request.writeByte(amount);
                        request.writeInt(0);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    nextState = 0;
                } else {
                    nextState = 0;
                }
            } else if (state == 3) {
                update2();
                if (busy != 0) {
                    return;
                }
                if (menuChoice != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        if (item != null && item.itemId >= 0) {
                            GameUtils.debugLog("bag.id=" + item.itemId);
                            setUnitInfo(item, "取出数量");
                            state = 4;
                            return;
                        }
                        state = 0;
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(1);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        setSubState(0);
                    }
                    return;
                }
                nextState = 0;
            } else {
                if (state != 4) {
                    return;
                }
                update2();
                if (busy != 0) {
                    return;
                }
                if (menuChoice != -1) {
                    Item item;
                    if ((item = panels[0].getCurrentItem()) != null && item.itemId >= 0) {
                        int amount = menuChoice;
                        GameUtils.debugLog("amount = " + amount);
                        if (amount <= 0 || amount > item.value) {
                            state = 0;
                            return;
                        }
                        ByteBuffer request;
                        (request = GameScreen.createRequest(42)).writeByte(16);
                        request.writeInt(item.itemId);
                        request.writeByte(amount);
                        request.writeInt(0);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    nextState = 0;
                } else {
                    nextState = 0;
                }
            }
            // Every branch that reaches this line resets the screen to browsing.
            state = nextState;
        }
    }

    private void drawStorage(Graphics graphics) {
        int x = (GameConfig.screenWidth >> 1) - 120;
        int top = (GameConfig.screenHeight >> 1) - 160;
        // As cooldown counts down from 10 to 0, the third argument grows from 0 to 10, which moves
        // the window from the screen bottom toward its centred top.
        int y = GameUtils.easeTowards(GameConfig.screenHeight, top, 10 - cooldown);
        drawFrame(graphics, x, y, 240, 320);
        x += 8;
        y += 8;
        drawBorderedRect(graphics, x, y, 224, 25, 1, 0);
        graphics.setColor(16777215);
        graphics.drawString("我的仓库", x + 112, y + textBaseline, 17);
        // Only the title is drawn until the storage grid holds items.
        if (!panels[0].hasItems()) {
            return;
        }
        int storageY = y + 33;
        drawBorderedRect(graphics, x, storageY, 224, 79, 0, 16777215);
        boolean storageFocused = false;
        if (subState == 0) {
            storageFocused = true;
        }
        panels[0].paint(graphics, x, storageY, 224, 79, storageFocused);
        int bagTitleY = storageY + 87;
        drawBorderedRect(graphics, x, bagTitleY, 224, 25, 1, 0);
        graphics.setColor(16777215);
        graphics.drawString("我的背包", x + 112, bagTitleY + textBaseline, 17);
        int bagY = bagTitleY + 33;
        drawBorderedRect(graphics, x, bagY, 224, 79, 0, 16777215);
        boolean bagFocused = false;
        if (subState == 1) {
            bagFocused = true;
        }
        panels[1].paint(graphics, x, bagY, 224, 79, bagFocused);
        int infoY = bagY + 87;
        drawBorderedRect(graphics, x, infoY, 224, 25, 3, 16777215);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(16777215);
        Item item = null;
        // subState 0 or 1 indexes the grid that has the focus, so the info line follows the
        // cursor.
        if (subState < 2) {
            item = panels[subState].getCurrentItem();
        }
        if (item != null && item.itemId >= 0) {
            graphics.setColor(getQualityColor(item.effectKind));
            graphics.drawString(item.describeEnhance(), x + 5, infoY + textBaseline, 20);
        }
        if (state != 0) {
            paint(graphics);
        }
    }

    /**
     * All filters are reset to -1 and the page to 1 before they are written, so opening the shop
     * always asks for the first unfiltered page.
     */
    private static void openShop() {
        cooldown = 10;
        guildList.clear();
        filterType = -1;
        filterCategory = -1;
        filterQuality = -1;
        filterSlot = -1;
        minLevel = -1;
        maxLevel = -1;
        page = 1;
        ByteBuffer request;
        (request = GameScreen.createRequest(50)).writeByte(filterType);
        request.writeByte(filterCategory);
        request.writeByte(filterQuality);
        request.writeByte(filterSlot);
        request.writeByte(minLevel);
        request.writeByte(maxLevel);
        request.writeByte(page);
        GameScreen.connection.flush();
        GameScreen.startTimer();
    }

    private static void closeShop() {
        cooldown = 0;
        guildList.clear();
    }

    private void updateShop() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (state == 0) {
            if (subState == 0) {
                // Key 2 enters the list only when it is non-empty. Keys 4 and 8 choose the left or
                // right button.
                if (Input.isKeyPressed(2)) {
                    if (!guildList.isEmpty()) {
                        subState = 1;
                    }
                } else if (Input.isKeyPressed(4)) {
                    cursor = 0;
                } else if (Input.isKeyPressed(8)) {
                    cursor = 1;
                }
                if (Input.isLeftSoftPressed()) {
                    if (cursor == 0) {
                        // Button 0 opens the search filter form, and button 1 switches to screen
                        // 46.
                        state = 1;
                        return;
                    }
                    if (cursor == 1) {
                        enterScreen(46);
                        return;
                    }
                } else if (Input.isRightSoftPressed()) {
                    refreshScreen();
                    return;
                }
            } else if (subState == 1) {
                int before = guildList.getSelectedIndex();
                int direction = guildList.moveCursor();
                int after = guildList.getSelectedIndex();
                // ScrollList reports -1 for a move up. If the index did not change, the list was
                // already at the top, and focus returns to the buttons above it.
                if (direction == -1 && before == after) {
                    subState = 0;
                    cursor = 0;
                }
                if (!Input.isLeftSoftPressed()) {
                    if (Input.isRightSoftPressed()) {
                        refreshScreen();
                    }
                    return;
                }
                Item item;
                if ((item = guildList.getSelectedRecord()) != null) {
                    setLines(new String[]{"购买", "查看详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                    subState = 2;
                }
            } else if (subState == 2) {
                update2();
                if (getStep() == 0) {
                    Item item = guildList.getSelectedRecord();
                    // Option 0 buys through request 51, and option 1 asks for details.
                    if (getSelectedIndex() == 0) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(51)).writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    } else if (getSelectedIndex() == 1) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(2);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    // Either choice returns the focus to the list.
                    subState = 1;
                    return;
                }
            }
        } else if (state == 1) {
            // search filter form
            if (subState == 0) {
                if (Input.isKeyPressed(2)) {
                    // The cursor runs from 0 to filterLabels.length + 1. Rows 0 to 5 edit a
                    // filter, and row 6 sends the search.
                    if (cursor < GameConfig2.filterLabels.length - 1 + 2) {
                        cursor++;
                    }
                } else if (Input.isKeyPressed(1)) {
                    if (cursor > 0) {
                        cursor--;
                    }
                } else if (Input.isKeyPressed(4)) {
                    if (cursor == 0) {
                        // The type cycles from -1 to 3 in both directions.
                        filterType--;
                        if (filterType < -1) {
                            filterType = 3;
                        }
                    } else if (cursor == 1) {
                        // Stepping left stops the wrap at 0, so -1 (all categories) is reached
                        // only by stepping right past the last category.
                        filterCategory--;
                        if (filterCategory < 0) {
                            filterCategory = (byte) (GameConfig2.categoryNames.length - 1);
                        }
                    } else if (cursor == 2) {
                        // The quality is clamped to -1 to 10 rather than wrapped.
                        filterQuality--;
                        if (filterQuality < -1) {
                            filterQuality = -1;
                        }
                    } else if (cursor == 3) {
                        // The slot cycles from -1 to 3 in both directions.
                        filterSlot--;
                        if (filterSlot < -1) {
                            filterSlot = 3;
                        }
                    } else if (cursor == 4) {
                        // The shop opens with minLevel at -1. The first step left sets it to 0,
                        // and after that it stays within 0 to 40.
                        minLevel--;
                        if (minLevel < 0) {
                            minLevel = 0;
                        }
                    } else if (cursor == 5) {
                        maxLevel--;
                        if (maxLevel < 0) {
                            maxLevel = 0;
                        }
                        // Lowering the maximum drags the minimum down with it, so minLevel never
                        // exceeds maxLevel.
                        if (minLevel > maxLevel) {
                            minLevel = maxLevel;
                        }
                    }
                } else if (Input.isKeyPressed(8)) {
                    if (cursor == 0) {
                        filterType++;
                        if (filterType > 3) {
                            filterType = -1;
                        }
                    } else if (cursor == 1) {
                        filterCategory++;
                        if (filterCategory > GameConfig2.categoryNames.length - 1) {
                            filterCategory = -1;
                        }
                    } else if (cursor == 2) {
                        filterQuality++;
                        if (filterQuality > 10) {
                            filterQuality = 10;
                        }
                    } else if (cursor == 3) {
                        filterSlot++;
                        if (filterSlot > 3) {
                            filterSlot = -1;
                        }
                    } else if (cursor == 4) {
                        minLevel++;
                        if (minLevel > 40) {
                            minLevel = 40;
                        }
                        // Raising the minimum pushes the maximum up with it, so the range stays
                        // ordered within 0 to 40.
                        if (maxLevel < minLevel) {
                            maxLevel = minLevel;
                        }
                    } else if (cursor == 5) {
                        maxLevel++;
                        if (maxLevel > 40) {
                            maxLevel = 40;
                        }
                    }
                }
                if (Input.isLeftSoftPressed()) {
                    if (cursor == 6) {
                        guildList.clear();
                        ByteBuffer request;
                        (request = GameScreen.createRequest(50)).writeByte(filterType);
                        request.writeByte(filterCategory);
                        request.writeByte(filterQuality);
                        request.writeByte(filterSlot);
                        request.writeByte(minLevel);
                        request.writeByte(maxLevel);
                        request.writeByte(page);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        // The results are shown in state 2 with the focus in the list.
                        state = 2;
                        subState = 0;
                        cursor = 0;
                        return;
                    }
                } else if (Input.isRightSoftPressed()) {
                    state = 0;
                    subState = 0;
                    cursor = 0;
                    return;
                }
            }
        } else if (state == 2) {
            // search results
            if (subState == 0) {
                int before = guildList.getSelectedIndex();
                int direction = guildList.moveCursor();
                int after = guildList.getSelectedIndex();
                // Here the check is for direction 1 at the bottom edge, which hands focus to the
                // page buttons below the results.
                if (direction == 1 && before == after) {
                    subState = 1;
                    cursor = 0;
                }
                if (!Input.isLeftSoftPressed()) {
                    if (Input.isRightSoftPressed()) {
                        state = 1;
                        subState = 0;
                        cursor = 0;
                        page = 1;
                    }
                    return;
                }
                Item item;
                if ((item = guildList.getSelectedRecord()) != null) {
                    setLines(new String[]{"购买", "查看详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                    subState = 2;
                }
            } else if (subState == 1) {
                if (Input.isKeyPressed(1)) {
                    if (!guildList.isEmpty()) {
                        subState = 0;
                    }
                } else if (Input.isKeyPressed(4)) {
                    cursor = 0;
                } else if (Input.isKeyPressed(8)) {
                    cursor = 1;
                }
                if (Input.isLeftSoftPressed()) {
                    if (cursor == 0) {
                        GameUtils.debugLog("上一页 ");
                        // The page field is not changed here. The request only carries the
                        // neighbouring page number.
                        if (page <= 1) {
                            setText("已经是第一页了");
                            // subState 3 waits for the notice to close and then returns focus to
                            // the page buttons.
                            subState = 3;
                            return;
                        }
                        ByteBuffer request;
                        (request = GameScreen.createRequest(50)).writeByte(filterType);
                        request.writeByte(filterCategory);
                        request.writeByte(filterQuality);
                        request.writeByte(filterSlot);
                        request.writeByte(minLevel);
                        request.writeByte(maxLevel);
                        request.writeByte(page - 1);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        return;
                    }
                    if (cursor == 1) {
                        GameUtils.debugLog("下一页 ");
                        ByteBuffer request;
                        (request = GameScreen.createRequest(50)).writeByte(filterType);
                        request.writeByte(filterCategory);
                        request.writeByte(filterQuality);
                        request.writeByte(filterSlot);
                        request.writeByte(minLevel);
                        request.writeByte(maxLevel);
                        request.writeByte(page + 1);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        return;
                    }
                } else if (Input.isRightSoftPressed()) {
                    state = 1;
                    subState = 0;
                    cursor = 0;
                    page = 1;
                    return;
                }
            } else if (subState == 2) {
                update2();
                if (getStep() == 0) {
                    Item item = guildList.getSelectedRecord();
                    if (getSelectedIndex() == 0) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(51)).writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    } else if (getSelectedIndex() == 1) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(2);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    subState = 1;
                    return;
                }
            } else if (subState == 3) {
                update2();
                if (busy == 0) {
                    subState = 1;
                }
            }
        }
    }


    private void paintShop(Graphics g) {
        // Centres the 240x320 frame; the subtraction happens before the shift, so a 320-wide
        // screen gives (320 - 240) >> 1 = 40.
        int sx = GameConfig.screenWidth - 240 >> 1;
        int sy = GameConfig.screenHeight - 320 >> 1;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The third argument grows from 0 to 10 as cooldown counts down from the 10 set in
        // refreshListing. This drives the frame's slide-in from the screen bottom.
        sy = GameUtils.easeTowards(GameConfig.screenHeight, sy, 10 - cooldown);
        drawFrame(g, sx, sy, 240, 320);
        sx += 8;
        sy += 8;

        drawBorderedRect(g, sx, sy, 224, 25, 1, 0);
        if (state == 0) {
            g.setColor(0xFFFFFF);
            g.drawString("寄卖商店", sx + 112, sy + textBaseline, 17);

            int tabY = sy + 33;
            drawWideButton(g, sx + 56, tabY, 1, "搜索商品", (subState == 0 && cursor == 0));
            drawWideButton(g, sx + 168, tabY, 1, "我的寄卖", (subState == 0 && cursor == 1));

            int listTop = tabY + 33;
            // The list height is a whole number of 25-pixel rows. For example, listTop 74 gives 9
            // rows and a height of 225.
            int rows = (320 - listTop) / 25;
            int listH = rows * 25;
            // Nothing is drawn while the list is empty and still loading; the "no items" text
            // appears only once it has loaded.
            if (!guildList.isEmpty()) {
                guildList.paint(g, sx, listTop, 224, listH, (subState == 1));
            } else if (guildList.hasItems()) {
                g.setColor(0xFFFFFF);
                g.drawString("没有物品", sx + 112, listTop + (listH >> 1) - GameUtils.fontHeight, 17);
            }
        } else if (state == 1) {
            g.setColor(0xFFFFFF);
            g.drawString("搜索商品", sx + 112, sy + textBaseline, 17);
            int filterY = sy + 33;
            String typeText;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameConfig2.filterLabels[0], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            // A filter value of 0 or more indexes the name table, so it must stay below that
            // table's length.
            if (filterType >= 0) {
                typeText = GameConfig2.itemTypeNames[filterType];
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (cursor == 0) {
                // The two arrows jitter outward by 0 to 2 pixels with logicCounter to mark the
                // filter row that can be changed.
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - Input.frameCount % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + Input.frameCount % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameConfig2.filterLabels[1], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (filterCategory >= 0) {
                typeText = GameConfig2.categoryNames[filterCategory];
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (cursor == 1) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - Input.frameCount % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + Input.frameCount % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameConfig2.filterLabels[2], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (filterQuality >= 0) {
                typeText = "+" + filterQuality;
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (cursor == 2) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - Input.frameCount % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + Input.frameCount % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameConfig2.filterLabels[3], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (filterSlot >= 0) {
                typeText = GameConfig2.gradeNames[filterSlot];
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (cursor == 3) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - Input.frameCount % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + Input.frameCount % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameConfig2.filterLabels[4], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (minLevel > 0) {
                typeText = minLevel + "级";
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (cursor == 4) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - Input.frameCount % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + Input.frameCount % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameConfig2.filterLabels[5], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (maxLevel > 0) {
                typeText = maxLevel + "级";
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (cursor == 5) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - Input.frameCount % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + Input.frameCount % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            int startTop = filterY + 35;
            drawWideButton(g, sx + 112, startTop, 1, "开始搜索", (cursor == 6));
            // The search form returns here, so no popup is painted over it.
            return;
        } else if (state == 2) {
            g.setColor(0xFFFFFF);
            g.drawString("搜索结果", sx + 112, sy + textBaseline, 17);
            int listTop = sy + 33;
            // Another 33 pixels are kept free below the list for the page buttons.
            int rows = (320 - listTop - 33) / 25;
            int listH = rows * 25;
            if (!guildList.isEmpty()) {
                guildList.paint(g, sx, listTop, 224, listH, (subState == 0));
            } else if (guildList.hasItems()) {
                g.setColor(0xFFFFFF);
                g.drawString("没有物品", sx + 112, listTop + (listH >> 1) - GameUtils.fontHeight, 17);
            }

            // page navigation below the list
            int startTop = listTop + (listH + 8);
            drawButton(g, sx + 56 - 10, startTop, 1, "上页", (subState == 1 && cursor == 0));
            drawButton(g, sx + 168 + 10, startTop, 1, "下页", (subState == 1 && cursor == 1));
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, "第" + page + "页", sx + 112, startTop, 17, 0, 0xFFFFFF, 0);
        } else {
            return;
        }

        // Popups are painted last so they sit above the shop frame.
        paint(g);
    }

    private static void refreshListing() {
        guildList.clear();
        disposePanels();
        // Listing request 20 with subcommand 2; the list was cleared first so the old rows vanish
        // until the reply arrives.
        ByteBuffer request = GameScreen.createRequest(20);
        request.writeByte(2);
        GameScreen.connection.send();
        GameScreen.startTimer();
        // Restarts the slide-in animation.
        cooldown = 10;
    }

    private static void leaveListing() {
        disposePanels();
        cooldown = 0;
        setTarget((Item) null, (String) null);
    }

    /**
     * State 0 is the shop list. States 1 to 6 each wait on a popup: update2 runs it, a nonzero
     * busy means it is still open, and menuChoice -1 means it was cancelled.
     */
    private void updateState2() {
        if (cooldown > 0) {
            --cooldown;
        }

        Item item;
        if (state == 0) {
            if (subState == 0) {
                int before = guildList.getSelectedIndex();
                int moved = guildList.moveCursor();
                int after = guildList.getSelectedIndex();
                // When moveCursor reports 1 but the selection did not change, focus passes to
                // subState 1.
                if (moved == 1 && before == after) {
                    subState = 1;
                    panels[0].setIndex(0);
                }

                if (Input.isLeftSoftPressed() && (item = guildList.getSelectedRecord()) != null && item.itemId >= 0) {
                    // The popup is four CJK characters wide plus 30 pixels, enough for the
                    // four-character labels; 12-pixel characters give 78.
                    setLines(new String[]{"撤消寄卖", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                    setSubState(3);
                }
            } else if (subState == 1) {
                int before = panels[1].getIndex();
                int moved = panels[1].moveCursor();
                int after = panels[1].getIndex();
                if (Input.isLeftSoftPressed()) {
                    if ((item = panels[1].getCurrentItem()) != null && item.itemId >= 0) {
                        setLines(new String[]{"寄卖", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                } else if (moved == 0 && before == after) {
                    subState = 0;
                    panels[1].setIndex(0);
                }
            }

            if (Input.isRightSoftPressed()) {
                refreshScreen();
            }
        } else if (state == 1) {
            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice == -1) {
                state = 0;
                return;
            }

            item = panels[1].getCurrentItem();
            if (menuChoice == 0) {
                if (item != null && item.itemId >= 0) {
                    // Only itemType 0 can continue, and only when bindFlag is nonzero; bindFlag 0
                    // gets the bound-item message.
                    if (item.itemType == 0) {
                        if (item.bindFlag != 0) {
                            setUnitInfoAndPlaySound(item, "寄卖价格");
                            state = 2;
                            return;
                        }

                        setText("绑定装备无法寄卖");
                    } else {
                        setText("寄卖商店只能寄卖装备");
                    }

                    setSubState(5);
                    return;
                }
            } else {
                // Choices other than 0 and 1 keep state 1 so the popup stays active.
                if (menuChoice != 1) {
                    return;
                }

                // Request 22 with subcommand 0 and the item id.
                ByteBuffer request = GameScreen.createRequest(22);
                request.writeByte(0);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
            }

            // Also reached when choice 0 found no valid item.
            state = 0;
        } else if (state == 2) {
            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice == -1) {
                state = 0;
                return;
            }

            GameUtils.debugLog("卖出价格=" + menuChoice);
            item = panels[1].getCurrentItem();
            if (item != null && item.itemId >= 0) {
                int price = menuChoice;
                // Zero or negative prices are refused; state 5 shows the message and then returns
                // to 0.
                if (price <= 0) {
                    setText("寄卖价格不能为0");
                    state = 5;
                    return;
                }

                // The price is kept on the item so that state 6 can send it after confirmation.
                item.price = price;
                setMessage("寄卖确认",
                        "寄卖物品:" + item.describeEnhance() + "|寄卖价格:" + price + "银币|寄卖将扣除手续费" + price * 5 / 100 + "银币,确认寄卖吗?");
                state = 6;
            } else {
                state = 0;
            }
        } else if (state == 3) {
            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice == -1) {
                state = 0;
                return;
            }

            item = guildList.getSelectedRecord();
            if (menuChoice == 0) {
                if (item != null && item.itemId >= 0) {
                    GameUtils.debugLog("bag.id=" + item.itemId);
                    setUnitInfo(item, "取出数量");
                    state = 4;
                } else {
                    state = 0;
                }

                return;
            }

            if (menuChoice == 1) {
                ByteBuffer request = GameScreen.createRequest(22);
                request.writeByte(2);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                setSubState(0);
            }
        } else if (state == 4) {
            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice != -1) {
                item = guildList.getSelectedRecord();
                if (item != null && item.itemId >= 0) {
                    int count = menuChoice;
                    GameUtils.debugLog("amount = " + count);
                    // Together these checks pass only when count is exactly 1 and item.value is at
                    // least 1.
                    if (count > 0 && count <= item.value && count == 1) {
                        // Request 42 with subcommand 32, the item id, the count byte and a
                        // trailing int 0.
                        ByteBuffer request = GameScreen.createRequest(42);
                        request.writeByte(32);
                        request.writeInt(item.itemId);
                        request.writeByte(count);
                        request.writeInt(0);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                }
            }

            // Returns to the list whether or not a request was sent.
            state = 0;
        } else if (state == 5) {
            update2();
            if (busy != 0) {
                return;
            }

            state = 0;
        } else {
            if (state != 6) {
                return;
            }

            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice == 0 && (item = panels[1].getCurrentItem()) != null && item.itemId >= 0) {
                // Request 42 with subcommand 2, the item id, quantity 1 and the price stored in
                // state 2.
                ByteBuffer request = GameScreen.createRequest(42);
                request.writeByte(2);
                request.writeInt(item.itemId);
                request.writeByte(1);
                request.writeInt(item.price);
                GameScreen.connection.send();
                GameScreen.startTimer();
            }

            state = 0;
        }
    }

    private void paintMySales(Graphics g) {
        // Centres the 240x320 frame in the same way as paintShop.
        int left = (GameConfig.screenWidth >> 1) - 120;
        int top = (GameConfig.screenHeight >> 1) - 160;
        top = GameUtils.easeTowards(GameConfig.screenHeight, top, 10 - cooldown);
        drawFrame(g, left, top, 240, 320);
        left += 8;
        top += 8;
        drawBorderedRect(g, left, top, 224, 25, 1, 0);
        g.setColor(16777215);
        g.drawString("我寄卖的物品", left + 112, top + textBaseline, 17);
        int y = top + 33;
        if (!guildList.isEmpty()) {
            // 75 pixels is three 25-pixel rows; line 409 centres the empty text at about 37 pixels
            // into that area.
            guildList.paint(g, left, y, 224, 75, subState == 0);
        } else if (guildList.hasItems()) {
            g.setColor(16777215);
            g.drawString("没有寄卖物品", left + 112, y + 37 - GameUtils.fontHeight, 17);
        }

        y += 83;
        drawBorderedRect(g, left, y, 224, 25, 1, 0);
        g.setColor(16777215);
        g.drawString("我的背包", left + 112, y + textBaseline, 17);
        y += 33;
        drawBorderedRect(g, left, y, 224, 79, 0, 16777215);
        boolean focused = false;
        if (subState == 1) {
            focused = true;
        }

        panels[1].paint(g, left, y, 224, 79, focused);
        y += 87;
        drawBorderedRect(g, left, y, 224, 25, 3, 16777215);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16777215);
        Item item = null;
        // The detail line shows the item under the panel that subState points to; in any other
        // subState it stays blank.
        if (subState < 2) {
            item = panels[subState].getCurrentItem();
        }

        if (item != null && item.itemId >= 0) {
            g.setColor(getQualityColor(item.effectKind));
            g.drawString(item.describeEnhance(), left + 5, y + textBaseline, 20);
        }

        // In state 0 no popup is open, so there is nothing to overlay.
        if (state != 0) {
            paint(g);
        }
    }

    private void showInfo() {
        setLines(GameConfig2.forgeMenu, 200);
    }

    private void handleConfirm() {
        if (state == 0) {
            update2();
            if (busy != 0) {
                return;
            }
            if (menuChoice == -1) {
                refreshScreen();
            } else if (menuChoice == 0) {
                enterScreen(34);
            } else if (menuChoice == 1) {
                enterScreen(48);
            } else if (menuChoice == 2) {
                // 装备打孔 and 宝石镶嵌 open the screens the castle's smithy menu opens for them.
                enterScreen(33);
            } else if (menuChoice == 3) {
                enterScreen(36);
            } else if (menuChoice == 4) {
                // The help text opens state 1; closing it restores infoText at the menu width.
                setText("强化系统将能一定几率提升您装备的主属性，强化后装备在名字前会显示+几的强化等级。强化可以选择3样物品:1.您要强化的装备。2.强化铁矿（铁矿级别对应可以强化到的强化等级）。3.强化保底道具（在强化失败后保证装备不爆掉）。强化失败后所强化的装备的强化等级会随机下降0至2级（最好情况强化等级不下降，最坏情况强化等级下降2级）。强化在+5之前如果强化失败不论有没有强化保底道具装备都不会爆掉，+5开始再往上强化如果强化失败在没有强化保底道具的情况下装备会爆掉，爆掉后的装备将无法使用但不会消失同时该装备强化等级会归0，爆掉的装备可以在强化铁匠这里复原。");
                state = 1;
            }
        } else if (state == 1) {
            update2();
            if (busy != 0) {
                return;
            }
            state = 0;
            setLines(GameConfig2.forgeMenu, (GameUtils.cjkCharWidth << 2) + 30);
        }
    }

    private void paintOverlay2(Graphics g) {
        paint(g);
    }

    private static void drawTabFrame() {
        // Refills panel 0 from the whole bag each time this is called.
        panels[0].setItems(0, GameScreen.bagItems, GameScreen.bagItems.length, 3, 9);
    }

    private static void resetAndReturn() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

	// Enhance slots: 0 = equipment, 1 = ore, 2 = safeguard item (-1 when empty).
	public static int[] petIds;
	// request 25 sends the three slots
	static {
		petIds = new int[3];
	}

	public static String detailText;

	/**
	 * Drill screen. State 0 browses panels[0], state 1 runs the action menu, and state 2 waits for
	 * the message box to close.
	 */
	private void updateDrill() {
		Item me;
		int hpi2;
		if (state == 0) {
			hpi2 = panels[0].getIndex();
			panels[0].moveCursor();
			int current = panels[0].getIndex();
			// The target is refreshed only when the cursor actually moved, not on every frame.
			if (hpi2 != current) {
				setTarget(panels[0].getCurrentItem(), null);
			}
			if (Input.isLeftSoftPressed()) {
				// A negative id marks an empty bag slot, which gets no menu.
				if (GameScreen.bagItems[current].itemId >= 0) {
					String[] choices = new String[] { "\u6253\u5b54", "\u7269\u54c1\u8be6\u60c5" };
					setLines((String[]) choices, 30 + (GameUtils.cjkCharWidth << 2));
					setSubState(1);
				}
			} else if (Input.isRightSoftPressed()) {
				enterScreen(32);
			}
		} else if (state == 1) {
			update2();
			if (getStep() != 0)
				return;
			int selected = getSelectedIndex();
			// The selected index only tells a pick from a cancel (-1); the chosen action is read
			// from menuChoice.
			if (selected != -1) {
				me = panels[0].getCurrentItem();
				if (menuChoice == 0) {
					// Request 45 carries a zero byte followed by the item id.
					ByteBuffer payload = GameScreen.createRequest(45);
					payload.writeByte(0);
					payload.writeInt(me.itemId);
					GameScreen.connection.send();
					GameScreen.startTimer();
					state = 0;
				} else if (menuChoice == 1) {
					setText("\u8be6\u7ec6\u60c5\u51b5");
					state = 2;
				}
				return;
			}
			setSubState(0);
		} else if (state == 2) {
			update2();
			if (getStep() != 0)
				return;
			setSubState(0);
		}
	}

	private void paintDrill(Graphics target) {
		int guiW = 240;
		// Subtraction binds tighter than >>, so this is (screenWidth - 240) / 2. For example, a
		// width of 320 gives 40.
		int guiX = GameConfig.screenWidth - 240 >> 1;
		int guiY = GameConfig.screenHeight - 320 >> 1;
		target.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		drawFrame(target, guiX, guiY, 240, 320);
		guiX += 8;
		guiY += 8;
		drawBorderedRect(target, guiX, guiY, 224, 25, 1, 0);
		target.setColor(16777215);
		target.drawString("\u6253\u5b54", guiX + (224 >> 1), guiY
				+ textBaseline, 1 | 16);
		guiY += 25;
		guiY += 8;
		if (!panels[0].hasItems())
			return;
		target.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		Item me;
		if ((me = panels[0].getCurrentItem()) != null) {
			// Starts at the frame's left edge (guiX - 8) and spans the full 240 px width.
			drawItemSlot(target, guiX - 8, guiY, guiW, true, me.stackable,
					me.price);
		}
		if (state != 0)
			paint(target);
		return;
	}

	private static void resetEnhance() {
		subState = 0;
		for (int i = 0; i < petIds.length; i++) {
			petIds[i] = -1;
		}
		disposePanels();
		GameScreen.createRequest(24);
		GameScreen.connection.send();
		GameScreen.startTimer();
		return;
	}

	private static void leaveEnhance() {
		disposePanels();
		setTarget((Item) null, null);
		return;
	}

	/**
	 * subState is the focused area. Values 0 and 2 are the panels of the same index, 3 and 5 are
	 * the buttons for slots 0 and 2, and 6 is the start button. panels and petIds are indexed by
	 * it, so these numbers must stay aligned.
	 */
	private void updateEnhance() {
		if (!panels[0].hasItems())
			return;
		if (state == 0) {
			if (subState == 0) {
				int prev = panels[0].getIndex();
				int q = panels[0].moveCursor();
				int nbi = panels[0].getIndex();
				// A move result of 2 with an unchanged index means the cursor hit the panel's
				// edge, so focus drops to the next area.
				if (q == 2 && prev == nbi) {
					subState = 2;
					setText(GameConfig2.enhanceHints[1], 224);
				}
				if (Input.isLeftSoftPressed()
						&& nbi < panels[0].items.length) {
					String[] choices = new String[] { "\u9009\u62e9", "\u7269\u54c1\u8be6\u60c5", "\u5f3a\u5316\u8bf4\u660e" };
					setLines((String[]) choices, 30 + (GameUtils.cjkCharWidth << 2));
					setSubState(1);
				}
			} else if (subState == 2) {
				int prev = panels[2].getIndex();
				int q = panels[2].moveCursor();
				int nbi = panels[2].getIndex();
				if (q == 2 && prev == nbi) {
					subState = 3;
					setText(petIds[0] >= 0 ? detailText : GameConfig2.enhanceHints[0], 224);
				} else if (q == 0 && prev == nbi) {
					subState = 0;
					setText(GameConfig2.enhanceHints[0], 224);
				}
				if (Input.isLeftSoftPressed()
						&& nbi < panels[2].items.length) {
					String[] choices = new String[] { "\u9009\u62e9", "\u7269\u54c1\u8be6\u60c5", "\u5f3a\u5316\u8bf4\u660e" };
					setLines((String[]) choices, 30 + (GameUtils.cjkCharWidth << 2));
					setSubState(1);
				}
			} else if (subState == 3) {
				// Key 8 steps focus 3 -> 5 -> 6, key 4 steps back, and key 1 returns to panel 2.
				if (Input.isKeyPressed(8)) {
					subState = 5;
					setText(petIds[2] >= 0 ? detailText : GameConfig2.enhanceHints[1], 224);
				} else if (Input.isKeyPressed(1)) {
					subState = 2;
					setText(GameConfig2.enhanceHints[1], 224);
				} else if (Input.isLeftSoftPressed() && petIds[0] >= 0) {
					String[] choices = new String[] { "\u64a4\u9664" };
					setLines((String[]) choices, 30 + (GameUtils.cjkCharWidth << 2));
					setSubState(3);
				}
			} else if (subState == 5) {
				if (Input.isKeyPressed(8)) {
					subState = 6;
					setText(petIds[0] >= 0 ? detailText : GameConfig2.enhanceHints[0], 224);
				} else if (Input.isKeyPressed(4)) {
					subState = 3;
					setText(petIds[0] >= 0 ? detailText : GameConfig2.enhanceHints[0], 224);
				} else if (Input.isKeyPressed(1)) {
					subState = 2;
					setText(GameConfig2.enhanceHints[1], 224);
				} else if (Input.isLeftSoftPressed() && petIds[2] >= 0) {
					String[] choices = new String[] { "\u64a4\u9664" };
					setLines((String[]) choices, 30 + (GameUtils.cjkCharWidth << 2));
					setSubState(3);
				}
			} else if (subState == 6) {
				if (Input.isKeyPressed(4)) {
					subState = 5;
					setText(petIds[2] >= 0 ? detailText : GameConfig2.enhanceHints[1], 224);
				} else if (Input.isKeyPressed(1)) {
					subState = 2;
					setText(GameConfig2.enhanceHints[1], 224);
				} else if (Input.isLeftSoftPressed()) {
					// The checks run in a fixed order: equipment, ore, silver, then safeguard.
					// Only the first failure is reported.
					if (petIds[0] < 0) {
						setText("\u5fc5\u987b\u9009\u62e9\u4e00\u4e2a\u9700\u8981\u5f3a\u5316\u7684\u88c5\u5907");
						state = 2;
					} else if (petIds[1] < 0) {
						setText("\u6ca1\u6709\u5bf9\u5e94\u7684\u5f3a\u5316\u94c1\u77ff");
						state = 2;
					} else {
						Item item = panels[0].items[petIds[0]];
						// Cost formula, which must match the figure shown in detailText. For
						// example, level 2 and quality 3 give 3 * 3 * 80 = 720.
						int base_value = (item.enhanceLevel + 1) * item.quality * 80;
						if (base_value > GameScreen.silver) {
							setText("\u60a8\u7684\u94f6\u5e01\u4e0d\u8db3");
							state = 2;
						} else if (petIds[2] < 0
								&& item.enhanceLevel >= 5) {
							setMessage(item.describeEnhance(),
									"\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u4fdd\u5e95\u9053\u5177\uff0c\u5f3a\u5316\u5931\u8d25\u540e\u88c5\u5907\u5c06\u7206\u6389\uff0c\u786e\u8ba4\u7ee7\u7eed\u5f3a\u5316\u5417\uff1f");
							state = 4;
						} else {
							// Request 25 carries three ints in slot order, with -1 for an empty
							// slot. The state 4 branch builds the same payload, so the two must
							// change together.
							ByteBuffer payload = GameScreen.createRequest(25);
							if (petIds[0] >= 0) {
								payload.writeInt(panels[0].items[petIds[0]].itemId);
							} else {
								payload.writeInt(-1);
							}
							if (petIds[1] >= 0) {
								payload.writeInt(panels[1].items[petIds[1]].itemId);
							} else {
								payload.writeInt(-1);
							}
							if (petIds[2] >= 0) {
								payload.writeInt(panels[2].items[petIds[2]].itemId);
							} else {
								payload.writeInt(-1);
							}
							GameScreen.connection.send();
							GameScreen.startTimer();
							state = 0;
						}
					}
				}
			}
			if (Input.isRightSoftPressed()) {
				enterScreen(32);
			}
		} else if (state == 1) {
			update2();
			if (getStep() != 0)
				return;
			int selected = getSelectedIndex();
			if (selected != -1) {
				// Only subStates 0 and 2 open this menu, so the index always refers to one of
				// those panels.
				int i = panels[subState].getIndex();
				if (menuChoice == 0) {
					petIds[subState] = i;
					state = 0;
					if (subState == 0) {
						Item item = panels[subState].getCurrentItem();
						StringBuffer buf = new StringBuffer();
						buf.append("\u5f3a\u5316\u9700\u8981: ");
						// The ore needed is one grade above the current enhance level, so oreNames
						// must have an entry at enhanceLevel + 1.
						String oreName = new StringBuffer()
								.append(GameConfig2.oreNames[item.enhanceLevel + 1])
								.append("\u7ea7\u94c1\u77ff")
								.toString();
						buf.append(oreName);
						buf.append(" x 1|");
						buf.append("\u5f3a\u5316\u9700\u8981: ");
						buf.append((item.enhanceLevel + 1) * item.quality * 80);
						buf.append(" \u94f6\u5e01|");
						buf.append("\u80cc\u5305\u5269\u4f59: ");
						buf.append(oreName);
						buf.append(" x ");
						int total = 0;
						Item st[] = panels[1].items;
						Item sq;
						// Sums every stack whose name matches. The ore slot ends up as the last
						// matching stack.
						for (int c = 0; c < st.length; c++) {
							if ((sq = st[c]) != null && sq.itemId >= 0
									&& sq.name.equals(oreName)) {
								total += sq.value;
								petIds[1] = c;
							}
						}
						buf.append(total);
						detailText = buf.toString();
						// A zero total, including when nothing matched, leaves the ore slot empty.
						if (total == 0) {
							petIds[1] = -1;
						}
						return;
					}
				} else if (menuChoice == 1) {
					// Request 22 with a zero byte and the item id asks for the item's details.
					ByteBuffer payload = GameScreen.createRequest(22);
					payload.writeByte(0);
					payload.writeInt(panels[subState].getCurrentItem().itemId);
					GameScreen.connection.send();
					GameScreen.startTimer();
					setSubState(0);
				} else if (menuChoice == 2) {
					setText("\u5f3a\u5316\u7cfb\u7edf\u5c06\u80fd\u4e00\u5b9a\u51e0\u7387\u63d0\u5347\u60a8\u88c5\u5907\u7684\u4e3b\u5c5e\u6027\uff0c\u5f3a\u5316\u540e\u88c5\u5907\u5728\u540d\u5b57\u524d\u4f1a\u663e\u793a+\u51e0\u7684\u5f3a\u5316\u7b49\u7ea7\u3002\u5f3a\u5316\u53ef\u4ee5\u9009\u62e93\u6837\u7269\u54c1:1.\u60a8\u8981\u5f3a\u5316\u7684\u88c5\u5907\u30022.\u5f3a\u5316\u94c1\u77ff\uff08\u94c1\u77ff\u7ea7\u522b\u5bf9\u5e94\u53ef\u4ee5\u5f3a\u5316\u5230\u7684\u5f3a\u5316\u7b49\u7ea7\uff09\u30023.\u5f3a\u5316\u4fdd\u5e95\u9053\u5177\uff08\u5728\u5f3a\u5316\u5931\u8d25\u540e\u4fdd\u8bc1\u88c5\u5907\u4e0d\u7206\u6389\uff09\u3002\u5f3a\u5316\u5931\u8d25\u540e\u6240\u5f3a\u5316\u7684\u88c5\u5907\u7684\u5f3a\u5316\u7b49\u7ea7\u4f1a\u968f\u673a\u4e0b\u964d0\u81f32\u7ea7\uff08\u6700\u597d\u60c5\u51b5\u5f3a\u5316\u7b49\u7ea7\u4e0d\u4e0b\u964d\uff0c\u6700\u574f\u60c5\u51b5\u5f3a\u5316\u7b49\u7ea7\u4e0b\u964d2\u7ea7\uff09\u3002\u5f3a\u5316\u5728+5\u4e4b\u524d\u5982\u679c\u5f3a\u5316\u5931\u8d25\u4e0d\u8bba\u6709\u6ca1\u6709\u5f3a\u5316\u4fdd\u5e95\u9053\u5177\u88c5\u5907\u90fd\u4e0d\u4f1a\u7206\u6389\uff0c+5\u5f00\u59cb\u518d\u5f80\u4e0a\u5f3a\u5316\u5982\u679c\u5f3a\u5316\u5931\u8d25\u5728\u6ca1\u6709\u5f3a\u5316\u4fdd\u5e95\u9053\u5177\u7684\u60c5\u51b5\u4e0b\u88c5\u5907\u4f1a\u7206\u6389\uff0c\u7206\u6389\u540e\u7684\u88c5\u5907\u5c06\u65e0\u6cd5\u4f7f\u7528\u4f46\u4e0d\u4f1a\u6d88\u5931\u540c\u65f6\u8be5\u88c5\u5907\u5f3a\u5316\u7b49\u7ea7\u4f1a\u5f520\uff0c\u7206\u6389\u7684\u88c5\u5907\u53ef\u4ee5\u5728\u5f3a\u5316\u94c1\u5320\u8fd9\u91cc\u590d\u539f\u3002");
					state = 2;
				}
				return;
			}
			setSubState(0);
		} else if (state == 2) {
			update2();
			if (getStep() != 0)
				return;
			state = 0;
		} else if (state == 3) {
			update2();
			if (getStep() != 0)
				return;
			// Option 0 clears whichever slot the focused button stands for.
			if (getSelectedIndex() == 0) {
				if (subState == 3) {
					petIds[0] = -1;
				}
				if (subState == 4) {
					petIds[1] = -1;
				}
				if (subState == 5) {
					petIds[2] = -1;
				}
			}
			setSubState(0);
		} else if (state == 4) {
			update2();
			if (getStep() != 0)
				return;
			// Option 0 confirms enhancing without a safeguard.
			if (getSelectedIndex() == 0) {
				ByteBuffer payload = GameScreen.createRequest(25);
				if (petIds[0] >= 0) {
					payload.writeInt(panels[0].items[petIds[0]].itemId);
				} else {
					payload.writeInt(-1);
				}
				if (petIds[1] >= 0) {
					payload.writeInt(panels[1].items[petIds[1]].itemId);
				} else {
					payload.writeInt(-1);
				}
				if (petIds[2] >= 0) {
					payload.writeInt(panels[2].items[petIds[2]].itemId);
				} else {
					payload.writeInt(-1);
				}
				GameScreen.connection.send();
				GameScreen.startTimer();
				state = 0;
				return;
			}
			setSubState(0);
		}
	}

	private void paintEnhance(Graphics target) {
		int guiX = GameConfig.screenWidth - 240 >> 1;
		int guiY = GameConfig.screenHeight - 320 >> 1;
		target.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		drawFrame(target, guiX, guiY, 240, 320);
		guiX += 8;
		guiY += 8;
		int innerX = guiX;
		drawBorderedRect(target, guiX, guiY, 224, 25, 1, 0);
		target.setColor(16777215);
		target.drawString("\u88c5\u5907\u5f3a\u5316", guiX + (224 >> 1), guiY
				+ textBaseline, 1 | 16);
		guiY += 25;
		guiY += 8;
		if (!panels[0].hasItems())
			return;
		target.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		boolean argb = false;
		// The highlight flag marks the focused area. It is recomputed for each area drawn.
		if (subState == 0) {
			argb = true;
		}
		if (panels[0].isEmpty()) {
			target.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			target.setColor(16777215);
			target.drawString("\u88c5\u5907\u4f4d\u6ca1\u6709\u53ef\u5f3a\u5316\u88c5\u5907", guiX + (224 >> 1), guiY,
					1 | 16);
		} else {
			panels[0].paint(target, guiX, guiY, 224, 53, argb);
		}
		guiY += 53;
		guiY += 8;
		argb = false;
		if (subState == 2) {
			argb = true;
		}
		if (panels[2].isEmpty()) {
			target.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			target.setColor(16777215);
			target.drawString("\u80cc\u5305\u5185\u6ca1\u6709\u4fdd\u5e95\u9053\u5177", guiX + (224 >> 1), guiY,
					1 | 16);
		} else {
			panels[2].paint(target, guiX, guiY, 224, 30, argb);
		}
		guiY += 30;
		guiY += 8;
		guiY += 8;
		guiX += 5;
		argb = false;
		if (subState == 3) {
			argb = true;
		}
		drawButton(target, guiX, guiY, 22, 22, argb);
		if (petIds[0] >= 0) {
			GameScreen.drawSkillIcon(target, guiX + 1, guiY + 1,
					panels[0].items[petIds[0]].bindState, 1);
		}
		guiX += 27;
		target.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		target.setColor(16777215);
		GameScreen.drawClippedImage(target, images[33 + 2], guiX,
				guiY, 0, 0, 20, 20);
		guiX += 27;
		argb = false;
		if (subState == 5) {
			argb = true;
		}
		drawButton(target, guiX, guiY, 22, 22, argb);
		if (petIds[2] >= 0) {
			GameScreen.drawSkillIcon(target, guiX + 2, guiY + 2,
					panels[2].items[petIds[2]].bindState, 1);
		}
		argb = false;
		if (subState == 6) {
			argb = true;
		}
		drawWideButton(target, innerX + 224, guiY - 3, 2,
				"\u5f00\u59cb\u5f3a\u5316", argb);
		guiY += 22;
		guiY += 19;
		guiX = innerX;
		drawBorderedRect(target, guiX, guiY, 224, 25, 0, 0);
		drawBorderedRect(target, guiX, guiY + 25, 224, 75, 0, 0);
		Item item = null;
		// subState below 3 shows the panel cursor item, and 3 or 5 show slot subState - 3. Focus
		// on the start button (6) shows no item.
		if (subState < 3) {
			item = panels[subState].getCurrentItem();
		} else if (subState < 6 && petIds[subState - 3] >= 0) {
			item = panels[subState - 3].items[petIds[subState - 3]];
		}
		if (item != null) {
			target.setColor(getQualityColor(item.effectKind));
			target.drawString(item.describeEnhance(), 5 + guiX,
					guiY + textBaseline, 4 | 16);
		}
		guiY += 25;
		renderText(target, guiX, guiY, 224, 75, 16777215);
		paint(target);
		return;
	}

	private static void openCraftMenu() {
		disposePanels();
		GameScreen.createRequest(173);
		GameScreen.connection.send();
		GameScreen.startTimer();
		return;
	}

	private static void closeCraftMenu() {
		disposePanels();
		setTarget((Item) null, null);
		return;
	}

	/**
	 * Repair screen. State 1 is the action menu, and state 20 waits for the details view to close.
	 */
	private void updateRepair() {
		if (!panels[0].hasItems())
			return;
		if (state == 0) {
			int hpi2 = panels[0].getIndex();
			panels[0].moveCursor();
			if (hpi2 != panels[0].getIndex()) {
				Item me;
				String inf = null;
				if ((me = panels[0].getCurrentItem()) != null) {
					StringBuffer buf = new StringBuffer();
					// Non-negative durability means the item is already restored. Negative marks
					// it as restorable, with price shown as the restore cost.
					if (me.durability >= 0) {
						buf.append("[C:FF0000]\u88c5\u5907\u5df2\u590d\u539f[/C]");
					} else {
						buf.append("[C:FF0000]\u5f3a\u5316\u7206\u6389\uff0c\u53ef\u4ee5\u590d\u539f[/C]");
						buf.append("|\u590d\u539f\u8d39\u7528: ");
						buf.append(me.price);
						buf.append(" \u91d1\u5e01");
					}
					inf = buf.toString();
				}
				setTarget(me, inf);
			}
			if (Input.isLeftSoftPressed()) {
				Item me;
				if ((me = panels[0].getCurrentItem()) != null
						&& me.itemId >= 0) {
					String[] choices = new String[] { "\u590d\u539f", "\u7269\u54c1\u8be6\u60c5" };
					setLines((String[]) choices, 30 + (GameUtils.cjkCharWidth << 2));
					setSubState(1);
				}
			} else if (Input.isRightSoftPressed()) {
				enterScreen(32);
			}
		} else if (state == 1) {
			update2();
			if (getStep() != 0)
				return;
			int selected = getSelectedIndex();
			if (selected != -1) {
				Item item = panels[0].getCurrentItem();
				if (menuChoice == 0) {
					// Request 174 carries only the item id.
					ByteBuffer payload = GameScreen.createRequest(174);
					payload.writeInt(item.itemId);
					GameScreen.connection.send();
					GameScreen.startTimer();
					state = 0;
				} else if (menuChoice == 1) {
					ByteBuffer payload = GameScreen.createRequest(22);
					payload.writeByte(0);
					payload.writeInt(item.itemId);
					GameScreen.connection.send();
					GameScreen.startTimer();
					// After asking for details, state 20 waits for that dialog instead of
					// returning straight to browsing.
					state = 20;
				}
				return;
			}
			setSubState(0);
		} else if (state == 20) {
			update2();
			if (getStep() != 0)
				return;
			setSubState(0);
		}
	}

    public static int[] inlaySlots = null;
    // request 49 sends the equipment and the gem slot
    static {
        inlaySlots = new int[2];
    }
    public static int petExp = 0;
    public static boolean autoReviveActive = false;

    private void paintRepairSelect(Graphics graphics) {
        int screenWidth = GameConfig.screenWidth;
        int screenHeight = GameConfig.screenHeight;
        int windowWidth = 240;
        int windowHeight = 320;
        // Centres a 240x320 window. On a smaller screen the offset goes negative, e.g. a 176-wide
        // screen gives -32.
        int windowX = (screenWidth - windowWidth) >> 1;
        int windowY = (screenHeight - windowHeight) >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, windowX, windowY, windowWidth, windowHeight);
        int contentX = windowX + 8;
        int contentY = windowY + 8;
        int contentWidth = windowWidth - 16;
        drawBorderedRect(graphics, contentX, contentY, contentWidth, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("请选择复原装备", contentX + (contentWidth >> 1), contentY + textBaseline, 17);
        // Until hasItems is true only the title is drawn. A ready but empty list still reaches the
        // message below.
        if (!panels[0].hasItems()) {
            return;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int listY = contentY + 33;
        if (panels[0].isEmpty()) {
            graphics.setColor(0xFFFFFF);
            graphics.drawString("背包中没有爆掉的装备", contentX + (contentWidth >> 1), listY + 12, 17);
        }
        Item selectedItem = panels[0].getCurrentItem();
        if (selectedItem != null) {
            drawItemSlot(graphics, windowX, listY, windowWidth, true, selectedItem.stackable, selectedItem.price);
        }
        // The dialog is painted last so it stays on top of the list.
        if (state != 0) {
            this.paint(graphics);
        }
    }

    private static void onRepairCancel() {
        disposePanels();
        GameScreen.createRequest(40);
        GameScreen.connection.send();
        GameScreen.startTimer();
    }

    private static void leaveRepair() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    private void updateRepairState() {
        if (!panels[0].hasItems()) {
            return;
        }
        int index;
        if (state == 0) {
            index = panels[0].getIndex();
            panels[0].moveCursor();
            // The description is rebuilt only when the cursor lands on another item, not every
            // frame.
            if (index != panels[0].getIndex()) {
                Item item = panels[0].getCurrentItem();
                String text = null;
                if (item != null) {
                    StringBuffer sb = new StringBuffer();
                    // A negative durability marks a broken item. It gets no cost line here.
                    if (item.durability < 0) {
                        sb.append("[C:FF0000]已爆掉，无法修理[/C]|");
                        sb.append("请找铁匠复原装备");
                    } else {
                        sb.append("耐久度: ");
                        sb.append(item.durability);
                        sb.append('/');
                        sb.append(item.maxDurability);
                        sb.append("|修理费用: ");
                        sb.append(item.price);
                        sb.append("银币");
                    }
                    text = sb.toString();
                }
                setTarget(item, text);
            }
            if (Input.isLeftSoftPressed()) {
                Item item = panels[0].getCurrentItem();
                // Items with a negative id get no menu.
                if (item != null && item.itemId >= 0) {
                    String[] options = new String[]{"修理", "物品详情", "全部修理"};
                    // Leaves room for four CJK characters plus 30 pixels, e.g. 12-pixel characters
                    // give 78. The longest options are four characters.
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(1);
                }
            } else if (Input.isRightSoftPressed()) {
                // A choice of 1 sends the player back to screen 8 once and is then cleared.
                // Otherwise the key leads to screen 11.
                if (choice == 1) {
                    choice = 0;
                    enterScreen(8);
                } else {
                    enterScreen(11);
                }
            }
        } else if (state == 1) {
            this.update2();
            if (getStep() != 0) {
                return;
            }
            index = getSelectedIndex();
            if (index == -1) {
                setSubState(0);
                return;
            }
            Item item = panels[0].getCurrentItem();
            ByteBuffer request;
            if (menuChoice == 0) {
                request = GameScreen.createRequest(41);
                request.writeInt(item.itemId);
            } else if (menuChoice == 1) {
                request = GameScreen.createRequest(22);
                request.writeByte(0);
                request.writeInt(item.itemId);
            } else {
                // menuChoice 2 repairs everything by sending -1 in place of an item id. Any other
                // value leaves without sending.
                if (menuChoice != 2) {
                    return;
                }
                request = GameScreen.createRequest(41);
                request.writeInt(-1);
            }
            // Every field must be written into the request before send. The timer starts only
            // after sending.
            GameScreen.connection.send();
            GameScreen.startTimer();
            state = 0;
        } else {
            if (state != 20) {
                return;
            }
            this.update2();
            if (getStep() != 0) {
                return;
            }
            setSubState(0);
        }
    }

    private void paintInlaySelect(Graphics graphics) {
        int offset = 8;
        int screenWidth = GameConfig.screenWidth;
        int screenHeight = GameConfig.screenHeight;
        int windowWidth = 240;
        int windowHeight = 320;
        int windowX = (screenWidth - windowWidth) >> 1;
        int windowY = (screenHeight - windowHeight) >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, windowX, windowY, windowWidth, windowHeight);
        int contentX = windowX + offset;
        int contentY = windowY + offset;
        int contentWidth = windowWidth - 16;
        drawBorderedRect(graphics, contentX, contentY, contentWidth, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("请选择修理装备", contentX + (contentWidth >> 1), contentY + textBaseline, 17);
        if (!panels[0].hasItems()) {
            return;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int listY = contentY + 33;
        if (panels[0].isEmpty()) {
            graphics.setColor(0xFFFFFF);
            graphics.drawString("装备栏没有可修理装备", contentX + (contentWidth >> 1), listY + 12, 17);
        }
        Item selectedItem = panels[0].getCurrentItem();
        if (selectedItem != null) {
            drawItemSlot(graphics, windowX, listY, windowWidth, true, selectedItem.stackable, selectedItem.price);
        }
        if (state != 0) {
            this.paint(graphics);
        }
    }

    private static void resetInlayState() {
        subState = 0;
        // inlaySlots must already be allocated. Both slots are emptied before request 46 is sent.
        for (int i = 0; i < inlaySlots.length; ++i) {
            inlaySlots[i] = -1;
        }
        disposePanels();
        GameScreen.createRequest(46);
        Object object = null;
        GameScreen.connection.send();
        GameScreen.startTimer();
    }

    private static void leaveInlay() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    // subState: 0 equipment list, 1 gem list, 3 equipment slot, 4 gem slot, 6 inlay button
    private void updateInlayState() {
        if (!panels[0].hasItems()) {
            return;
        }
        int index;
        if (state == 0) {
            if (subState == 0) {
                int previousIndex = panels[0].getIndex();
                int direction = panels[0].moveCursor();
                index = panels[0].getIndex();
                // A return of 2 with an unchanged index means the cursor could move no further, so
                // focus passes to the gem list.
                if (direction == 2 && previousIndex == index) {
                    subState = 1;
                }
                // Keeps the menu from opening while the cursor sits past the last item.
                if (Input.isLeftSoftPressed() && index < panels[0].items.length) {
                    String[] options = new String[]{"选择", "物品详情"};
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(1);
                }
            } else if (subState == 1) {
                int previousIndex = panels[1].getIndex();
                int direction = panels[1].moveCursor();
                index = panels[1].getIndex();
                if (direction == 2 && previousIndex == index) {
                    subState = 3;
                } else if (direction == 0 && previousIndex == index) {
                    subState = 0;
                }
                if (Input.isLeftSoftPressed() && index < panels[1].items.length) {
                    String[] options = new String[]{"选择", "物品详情"};
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(1);
                }
            } else if (subState == 3) {
                // Key 8 steps forward through 3, 4 and 6, key 4 steps back, and key 1 returns to
                // the gem list.
                if (Input.isKeyPressed(8)) {
                    subState = 4;
                } else if (Input.isKeyPressed(1)) {
                    subState = 1;
                } else if (Input.isLeftSoftPressed() && inlaySlots[0] >= 0) {
                    String[] options = new String[]{"撤除"};
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(3);
                }
            } else if (subState == 4) {
                if (Input.isKeyPressed(8)) {
                    subState = 6;
                } else if (Input.isKeyPressed(4)) {
                    subState = 3;
                } else if (Input.isKeyPressed(1)) {
                    subState = 1;
                } else if (Input.isLeftSoftPressed() && inlaySlots[1] >= 0) {
                    String[] options = new String[]{"撤除"};
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(3);
                }
            } else if (subState == 6) {
                if (Input.isKeyPressed(4)) {
                    subState = 4;
                } else if (Input.isKeyPressed(1)) {
                    subState = 1;
                } else if (Input.isLeftSoftPressed()) {
                    // The equipment slot is checked before the gem slot, so with both empty only
                    // the equipment message shows.
                    if (inlaySlots[0] < 0) {
                        setText("必须选择一个带孔的装备进行镶嵌宝石");
                        state = 2;
                    } else if (inlaySlots[1] < 0) {
                        setText("必须选择一个宝石来镶嵌");
                        state = 2;
                    } else {
                        // The cost depends only on the equipment's quality, e.g. quality 3 costs
                        // 1500 silver. The same formula is checked against the balance after
                        // confirmation.
                        Item item0 = panels[0].items[inlaySlots[0]];
                        Item item1 = panels[1].items[inlaySlots[1]];
                        int silver = item0.quality * 500;
                        StringBuffer sb = new StringBuffer();
                        sb.append("将[").append(item1.name).append("]镶嵌到[");
                        sb.append(item0.name).append("]上需要消耗").append(silver);
                        sb.append("银币");
                        // The confirm dialog in state 4 is reached only with both slots filled.
                        setMessage(sb.toString(), "确认镶嵌吗？");
                        state = 4;
                    }
                }
            }
            // The right soft key leaves for screen 32 from any area of the inlay view.
            if (Input.isRightSoftPressed()) {
                enterScreen(32);
            }
        } else if (state == 1) {
            this.update2();
            if (getStep() != 0) {
                return;
            }
            index = getSelectedIndex();
            if (index == -1) {
                setSubState(0);
                return;
            }
            // Only the list menus of subState 0 and 1 lead here, so subState indexes both panels
            // and inlaySlots.
            index = panels[subState].getIndex();
            if (menuChoice == 0) {
                // inlaySlots keeps a position in panels[n].items, not an item id. A value of -1
                // marks an empty slot.
                inlaySlots[subState] = index;
                state = 0;
                return;
            }
            if (menuChoice == 1) {
                ByteBuffer request = GameScreen.createRequest(22);
                request.writeByte(0);
                request.writeInt(panels[subState].getCurrentItem().itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                setSubState(0);
            }
        } else if (state == 2) {
            this.update2();
            if (getStep() != 0) {
                return;
            }
            setSubState(0);
        } else if (state == 3) {
            this.update2();
            if (getStep() != 0) {
                return;
            }
            index = getSelectedIndex();
            // The removal menu has a single option, at index 0.
            if (index != 0) {
                return;
            }
            if (subState == 3) {
                inlaySlots[0] = -1;
            }
            if (subState == 4) {
                inlaySlots[1] = -1;
            }
            setSubState(0);
        } else {
            if (state != 4) {
                return;
            }
            this.update2();
            if (getStep() != 0) {
                return;
            }
            index = getSelectedIndex();
            if (index == 0) {
                Item item = panels[0].items[inlaySlots[0]];
                int silver = item.quality * 500;
                // A balance equal to the cost is enough; only a smaller balance is refused.
                if (GameScreen.silver < silver) {
                    setText("银币不够");
                    state = 2;
                } else {
                    ByteBuffer request = GameScreen.createRequest(49);
                    if (inlaySlots[0] >= 0) {
                        request.writeInt(panels[0].items[inlaySlots[0]].itemId);
                    } else {
                        request.writeInt(-1);
                    }
                    if (inlaySlots[1] >= 0) {
                        request.writeInt(panels[1].items[inlaySlots[1]].itemId);
                    } else {
                        request.writeInt(-1);
                    }
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                    state = 0;
                }
            } else {
                setSubState(0);
            }
        }
    }

    private void paintInlay(Graphics graphics) {
        int offset = 8;
        int iconSize = 20;
        int inputWidth = 22;
        int inputHeight = 22;
        int screenWidth = GameConfig.screenWidth;
        int screenHeight = GameConfig.screenHeight;
        int windowWidth = 240;
        int windowHeight = 320;
        int windowX = (screenWidth - windowWidth) >> 1;
        int windowY = (screenHeight - windowHeight) >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, windowX, windowY, windowWidth, windowHeight);
        int contentX = windowX + offset;
        int contentY = windowY + offset;
        int contentWidth = windowWidth - 16;
        drawBorderedRect(graphics, contentX, contentY, contentWidth, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        String title = null;
        if (subState == 0) {
            title = "选择有孔的装备";
        } else if (subState == 1) {
            title = "选择镶嵌的宝石";
        } else if (subState == 3) {
            title = "有孔的装备";
        } else if (subState == 4) {
            title = "镶嵌的宝石";
        } else if (subState == 6) {
            title = "确认开始镶嵌";
        }
        graphics.drawString(title, contentX + (contentWidth >> 1), contentY + textBaseline, 17);
        if (!panels[0].hasItems()) {
            return;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int listY = contentY + 33;
        int listHeight = 76;
        boolean isActive = false;
        if (subState == 0) {
            isActive = true;
        }
        panels[0].paint(graphics, contentX, listY, contentWidth, listHeight, isActive);
        // With windowY 0, the lists start at 41 and 125, the slots at 209 and the name box at 242.
        int list2Y = listY + listHeight + 8;
        isActive = false;
        if (subState == 1) {
            isActive = true;
        }
        int list2Height = 76;
        panels[1].paint(graphics, contentX, list2Y, contentWidth, list2Height, isActive);
        int inputY = list2Y + list2Height + 8;
        int inputX = contentX + 5;
        isActive = false;
        if (subState == 3) {
            isActive = true;
        }
        drawButton(graphics, inputX, inputY, inputWidth, inputHeight, isActive);
        if (inlaySlots[0] >= 0) {
            GameScreen.drawSkillIcon(graphics, inputX + 1, inputY + 1, panels[0].items[inlaySlots[0]].bindState, 1);
        }
        // Slots are 22 wide with 5-pixel gaps: first the equipment slot, then images[35], then the
        // gem slot.
        inputX += inputWidth + 5;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0xFFFFFF);
        GameScreen.drawClippedImage(graphics, images[35], inputX, inputY, 0, 0, iconSize, iconSize);
        inputX += inputWidth + 5;
        isActive = false;
        if (subState == 4) {
            isActive = true;
        }
        drawButton(graphics, inputX, inputY, inputWidth, inputHeight, isActive);
        if (inlaySlots[1] >= 0) {
            GameScreen.drawSkillIcon(graphics, inputX + 1, inputY + 1, panels[1].items[inlaySlots[1]].bindState, 1);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0xFFFFFF);
        inputX = contentX + contentWidth;
        isActive = false;
        if (subState == 6) {
            isActive = true;
        }
        drawButton(graphics, inputX, inputY - 3, 2, "镶嵌", isActive);
        inputY += inputHeight + 11;
        inputX = contentX;
        drawBorderedRect(graphics, inputX, inputY, contentWidth, 25, 0, 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Item selectedItem = null;
        // Below 3, subState is 0 or 1, the two lists.
        if (subState < 3) {
            selectedItem = panels[subState].getCurrentItem();
        } else if (subState < 6 && inlaySlots[subState - 3] >= 0) {
            selectedItem = panels[subState - 3].items[inlaySlots[subState - 3]];
        }
        if (selectedItem != null) {
            graphics.setColor(getQualityColor(selectedItem.effectKind));
            graphics.drawString(selectedItem.name, inputX + 5, inputY + textBaseline, 20);
        }
        this.paint(graphics);
    }

    public static void loadImages2(boolean revive) {
        images[26] = ResourceLoader.loadImage(new StringBuffer().append("ui_js3").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        images[32] = ResourceLoader.loadImage(new StringBuffer().append("ui_js9").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        resetScreen((byte) 37);
        petExp = GameScreen.getSlotValue(GameConfig2.slotType);
        autoReviveActive = revive;
        // A cooldown of 10 restarts the slide-in, and amount 0 restarts the countdown.
        cooldown = 10;
        amount = 0;
    }

    private static void unloadImages() {
        petExp = 0;
        cooldown = 0;
        images[26] = null;
        images[32] = null;
        // Both images are dropped before the collection request so their memory can be reclaimed.
        System.gc();
    }

    private void updateMenuState() {
        ByteBuffer request;
        if (cooldown > 0) {
            --cooldown;
        }
        if (autoReviveActive) {
            // amount is a byte, so it stops at 120, below the 127 limit. Reaching exactly 120
            // sends the same request as the third menu option and the right soft key.
            if (amount < 120) {
                ++amount;
            }
            if (amount == 120) {
                request = GameScreen.createRequest(84);
                request.writeByte(0);
                GameScreen.connection.send();
                GameScreen.startTimer();
                // Returns at once so no key is also handled in the frame the request goes out.
                refreshScreen();
                return;
            }
        }
        byte maxIndex = (byte) (GameConfig2.reviveMenu.length - 1);
        if (state == 0) {
            if (Input.isKeyPressed(2)) {
                // selectedIndex is clamped to the range 0 through menuLabels.length-1.
                ++selectedIndex;
                if (selectedIndex > maxIndex) {
                    selectedIndex = maxIndex;
                }
            } else if (Input.isKeyPressed(1)) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
            } else if (Input.isLeftSoftPressed()) {
                switch (selectedIndex) {
                    case 0:
                        // petExp is the count appended to the first label, and it must be positive
                        // for this option.
                        if (petExp > 0) {
                            request = GameScreen.createRequest(84);
                            request.writeByte(1);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            refreshScreen();
                        } else {
                            setText("没有复活石，请在商城中购买！");
                            state = 1;
                        }
                        break;
                    case 1:
                        // More than 100 gold is required, so exactly 100 is refused.
                        if (GameScreen.gold > 100) {
                            request = GameScreen.createRequest(84);
                            request.writeByte(2);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            refreshScreen();
                        } else {
                            setText("没有足够金币，请充值！");
                            state = 2;
                        }
                        break;
                    case 2:
                        request = GameScreen.createRequest(84);
                        request.writeByte(0);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        refreshScreen();
                        break;
                    case 3:
                        if (GameScreen.hasActiveSlots()) {
                            if (SceneManager.playerObject.posX== 10) {
                                SceneManager.playerObject.setAction(9, false);
                            }
                            refreshScreen();
                        } else {
                            setText("没有组队，不给看");
                            state = 2;
                        }
                        break;
                }
            } else if (Input.isRightSoftPressed()) {
                if (autoReviveActive) {
                    request = GameScreen.createRequest(84);
                    request.writeByte(0);
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                    refreshScreen();
                } else {
                    // Unlike option 3, the team check here only gates the action; the screen is
                    // refreshed either way.
                    if (SceneManager.playerObject.posX== 10 && GameScreen.hasActiveSlots()) {
                        SceneManager.playerObject.setAction(9, false);
                    }
                    refreshScreen();
                }
            }
        } else if (state == 1) {
            // States 1 and 2 both wait for the dialog to finish and then return to the list.
            this.update2();
            if (getStep() != 0) {
                return;
            }
            state = 0;
        } else {
            if (state != 2) {
                return;
            }
            this.update2();
            if (getStep() != 0) {
                return;
            }
            state = 0;
        }
    }

    private void paintMenu(Graphics graphics) {
        int width = GameConfig.screenWidth;
        int height = GameConfig.screenHeight;
        int windowWidth = 240;
        int windowHeight = 320;
        int windowX = (width - windowWidth) >> 1;
        int windowY = (height - windowHeight) >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        byte count = (byte) GameConfig2.reviveMenu.length;
        int itemHeight = 25;
        int itemWidth = windowWidth - 40;
        // Rows are 25 tall on a 35-pixel pitch, plus a 10-pixel margin. For example, four labels
        // give 4*35+10 = 150.
        int boxHeight = count * 35 + 10;
        int boxX = windowX + 10;
        int boxY = windowY + ((windowHeight - boxHeight) >> 1);
        int cooldownMax = 10;
        // The step argument grows from 0 to 10 as cooldown counts down from the 10 set in
        // loadImages2.
        int animY = GameUtils.easeTowards(GameConfig.screenHeight, boxY, cooldownMax - cooldown);
        drawBorderedRect(graphics, boxX, animY, windowWidth - 20, boxHeight, 1, 0);
        int reviveTime = 10;
        int reviveMax = 120;
        // Shows whole seconds counting down from 10. The divisor is 120/10 = 12, so amount 0 shows
        // 10, amount 60 shows 5 and amount 119 shows 1. At 120 the update has already sent the
        // request.
        drawNumber(graphics, GameConfig.screenWidth >> 1, animY - 40, reviveTime - (amount / (reviveMax / reviveTime)), 1);
        int startY = animY + 10;
        int itemX = boxX + 10;
        for (int i = 0; i < count; ++i) {
            drawBorderedRect(graphics, itemX, startY, itemWidth, itemHeight, 2, 0);
            boolean isSelected = false;
            if (selectedIndex == i) {
                isSelected = true;
            }
            if (isSelected) {
                drawBorderedRect(graphics, itemX, startY, itemWidth, itemHeight, 3, 0);
            }
            graphics.setColor(0xFFFFFF);
            String itemText = GameConfig2.reviveMenu[i];
            if (i == 0) {
                itemText = new StringBuffer().append(itemText).append(petExp).toString();
            }
            graphics.drawString(itemText, windowX + (windowWidth >> 1), startY + textBaseline, 17);
            startY += 35;
        }
        GameScreen.drawLetters(graphics, 0, 1, GameConfig2.reviveTitle);
        if (state != 0) {
            this.paint(graphics);
        }
    }

    private static void clearSelectedItem() {
        errorText = null;
        // Restarts the 10-step cooldown that paintMenu uses for its animation.
        cooldown = 10;
    }

    private static void leaveItemDetail() {
        // With cooldown 0, paintMenu draws the box at its final step.
        cooldown = 0;
    }

    // ========== 文本数据 ==========
    // ========== 图像/背景 ==========

    // ========== 列表数据 ==========
    public static short[] mapIds;
    public static short[] mapCursorXs;
    public static short[] mapCursorYs;
    // ========== 地图数据 ==========
    // ========== 状态 ==========

    /**
     * 处理菜单输入
     */
    private void handleInput4() {
        int itemCount;
        if (state == 0) {
            // cooldown counts down once per frame while the menu is shown. drawMenu feeds 10 -
            // cooldown to slideX, so the slide is done when cooldown reaches 0.
            if (cooldown > 0) {
                --cooldown;
            }
            itemCount = GameConfig2.systemMenu.length;
            // A return-town entry is appended after the named entries when returnTownIndex is
            // non-negative. drawMenu counts rows the same way.
            if (GameScreen.copyMapId >= 0) {
                ++itemCount;
            }
            if (Input.isKeyPressed(2)) {
                if (selectedIndex < itemCount - 1) {
                    ++selectedIndex;
                }
            } else if (Input.isKeyPressed(1)) {
                if (selectedIndex > 0) {
                    --selectedIndex;
                }
            } else {
                if (Input.isRightSoftPressed()) {
                    enterScreen(14);
                    return;
                }
                if (Input.isLeftSoftPressed()) {
                    itemCount = 0;
                    // selectedIndex is mapped to the code handed to setSubState: 0→5, 1→8, 2→2,
                    // 4→1, 5→3. Index 3 sets state 4 directly. Any index above 5 returns without
                    // changing anything.
                    if (selectedIndex == 1) {
                        setMessage((String) null, GameConfig2.systemPrompts[3]);
                        itemCount = 8;
                    } else {
                        if (selectedIndex == 3) {
                            state = 4;
                            setText("对不起，暂未开放");
                            return;
                        }
                        if (selectedIndex == 0) {
                            itemCount = 5;
                        } else if (selectedIndex == 2) {
                            GameScreen.setTextLines("[C:00AEEF]移动&攻击[/C]:|【数字键】2、4、6、8或方向键控制角色移动，连续按2次同一方向按键，可向该方向冲刺一段距离。|【5键】或【确认】进行攻击或和NPC进行对话。|[C:00AEEF]快捷键[/C]:|在技能界面选择需要设置的技能，按【左软键】或【确认】或【5键】打开菜单，选择【快捷键】，将该技能设置到【快捷键】1、3、7、9、*、#，即可。|在物品栏选择需要设置的恢复道具，按【左软键】或【确认】或【5键】打开菜单，选择【快捷键】，将该物品设置到【快捷键】1、3、7、9、*、#，即可。|[C:00AEEF]快捷0键[/C]:|大地图下，按【0键】，可对当前地图下的玩家进行选择，选定玩家后，按【确认】或【5键】可对该玩家进行查看，聊天，交易，加好友和组队等快捷操作。按【右软键】取消并返回。|[C:00AEEF]任务[/C]:|和头上有黄色感叹号的人物对话，可以领取任务，完成任务将可以获得丰厚的奖励。|[C:00AEEF]属性[/C]:|角色每升1级将获得3点属性点，分别可以加到力量、敏捷、智慧、体质4个属性上。|力量影响物理攻击；|敏捷影响命中和回避；|智慧影响魔法伤害，魔法防御及MP上限；|体质影响角色HP上限及物理防御。|暴击率与伤害可以通过装备提升。|[C:00AEEF]锻造&修理[/C]:|在各个城镇的武器商人处可以对武器进行强化，修理。|[C:00AEEF]龙之塔挑战[/C]:|【左软键】进入龙之挑战选择梦境之塔。|", 219);
                            itemCount = 2;
                        } else if (selectedIndex == 4) {
                            setMessage((String) null, GameConfig2.systemPrompts[0]);
                            itemCount = 1;
                        } else {
                            if (selectedIndex != 5) {
                                return;
                            }
                            setMessage((String) null, GameConfig2.systemPrompts[2]);
                            itemCount = 3;
                        }
                    }
                    setSubState(itemCount);
                    return;
                }
            }
        } else {
            int socialMapResult;
            if (state == 1) {
                update2();
                socialMapResult = getStep();
                if (socialMapResult == 0) {
                    // A result of -1 means the dialog closed with no choice. Every outcome returns
                    // to the main menu code 0.
                    if (getSelectedIndex() != -1) {
                        if (getSelectedIndex() == 0) {
                            GameUtils.debugLog("yes");
                            GameScreen.createRequest(8);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            // refreshScreen runs after the reply to packet 8 and packet 117, but
                            // not after packet 154.
                            refreshScreen();
                        } else if (getSelectedIndex() == 1) {
                            GameUtils.debugLog("no");
                        }
                    }

                    itemCount = 0;
                    setSubState(itemCount);
                    return;
                }
            }
            else if (state == 2) {
                GameScreen.scrollText();
                if (Input.isRightSoftPressed() || Input.isLeftSoftPressed()) {
                    itemCount = 0;
                    setSubState(itemCount);
                }
                return;
            }
            else if (state == 3) {
                update2();
                socialMapResult = getStep();
                if (socialMapResult == 0) {
                    if (getSelectedIndex() != -1) {
                        if (getSelectedIndex() == 0) {
                            GameUtils.debugLog("yes");
                            ByteBuffer buffer = GameScreen.createRequest(154);
                            buffer.writeByte(0);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                        } else if (getSelectedIndex() == 1) {
                            GameUtils.debugLog("no");
                        }
                    }

                    itemCount = 0;
                    setSubState(itemCount);
                    return;
                }
            }
            else if (state == 4) {
                update2();
                socialMapResult = getStep();
                if (socialMapResult == 0) {
                    itemCount = 0;
                    setSubState(itemCount);
                    return;
                }
            }
            else if (state == 5) {
                if (subState == 0) {
                    if (selectedIndex == 0) {
                        GameScreen.adjustVolume();
                    } else if (selectedIndex == 1) {
                        // Key 4 lowers and key 8 raises the value. The count is clamped to the
                        // range 1..30.
                        if (Input.isKeyPressed(4)) {
                            GameConfig2.maxShownPlayers -= 1;
                            if (GameConfig2.maxShownPlayers < 1) {
                                GameConfig2.maxShownPlayers = 1;
                            }
                        } else if (Input.isKeyPressed(8)) {
                            GameConfig2.maxShownPlayers += 1;
                            if (GameConfig2.maxShownPlayers > 30) {
                                GameConfig2.maxShownPlayers = 30;
                            }
                        }
                    } else if (selectedIndex == 2) {
                        if (Input.isKeyPressed(4) || Input.isKeyPressed(8)) {
                            GameConfig2.showPlayerNames = !GameConfig2.showPlayerNames;
                        }
                    } else if (selectedIndex == 3) {
                        if (Input.isKeyPressed(8)) {
                            // amount picks one of the 8 emote tiles drawn in drawMenu, so it stays
                            // in 0..7.
                            if (amount < 8 - 1) {
                                amount = (byte)(amount + 1);
                            }
                        } else if (Input.isKeyPressed(4)) {
                            if (amount > 0) {
                                amount = (byte)(amount - 1);
                            }
                        }
                    } else if (selectedIndex == 4) {
                        if (Input.isKeyPressed(4) || Input.isKeyPressed(8)) {
                            GameConfig2.useNightVariant = !GameConfig2.useNightVariant;
                        }
                    }

                    if (Input.isKeyPressed(1)) {
                        if (selectedIndex > 0) {
                            selectedIndex = (byte)(selectedIndex - 1);
                            return;
                        }
                    } else if (Input.isKeyPressed(2)) {
                        if (selectedIndex < 4) {
                            selectedIndex = (byte)(selectedIndex + 1);
                            return;
                        }
                    } else if (Input.isRightSoftPressed() || Input.isLeftSoftPressed()) {
                        // Only confirm on the emote row opens the placement picker. Back on that
                        // row saves and leaves like the other rows.
                        if (selectedIndex == 3 && Input.isLeftSoftPressed()) {
                            setHint("选择表情放置位置");
                            subState = 1;
                            return;
                        }

                        // Leaving the settings page resets selectedIndex to 0, so the main menu
                        // reopens on its first entry. The maxShownPlayers packet is sent without
                        // waiting for a response.
                        GameScreen.saveOptions();
                        itemCount = 0;
                        setSubState(itemCount);
                        selectedIndex = 0;
                        ByteBuffer buffer = GameScreen.createRequest(82);
                        buffer.writeByte(0);
                        buffer.writeShort(GameConfig2.maxShownPlayers);
                        GameScreen.connection.send();
                        return;
                    }
                } else if (subState == 1) {
                    update2();
                    socialMapResult = getStep();
                    if (socialMapResult == 0) {
                        if (getSelectedIndex() != -1) {
                            // Places the emote index held in amount into the slot the picker
                            // returned. A result of -1 means nothing was picked, and no slot
                            // changes.
                            GameScreen.setHandyTool(getSelectedIndex(), 2, amount, true);
                        }

                        subState = 0;
                        return;
                    }
                }
            }
            else if (state == 6 || state == 7) {
                if (subState == 0) {
                    boolean socialResult = GameScreen.scrollText();
                    // Focus moves down to the button only when updateTextBox returned false. When
                    // it returns true, the same key press is left to the text box.
                    if (Input.isKeyPressed(2) && !socialResult) {
                        // In states 6 and 7, amount is the focus: 0 is the text area and 1 is the
                        // send button.
                        if (amount < 1) {
                            amount = (byte)(amount + 1);
                            return;
                        }
                    } else if (Input.isKeyPressed(1)) {
                        if (amount > 0) {
                            amount = (byte)(amount - 1);
                            return;
                        }
                    } else if (Input.isLeftSoftPressed()) {
                        if (amount == 0) {
                            GameScreen.showTextBox("请输入内容", errorText, 140, 0);
                            subState = 1;
                            return;
                        }

                        if (amount == 1) {
                            // The accepted length is 5 to 140 characters inclusive. A null text
                            // counts as too short. A length in range leaves subState at 0 and does
                            // nothing further here.
                            if (errorText == null || errorText.length() < 5 || errorText.length() > 140) {
                                setText("输入内容必须大于5个字,小于140个字");
                                subState = 2;
                            }
                        }
                    } else if (Input.isRightSoftPressed()) {
                        setSubState(0);
                    }
                } else if (subState == 1) {
                    socialMapResult = GameScreen.getTextBoxState();
                    if (socialMapResult > 0) {
                        // Null or all-blank input keeps the previous errorText. The input prompt
                        // still closes. Only real text moves focus to the button, via amount = 1.
                        if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0) {
                            errorText = GameScreen.getTextBoxResult();
                            // Width 224 matches boxWidth in drawMenu, so the wrapped text fits the
                            // input area drawn there.
                            GameScreen.setTextLines(errorText, 224);
                            amount = 1;
                        }

                        subState = 0;
                        return;
                    }
                } else if (subState == 2) {
                    update2();
                    socialMapResult = getStep();
                    if (socialMapResult == 0) {
                        subState = 0;
                        return;
                    }
                }
            }
            else if (state == 8) {
                update2();
                socialMapResult = getStep();
                if (socialMapResult == 0) {
                    if (getSelectedIndex() != -1) {
                        if (getSelectedIndex() == 0) {
                            GameUtils.debugLog("yes");
                            ByteBuffer buffer = GameScreen.createRequest(117);
                            buffer.writeByte(0);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            refreshScreen();
                        } else if (getSelectedIndex() == 1) {
                            GameUtils.debugLog("no");
                        }
                    }

                    itemCount = 0;
                    setSubState(itemCount);
                    return;
                }
            }
        }
    }

    /**
     * 绘制菜单
     * @param graphics 图形
     */
    private void drawMenu(Graphics graphics) {
        // 居中偏移
        int baseX = GameConfig.screenWidth - 240 >> 1;
        // `-` binds tighter than `>>`, so this is (height - 320) / 2. It centres a 240x320 layout.
        // For example, a 360x640 screen gives baseX 60 and baseY 160.
        int baseY = GameConfig.screenHeight - 320 >> 1;

        // 设置裁剪区域为全屏
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (state == 0 || state == 1 || state == 3 || state == 4 || state == 8) {
            // 菜单列表
            int itemCount = GameConfig2.systemMenu.length;
            if (GameScreen.copyMapId >= 0) {
                ++itemCount;
            }

            int menuWidth = 200;
            // Each row is 25 px high with a 10 px gap, plus 10 px of padding. Six rows give
            // 35*6+10 = 220.
            int menuHeight = 35 * itemCount + 10;
            // 菜单垂直居中
            baseY += 320 - menuHeight >> 1;
            baseX += 10;

            int animX = GameUtils.easeTowards(GameConfig.screenWidth, baseX, 10 - cooldown);
            drawBorderedRect(graphics, animX, baseY, menuWidth + 20, menuHeight, 1, 0);

            // 绘制选项
            baseY += 10;
            animX += 10;

            for (int i = 0; i < itemCount; ++i) {
                drawBorderedRect(graphics, animX, baseY, menuWidth, 25, 2, 0);
                if (selectedIndex == i) {
                    drawBorderedRect(graphics, animX, baseY, menuWidth, 25, 3, 0);
                }

                graphics.setColor(15852240);
                // The appended last row is labelled as the return-town entry instead of using
                // menuNames.
                String itemName = (i == itemCount - 1 && GameScreen.copyMapId >= 0) ? "回到城镇" : GameConfig2.systemMenu[i];
                // Anchor 17 is TOP|HCENTER, so +100 centres the label in the 200 px row.
                graphics.drawString(itemName, animX + 100, baseY + textBaseline, 17);
                baseY += 35;
            }

        } else if (state == 6 || state == 7) {
            drawFrame(graphics, baseX, baseY, 240, 320);

            // 文本框位置
            int boxWidth = 224;
            int boxHeight = 150;
            // For an even screen width this equals baseX + 8, keeping the box 8 px inside the
            // frame.
            int boxX = (GameConfig.screenWidth >> 1) - 120 + 8;
            int boxY = (GameConfig.screenHeight >> 1) - 160 + 8;

            // 标题文字
            int titleHeight = 25;
            drawBorderedRect(graphics, boxX, boxY, boxWidth, titleHeight, 1, 0);
            graphics.setColor(16777215);
            String title = state == 6 ? GameConfig2.systemMenu[0] : GameConfig2.systemMenu[1];
            graphics.drawString(title, boxX + (boxWidth >> 1), boxY + textBaseline, 17);

            // 文本输入区
            int textY = boxY + 33;
            boolean isSelected = amount == 0;
            drawBorderedRect(graphics, boxX, textY, boxWidth, boxHeight, isSelected ? 2 : 1, 0);

            if (errorText == null) {
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // 光标闪烁
                if (isSelected && Input.frameCount % 10 > 5) {
                    graphics.drawString("|", 3 + boxX, textY, 20);
                }
            } else {
                GameScreen.drawTextBox(graphics, boxX, textY, boxWidth, boxHeight);
            }

            // 发送/上报按钮
            int buttonY = textY + boxHeight + 8;
            boolean isButtonSelected = amount == 1;
            drawButton(graphics, boxX + boxWidth, buttonY, 2, state == 6 ? "发送" : "上报", isButtonSelected);

            // 底部边框
            int hintY = buttonY + titleHeight + 8;
            int hintX = baseX + 8;
            int hintHeight = 50;
            drawBorderedRect(graphics, hintX, hintY, boxWidth, hintHeight, 0, 0);
            drawOutline(graphics, hintX, hintY, boxWidth, hintHeight, 0xFFFFFF);

        } else if (state == 2) {
            // 菜单帮助
            int frameWidth = 240 - 6;
            int frameHeight = 320 - 6;
            int frameX = baseX + 8 - 5;
            baseY += 8 - 5;
            drawFrame(graphics, frameX, baseY, frameWidth, frameHeight);

            frameX += 7;
            baseY += 7;
            frameWidth -= 14;
            frameHeight -= 14;

            GameScreen.drawTextBox(graphics, frameX, baseY, frameWidth, frameHeight);

        } else if (state == 5) {
            // 游戏设置菜单
            baseX += 8;
            baseY += 8;
            int frameWidth = 240 - 16;
            int frameHeight = 320 - 16;
            drawFrame(graphics, baseX, baseY, frameWidth, frameHeight);

            baseY += 80;
            // 音量
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(graphics, "音量:", baseX + 10, baseY, 20, 0, 16777215, 0);
            GameScreen.drawVolumeBar(graphics, (frameWidth - 80) + baseX, baseY + 15, selectedIndex == 0);

            // 最多显示
            baseY += 30;

            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(graphics, "最多显示:", baseX + 10, baseY, 20, 0, 16777215, 0);
            GameUtils.drawTextWithShadow(graphics, GameConfig2.maxShownPlayers + "人", (frameWidth - 60) + baseX, baseY, 17, 0, 16777215, 0);
            if (selectedIndex == 1) {
                // The arrows sit 40 px either side of the value centre. frameCounter % 3 makes
                // them jitter outward by 0 to 2 px.
                GameScreen.drawArrow(graphics, ((frameWidth - 60) + baseX) - 40 - Input.frameCount % 3, baseY + 13, 6, 0, 16777215);
                GameScreen.drawArrow(graphics, (frameWidth - 60) + baseX + 40 + Input.frameCount % 3, baseY + 13, 2, 0, 16777215);
            }

            // 玩家名字
            baseY += 30;

            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(graphics, "玩家名字:", baseX + 10, baseY, 20, 0, 16777215, 0);
            GameUtils.drawTextWithShadow(graphics, GameConfig2.showPlayerNames ? "显示" : "不显示", (frameWidth - 60) + baseX, baseY, 17, 0, 16777215, 0);
            if (selectedIndex == 2) {
                GameScreen.drawArrow(graphics, ((frameWidth - 60) + baseX) - 40 - Input.frameCount % 3, baseY + 13, 6, 0, 16777215);
                GameScreen.drawArrow(graphics, (frameWidth - 60) + baseX + 40 + Input.frameCount % 3, baseY + 13, 2, 0, 16777215);
            }

            // 表情
            baseY += 30;

            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(graphics, "表情:", baseX + 10, baseY, 20, 0, 16777215, 0);
            int offsetX = 0;
            // 8 tiles at 16 px take 128 px. This offset ends the strip 5 px inside the frame's
            // right edge.
            offsetX = ((frameWidth - 128) + baseX) - 5;

            for (int i = 0; i < 8; ++i) {
                GameScreen.drawStackedTile(graphics, offsetX + i * 16, 5 + baseY, i);
                if (selectedIndex == 3 && amount == i) {
                    GameScreen.drawHand(graphics, offsetX + i * 16 - 12, 5 + baseY + 8, true);
                }
            }

            // 白天黑夜
            baseY += 30;
            int fullWidth = 240 - 16;
            // leftX equals baseX and fullWidth equals frameWidth, so this row lines up with the
            // rows above.
            int leftX = baseX - 8 + 8;
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(graphics, "白天黑夜:", leftX + 10, baseY, 20, 0, 16777215, 0);
            GameUtils.drawTextWithShadow(graphics, GameConfig2.useNightVariant ? "开" : "关", (fullWidth - 60) + leftX, baseY, 17, 0, 16777215, 0);
            if (selectedIndex == 4) {
                GameScreen.drawArrow(graphics, ((fullWidth - 60) + leftX) - 40 - Input.frameCount % 3, baseY + 13, 6, 0, 16777215);
                GameScreen.drawArrow(graphics, (fullWidth - 60) + leftX + 40 + Input.frameCount % 3, baseY + 13, 2, 0, 16777215);
            }
        }

        // Drawn after the screen content so that whatever paint draws appears on top.
        paint(graphics);
    }

    /**
     * 发送请求并回到主菜单状态
     */
    private static void closeMenu() {
        // Sends packet 85 with -1 and blocks until the reply arrives before going back to the main
        // menu.
        ByteBuffer buffer = GameScreen.createRequest(85);
        buffer.writeShort(-1);
        GameScreen.connection.send();
        GameScreen.startTimer();
        state = 0;
    }

    public static void loadAreaMap() {
        // reply 85 fills the area table under the world map's names; this loader reads the same data
        mapIds = itemSlotIds;
        mapCursorXs = itemQuantities;
        mapCursorYs = equipSlotIds;
        confirmState = currentArea;
        // The old image is dropped before the new one loads, so both are never held at once.
        backgroundImage = null;
        // The file name is "areamap_" followed by confirmState and the screen's image suffix.
        backgroundImage = ResourceLoader.loadImage(new StringBuffer().append("areamap_").append(confirmState).append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);

        mapWidth = (short)backgroundImage.getWidth();
        mapHeight = (short)backgroundImage.getHeight();
        currentMapId = -1;

        // mapCursorXs, mapCursorYs and mapNames must be at least as long as mapIds. The loop does
        // not break, so with duplicate ids the last match wins.
        for (int i = 0; i < mapIds.length; ++i) {
            if (SceneManager.mapNumber == mapIds[i]) {
                cursorX = mapCursorXs[i];
                cursorY = mapCursorYs[i];
                currentMapName = mapNames[i];
                currentMapId = mapIds[i];
            }
        }

        // 未找到当前地图时使用第一项
        if (currentMapId == -1 && mapIds.length > 0) {
            cursorX = mapCursorXs[0];
            cursorY = mapCursorYs[0];
            currentMapName = mapNames[0];
            currentMapId = mapIds[0];
        }

        // State 9 waits for this load and then moves on to state 8.
        if (state == 9) {
            state = 8;
        }

    }

    private static void releaseMapData() {
        backgroundImage = null;
        confirmState = 0;
        mapIds = null;
        mapCursorXs = null;
        mapCursorYs = null;
        mapData = null;
        mapNames = null;
        equipLevels = null;
        mapExtraB = null;
        mapExtraC = null;
        mapExtraD = null;
        // This resets to 0, not the -1 that loadAreaMap uses for "not found".
        currentMapId = 0;
        // System.gc() is only a request to the VM. It does not guarantee the released arrays are
        // collected at once.
        System.gc();
    }

    GameScreen gameScreen = null;
    public static byte areaCursor;
    public static byte currentArea;
    public static byte pkResult;
    public static int goldChange;

    // States: 0 browse the local map, 1 and 3 menus, 2 message, 4-5 load the world map,
    // 6 pick an area, 7-8 load the area map, 9 wait for the server
    private void updateWorldMap() {

        // Key 1 moves up, 2 down, 4 left and 8 right. A press is tested before a hold, so a press
        // moves 2 pixels and a hold moves 4. Each branch returns, so only one direction applies
        // per frame.
        if (BagScreen.selectedIndex == 0) {
            if (BagScreen.backgroundImage == null) {
                return;
            }
            if (Input.isKeyPressed(1)) {
                // The guard keeps cursorY from going below 0: it must be at least 2 before
                // subtracting 2.
                if (BagScreen.cursorY > 1) {
                    BagScreen.cursorY = (short) (BagScreen.cursorY - 2);
                }
                return;
            }
            if (Input.isKeyHeld(1)) {
                if (BagScreen.cursorY > 3) {
                    BagScreen.cursorY = (short) (BagScreen.cursorY - 4);
                }
                return;
            }
            if (Input.isKeyPressed(8)) {
                // cursorX is at most width - 2 before adding 2, so it stays within 0 to the image
                // width.
                if (BagScreen.cursorX < BagScreen.backgroundImage.getWidth() - 1) {
                    BagScreen.cursorX = (short) (BagScreen.cursorX + 2);
                }
                return;
            }
            if (Input.isKeyHeld(8)) {
                if (BagScreen.cursorX < BagScreen.backgroundImage.getWidth() - 3) {
                    BagScreen.cursorX = (short) (BagScreen.cursorX + 4);
                }
                return;
            }
            if (Input.isKeyPressed(2)) {
                if (BagScreen.cursorY < BagScreen.backgroundImage.getHeight() - 1) {
                    BagScreen.cursorY = (short) (BagScreen.cursorY + 2);
                }
                return;
            }
            if (Input.isKeyHeld(2)) {
                if (BagScreen.cursorY < BagScreen.backgroundImage.getHeight() - 3) {
                    BagScreen.cursorY = (short) (BagScreen.cursorY + 4);
                }
                return;
            }
            if (Input.isKeyPressed(4)) {
                if (BagScreen.cursorX > 1) {
                    BagScreen.cursorX = (short) (BagScreen.cursorX - 2);
                }
                return;
            }
            if (Input.isKeyHeld(4)) {
                if (BagScreen.cursorX > 3) {
                    BagScreen.cursorX = (short) (BagScreen.cursorX - 4);
                }
                return;
            }
            if (Input.isLeftSoftPressed()) {
                // currentMapId is set by the hit test in paintWorldMap, not here. It is 0 or more
                // only while the cursor sat on a marker in the last paint, and only then are the
                // travel options offered.
                if (BagScreen.currentMapId >= 0) {
                    // Menu width fits four CJK characters plus 30 pixels of padding.
                    setLines(new String[]{"自动寻路", "快速跳转", "世界地图"}, BagScreen.cjkCharWidthTimesFour() + 30);
                    BagScreen.selectedIndex = 1;
                    return;
                }
                setLines(new String[]{"世界地图"}, BagScreen.cjkCharWidthTimesFour() + 30);
                // State 3 has a single entry, so selection 0 there means the world map.
                BagScreen.selectedIndex = 3;
                return;
            }
            if (Input.isRightSoftPressed()) {
                changeScreen((byte) 14);
            }
            return;
        }

        if (BagScreen.selectedIndex == 1) {
            update2();
            if (getStep() != 0) {
                return;
            }
            // -1 means the menu was cancelled. Otherwise menuChoice follows the order of the
            // entries offered in state 0.
            if (getSelectedIndex() == -1) {
                BagScreen.selectedIndex = 0;
                return;
            }
            if (BagScreen.menuChoice == 0) {
                // No pathfinding is started toward the map the player is already on.
                if (BagScreen.currentMapId == SceneManager.mapNumber) {
                    setText("已在目标地图，不需要寻路");
                    BagScreen.selectedIndex = 2;
                } else {
                    GameScreen.requestMove(BagScreen.currentMapId, -1);
                    BagScreen.selectedIndex = 0;
                }
                return;
            }
            if (BagScreen.menuChoice == 1) {
                // Request 119 carries only the target map id. The screen returns to browsing at
                // once, with the timer running until the reply.
                ByteBuffer request = GameScreen.createRequest(119);
                request.writeShort(BagScreen.currentMapId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                BagScreen.selectedIndex = 0;
                return;
            }
            if (BagScreen.menuChoice == 2) {
                BagScreen.selectedIndex = 4;
                // cooldown is reset so that state 4 loads the world map on its third tick.
                BagScreen.cooldown = 0;
                GameScreen.startTimer();
            }
            return;
        }

        if (BagScreen.selectedIndex == 2) {
            update2();
            if (getStep() == 0) {
                BagScreen.selectedIndex = 0;
            }
            return;
        }

        if (BagScreen.selectedIndex == 3) {
            update2();
            if (getStep() == 0) {
                if (getSelectedIndex() == 0) {
                    BagScreen.selectedIndex = 4;
                    BagScreen.cooldown = 0;
                    GameScreen.startTimer();
                    return;
                }
                BagScreen.selectedIndex = 0;
            }
            return;
        }

        if (BagScreen.selectedIndex == 4) {
            BagScreen.cooldown++;
            if (BagScreen.cooldown > 2) {
                BagScreen.cooldown = 0;
                // The old image is dropped and collected before loading, so two full-size maps are
                // never held at once.
                BagScreen.backgroundImage = null;
                System.gc();
                BagScreen.backgroundImage = ResourceLoader.loadImage(new StringBuffer().append("worldmap").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
                // Grid selection starts on the area the player is in.
                BagScreen.areaCursor = BagScreen.currentArea;
                // cooldown is 0 here, and state 5 counts it up to 6 to drive the zoom-out
                // rectangle in paintWorldMap.
                BagScreen.selectedIndex = 5;
                GameScreen.stopTimer();
            }
            return;
        }

        if (BagScreen.selectedIndex == 5) {
            BagScreen.cooldown++;
            if (BagScreen.cooldown < 6) {
                return;
            }
            BagScreen.selectedIndex = 6;
            return;
        }

        if (BagScreen.selectedIndex == 6) {
            // The world map is a 3x3 grid of areas
            if (Input.isKeyPressed(1)) {
                if (BagScreen.areaCursor >= 3) {
                    BagScreen.areaCursor = (byte) (BagScreen.areaCursor - 3);
                }
                return;
            }
            if (Input.isKeyPressed(2)) {
                if (BagScreen.areaCursor <= 5) {
                    BagScreen.areaCursor = (byte) (BagScreen.areaCursor + 3);
                }
                return;
            }
            if (Input.isKeyPressed(4)) {
                if (BagScreen.areaCursor > 0) {
                    BagScreen.areaCursor = (byte) (BagScreen.areaCursor - 1);
                }
                return;
            }
            if (Input.isKeyPressed(8)) {
                if (BagScreen.areaCursor < 8) {
                    BagScreen.areaCursor = (byte) (BagScreen.areaCursor + 1);
                }
                return;
            }
            if (Input.isLeftSoftPressed()) {
                byte area = BagScreen.areaCursor;
                // Choosing the current area reloads its map directly. Any other area sends request
                // 85 with the index and waits in state 9, where this method does nothing.
                if (BagScreen.currentArea == area) {
                    BagScreen.selectedIndex = 7;
                    BagScreen.cooldown = 0;
                } else {
                    ByteBuffer request = GameScreen.createRequest(85);
                    request.writeByte(area);
                    GameScreen.connection.send();
                    BagScreen.selectedIndex = 9;
                }
                GameScreen.startTimer();
                return;
            }
            // Cancel reloads the current area's map. The zoom-in still starts from the cell in
            // menuChoice.
            if (Input.isRightSoftPressed()) {
                BagScreen.selectedIndex = 7;
                BagScreen.cooldown = 0;
                GameScreen.startTimer();
            }
            return;
        }

        if (BagScreen.selectedIndex == 7) {
            BagScreen.cooldown++;
            if (BagScreen.cooldown > 2) {
                // Set to 6 so state 8 counts down to 0, shrinking the zoom-in rectangle's progress
                // each tick.
                BagScreen.cooldown = 6;
                BagScreen.backgroundImage = null;
                System.gc();
                BagScreen.backgroundImage = ResourceLoader.loadImage(new StringBuffer().append("areamap_").append(BagScreen.currentArea).append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0,
                        0);
                // The size is kept so the border and both zoom animations can use it after
                // backgroundImage is replaced.
                BagScreen.mapWidth = (short) BagScreen.backgroundImage.getWidth();
                BagScreen.mapHeight = (short) BagScreen.backgroundImage.getHeight();
                BagScreen.selectedIndex = 8;
                GameScreen.stopTimer();
            }
            return;
        }

        if (BagScreen.selectedIndex != 8) {
            return;
        }
        BagScreen.cooldown--;
        if (BagScreen.cooldown > 0) {
            return;
        }
        BagScreen.selectedIndex = 0;
    }

    private static int cjkCharWidthTimesFour() {
        return GameUtils.cjkCharWidth * 4;
    }

    private void paintWorldMap(Graphics graphics) {
        // The 240x320 frame is centred. The padded inner width is 240 - 16 = 224.
        int screenLeft = (GameConfig.screenWidth - 240) >> 1;
        int screenRight = screenLeft + 240;
        int screenTop = (GameConfig.screenHeight - 320) >> 1;
        int paddedLeft = screenLeft + 8;
        int paddedRight = screenRight - 8;
        int paddedTop = screenTop + 8;

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, screenLeft, screenTop, 240, 320);

        if (BagScreen.backgroundImage == null) {
            return;
        }

        drawBorderedRect(graphics, paddedLeft, paddedTop, paddedRight - paddedLeft, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        String locationName = "世界地图";
        // States up to 4 show the area map, so the title shows the marker under the cursor, or
        // "---" when there is none.
        if (BagScreen.selectedIndex <= 4) {
            if (BagScreen.currentMapName != null) {
                locationName = BagScreen.currentMapName;
            } else {
                locationName = "---";
            }
        }
        graphics.drawString(locationName, paddedLeft + 112, paddedTop + BagScreen.textBaseline, 17);

        int mapTop = paddedTop + 33;
        int hintTop = mapTop + 20;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (BagScreen.selectedIndex <= 4) {
            // Centred using mapWidth, the last area map's width, which stays valid in state 4
            // while backgroundImage is still the area map.
            int mapLeft = paddedLeft + ((paddedRight - paddedLeft) - BagScreen.mapWidth >> 1);
            if (BagScreen.backgroundImage != null) {
                graphics.drawImage(BagScreen.backgroundImage, mapLeft, hintTop, 20);
            }
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(mapLeft, hintTop, BagScreen.mapWidth, BagScreen.mapHeight);
            boolean found = false;
            // These are parallel arrays indexed together: map id, x, y, marker kind and name.
            // Every one must be at least as long as itemSlotIds.
            if (BagScreen.itemSlotIds != null) {
                for (int index = 0; index < BagScreen.itemSlotIds.length; index++) {
                    short mapId = BagScreen.itemSlotIds[index];
                    short markerX = BagScreen.itemQuantities[index];
                    short markerY = BagScreen.equipSlotIds[index];
                    // Kind 0 hides the marker. Kind m draws images[38 + m], or images[49 + m] when
                    // highlighted, so m must be 1 to 5 to stay inside the 55 images.
                    int markerMode = BagScreen.mapData[index];
                    if (markerMode > 0) {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        Image markerImage = BagScreen.images[39 + markerMode - 1];
                        // The marker under the cursor is highlighted and becomes the target
                        if (Math.abs(BagScreen.cursorX - markerX) < 6 &&
                            Math.abs(BagScreen.cursorY - markerY) < 6) {
                            found = true;
                            markerImage = BagScreen.images[50 + markerMode - 1];
                            BagScreen.currentMapId = mapId;
                            BagScreen.currentMapName = BagScreen.mapNames[index];
                        }
                        graphics.drawImage(markerImage, mapLeft + markerX, hintTop + markerY, 3);
                    }
                }
                // Clearing the target here makes the next left soft key offer only the world map.
                if (!found) {
                    BagScreen.currentMapId = -1;
                    BagScreen.currentMapName = null;
                }
                // Anchor 20 is TOP|LEFT and anchor 3 is the centre. The cursor icon sits 15 pixels
                // left of the cursor point.
                drawIcon(graphics, mapLeft + BagScreen.cursorX - 15, hintTop + BagScreen.cursorY, true);
            }
        } else if (BagScreen.selectedIndex == 5) {
            // The 3x3 grid of 60x47 cells is 180 pixels wide, and (224 - 180) / 2 = 22 centres it.
            int mapLeft = paddedLeft + 22;
            if (BagScreen.backgroundImage != null) {
                graphics.drawImage(BagScreen.backgroundImage, mapLeft, hintTop, 20);
            }
            graphics.setColor(0xFFFFFF);
            int startX = mapLeft + (BagScreen.areaCursor % 3) * 60;
            int startY = hintTop + (BagScreen.areaCursor / 3) * 47;
            // Fixed point at x1000 keeps the sixth-steps in int. For cell 4 at cooldown 3, y moves
            // 47 * 1000 / 6 = 7833, then 7833 * 3 / 1000 = 23. Width is 60 + (mapWidth - 60) * 3 /
            // 6. At cooldown 0 the rectangle is the full map, and at 6 it is the cell.
            int stepScaleX = (startX - mapLeft) * 1000 / 6;
            int stepScaleY = (startY - hintTop) * 1000 / 6;
            int extraX = (BagScreen.mapWidth - 60) * 1000 / 6;
            int extraY = (BagScreen.mapHeight - 47) * 1000 / 6;
            graphics.drawRect(mapLeft + (stepScaleX * BagScreen.cooldown) / 1000,
                              hintTop + (stepScaleY * BagScreen.cooldown) / 1000,
                              60 + (extraX * (6 - BagScreen.cooldown)) / 1000,
                              47 + (extraY * (6 - BagScreen.cooldown)) / 1000);
        } else if (BagScreen.selectedIndex == 6 || BagScreen.selectedIndex == 7 ||
                   BagScreen.selectedIndex == 9) {
            int mapLeft = paddedLeft + 22;
            if (BagScreen.backgroundImage != null) {
                graphics.drawImage(BagScreen.backgroundImage, mapLeft, hintTop, 20);
            }
            graphics.setColor(0xFFFFFF);
            int targetX = mapLeft + (BagScreen.areaCursor % 3) * 60;
            int targetY = hintTop + (BagScreen.areaCursor / 3) * 47;
            graphics.drawRect(targetX, targetY, 60, 47);
            // The icon's flag is true only while an area can still be picked.
            drawIcon(graphics, targetX - 15, targetY + 23, BagScreen.selectedIndex == 6);
        } else if (BagScreen.selectedIndex == 8) {
            // The new area image is loaded but not drawn here. Only the rectangle grows, as
            // cooldown falls from 6, until state 0 shows the map.
            int mapLeft = paddedLeft + 22;
            graphics.setColor(0xFFFFFF);
            int startX = mapLeft + (BagScreen.areaCursor % 3) * 60;
            int startY = hintTop + (BagScreen.areaCursor / 3) * 47;
            int stepScaleX = (startX - mapLeft) * 1000 / 6;
            int stepScaleY = (startY - hintTop) * 1000 / 6;
            int extraX = (BagScreen.mapWidth - 60) * 1000 / 6;
            int extraY = (BagScreen.mapHeight - 47) * 1000 / 6;
            graphics.drawRect(mapLeft + (stepScaleX * BagScreen.cooldown) / 1000,
                              hintTop + (stepScaleY * BagScreen.cooldown) / 1000,
                              60 + (extraX * (6 - BagScreen.cooldown)) / 1000,
                              47 + (extraY * (6 - BagScreen.cooldown)) / 1000);
        }

        // Any state other than browsing also paints the active menu or message on top.
        if (BagScreen.selectedIndex != 0) {
            paint(graphics);
        }
    }

    private static void playPkEffect() {
        panels[0].setItems(0, GameScreen.bagItems, GameScreen.bagItems.length, 3, 9);
    }

    private static void stopPkEffect() {
        clearState();
    }

    private void updateRefine() {
        Item item;

        if (BagScreen.selectedIndex == 0) {
            // The detail target is refreshed only when the cursor actually moved, not every frame.
            int previousIndex = BagScreen.panels[0].getIndex();
            BagScreen.panels[0].moveCursor();
            if (previousIndex != BagScreen.panels[0].getIndex()) {
                setTarget(BagScreen.panels[0].getCurrentItem(), null);
            }

            if (!Input.isLeftSoftPressed()) {
                if (Input.isRightSoftPressed()) {
                    refreshScreen();
                }
                return;
            }
            item = BagScreen.panels[0].getCurrentItem();
            // The menu opens only for a real item, with id 0 or more, of type 0.
            if (item.itemId >= 0 && item.itemType == 0) {
                setLines(new String[]{"精炼", "物品详情", "精炼说明"}, BagScreen.cjkCharWidthTimesFour() + 30);
                BagScreen.selectedIndex = 1;
            }
            return;
        }

        if (BagScreen.selectedIndex == 1) {
            update2();
            if (getStep() != 0) {
                return;
            }
            if (getSelectedIndex() == -1) {
                BagScreen.selectedIndex = 0;
                return;
            }
            item = BagScreen.panels[0].getCurrentItem();
            if (BagScreen.menuChoice == 0) {
                // Option 0 sends request 169 and option 1 sends request 22 with a leading 0 byte.
                // Both carry the item id and wait on the timer.
                ByteBuffer request = GameScreen.createRequest(169);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                BagScreen.selectedIndex = 0;
            } else if (BagScreen.menuChoice == 1) {
                ByteBuffer request = GameScreen.createRequest(22);
                request.writeByte(0);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                BagScreen.selectedIndex = 0;
            } else if (BagScreen.menuChoice == 2) {
                setText("\u7cbe\u70bc\u7cfb\u7edf\u5c06\u628a\u60a8\u88c5\u5907\u7684[C:F68E55]\u9644\u52a0\u5c5e\u6027[/C]\u8fdb\u884c\u4e00\u5b9a\u8303\u56f4\u5185\u7684[C:F68E55]\u968f\u673a\u7684\u6539\u53d8[/C]\uff0c[C:F68E55]\u9644\u52a0\u5c5e\u6027[/C]\u7684\u6570\u503c\u53ef\u80fd\u589e\u52a0\u4e5f\u53ef\u80fd\u51cf\u5c11\uff0c\u5b8c\u5168\u770b\u60a8\u7684\u624b\u6c14\uff0c\u7cbe\u7ec3\u9700\u8981\u6d88\u8d39[C:F68E55]\u91d1\u5e01[/C]\u6216\u8005[C:F68E55]\u793c\u5238[/C]\uff081\u91d1\u5e01\u7b49\u4e8e10\u793c\u5238\uff09\uff0c\u4f18\u5148\u6d88\u8d39[C:F68E55]\u793c\u5238[/C]\uff0c[C:F68E55]\u793c\u5238[/C]\u4e0d\u591f\u5219\u5c06\u6d88\u8d39[C:F68E55]\u91d1\u5e01[/C]\u3002");
                BagScreen.selectedIndex = 2;
            }
            return;
        }

        if (BagScreen.selectedIndex == 2) {
            update2();
            if (getStep() == 0) {
                BagScreen.selectedIndex = 0;
            }
        }
    }

    private void paintRefine(Graphics graphics) {
        int screenLeft = (GameConfig.screenWidth - 240) >> 1;
        int screenRight = screenLeft + 240;
        int screenTop = (GameConfig.screenHeight - 320) >> 1;
        int paddedLeft = screenLeft + 8;
        int paddedRight = screenRight - 8;
        int paddedTop = screenTop + 8;

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, screenLeft, screenTop, 240, 320);
        drawBorderedRect(graphics, paddedLeft, paddedTop, paddedRight - paddedLeft, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("精炼装备", paddedLeft + 112, paddedTop + BagScreen.textBaseline, 17);

        if (!panels[0].hasItems()) {
            return;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int itemY = paddedTop + 33;
        Item item = panels[0].getCurrentItem();
        if (item != null) {
            // Quality is rounded down to tens, plus 10: 37 gives 40 and 40 gives 50.
            drawItemSlot(graphics, screenLeft, itemY, 240, true, 3, (item.quality / 10 + 1) * 10);
        }

        if (BagScreen.selectedIndex != 0) {
            paint(graphics);
        }
    }

    private static void initPkFight() {
        BagScreen.areaCursor = 0;
        BagScreen.cooldown = 0;
        // The image is loaded once and kept until releasePkFight clears it.
        if (BagScreen.images[45] == null) {
            BagScreen.images[45] = ResourceLoader.loadImage(new StringBuffer().append("pkfight").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        }
    }

    private static void releasePkFight() {
        BagScreen.images[45] = null;
    }

    private static void tickPkIntro() {
        if (BagScreen.selectedIndex != 0) {
            return;
        }
        BagScreen.cooldown++;
        if (BagScreen.cooldown > 27) {
            refreshScreen();
        }
    }

    private static void paintPkIntro(Graphics graphics) {
        if (BagScreen.selectedIndex != 0) {
            return;
        }
        // The intro counter also advances in tickPkIntro, so it moves twice per frame when both
        // run.
        BagScreen.cooldown++;
        if (BagScreen.cooldown > 27) {
            return;
        }

        int width = GameConfig.screenWidth >> 1;
        // The image slides toward the centre, halving the remaining distance each step. With a
        // 240-wide screen, width is 120 and steps 1, 2, 3 give 60, 90, 105.
        int offset = width - width / (1 << BagScreen.cooldown);
        int x = offset - (BagScreen.images[45].getWidth() >> 1);
        int y = GameConfig.screenHeight >> 1;

        // From step 25 the image leaves by the same halving rule, ending half its width past the
        // right edge.
        if (BagScreen.cooldown >= 25) {
            width = (GameConfig.screenWidth + BagScreen.images[45].getWidth()) >> 1;
            offset = width - width / (1 << (BagScreen.cooldown - 25));
            x = (GameConfig.screenWidth >> 1) + offset - (BagScreen.images[45].getWidth() >> 1);
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 17 is HCENTER|TOP. Adding half the width turns the left edge x back into a
        // centre.
        graphics.drawImage(BagScreen.images[45],
                           x + (BagScreen.images[45].getWidth() >> 1),
                           y + (GameUtils.fontHeight >> 1),
                           17);
    }

    private static void loadPkResources() {
        BagScreen.areaCursor = 0;
        // The player is stopped only in state 0.
        if (BagScreen.pkResult == 0) {
            SceneManager.playerObject.setAction(0, false);
            SceneManager.playerObject.setFacing(0);
            SceneManager.playerObject.moveInDirection(0);
        }

        BagScreen.images[46] = ResourceLoader.loadImage(new StringBuffer().append("pk_0").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        BagScreen.images[47] = ResourceLoader.loadImage(new StringBuffer().append("pk_1").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        BagScreen.images[48] = ResourceLoader.loadImage(new StringBuffer().append("pk_2").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        BagScreen.images[49] = ResourceLoader.loadImage(new StringBuffer().append("pk_3").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);

        // State 2 starts the counter at 39, which skips the flash, shake and intermediate images
        // and goes straight to the result.
        if (BagScreen.pkResult == 2) {
            BagScreen.cooldown = 39;
        } else {
            SceneManager.setOverlay(true);
        }
    }

    private static void unloadPkResources() {
        BagScreen.images[46] = null;
        BagScreen.images[47] = null;
        BagScreen.images[48] = null;
        BagScreen.images[49] = null;
        BagScreen.pkResult = 0;
        BagScreen.rankNames = null;
        BagScreen.loserNames = null;
        BagScreen.goldChange = 0;
    }

    private static void tickPkFinish() {
        if (BagScreen.selectedIndex != 0) {
            return;
        }

        BagScreen.cooldown++;
        // On the first 9 ticks the overlay alternates colours: even ticks are white and odd ticks
        // are red.
        if (BagScreen.cooldown < 10) {
            if ((BagScreen.cooldown & 1) == 0) {
                SceneManager.setOverlayColor(0xFFFFFF);
            } else {
                SceneManager.setOverlayColor(0xFF0000);
            }
        } else if (BagScreen.cooldown == 10) {
            SceneManager.setOverlay(false);
            SceneManager.setShake(8, true);
        } else if (BagScreen.cooldown == 20) {
            SceneManager.setShake(8, true);
        }

        // Setting state 1 stops further ticks, so request 176 is sent once.
        if (BagScreen.cooldown > 90) {
            GameScreen.createRequest(176);
            GameUtils.debugLog("finishPkGame176");
            GameScreen.connection.send();
            GameScreen.startTimer();
            BagScreen.selectedIndex = 1;
        }
    }

    private static void paintPkResult(Graphics graphics) {
        int centerX = GameConfig.screenWidth >> 1;
        int centerY = GameConfig.screenHeight >> 1;

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Image winnerImage = BagScreen.images[46];
        // State 1 shows images[47] and the loss wording. States 0 and 2 show images[46].
        if (BagScreen.pkResult == 1) {
            winnerImage = BagScreen.images[47];
        }

        // Timeline: images[48] from 10, images[49] from 20, both until 38. Frame 40 also flashes
        // the whole screen white.
        if (BagScreen.cooldown >= 10 && BagScreen.cooldown < 39) {
            graphics.drawImage(BagScreen.images[48], centerX - 30, centerY, 17);
            if (BagScreen.cooldown >= 20) {
                graphics.drawImage(BagScreen.images[49], centerX + 30, centerY, 17);
            }
        }

        if (BagScreen.cooldown >= 40 && BagScreen.cooldown < 50) {
            graphics.drawImage(winnerImage, centerX, centerY, 17);
            if (BagScreen.cooldown == 40) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }

        if (BagScreen.cooldown >= 50) {
            // From 50 the image eases from the centre up to 83 pixels above it.
            graphics.drawImage(winnerImage, centerX, GameUtils.easeTowards(centerY, centerY - 50 - 33, BagScreen.cooldown - 50), 17);
        }

        // The panel opens over two frames: 10 pixels high at 60, half height at 61, then full.
        if (BagScreen.cooldown >= 60) {
            int top = centerY - 50 + 10;
            int height = 75;
            // One name per side uses a fixed 75 pixels, which is three 25-pixel rows: winner,
            // loser and silver. Otherwise there is one 25-pixel row per name, centred.
            if (BagScreen.rankNames.length > 1 || BagScreen.loserNames.length > 1) {
                height = 25 * (BagScreen.rankNames.length + BagScreen.loserNames.length);
                top = (GameConfig.screenHeight - height) >> 1;
            }

            if (BagScreen.cooldown == 60) {
                drawBorderedRect(graphics, 0, top, GameConfig.screenWidth, 10, 1, 0);
                return;
            }
            if (BagScreen.cooldown == 61) {
                drawBorderedRect(graphics, 0, top, GameConfig.screenWidth, height >> 1, 0, 0);
                return;
            }

            drawBorderedRect(graphics, 0, top, GameConfig.screenWidth, height, 1, 0);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(0xFFFFFF);
            top += 1;

            GameUtils.drawTextWithShadow(graphics, "胜利方:", 10, top, 20, 0, 0xFFFFFF, 0);
            if (BagScreen.rankNames != null) {
                for (int index = 0; index < BagScreen.rankNames.length; index++) {
                    // Anchor 24 is TOP|RIGHT, so names align to the right margin.
                    GameUtils.drawTextWithShadow(graphics, BagScreen.rankNames[index], GameConfig.screenWidth - 10, top, 24, 0, 0xFFFFFF, 0);
                    top += 25;
                }
            }

            String loserLabel = "失败方:";
            if (BagScreen.pkResult == 2) {
                loserLabel = "逃跑方:";
            }
            GameUtils.drawTextWithShadow(graphics, loserLabel, 10, top, 20, 0, 0xFFFFFF, 0);
            if (BagScreen.loserNames != null) {
                for (int index = 0; index < BagScreen.loserNames.length; index++) {
                    GameUtils.drawTextWithShadow(graphics, BagScreen.loserNames[index], GameConfig.screenWidth - 10, top, 24, 0, 0xFFFFFF, 0);
                    top += 25;
                }
            }

            // The silver change is shown only in a one-against-one result.
            if (BagScreen.rankNames.length == 1 && BagScreen.loserNames.length == 1) {
                String rewardLabel = "获得银币:";
                if (BagScreen.pkResult == 1) {
                    rewardLabel = "损失银币:";
                }
                GameUtils.drawTextWithShadow(graphics, rewardLabel, 10, top, 20, 0, 0xFFFFFF, 0);
                GameUtils.drawTextWithShadow(graphics, String.valueOf(BagScreen.goldChange), GameConfig.screenWidth - 10, top, 24, 0, 0xFFFFFF, 0);
            }
        }
    }

    private static void resetSelection3() {
        BagScreen.areaCursor = 0;
    }

    private void updateDetail() {
        if (BagScreen.selectedIndex == 0) {
            if (Input.isLeftSoftPressed()) {
            } else if (Input.isRightSoftPressed()) {
            }
            return;
        }

        if (BagScreen.selectedIndex == 1) {
            update2();
            if (getStep() != 0) {
                return;
            }
            if (getSelectedIndex() == -1) {
                BagScreen.selectedIndex = 0;
                return;
            }
            Item item = BagScreen.panels[0].getCurrentItem();
            if (BagScreen.menuChoice == 0) {
                // Option 0 sends request 45 with a 0 byte and the item id, then waits on the
                // timer.
                ByteBuffer request = GameScreen.createRequest(45);
                request.writeByte(0);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                BagScreen.selectedIndex = 0;
            } else if (BagScreen.menuChoice == 1) {
                setText("详细情况");
                BagScreen.selectedIndex = 2;
            }
            return;
        }

        if (BagScreen.selectedIndex == 2) {
            update2();
            if (getStep() == 0) {
                BagScreen.selectedIndex = 0;
            }
        }
    }

    private void paintMapSimple(Graphics graphics) {
        int screenLeft = (GameConfig.screenWidth - 240) >> 1;
        int screenRight = screenLeft + 240;
        int screenTop = (GameConfig.screenHeight - 320) >> 1;
        int paddedLeft = screenLeft + 8;
        int paddedRight = screenRight - 8;
        int paddedTop = screenTop + 8;

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, screenLeft, screenTop, 240, 320);
        drawBorderedRect(graphics, paddedLeft, paddedTop, paddedRight - paddedLeft, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("世界地图", paddedLeft + 112, paddedTop + BagScreen.textBaseline, 17);

        int mapTop = paddedTop + 33;
        int hintTop = mapTop + 20;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // backgroundImage must already be loaded. Unlike paintWorldMap, there is no null check
        // here.
        int mapLeft = paddedLeft + ((paddedRight - paddedLeft) - BagScreen.backgroundImage.getWidth() >> 1);
        graphics.drawImage(BagScreen.backgroundImage, mapLeft, hintTop, 20);
        graphics.setColor(0);
        graphics.drawRect(mapLeft, hintTop, BagScreen.backgroundImage.getWidth(),
                          BagScreen.backgroundImage.getHeight());

        if (BagScreen.selectedIndex != 0) {
            paint(graphics);
        }
    }

    /*
     * Screen for the guild tabs. Almost all of its state is static, so a new instance keeps the tab,
     * focus and guild data of the last one.
     */
    public static boolean detailsShown;
    public static int dragStartY;
    public static String inputText;
    public static int dragStartX;
    public static boolean needsRefresh;

    private void showNoGuildHint() {
        isPaused = true;
        // Rows of 25 pixels left below the 25-pixel tab bar and a 30-pixel margin. For example,
        // height 320 gives 265 / 25 = 10.
        visibleLines = (byte) ((GameConfig.screenHeight - 25 - 30) / 25);
        guildList.clear();
        setText("您还没有公会，您可以查看公会排名或者自己创建公会，创建公会需要消耗100000银币。", 224);
        GameScreen.createRequest(108);
        GameScreen.connection.send();
        GameScreen.startTimer();
    }
    
    /**
     * Runs input for the guild screen. Branches that return leave subState as it was. Only
     * branches that fall through to the end store keyA as the new subState, so keyA 0 there means
     * going back to the first step.
     */
    private void handleInput5() {
        byte keyA = 0;
        // isPaused means focus is on the tab bar. Tabs can only be switched once the player has a
        // guild. Key 4 and key 8 step through the tabs and wrap at both ends.
        if (this.isPaused && guildId > 0) {
            if (Input.isKeyPressed(4)) {
                state--;
                if (state < 0) {
                    state = (byte) (mainTabs.length - 1);
                    return;
                } else {
                    return;
                }
            } else if (Input.isKeyPressed(8)) {
                GameUtils.debugLog("rightright");
                state++;
                if (state > mainTabs.length - 1) {
                    state = 0;
                    return;
                } else {
                    return;
                }
            } else if (Input.isKeyPressed(2) || Input.isLeftSoftPressed()) {
                this.isPaused = false;
                // Focus moves into the tab content at its first step.
                subState = 0;
            } else if (Input.isRightSoftPressed()) {
                enterScreen(14);
                return;
            } else {
                return;
            }
        } else if (state == 0) {
            if (guildId == 0) { // 没有公会
                // No guild. subState 0 chooses between two buttons, 1 is the create popup and 2
                // waits for the text box.
                if (subState == 0) {
                    if (Input.isKeyPressed(1)) {
                        amount = 0;
                        return;
                    } else if (Input.isKeyPressed(2)) {
                        amount = 1;
                        return;
                    } else if (Input.isLeftSoftPressed()) {
                        if (amount == 0) {
                            enterScreen(23);
                            return;
                        } else {
                            // The second button opens the create-guild popup.
                            keyA = 1;
                        }
                    } else if (Input.isRightSoftPressed()) {
                        enterScreen(14);
                        return;
                    } else {
                        return;
                    }
                } else if (subState == 1) {
                    if (Input.isKeyPressed(2)) {
                        amountIndex = 1;
                        return;
                    } else if (Input.isKeyPressed(1)) {
                        amountIndex = 0;
                        return;
                    } else if (Input.isLeftSoftPressed()) {
                        if (amountIndex == 0) {
                            GameScreen.showTextBox("请输入公会名称(1~6字)", guildName, 6, 0);
                            // subState 2 polls the text box until it closes.
                            keyA = 2;
                        } else if (amountIndex == 1) {
                            // A name is only sent once one has been entered. An empty or missing
                            // name sends nothing.
                            if (guildName == null || guildName.length() <= 0) {
                                return;
                            }
                            ByteBuffer createGuildRequest = GameScreen.createRequest(116);
                            createGuildRequest.writeString(guildName);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            return;
                        } else {
                            return;
                        }
                    } else if (Input.isRightSoftPressed()) {
                        keyA = 0;
                    } else {
                        return;
                    }
                } else if (subState == 2) {
                    // While the text box state is not positive, the box is still open, so this
                    // keeps waiting.
                    if (GameScreen.getTextBoxState() <= 0) {
                        return;
                    }
                    // Either way this goes back to the popup. Blank input keeps the earlier name.
                    if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0) {
                        guildName = GameScreen.getTextBoxResult().trim();
                        keyA = 1;
                    } else {
                        keyA = 1;
                    }
                } else {
                    return;
                }
            } else {
                if (subState == 0) {
                    if (guildList == null) {
                        return;
                    }
                    int lastSelected = guildList.getSelectedIndex();
                    int prevPos = guildList.moveCursor();
                    // The cursor did not move and moveCursor reported -1, so the key pushed past
                    // the end of the list. Focus goes back to the tab bar.
                    if (lastSelected == guildList.getSelectedIndex() && prevPos == -1) { // 从上滑到第一项，或者从下滑到最后一项
                        this.isPaused = true;
                        subState = 0;
                    }
                    if (Input.isLeftSoftPressed()) {
                        DataBlock entry = guildList.getSelectedEntry();
                        // No action menu is shown on the player's own entry.
                        if (SceneManager.playerObject.uid== entry.id) {
                            return;
                        }
                        String[] options;
                        int optionIndex = 0;
                        // The order of these options is the menuChoice index checked below: 0
                        // chat, 1 profile, 2 to 4 role changes. Only role 1 gets the last three.
                        if (role == 1) {
                            options = new String[5];
                            options[optionIndex++] = "私聊";
                            options[optionIndex++] = "查看资料";
                            options[optionIndex++] = "提升职位";
                            options[optionIndex++] = "降低职位";
                            options[optionIndex] = "开除";
                        } else {
                            options = new String[2];
                            options[optionIndex++] = "私聊";
                            options[optionIndex] = "查看资料";
                        }
                        // The menu is wide enough for four CJK characters, the longest label, plus
                        // 30 pixels.
                        setLines(options, (GameUtils.cjkCharWidth << 2) + 30);
                        subState = 1;
                    } else if (Input.isRightSoftPressed()) {
                        subState = 0;
                        this.isPaused = true;
                    }
                    return;
                } else if (subState == 1) {
                    update2();
                    // busy not 0 means the menu is still open.
                    if (busy != 0) {
                        return;
                    }
                    // menuChoice -1 means the menu was closed with no choice. The list gets focus
                    // again.
                    if (menuChoice != -1) {
                        DataBlock entry = guildList.getSelectedEntry();
                        if (menuChoice == 0) { // 私聊
                            String entryName = entry.label;
                            chatForm.open(entryName, entry.id, 0);
                            XMessage.display.setCurrent(chatForm);
                            subState = 0;
                            return;
                        } else if (menuChoice == 1) { // 查看资料
                            ByteBuffer friendInfo = GameScreen.createRequest(10);
                            friendInfo.writeInt(entry.id);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            subState = 0;
                        }
                        // The profile choice also reaches this check after its request is sent.
                        if (role == 1) {
                            if (menuChoice == 2) { // 提升职位
                                ByteBuffer promoteMember = GameScreen.createRequest(112);
                                // Request 112 has a leading byte: 0 promote, 1 demote, 2 expel. It
                                // is followed by the member id.
                                promoteMember.writeByte(0);
                                promoteMember.writeInt(entry.id);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                                subState = 0;
                                return;
                            }
                            if (menuChoice == 3) { // 降低职位
                                ByteBuffer promoteMember = GameScreen.createRequest(112);
                                promoteMember.writeByte(1);
                                promoteMember.writeInt(entry.id);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                                subState = 0;
                                return;
                            }
                            if (menuChoice == 4) { // 开除
                                ByteBuffer promoteMember = GameScreen.createRequest(112);
                                promoteMember.writeByte(2);
                                promoteMember.writeInt(entry.id);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                                subState = 0;
                                return;
                            }
                            return;
                        } else {
                            state = 0;
                            return;
                        }
                    } else {
                        keyA = 0;
                    }
                } else {
                    return;
                }
            }
        } else if (state == 5) { // 公会信息
            if (subState == 0) {
                if (Input.isKeyPressed(1)) {
                    // At the top button, going up hands focus back to the tab bar.
                    if (amount == 0) {
                        this.isPaused = true;
                    }
                    if (amount > 0) {
                        amount--;
                        return;
                    }
                    return;
                } else if (Input.isKeyPressed(2)) {
                    // amount stays in 0..3, one value per button drawn in tab 5.
                    if (amount < 3) {
                        amount++;
                    }
                    return;
                } else if (Input.isLeftSoftPressed()) {
                    if (amount == 2) { // 升级公会
                        // The upgrade request has no payload.
                        GameScreen.createRequest(113);
                        GameScreen.connection.send();
                        subState = 0;
                        GameScreen.startTimer();
                    }
                    if (amount == 1) { // 修改公告
                        subState = 1;
                        amountIndex = 0;
                    }
                    if (amount == 0) { // 邀请玩家
                        enterScreen(25);
                        // Inviting switches to tab 3 and asks the server with request 96.
                        state = 3;
                        subState = 0;
                        selectedIndex = 3;
                        GameScreen.createRequest(96);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    }
                    // Leaving or disbanding first needs a confirm dialog. subState 3 then reads
                    // the answer.
                    if (amount == 3) {
                        String content = role == 1 ? "确定要解散公会吗？" : "确定要离开公会吗？";
                        setMessage("警告", content);
                        setStage(1);
                        keyA = 3;
                    } else {
                        return;
                    }
                } else if (Input.isRightSoftPressed()) {
                    this.isPaused = true;
                    subState = 0;
                    amount = 0;
                    return;
                } else {
                    return;
                }
            } else if (subState == 1) {
                if (Input.isKeyPressed(2)) {
                    amountIndex = 1;
                    return;
                } else if (Input.isKeyPressed(1)) {
                    amountIndex = 0;
                    return;
                } else if (Input.isLeftSoftPressed()) {
                    if (amountIndex == 0) {
                        GameScreen.showTextBox("请输入新公告(1~30字)", announcement, 30, 0);
                        keyA = 2;
                    } else if (amountIndex == 1) {
                        if (announcement == null || announcement.length() <= 0) {
                            return;
                        }
                        ByteBuffer changeAnnouncement = GameScreen.createRequest(110);
                        changeAnnouncement.writeString(announcement);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    } else {
                        return;
                    }
                } else if (Input.isRightSoftPressed()) {
                    keyA = 0;
                } else {
                    return;
                }
            } else if (subState == 2) {
                if (GameScreen.getTextBoxState() <= 0) {
                    return;
                }
                if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0) {
                    announcement = GameScreen.getTextBoxResult().trim();
                    keyA = 1;
                } else {
                    keyA = 1;
                }
            } else if (subState == 3) {
                update2();
                if (busy != 0) {
                    return;
                }
                // Only choice 0 confirms. Role 1 sends 114 and others send 107. Any other choice
                // just goes back to the buttons.
                if (menuChoice == 0) {
                    if (role == 1) {
                        GameScreen.createRequest(114);
                        GameScreen.connection.send();
                    } else {
                        GameScreen.createRequest(107);
                        GameScreen.connection.send();
                    }
                    GameScreen.startTimer();
                }
                keyA = 0;
            } else {
                return;
            }
        } else if (state == 1) {
            this.isPaused = true;
            return;
        } else if (state == 2) { // 公会资源
            this.isPaused = true;
            return;
        } else if (state == 3) {
            this.isPaused = true;
            return;
        } else if (state == 4) {
            this.isPaused = true;
            return;
        } else {
            return;
        }
        // Only branches that did not return reach here.
        subState = (byte) keyA;
    }
    
    private void drawGuildScreen(Graphics g) {
        // Centres the 240x320 panel. A screen smaller than the panel gives a negative offset, for
        // example width 176 gives -32.
        int x = (GameConfig.screenWidth - 240) >> 1;
        int y = (GameConfig.screenHeight - 320) >> 1;
        
        int x_ = x;
        int y_ = y;
        int l = GameConfig.screenWidth;
        int m = GameConfig.screenHeight;
        int k = (l - 240) >> 1;
        int n = (m - 320) >> 1;
        g.setClip(0, 0, l, m);
        drawFrame(g, k, n, 240, 320);
        g.setClip(0, 0, l, m);
        g.setColor(547435);
        g.drawRoundRect(k, n, 240 - 1, 320 - 1, 3, 3);
        g.setColor(0);
        g.drawRoundRect(k + 1, n + 1, 240 - 3, 320 - 3, 3, 3);
        int pagePlateX = k;
        // The width is split into one slot per tab plus one spare. The current tab takes two slots
        // and its full name, the others one slot and their first character. For example, 6 tabs
        // gives 240 / 7 = 34, so the current tab is 68 wide and the row is 238.
        int pagePlateWidth = 240 / (mainTabs.length + 1);
        for (int i = 0; i < mainTabs.length; i++) {
            if (i == state) {
                drawTab(g, pagePlateX, n, pagePlateWidth << 1, 25, true);
                // The current tab label is white while focus is on the tab bar and grey while it
                // is inside the content.
                g.setColor(isPaused ? 0xFFFFFF : 0x999999);
                g.drawString(mainTabs[i], pagePlateX + pagePlateWidth, n + textBaseline, 17);
                pagePlateX += pagePlateWidth << 1;
            } else {
                drawTab(g, pagePlateX, n, pagePlateWidth, 25, false);
                g.setColor(0x888888);
                g.drawString("" + mainTabs[i].charAt(0), pagePlateX + (pagePlateWidth >> 1), n + textBaseline, 17);
                pagePlateX += pagePlateWidth;
            }
        }
        y_ = n + 33; // 进入主体
        if (state == 0) { // 第一个子页面
            x_ = x + 8;
            if (guildId == 0) { // 没有公会的内容
                drawWideButton(g, x_ + 112, y_, 1, "公会排行", amount == 0);
                y_ += 40;
                drawWideButton(g, x_ + 112, y_, 1, "创建公会", amount == 1);
                y_ += 40;
                drawBorderedRect(g, x_, y_, 224, 100, 0, 0);
                renderText(g, x_, y_, 224, 100, 0xFFFFFF);
                if (subState == 1) {
                    x_ = x + 8;
                    y_ = y + 102;
                    drawFrame(g, x_, y_, 224, 115, 0);
                    x_ += 8;
                    y_ += 8;
                    g.setClip(0, 0, l, m);
                    GameUtils.drawTextWithShadow(g, "公会名称:", x_, y_ + textBaseline, 20, 0, 0xFFFFFF, 0);
                    y_ += 33;
                    g.setColor(0);
                    g.fillRect(x_, y_, 224 - 8 * 2, 25);
                    String gname = guildName;
                    if (amountIndex == 0) {
                        // 输入光标闪烁
                        boolean isNotRedundantFrame = ((Input.frameCount % 10) > 5);
                        if (isNotRedundantFrame) {
                            gname += "|";
                        }
                    }
                    g.setColor(0xFFFFFF);
                    g.drawString(gname, x_ + 2, y_, 20);
                    y_ += 33;
                    drawButton(g, x_ + 104, y_, 1, "创建", amountIndex == 1);
                }
            } else { // 绘制公会名称和公告，有一个公会
                x_ = x + 8;
                g.setClip(0, 0, l, m);
                GameUtils.drawTextWithShadow(g, guildName + " 公告:", x_, y_, 20, 0, 0xFFFFFF, 0);
                y_ += 25;
                drawBorderedRect(g, x_, y_, 224, 50, 0, 0);
                renderText(g, x_, y_, 224, 50, 0xFFFFFF);
                y_ = y_ + 50 + 8;
                g.setClip(0, 0, l, m);
                GameUtils.drawTextWithShadow(g, "成员:", x_, y_, 20, 0, 0xFFFFFF, 0);
                y_ += 25;
                int visibleHeight = 320 - y_ - 20;
                // The member list has not arrived yet. Returning here also skips paint(g).
                if (!guildList.hasItems()) { // 尚无成员列表
                    return;
                }
                if (!guildList.isEmpty()) {
                    guildList.paint(g, x_, y_, 224, visibleHeight, !this.isPaused);
                } else {
                    g.setColor(0xFFFFFF);
                    g.drawString("没有成员", x_ + 112, y_, 17);
                }
            }
        } else if (state == 1) {
            g.setClip(0, 0, l, m);
            g.setColor(0xFFFFFF);
            g.drawString("暂未开放", x + 120, y_ + 160 - GameUtils.fontHeight, 17);
            return;
        } else if (state == 2) {
            x_ = x + 8;
            g.setClip(0, 0, l, m);
            drawBorderedRect(g, x_, y_, 224, 25, 0, 0);
            g.setColor(0xFFFFFF);
            g.drawString("公会资源: " + dragStartY, x_ + 2, y_, 20);
            return;
        } else if (state == 3) {
            g.setClip(0, 0, l, m);
            g.setColor(0xFFFFFF);
            g.drawString("暂未开放", x + 120, y_ + 160 - GameUtils.fontHeight, 17);
            return;
        } else if (state == 4) {
            g.setClip(0, 0, l, m);
            g.setColor(0xFFFFFF);
            g.drawString("暂未开放", x + 120, y_ + 160 - GameUtils.fontHeight, 17);
            return;
        } else if (state == 5) { // 公会信息
            x_ = x + 8;
            g.setClip(0, 0, l, m);
            drawBorderedRect(g, x_, y_, 224, 150, 0, 0);
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, l, m);
            g.drawString("公会名: " + guildName, x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("会长: " + inputText, x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("公会级别: " + guildLevel + "级", x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("公会人数: " + guildList.count + "人", x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("公会功勋: " + dragStartX + "", x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("公会资源: " + dragStartY, x_ + 2, y_, 20);
            y_ += 25;
            y_ += 6;
            // A button is only highlighted when focus is in the content, no popup is open and it
            // matches amount.
            drawWideButton(g, x_ + 112, y_, 1, "邀请玩家", !isPaused && amount == 0 && subState == 0);
            y_ += 28;
            drawWideButton(g, x_ + 112, y_, 1, "修改公告", !isPaused && amount == 1 && subState == 0);
            y_ += 28;
            drawWideButton(g, x_ + 112, y_, 1, "升级公会", !isPaused && amount == 2 && subState == 0);
            y_ += 28;
            String title = "退出公会";
            // Role 1 sees disband in place of leave, the same rule as the confirm text in
            // handleInput5.
            if (this.role == 1) {
                title = "解散公会";
            }
            drawWideButton(g, x_ + 112, y_, 1, title, !isPaused && amount == 3 && subState == 0);
            if (subState == 1) {
                x_ = x + 8;
                y_ = y + 102;
                drawFrame(g, x_, y_, 224, 115, 0);
                x_ += 8;
                y_ += 8;
                g.setClip(0, 0, l, m);
                GameUtils.drawTextWithShadow(g, "公会公告:", x_, y_ + textBaseline, 20, 0, 0xFFFFFF, 0);
                y_ += 33;
                g.setColor(0);
                g.fillRect(x_, y_, 224 - 8 * 2, 25);
                String gname = "";
                if (announcement != null) {
                    gname = announcement;
                }
                // The announcement can be up to 30 characters. Only the first 7 plus "..." are
                // shown in the 208-pixel field.
                if (gname.length() > 7) {
                    gname = gname.substring(0, 7);
                    gname += "...";
                }
                if (amountIndex == 0) {
                    // 输入光标闪烁
                    boolean isNotRedundantFrame = ((Input.frameCount % 10) > 5);
                    if (isNotRedundantFrame) {
                        gname += "|";
                    }
                }
                g.setColor(0xFFFFFF);
                g.drawString(gname, x_ + 2, y_, 20);
                y_ += 33;
                drawButton(g, x_ + 104, y_, 1, "修改", amountIndex == 1);
            }
        } else {
            return;
        }
        paint(g);
    }
    
    /**
     * Asks the server for view 182 of castleIndex. It then resets the details flag, the tab and
     * the focus to 0.
     */
    private static void showViewWindow() {
        GameUtils.debugLog("查看窗口：" + castleIndex);
        ByteBuffer viewRequest = GameScreen.createRequest(182);
        viewRequest.writeByte(castleIndex);
        GameScreen.connection.send();
        GameScreen.startTimer();
        detailsShown = false;
        state = 0;
        subState = 0;
    }

    /*
     * Bag-related screens: castle, exchange, craft and idle. Each is driven by state and subState and
     * uses a paired update and draw method.
     */

    GameScreen screen = null;
    public static int requiredMetal;
    public static short requiredCrystal;

    private void updateMenu3() {
        if (state == 0) {
            if (subState == 0) {
                if (Input.isKeyPressed(8)) {
                    // selectedIndex stays within 0..2, one value per button drawn in drawCastle.
                    // Key 8 moves forward and key 4 moves back, with no wrap.
                    if (selectedIndex < 2) {
                        ++selectedIndex;
                        return;
                    }
                } else if (Input.isKeyPressed(4)) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                        return;
                    }
                } else if (Input.isLeftSoftPressed()) {
                    // The first button depends on castleIndex. Castle 0 opens a one-entry menu
                    // (subState 2), castle 3 opens the smithy options (subState 3), and any other
                    // castle shows a text in subState 1.
                    if (selectedIndex == 0) {
                        if (castleIndex == 0) {
                            setLines(new String[]{"\u5151\u6362\u91d1\u5c5e"}, 200);
                            subState = 2;
                            return;
                        }

                        if (castleIndex == 1) {
                            setText("\u529f\u80fd\u5373\u5c06\u5f00\u653e");
                            subState = 1;
                            return;
                        }

                        if (castleIndex == 2) {
                            setText("\u529f\u80fd\u5373\u5c06\u5f00\u653e");
                            subState = 1;
                            return;
                        }

                        if (castleIndex == 3) {
                            setLines(GameConfig2.smithyOptions, 200);
                            subState = 3;
                            return;
                        }

                        setText("\u529f\u80fd\u5373\u5c06\u5f00\u653e");
                        subState = 1;
                        return;
                    }

                    if (selectedIndex == 1) {
                        setText(GameConfig2.buildingDescriptions[castleIndex]);
                        subState = 1;
                        return;
                    }

                    if (selectedIndex == 2) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(184)).writeByte(castleIndex);
                        GameUtils.debugLog("OpList.updateHome183");
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    }
                } else {
                    if (Input.isRightSoftPressed()) {
                        refreshScreen();
                    }

                }
            } else if (subState == 1) {
                update2();
                if (getStep() == 0) {
                    subState = 0;
                    return;
                }
            } else if (subState == 2) {
                update2();
                if (getStep() == 0) {
                    // Only the first menu entry opens screen 55. A cancel or any other choice just
                    // returns to the buttons.
                    if (getSelectedIndex() != -1 && getSelectedIndex() == 0) {
                        enterScreen(55);
                    }

                    subState = 0;
                    return;
                }
            } else if (subState == 3) {
                update2();
                if (getStep() == 0) {
                    // Each smithy option is gated on levels[3]. Options 0 and 4 need level 1,
                    // option 1 needs level 2, and options 2 and 3 need level 10. A failed gate
                    // shows a text in subState 1, so closing it returns to the buttons rather than
                    // the smithy menu.
                    if (menuChoice == 0) {
                        if (levels[3] < 1) {
                            setText("\u60a8\u7684\u94c1\u5320\u94fa\u7ea7\u522b\u4e0d\u591f");
                            subState = 1;
                            return;
                        }

                        enterScreen(34);
                        return;
                    }

                    if (menuChoice == 1) {
                        if (levels[3] < 2) {
                            setText("\u60a8\u7684\u94c1\u5320\u94fa\u7ea7\u522b\u4e0d\u591f");
                            subState = 1;
                            return;
                        }

                        enterScreen(48);
                        return;
                    }

                    if (menuChoice == 2) {
                        if (levels[3] < 10) {
                            setText("\u5bf9\u4e0d\u8d77\uff0c\u6682\u672a\u5f00\u653e");
                            subState = 1;
                            return;
                        }

                        enterScreen(36);
                        return;
                    }

                    if (menuChoice == 3) {
                        if (levels[3] < 10) {
                            setText("\u5bf9\u4e0d\u8d77\uff0c\u6682\u672a\u5f00\u653e");
                            subState = 1;
                            return;
                        }

                        enterScreen(33);
                        return;
                    }

                    if (menuChoice == 4) {
                        if (levels[3] < 1) {
                            setText("\u60a8\u7684\u94c1\u5320\u94fa\u7ea7\u522b\u4e0d\u591f");
                            subState = 1;
                            return;
                        }

                        enterScreen(56);
                        return;
                    }

                    // A cancel or any unlisted choice returns to the buttons.
                    subState = 0;
                    return;
                }
            }
        } else if (state == 4) {
            update2();
            if (getStep() == 0) {
                setSubState(0);
            }
        }

    }

    private void drawCastle(Graphics graphics) {
        int left;
        int top;
        if (state == 0) {
            // Centres the fixed 240x320 panel. On a screen narrower than 240 the arithmetic shift
            // keeps the sign, so width 176 gives left = -32 and the panel overhangs both edges.
            left = GameConfig.screenWidth - 240 >> 1;
            top = GameConfig.screenHeight - 320 >> 1;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawFrame(graphics, left, top, 240, 320);
            left += 8;
            top += 8;
            drawBorderedRect(graphics, left, top, 224, 25, 1, 0);
            graphics.setColor(16777215);
            graphics.drawString("\u6211\u7684\u57ce\u5821", left + 112, top + textBaseline, 17);
            // Until detailsShown is set, only the title bar is drawn. The details, requirements,
            // energy and buttons are skipped.
            if (!detailsShown) {
                return;
            }
            top += 33;
            drawBorderedRect(graphics, left, top, 224, 56, 0, 0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString(GameConfig2.buildingNames[castleIndex], left + 3, top + textBaseline, 20);
            // Anchor 24 is RIGHT|TOP, so the level text ends 6 px inside the right border. Anchor
            // 20 is LEFT|TOP and 17 is HCENTER|TOP.
            graphics.drawString("\u7b49\u7ea7:" + levels[castleIndex], left + 224 - 6, top + textBaseline, 24);
            top += 25;
            if (upgradeEndTimes[castleIndex] > 0) {
                graphics.drawString("\u5347\u7ea7\u4e2d...", left + 3, top + textBaseline, 20);
                int minutesLeft;
                // upgradeEndTimes holds an absolute time in whole minutes since the epoch, so it
                // is compared with currentTimeMillis / 60000. For example, an end of 29000100 at a
                // current minute of 29000070 leaves 30. Once the end has passed, the value is
                // clamped to 0 so the label never shows a negative count.
                if ((minutesLeft = upgradeEndTimes[castleIndex] - (int) (System.currentTimeMillis() / 60000L)) < 0) {
                    minutesLeft = 0;
                }

                graphics.drawString("\u5269\u4f59:" + minutesLeft + "\u5206\u949f", left + 224 - 6, top + textBaseline, 24);
                top += 25;
                int progress = 0;
                graphics.setColor(0, 166, 80);
                graphics.fillRect(left + 3, top, 218, 3);
                graphics.setColor(0, 255, 0);
                // Bar width is 218 * (total - left) / total, taking rewardCounts[castleIndex] as
                // the full duration in the same minute unit. Total 60 with 15 left gives 218 * 45
                // / 60 = 163 px. Multiplying before dividing keeps integer precision, and the
                // divisor must be non-zero here.
                graphics.fillRect(left + 3, top, 218 * (rewardCounts[castleIndex] - minutesLeft) / rewardCounts[castleIndex], 3);
            } else {
                graphics.drawString("\u5347\u7ea7\u5c06\u9700\u8981" + rewardCounts[castleIndex] + "\u5206\u949f", left + 3, top + textBaseline, 20);
                top += 25;
            }

            top += 14;
            drawBorderedRect(graphics, left, top, 224, 100, 0, 0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString("\u5347\u7ea7\u9700\u6c42:", left + 3, top + textBaseline, 20);
            top += 25;
            graphics.drawString("\u9700\u8981\u57ce\u5821\u7b49\u7ea7" + buyFlag + "\u7ea7", left + 3, top + textBaseline, 20);
            top += 25;
            graphics.drawString("\u9700\u8981\u6c34\u6676" + requiredCrystal + "\u4e2a", left + 3, top + textBaseline, 20);
            top += 25;
            graphics.drawString("\u9700\u8981\u91d1\u5c5e" + requiredMetal, left + 3, top + textBaseline, 20);
            top += 25;
            top += 8;
            drawBorderedRect(graphics, left, top, 120, 16, 0, 0);
            GameScreen.drawClippedImage(graphics, images[36], left + 3, top + 1, 0, 56, 38, 14);
            GameScreen.drawNumber(graphics, left + 120 - 2, top + 5, String.valueOf(GameScreen.energy), -1, 0);
            top += 19;
            // The three buttons sit at x offsets 0, 112 and 224 from left, matching selectedIndex
            // 0..2 used by updateMenu3.
            int buttonY = top + 33;
            boolean selected = false;
            if (selectedIndex == 0) {
                selected = true;
            }

            drawButton(graphics, left, buttonY, 0, "\u529f\u80fd", selected);
            selected = false;
            if (selectedIndex == 1) {
                selected = true;
            }

            drawButton(graphics, left + 112, buttonY, 1, "\u8bf4\u660e", selected);
            selected = false;
            if (selectedIndex == 2) {
                selected = true;
            }

            drawButton(graphics, left + 224, buttonY, 2, "\u5347\u7ea7", selected);
            paint(graphics);
        }
    }

    private static void openExchangeList() {
        disposePanels();
        Item[] items = GameScreen.getBagItems();

        // Every bag item is shown in display mode 4 with its exchange value. Level is bucketed by
        // 5, so level 12 at grade 2 gives (12 / 5 + 1) * (2 + 1) = 3 * 3 = 9.
        for (int index = 0; index < items.length; ++index) {
            Item item;
            (item = items[index]).displayMode = 4;
            // metal received when the item is melted down
            item.displayValue = (item.requiredLevel / 5 + 1) * (item.effectKind + 1);
        }

        panels[0].setItems(0, items, items.length, 3, 9);
    }

    private static void closeExchangeList() {
        disposePanels();
        setTarget( (Item) null, (String) null);
    }

    private void updateExchange() {
        if (panels[0].hasItems()) {
            if (state == 0) {
                // The cursor index is compared before and after moveCursor, so setTarget runs only
                // when the highlighted item actually changes, not on every frame.
                int previousIndex = panels[0].getIndex();
                panels[0].moveCursor();
                int changed = 0;
                if (previousIndex != panels[0].getIndex()) {
                    Item current;
                    if ((current = panels[0].getCurrentItem()) != null) {
                    }

                    setTarget(current, null);
                }

                if (Input.isLeftSoftPressed()) {
                    Item selected;
                    // Only a present item with a non-negative id opens the action menu.
                    if ((selected = panels[0].getCurrentItem()) != null && selected.itemId >= 0) {
                        // Menu width is 30 px plus four wide characters (shift by 2 = x4), fitting
                        // the four-character labels. For example, cjkCharWidth 12 gives 78.
                        setLines(new String[]{"\u5151\u6362\u91d1\u5c5e", "\u7269\u54c1\u8be6\u60c5"}, 30 + (GameUtils.cjkCharWidth << 2));
                        setSubState(1);
                    }

                } else {
                    if (Input.isRightSoftPressed()) {
                        refreshScreen();
                    }

                }
                return;
            } else if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }

                // A result of -1 means the menu was cancelled. Control then falls through to
                // setSubState(0) below.
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    byte nextState;
                    // Choice 0 asks for confirmation and moves to state 2. Choice 1 requests item
                    // details at once and returns to state 0. Both assign state directly and
                    // return, so setSubState(0) is not reached.
                    if (menuChoice == 0) {
                        setMessage("[" + item.name + "]" + "\u53ef\u4ee5\u5151\u6362" + item.displayValue + "\u91d1\u5c5e\uff0c\u5151\u6362\u540e\u88c5\u5907\u5c06\u88ab\u878d\u5316\u5206\u89e3\u6389", "\u786e\u8ba4\u5151\u6362\u5417\uff1f");
                        nextState = 2;
                    } else {
                        if (menuChoice != 1) {
                            return;
                        }

                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(0);
                        request.writeInt(item.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    }

                    state = nextState;
                    return;
                }
            } else {
                if (state != 2) {
                    return;
                }

                update2();
                if (getStep() != 0) {
                    return;
                }

                // Only index 0 of the confirmation sends the exchange. Any other answer goes back
                // to the list.
                if (getSelectedIndex() == 0) {
                    Item item = panels[0].getCurrentItem();
                    ByteBuffer request;
                    (request = GameScreen.createRequest(185)).writeInt(item.itemId);
                    request.writeByte(1);
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                }
            }

            setSubState(0);
        }
    }

    private void drawExchange(Graphics graphics) {
        int left = GameConfig.screenWidth - 240 >> 1;
        int y = GameConfig.screenHeight - 320 >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, left, y, 240, 320);
        int x = left + 8;
        y += 8;
        drawBorderedRect(graphics, x, y, 224, 25, 1, 0);
        graphics.setColor(16777215);
        graphics.drawString("\u9009\u62e9\u88c5\u5907\u5151\u6362\u6210\u91d1\u5c5e", x + 112, y + textBaseline, 17);
        // While the panel has no items, only the header is drawn. updateExchange likewise does
        // nothing in that case.
        if (!panels[0].hasItems()) {
            return;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        y += 33;
        if (panels[0].isEmpty()) {
            graphics.setColor(16777215);
            graphics.drawString("\u80cc\u5305\u6ca1\u6709\u53ef\u5151\u6362\u88c5\u5907", x + 112, y + 12, 17);
        }

        Item item;
        if ((item = panels[0].getCurrentItem()) != null) {
            drawItemSlot(graphics, left, y, 240, true, item.displayMode, item.displayValue);
        }

        if (state != 0) {
            paint(graphics);
        }

    }

    private static void openAuxMenu() {
        disposePanels();
        // Request 43 has no body. It is sent right after the panels are disposed, so update and
        // draw for this screen wait on hasItems.
        GameScreen.createRequest(43);
        GameScreen.connection.send();
        GameScreen.startTimer();
    }

    private static void closeAuxMenu() {
        disposePanels();
        setTarget( (Item) null, (String) null);
    }

    private void updateCraft() {
        if (panels[0].hasItems()) {
            if (state == 0) {
                int previousIndex = panels[0].getIndex();
                panels[0].moveCursor();
                int changed = 0;
                if (previousIndex != panels[0].getIndex()) {
                    Item current;
                    if ((current = panels[0].getCurrentItem()) != null) {
                    }

                    setTarget(current, null);
                }

                if (Input.isLeftSoftPressed()) {
                    Item selected;
                    if ((selected = panels[0].getCurrentItem()) != null && selected.itemId >= 0) {
                        setLines(new String[]{"\u5236\u4f5c\u88c5\u5907", "\u7269\u54c1\u8be6\u60c5"}, 30 + (GameUtils.cjkCharWidth << 2));
                        setSubState(1);
                    }

                } else {
                    if (Input.isRightSoftPressed()) {
                        refreshScreen();
                    }

                }
            } else {
                if (state == 1) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }

                    if (getSelectedIndex() != -1) {
                        Item item = panels[0].getCurrentItem();
                        // Choice 0 sends request 44 with the item id and resets through
                        // setSubState(0). Choice 1 requests details like the exchange screen and
                        // sets state 0 directly.
                        if (menuChoice != 0) {
                            if (menuChoice == 1) {
                                ByteBuffer request;
                                (request = GameScreen.createRequest(22)).writeByte(0);
                                request.writeInt(item.itemId);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                                state = 0;
                            }

                            return;
                        }

                        ByteBuffer request;
                        (request = GameScreen.createRequest(44)).writeInt(item.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }

                    setSubState(0);
                }

            }
        }
    }

    private void drawCraft(Graphics graphics) {
        int left = GameConfig.screenWidth - 240 >> 1;
        int y = GameConfig.screenHeight - 320 >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, left, y, 240, 320);
        int x = left + 8;
        y += 8;
        drawBorderedRect(graphics, x, y, 224, 25, 1, 0);
        graphics.setColor(16777215);
        graphics.drawString("\u9009\u62e9\u56fe\u7eb8\u8fdb\u884c\u5236\u4f5c", x + 112, y + textBaseline, 17);
        // Same layout as drawExchange. Only the header is drawn until the panel has items.
        if (!panels[0].hasItems()) {
            return;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        y += 33;
        if (panels[0].isEmpty()) {
            graphics.setColor(16777215);
            graphics.drawString("\u80cc\u5305\u5185\u6ca1\u6709\u56fe\u7eb8", x + 112, y + 12, 17);
        }

        Item item;
        if ((item = panels[0].getCurrentItem()) != null) {
            drawItemSlot(graphics, left, y, 240, true, item.displayMode, item.displayValue);
        }

        if (state != 0) {
            paint(graphics);
        }

    }

    /**
     * Resets the idle menu cursor. updateMain counts cooldown down by one per call while in state
     * 0, subState 0.
     */
    private static void resetSelection2() {
        selectedIndex = 0;
        cooldown = 10;
    }

    private void updateMain() {
        byte nextSubState;
        if (state == 0) {
            if (subState == 0) {
                if (cooldown > 0) {
                    --cooldown;
                }

                // Key 2 moves down and key 1 moves up through idleMenu. The index is clamped to
                // 0..length-1 with no wrap.
                if (Input.isKeyPressed(2)) {
                    ++selectedIndex;
                    if (selectedIndex > GameConfig2.idleMenu.length - 1) {
                        selectedIndex = (byte) (GameConfig2.idleMenu.length - 1);
                        return;
                    }

                    return;
                }

                if (Input.isKeyPressed(1)) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                        return;
                    }

                    return;
                }

                if (Input.isLeftSoftPressed()) {
                    subState = 0;
                    // Idle menu entries: 0 opens the amount picker (state 6), 1 opens the spot
                    // list (state 4), and 2 shows a help text (state 5).
                    if (selectedIndex == 0) {
                        state = 6;
                        selectedIndex = 0;
                        amount = 0;
                        return;
                    }

                    if (selectedIndex == 1) {
                        state = 4;
                        guildList.setLabels(GameConfig2.idleSpots, null);

                        return;
                    }

                    if (selectedIndex == 2) {
                        setText("\u6bcf1\u70b9\u75b2\u52b3\u503c\u53ef\u4ee5\u5151\u63622\u5206\u949f\u7684\u6302\u673a\u65f6\u95f4\uff0c\u6302\u673a\u65f6\u95f4\u53ef\u6bcf\u5929\u5151\u6362\u5e76\u7d2f\u79ef\uff0c\u6700\u9ad8\u7d2f\u79ef\u52308\u5c0f\u65f6\u6302\u673a\u65f6\u95f4\u3002\u5982\u679c\u60a8\u6709\u4e86\u5145\u8db3\u7684\u6302\u673a\u65f6\u95f4\u5219\u53ef\u4ee5\u9009\u62e9\u5408\u9002\u60a8\u7684\u6302\u673a\u70b9\u5f00\u59cb\u6302\u673a\uff0c\u6ce8\u610f\uff1a\u6302\u673a\u5730\u56fe\u7684\u602a\u7269\u90e8\u5206\u4f1a\u6389\u843d\u88c5\u5907\uff0c\u8bf7\u5728\u5f00\u59cb\u6302\u673a\u524d\u6e05\u7406\u51fa\u8db3\u591f\u7684\u80cc\u5305\u7a7a\u95f4\u3002");
                        state = 5;
                        return;
                    }

                    return;
                }

                if (Input.isRightSoftPressed()) {
                    enterScreen(14);
                    return;
                }

                return;
            } else if (subState != 1) {
                return;
            }

            // Stays in subState 1 until busy drops to 0, then falls through to the shared reset at
            // the end.
            update2();
            if (busy != 0) {
                return;
            }

            nextSubState = 0;
        } else {
            if (state == 1) {
                // States 1 to 3 ignore the left soft key. Only the right soft key leaves them,
                // returning to state 0.
                if (Input.isLeftSoftPressed()) {
                    return;
                }

                if (Input.isRightSoftPressed()) {
                    state = 0;
                }

                return;
            }

            if (state == 2) {
                if (Input.isLeftSoftPressed()) {
                    return;
                }

                if (Input.isRightSoftPressed()) {
                    state = 0;
                }

                return;
            }

            if (state == 3) {
                if (Input.isLeftSoftPressed()) {
                    return;
                }

                if (Input.isRightSoftPressed()) {
                    state = 0;
                }

                return;
            }

            if (state == 4) {
                if (subState == 0) {
                    guildList.moveCursor();
                    if (Input.isLeftSoftPressed()) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(190)).writeByte(guildList.getSelectedIndex());
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    }

                    if (Input.isRightSoftPressed()) {
                        state = 0;
                        guildList.clear();
                    }

                    return;
                }

                if (subState != 1) {
                    return;
                }

                update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() == 0) {
                    GameUtils.debugLog("\u5f00\u59cb\u6302\u673a");
                    ByteBuffer request;
                    (request = GameScreen.createRequest(153)).writeInt(46 + guildList.getSelectedIndex());
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                }

                nextSubState = 0;
            } else {
                if (state == 5) {
                    update2();
                    if (getStep() == 0) {
                        setSubState(0);
                        return;
                    }

                    return;
                }

                if (state != 6) {
                    return;
                }

                if (subState == 0) {
                    if (Input.isKeyPressed(2)) {
                        if (selectedIndex < 1) {
                            ++selectedIndex;
                            return;
                        }

                        return;
                    }

                    if (Input.isKeyPressed(1)) {
                        if (selectedIndex > 0) {
                            --selectedIndex;
                            return;
                        }

                        return;
                    }

                    if (Input.isKeyPressed(8)) {
                        if (selectedIndex == 0) {
                            // amount wraps within 0..copyMapRank in both directions. With
                            // copyMapRank 3, pressing up from 3 gives 0 and pressing down from 0
                            // gives 3.
                            ++amount;
                            if (amount > GameScreen.copyMapRank) {
                                amount = 0;
                                return;
                            }

                            return;
                        }

                        return;
                    }

                    if (Input.isKeyPressed(4)) {
                        if (selectedIndex == 0) {
                            --amount;
                            if (amount < 0) {
                                amount = (byte) GameScreen.copyMapRank;
                                return;
                            }

                            return;
                        }

                        return;
                    }

                    if (!Input.isLeftSoftPressed()) {
                        if (Input.isRightSoftPressed()) {
                            state = 0;
                            guildList.clear();
                            selectedIndex = 0;
                            amount = 0;
                        }

                        return;
                    }

                    // Only row 1 acts on the left soft key. Row 0 is adjusted with keys 8 and 4.
                    if (selectedIndex != 1) {
                        return;
                    }

                    // Only a positive amount is sent, as a short in request 191. Zero shows a text
                    // and waits in subState 1.
                    if (amount > 0) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(191)).writeShort(amount);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    }

                    setText("\u53ef\u7528\u6765\u5151\u6362\u7684\u75b2\u52b3\u503c\u9009\u9879\u5fc5\u987b\u5927\u4e8e0");
                    nextSubState = 1;
                } else {
                    if (subState != 1) {
                        return;
                    }

                    update2();
                    if (busy != 0) {
                        return;
                    }

                    nextSubState = 0;
                }
            }
        }

        // Shared exit for branches that finished a dialog. Branches that return early leave
        // subState unchanged.
        subState = nextSubState;
    }

    public static Dialog popup;
    public static boolean enabled;
    public static byte step;

    private void drawPanel(Graphics g) {
        int x, y, w, h;

        if (state == 0) {
            int menuCount = GameConfig2.idleMenu.length;
            int rowHeight = 35;
            int menuHeight = rowHeight * menuCount + 10;

            int px = (GameConfig.screenWidth >> 1) - 110;
            // Centres the menu in a 320-pixel band rather than in Screen.height. With three
            // labels, menuHeight = 35 * 3 + 10 = 115, so py = (320 - 115) >> 1 = 102.
            int py = 320 - menuHeight >> 1;
            // offset rises as cooldown counts down, and px is eased from Screen.width by it.
            int offset = 10 - cooldown;

            px = GameUtils.easeTowards(GameConfig.screenWidth, px, offset);

            drawBorderedRect(g, px, py, 220, menuHeight, 1, 0);

            y = py + 10;
            x = px + 10;

            // Rows are 35 apart, leaving a 10-pixel gap under each 25-pixel button.
            for (int i = 0; i < menuCount; i++) {
                int bw = 200;
                int bh = 25;
                drawBorderedRect(g, x, y, bw, bh, 2, 0);

                if (selectedIndex == i) {
                    drawBorderedRect(g, x, y, 200, 25, 3, 0);
                }

                // Labels are drawn with a full-screen clip, whatever clip the row drawing left
                // set.
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(15852240);
                // Anchor 17 is Graphics.HCENTER | TOP, so x + 100 centres the label on the
                // 200-pixel row; anchor 20 used elsewhere is TOP | LEFT.
                g.drawString(GameConfig2.idleMenu[i], x + 100, y + textBaseline, 17);

                y += rowHeight;
            }

        } else if (state == 1) {
            // A 240 x 320 frame centred on the screen; states 4 and 6 use the same frame.
            int px = (GameConfig.screenWidth >> 1) - 120;
            int py = (GameConfig.screenHeight >> 1) - 160;

            drawFrame(g, px, py, 240, 320);

            String title = GameConfig2.idleMenu[0];

            g.setColor(0);
            g.drawString(title, px + 120, py + textBaseline, 17);

            int optHeight = 30;

            int yy = py + 80;
            String hint;

            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            hint = "装备拾取等级≥";
            GameUtils.drawTextWithShadow(g, hint, px + 10, yy, 20, 0, 0xffffff, 0);
            String levelText = "0";
            GameUtils.drawTextWithShadow(g, levelText, px + 240 - 60, yy, 17, 0, 0xffffff, 0);
            if (selectedIndex == 0) {
                // Input.blinkTick % 3 pushes each arrow 0 to 2 pixels further out, so the pair
                // pulses around the value.
                GameScreen.drawArrow(g, px + 240 - 60 - 40 - Input.frameCount % 3, yy + 13, 6, 0, 0xffffff); // left arrow
                GameScreen.drawArrow(g, px + 240 - 60 + 40 + Input.frameCount % 3, yy + 13, 2, 0, 0xffffff); // right arrow
            }

            yy += optHeight;
            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            hint = "物品拾取等级≥";
            GameUtils.drawTextWithShadow(g, hint, px + 10, yy, 20, 0, 0xffffff, 0);
            levelText = GameConfig2.maxShownPlayers + "人";
            GameUtils.drawTextWithShadow(g, levelText, px + 240 - 60, yy, 17, 0, 0xffffff, 0);
            if (selectedIndex == 1) {
                GameScreen.drawArrow(g, px + 240 - 60 - 40 - Input.frameCount % 3, yy + 13, 6, 0, 0xffffff); // left arrow
                GameScreen.drawArrow(g, px + 240 - 60 + 40 + Input.frameCount % 3, yy + 13, 2, 0, 0xffffff); // right arrow
            }

            yy += optHeight;
            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            hint = "玩家名字:";
            GameUtils.drawTextWithShadow(g, hint, px + 10, yy, 20, 0, 0xffffff, 0);
            levelText = GameConfig2.showPlayerNames ? "显示" : "不显示";
            GameUtils.drawTextWithShadow(g, levelText, px + 240 - 60, yy, 17, 0, 0xffffff, 0);
            if (selectedIndex == 2) {
                GameScreen.drawArrow(g, px + 240 - 60 - 40 - Input.frameCount % 3, yy + 13, 6, 0, 0xffffff); // left arrow
                GameScreen.drawArrow(g, px + 240 - 60 + 40 + Input.frameCount % 3, yy + 13, 2, 0, 0xffffff); // right arrow
            }

            // When subState is 1, paint is drawn over this screen. The return below keeps state 1
            // from reaching the paint call at the end a second time.
            if (subState == 1) {
                paint(g);
            }

            return;

        } else if (state == 4) {
            int px = (GameConfig.screenWidth >> 1) - 120;
            int py = (GameConfig.screenHeight >> 1) - 160;
            drawFrame(g, px, py, 240, 320);

            x = px + 8;
            y = py + 8;
            w = 224;
            h = 200;

            drawBorderedRect(g, x, y, w, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("选择挂机地图", x + 112, y + textBaseline, 17);

            y += 33;

            // With no items, nothing below the title is drawn, not even the idle time or paint.
            if (!guildList.hasItems()) {
                return;
            }

            if (guildList.isEmpty()) {
                g.setColor(0xffffff);
            } else {
                guildList.paint(g, x, y, w, h, true);
            }

            // The 200-pixel list height is skipped even when the list is empty, so the idle-time
            // box stays in place.
            y += h + 8;

            String idleText = "剩余挂机时间: " + GameScreen.idleMinutes + "分钟";
            // The box is 4 pixels wider than the text, which is inset by 2.
            drawBorderedRect(g, x, y, GameUtils.font.stringWidth(idleText) + 4, GameUtils.fontHeight, 0, 0);
            GameUtils.drawTextWithShadow(g, idleText, x + 2, y, 20, 0, 0xffffff, 0);

            if (subState == 1) {
                paint(g);
            }

            return;

        } else if (state == 6) {
            // Exchange idle time screen
            int px = (GameConfig.screenWidth >> 1) - 120;
            int py = (GameConfig.screenHeight >> 1) - 160;
            drawFrame(g, px, py, 240, 320);

            x = px + 8;
            y = py + 8;
            w = 224;

            drawBorderedRect(g, x, y, w, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("兑换挂机时间", x + 112, y + textBaseline, 17);

            y += 80;

            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, "剩余疲劳值:", x, y, 20, 0, 0xffffff, 0);
            String leftText = GameScreen.copyMapRank + "";
            GameUtils.drawTextWithShadow(g, leftText, x + 224 - 50, y, 17, 0, 0xffffff, 0);

            y += 30;
            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, "剩余挂机时间:", x, y, 20, 0, 0xffffff, 0);
            leftText = GameScreen.idleMinutes + "分钟";
            GameUtils.drawTextWithShadow(g, leftText, x + 224 - 50, y, 17, 0, 0xffffff, 0);

            y += 30;
            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, "想消费疲劳值:", x, y, 20, 0, 0xffffff, 0);
            leftText = amount + "";
            GameUtils.drawTextWithShadow(g, leftText, x + 224 - 50, y, 17, 0, 0xffffff, 0);
            if (selectedIndex == 0) {
                GameScreen.drawArrow(g, x + 224 - 50 - 40 - Input.frameCount % 3, y + 13, 6, 0, 0xffffff); // left arrow
                GameScreen.drawArrow(g, x + 224 - 50 + 40 + Input.frameCount % 3, y + 13, 2, 0, 0xffffff); // right arrow
            }

            y += 30;
            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, "可兑换挂机时间:", x, y, 20, 0, 0xffffff, 0);
            // Each point is shown as 2 minutes, so an amount of 15 reads as 30分钟.
            leftText = amount*2 + "分钟";
            GameUtils.drawTextWithShadow(g, leftText, x + 224 - 50, y, 17, 0, 0xffffff, 0);

            y += 40;
            // Centred on x + 112, the middle of the 224-wide content area, so the 90-pixel button
            // starts at x + 67.
            drawWideButton(g, x + 112, y, 1, "兑换", selectedIndex == 1);

        } else if (state != 5) {
            return;
        }

        paint(g);
    }

    // =========================================================================
    //  Slot Drawing Helpers
    // =========================================================================

    /**
     * Draws panel 0, the stat rows to its right half below it, and then the
     * selected item below the stat rows.
     */
    private static void drawItemSlot(Graphics g, int originX, int originY,
                                     int slotWidth, boolean grayedOut,
                                     int itemCount, int quality) {
        // When panel 0 is hidden, the stat rows and selected item are skipped as well.
        if (!panels[0].hasItems()) {
            return;
        }

        int contentW = slotWidth - 16;
        int startX   = originX + 8;
        int startY   = originY;
        int gridH    = 79;

        panels[0].paint(g, startX, startY, contentW, gridH, grayedOut);

        // The stats block starts 20 pixels left of the content midpoint and is 20 wider than half.
        // With slotWidth 240, contentW is 224, statsX is originX + 100 and statsW is 132, so its
        // right edge meets the grid's at originX + 232.
        int statsX = originX + 8 + (contentW >> 1) - 20;
        // 87 = the 79-pixel grid height plus an 8-pixel gap.
        int statsY = startY + 87;
        int statsW = (contentW >> 1) + 20;

        statsY = drawStatRows(g, statsX, statsY, statsW, itemCount == 4);

        drawSelectedItem(g, originX + 8, statsY + 8, contentW, itemCount, quality);
    }

    /**
     * Draws either the energy row or the silver, gold and gift-coupon rows,
     * and returns the draw-Y below a block of three rows in both cases.
     */
    private static int drawStatRows(Graphics g, int x, int y, int w, boolean showEnergy) {
        int cy;

        // Rows are 16 high on a 19-pixel pitch. The icons are 38 x 14 cuts from the one strip
        // image 36, at source y 0, 14, 28 and 56.
        if (showEnergy) {
            y = cy = y;
            drawBorderedRect(g, x, cy, w, 16, 0, 0);
            // Icon: energy
            GameScreen.drawClippedImage(g, images[36], x + 3, cy + 1, 0, 56, 38, 14);
            GameScreen.drawNumber(g, x + w - 2, cy + 5, String.valueOf(GameScreen.energy), -1, 0);
            cy += 19;

            // Skip the space of two more rows
            cy += 19;
            cy += 19;
            return cy;
        } else {
            y = cy = y;

            // Row 0: silver
            drawBorderedRect(g, x, cy, w, 16, 0, 0);
            GameScreen.drawClippedImage(g, images[36], x + 3, cy + 1, 0, 0, 38, 14);
            GameScreen.drawNumber(g, x + w - 2, cy + 5, String.valueOf(GameScreen.silver), -1, 0);
            cy += 19;

            // Row 1: gold
            drawBorderedRect(g, x, cy, w, 16, 0, 0);
            GameScreen.drawClippedImage(g, images[36], x + 3, cy + 1, 0, 14, 38, 14);
            GameScreen.drawNumber(g, x + w - 2, cy + 5, String.valueOf(GameScreen.gold), -1, 0);
            cy += 19;

            // Row 2: giftCoupon
            drawBorderedRect(g, x, cy, w, 16, 0, 0);
            GameScreen.drawClippedImage(g, images[36], x + 3, cy + 1, 0, 28, 38, 14);
            GameScreen.drawNumber(g, x + w - 2, cy + 5, String.valueOf(GameScreen.giftCoupon), -1, 0);
            cy += 19;

            return cy;
        }
    }

    // =========================================================================
    //  Button Drawing Helpers
    // =========================================================================

    /**
     * Draws a standard single-image button.
     *
     * @param g         Graphics context
     * @param x         reference X
     * @param y         top Y
     * @param halign    0=left-aligned, 1=centre-aligned, otherwise right-aligned
     * @param label     button text
     * @param selected  true → draw the hand marker alongside
     */
    public static void drawButton(Graphics g, int x, int y, int halign,
                                  String label, boolean selected) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int drawX = 0;
        int img = 37;

        int imgW = images[img].getWidth();
        switch (halign) {
            case 0:
                drawX = x;
                break;
            case 1:
                drawX = x - (imgW >> 1);
                break;
            default:
                drawX = x - imgW;
                break;
        }

        g.drawImage(images[img], drawX, y, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // The parentheses make this (imgW - textWidth) / 2. A label wider than the image gets a
        // negative offset and starts left of it.
        GameUtils.drawTextWithShadow(g, label,
                drawX + (imgW - GameUtils.font.stringWidth(label) >> 1),
                y + (images[img].getHeight() - GameUtils.fontHeight >> 1),
                20, 0, 0xFFFFFF, 0);

        if (selected) {
            GameScreen.drawHand(g, drawX - 10, y + 10, true);
        }
    }

    /**
     * Draws a button 90 pixels wide, built from the button image and two
     * slices of it.
     *
     * @param g         Graphics context
     * @param x         reference X
     * @param y         top Y
     * @param halign    0=left-aligned, 1=centre-aligned, otherwise right-aligned
     * @param label     button text
     * @param selected  true → draw the hand marker alongside
     */
    static void drawWideButton(Graphics g, int x, int y, int halign,
                                       String label, boolean selected) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int drawX = 0;
        int img = 37;

        // The width is fixed at 90 whatever the image width, so centring subtracts 45 and right
        // alignment subtracts 90. Only the vertical centring uses the image height.
        switch (halign) {
            case 0:
                drawX = x;
                break;
            case 1:
                drawX = x - 45;
                break;
            default:
                drawX = x - 90;
                break;
        }

        g.drawImage(images[img], drawX, y, 20);
        // Extend the image to the right with two 20-pixel slices
        GameScreen.drawClippedImage(g, images[img], drawX + 50, y, 30, 0, 20, 26);
        GameScreen.drawClippedImage(g, images[img], drawX + 70, y, 40, 0, 20, 26);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GameUtils.drawTextWithShadow(g, label,
                drawX + (90 - GameUtils.font.stringWidth(label) >> 1),
                y + (images[img].getHeight() - GameUtils.fontHeight >> 1),
                20, 0, 0xFFFFFF, 0);

        if (selected) {
            GameScreen.drawHand(g, drawX - 10, y + 10, true);
        }
    }

    /**
     * Any quality other than 0 to 3, negative ones included, gets 0xEC6941. getEquipColorHex
     * returns the same colours as text, so the two tables must be changed together.
     */
    public static int getQualityColor(int quality) {
        int color = 0xEC6941;
        if (quality == 0) {
            color = 0xFFFFFF;
        } else if (quality == 1) {
            color = 0x00FF00;
        } else if (quality == 2) {
            color = 0x00BFF3;
        } else if (quality == 3) {
            color = 0xFF00FF;
        }
        return color;
    }

    /**
     * Returns a 6-digit uppercase hex string for the equipment quality colour.
     */
    public static String getEquipColorHex(int quality) {
        GameUtils.debugLog("getEquipColorString quality=" + quality);
        String colorStr = "EC6941";
        if (quality == 0) {
            colorStr = "FFFFFF";
        } else if (quality == 1) {
            colorStr = "00FF00";
        } else if (quality == 2) {
            colorStr = "00BFF3";
        } else if (quality == 3) {
            colorStr = "FF00FF";
        }
        return colorStr;
    }

    /**
     * True exactly when dirty is false.
     */
    public static boolean isReady() {
        return !dirty;
    }

    /**
     * PacketHandler case 27 (a shop's item list) stores these before the items: the shop's index
     * and the stackable flag that every item of the list takes.
     */
    public static byte shopIndex = 0;
    public static byte shopFlag = 0;

    // Screen 51 is an empty wait screen, so entering it has nothing to set up.
    private static void enterAuctionView() {
    }

    // Screen 53 (events). Its update counts cooldown down to slide the menu in, as the other
    // menus do after their enter handler sets it to 10.
    private static void enterShopView() {
        cooldown = 10;
    }

    // Screen 53 fills the list with the sign-up names and the scroll text with a page text, so
    // leaving it clears both.
    private static void leaveShopView() {
        guildList.clear();
        setText(null, 224);
    }

    // Screen 41 (world map) keeps nothing that the next screen must not see.
    private static void leaveMenu() {
    }

    // The leave handler of screen 42 (refine): playPkEffect filled panel 0, so it is emptied, and
    // the description of the last item is dropped, as the other screens' leave handlers do.
    private static void clearState() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    // update2 calls this once the dialog has closed. No screen needs more than the closed state
    // that busy = 0 already gives it.
    private static void onDialogClosed() {
    }

    // A one-pixel outline drawn round a box that drawBorderedRect filled.
    private static void drawOutline(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(color);
        g.drawRect(x, y, width - 1, height - 1);
    }

    // A tab of a tab row (chat channels, guild pages). The selected tab uses the focused box
    // style 2, the others the title-bar style 1, as drawBorderedRect's callers do.
    private static void drawTab(Graphics g, int x, int y, int width, int height, boolean selected) {
        drawBorderedRect(g, x, y, width, height, selected ? 2 : 1, 0);
    }

    // Prompt 7 (chat item list, key 2 pressed at the grid's last row) shows nothing.
    private static void showPrompt(int prompt) {
    }

    // One 24-pixel cell of the skill tree: a box, bright when the skill is learned, outlined in
    // the colour of its rarity, with the skill's 16-pixel icon in the middle.
    private static void drawSkillTile(Graphics g, byte skill, byte rarity, int x, int y, boolean learned) {
        drawBorderedRect(g, x, y, 24, 24, learned ? 2 : 0, getQualityColor(rarity));
        g.setClip(x + 4, y + 4, 16, 16);
        GameScreen.drawSkillIcon(g, x + 4, y + 4, GameConfig2.skills[skill].iconId);
    }
}
