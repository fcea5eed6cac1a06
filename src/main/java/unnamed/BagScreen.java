package unnamed;

import javax.microedition.lcdui.Image;

public final class BagScreen {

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

    public static ScrollList guildList = new ScrollList();
    public static SendForm chatForm = null;

    public static byte colorIndex = 0;
    public static byte state = 0;
    public static byte subState = 0;
    public static int cooldown = 0;
    public static boolean closed = true;
    public static byte pendingAction = 0;
    public static byte drawFlag = (byte) 0;
    public static byte selectedIndex = (byte) 0;
    public static byte amount = 0;
    public static byte amountIndex = 0;
    public static byte focusIndex = 0;
    public static boolean dirty = false;
    public static short[] itemCounts = new short[4];
    public static short itemCount = (short) 0;
    public static String[] itemDescLines = null;
    public static int counter = 0;
    public static int scrollOffset = 0;
    public static Item currentItem = null;
    public static int pageColumns = 6;
    public static int pageRows = 5;
    public static int pageStart = 0;
    public static int pageFocus = 0;
    public static byte pageSize = 8;
    public static byte pageIndex = 0;
    public static byte pageCursor = 0;
    public static int pageTimer = 0;
    public static byte pageMode = 0;
    public static String[] pageLines = null;
    public static String[] pageTitles = null;
    public static short panelWidth = 260;
    public static short panelHeight = 150;

    public static int pressedKey = 0;
    public static int menuChoice = -1;
    public static String pendingMessage = null;
    public static byte dirty2 = (byte) 0;
    public static short maxValue = (short) 1;
    public static byte cursorMode = 0;
    public static int buyCount = 0;
    public static int choice = 0;
    public static int priceTotal = 0;
    public static TextInput accountField = new TextInput("\u8f93\u5165\u5361\u53f7", null, 0);
    public static TextInput passwordField = new TextInput("\u8f93\u5165\u5361\u5bc6\u7801", null, 0);
    public static byte[] inputBuffer = null;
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
    public static byte[] settingFlags = new byte[9];
    public static byte[] messageColors = new byte[30];
    public static byte[] slotLevels = new byte[9];
    public static byte currentTab = 0;

    public int lastTick;
    public boolean isPaused;
    public byte cursorTick;

    public int firstRow;

    /**
     * The arrays from here to itemStock each hold 30 entries, matching the second dimension of the
     * tables above.
     */
    public static String[][] itemNames = new String[30][];
    public static byte[] bufferData = new byte[30];
    public static String[] itemDescs = new String[30];
    public static int[] itemPrices = new int[30];
    public static int[] itemStock = new int[30];
    public static String pendingName = null;
    public static int pageCount = 0;
    public static byte visibleRows = (byte) 3;

    public static final String[] chatChannels = {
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
    public static byte[] cardStates = new byte[12];
    public static byte[] npcFlags = new byte[3];
    public static short[] questProgress = new short[9];
    public static int battleTurn = 0;
    public static String battleLog = null;
    public static Item[] myOffer = new Item[8];
    public static Item[] enemyMembers = new Item[8];
    public static int cardCount = 0;
    public static int animFrame = 0;
    /**
     * The length is read from GameScreen.bagSlotCountPlaceholder once, when this class
     * initialises. A later change to that field does not resize the array.
     */
    public static Item[] extraCards = new Item[GameScreen.bagSlotCountPlaceholder];
    public static byte lockState = 0;
    public static byte armorLevel = 0;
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
    public static TextInput giftCodeField = new TextInput("\u8bf7\u8f93\u5165\u793c\u5305\u6fc0\u6d3b\u7801", null, 0);
    public static TextInput betaAccountField = new TextInput("\u8bf7\u8f93\u5165\u5185\u6d4b\u5e10\u53f7", null, 0);
    public static TextInput betaPasswordField = new TextInput("\u8bf7\u8f93\u5165\u5185\u6d4b\u5bc6\u7801", null, 0);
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
    private static void resetPanels() {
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
                enterSelectMode();
                break;
            case 24:
                enterRefineView();
                break;
            case 25:
                refreshAndCooldown();
                break;
            case 29:
                resetLists();
                break;
            case 30:
                resetChallengeStake();
                break;
            case 31:
                sendStartChallenge();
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
                enterItemView();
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
                sendSearchQuery();
                break;
            case 46:
                refreshListing();
                break;
            case 47:
                openMainMenu();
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
                leaveTeamScreen();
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
                stopCooldown();
                break;
            case 19:
                leaveActionResult();
                break;
            case 20:
                break;
            case 22:
                break;
            case 23:
                leaveSelectMode();
                break;
            case 24:
                leaveRefineView();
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
                stopChallenge();
                break;
            case 32:
                break;
            case 33:
                leaveTabFrame();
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
                leaveItemView();
                break;
            case 40:
                leaveCopyMenu();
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
                leaveSearch();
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
}
