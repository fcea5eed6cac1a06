package unnamed;

/**
 * The game's static text and data tables, its settings, and the tables the server fills after
 * login. Indexes that callers use without a bounds check are noted on each table; a table must
 * not be shortened below them.
 */
public final class GameConfig2 {

    // ---------------------------------------------------------------- title, login, role screens

    /** [0] is the sound prompt of the splash (state 0). */
    public static String[] labels = {"是否开启声音？"};

    /**
     * Soft-key labels that drawSoftKeys prints when the key images are missing: 0 and 1 are the
     * usual left and right keys, 4 and 5 answer the sound prompt.
     */
    public static String[] statusTexts = {"确定", "返回", "选择", "取消", "是", "否"};

    /** Flag passed to drawSoftKeys by the text scroller (framed key labels). */
    public static boolean overlayIndex = true;

    /** Flag passed to drawSoftKeys by the loading bar and the events screen: plain soft keys
     *  (images[11]), since the world keeps images2[13] but not the framed keys' images2[12]. */
    public static boolean cellStyle = false;

    /** Entries of the title menu, whose labels are drawn from an image; the menu uses its length. */
    public static String[] titleMenu = {"进入游戏", "帐号登录", "游戏帮助", "网络设置", "关于游戏", "退出游戏"};

    /** Network modes of the settings page, indexed by secureFlag (1 goes through the proxy). */
    public static String[] choiceLabels = {"直连模式", "代理模式"};

    /** Page text for each entry of choiceLabels. */
    public static String[] menuTexts = {
        "直连模式：手机直接连接游戏服务器，适用于CMNET接入点。",
        "代理模式：通过移动网关连接游戏服务器，适用于CMWAP接入点。"
    };

    /** Captions of the intro pictures, lines 0 to 5, drawn on one line each. */
    public static String[] introLines = {
        "很久以前，龙族守护着大陆。",
        "直到魔族撕开了封印。",
        "龙之塔被黑暗笼罩。",
        "冒险者们从四方赶来，",
        "要找回失落的龙之力量。",
        "你的旅程，从这里开始。"
    };

    /** OK and cancel commands of the native text box. */
    public static String[] commandLabels = {"确定", "取消"};

    /** Classes 0 to 3, and 4 for items any class may use. */
    public static String[] classNames = {"剑士", "法师", "骑士", "牧师", "通用"};

    /** Choices 0 to 2 of the role form. */
    public static String[] genderNames = {"男", "女", "中性"};

    /** Keys for net.CryptoUtil; [1] encodes the role id of requests 6 and 7 and decodes reply 4. */
    public static String[] codecKeys = {"l9game", "l9role"};

    // ---------------------------------------------------------------- world HUD

    /**
     * Messages of the HUD box by type: type 0 shows [0] value [1], types 3 to 6 show [2] to [5]
     * (5: skill cooling down, 6: not enough mana).
     */
    public static String[] hudMessages = {"获得经验", "点", "背包已满", "目标太远", "技能冷却中", "魔法值不足"};

    /** Tutorial steps 0 and 10 to 14 on map 0. */
    public static String[] tutorialTexts = {
        "按方向键或2、4、6、8键移动，连按两次同一方向可以冲刺。",
        "怪物在野狼洞：从城镇向右走到入口，按5键进入，靠近怪物后按5键或确认键攻击。",
        "头上有黄色感叹号的人物可以接受任务，靠近后按5键对话。",
        "按右软键打开系统菜单，可以查看社交、商城等功能。",
        "按左软键打开角色菜单，可以查看属性、背包和装备。",
        "在任务页可以选择任务自动寻路，快去完成第一个任务吧！"
    };

    /**
     * Head image ids by face index (head_&lt;id&gt;.png), -1 for none; face 0 is the player.
     */
    public static int[] headIds = {0, 1, 2, 3};

    /** Name plates by face index; face 0 shows the player's name instead. */
    public static String[] nameLabels = {"", "村长", "卫兵", "商人"};

    /** Face shown beside an open dialog. */
    public static byte dialogFace = 0;

    // ---------------------------------------------------------------- BagScreen menus

    /** The 7 tabs of the character panel. */
    public static String[] tabNames = {"属性", "背包", "装备", "技能", "队伍", "任务", "城堡"};

    /** Confirmation of the attribute points; [1] is asked before leaving with points placed. */
    public static String[] messages = {"还有未分配的属性点", "确定保存属性点的分配吗？"};

    /** Options of a worn item: 0 details, 1 take off. */
    public static String[] hintSell = {"详情", "卸下"};

    /** Options of an equipment in the bag: 0 equip, 1 details. */
    public static String[] hintEquip = {"装备", "详情"};

    /** Options of a skill: 0 upgrade, 1 description, 2 shortcut (active skills only). */
    public static String[] skillOptions = {"升级", "技能描述", "快捷键"};

    /** Skill tab messages 0 to 4. */
    public static String[] skillMessages = {
        "修炼点不足，无法升级",
        "技能点不足，无法升级",
        "该技能已达到最高等级",
        "确定要升级该技能吗？",
        "尚未学会该技能"
    };

    /** Price currencies by item.stackable: 0 gold, 1 silver. */
    public static String[] currencyNames = {"金币", "银币", "点券"};

    /** Labels of the amount dialog; [2] is the unit price and [3] the total. */
    public static String[] priceLabels = {"买价:", "卖价:", "单价:", "总价:"};

    /** NPC shop menu (0 buy, 1 sell, 2 repair: screen 35); also the list titles by subState - 1. */
    public static String[] buyTitles = {"购买装备", "出售物品", "修理装备"};

    /** Item shop menu (0 buy, 1 sell); also the list titles by subState - 1. */
    public static String[] sellTitles = {"购买道具", "出售物品"};

    /** Smith's choice: 0 shop, 1 repair. */
    public static String[] useTitles = {"购买物品", "修理装备"};

    /** Title drawn with the A-Z letter font (drawLetters) on the menu screens. */
    public static String helpText = "MENU";

    /** System menu of screen 14, two columns, entries 0 to 9. */
    public static String[] menuItems = {
        "聊天", "社交", "公会", "排行榜", "商城",
        "充值", "活动", "世界地图", "系统", "挂机"
    };

    /** Social menu: friends, nearby players, team, a guild invitation to a nearby player (105), mail. */
    public static String[] socialMenu = {"好友列表", "附近玩家", "我的队伍", "公会邀请", "邮件"};

    /** Mail box menu. */
    public static String[] mailMenuItems = {"收件箱", "写邮件"};

    /** Revive menu of screen 37; [0] is followed by the number of revive stones. */
    public static String[] reviveMenu = {"复活石复活，剩余:", "金币复活(100金币)", "回城复活", "等待队友救援"};

    /** Title of the revive screen, A-Z only (drawLetters). */
    public static String reviveTitle = "REVIVE";

    /** Item template id of the revive stone (Item.slotIndex); reply 84 uses one up. */
    public static int slotType = 1001;

    /**
     * System menu of screen 38. In a copy (copyMapId 0 or more) BagScreen adds a sixth row, drawn
     * as 回到城镇, whose index 5 asks systemPrompts[2] and leaves the copy (request 154).
     */
    public static String[] systemMenu = {"游戏设置", "回到城镇", "游戏帮助", "客服反馈", "退出游戏"};

    /** Confirmations of the system menu: [0] logout, [2] leave the dungeon, [3] return to town. */
    public static String[] systemPrompts = {"确定要退出游戏吗？", "", "确定要离开副本吗？", "确定要回到城镇吗？"};

    /** Settings of screen 38. */
    public static int maxShownPlayers = 10;
    public static boolean showPlayerNames = true;
    public static boolean useNightVariant = true;
    public static boolean musicOn = true;
    public static boolean soundOn = true;

    /** Activities of screen 53: title and page text for each of the 6 entries. */
    public static String[] eventMenu = {
        "每日签到", "每天登录游戏都可以签到领取奖励，连续签到奖励更多。",
        "擂台报名", "选择要参加的擂台赛进行报名，比赛开始前会有系统提示。",
        "龙之塔", "龙之塔每天开放，挑战成功可以获得丰厚的奖励。",
        "活动地图", "按左软键前往活动地图。",
        "活动说明", "各项活动的时间请留意系统公告。",
        "礼包兑换", "输入礼包码或内测帐号领取礼包。"
    };

    /** Arena sign-up list (request 187). */
    public static String[] arenaNames = {"个人擂台赛", "团队擂台赛"};

    /** Player interaction ring: 0 view, 1 trade, 2 team, 3 friend, 4 challenge, 5 chat. */
    public static String[] actionNames = {"查看", "交易", "组队", "加好友", "挑战", "私聊"};

    /** x, y offsets of the ring slots around the target, one pair per action. */
    public static byte[] ringOffsets = {0, -30, 26, -15, 26, 15, 0, 30, -26, 15, -26, -15};

    /** Warehouse keeper: 0 storage, 1 consignment shop (its handler does nothing on a third entry; right soft closes). */
    public static String[] warehouseMenu = {"存取仓库", "寄卖商店"};

    /** Rows of the consignment search form. */
    public static String[] filterLabels = {"类型:", "种类:", "强化:", "品质:", "最低等级:", "最高等级:"};

    /** Item types 0 to 7 (Item.itemType, 3 bits on the wire); the search form offers 0 to 3. The client
     *  gives type 2 the bag's 使用 menu and marks gems and blueprints (replies 43, 47) type 1. */
    public static String[] itemTypeNames = {"装备", "材料", "药品", "宝石", "任务物品", "卷轴", "礼包", "其他"};

    /** Categories of the consignment search. */
    public static String[] categoryNames = {"武器", "防具", "饰品", "消耗品", "其他"};

    /** Quality grades 0 to 3. */
    public static String[] gradeNames = {"普通", "优秀", "精良", "史诗"};

    /** Equipment slots 0 to 10 (Item.bodyPart). */
    public static String[] bodyPartNames = {
        "武器", "副手", "头盔", "项链", "衣服", "护腕",
        "戒指", "腰带", "护腿", "鞋子", "饰品"
    };

    /** Smithy menu of screen 32: 0 enhance (34), 1 restore (48), 2 drill (33), 3 inlay (36), 4 explanation. */
    public static String[] forgeMenu = {"装备强化", "装备复原", "装备打孔", "宝石镶嵌", "强化说明"};

    /** Items whose enhance digit BagScreen.drawMemberSlot draws; that method has no caller. */
    public static Item[] enhanceTable = new Item[0];

    /** Hints of the enhance screen: [0] the equipment, [1] the ore. */
    public static String[] enhanceHints = {"请选择要强化的装备", "请选择强化铁矿"};

    /** Ore grades by enhance level + 1, followed by "级铁矿". */
    public static String[] oreNames = {
        "零", "一", "二", "三", "四", "五", "六", "七", "八",
        "九", "十", "十一", "十二", "十三", "十四", "十五", "十六"
    };

    /** Guild ranks by DataBlock.index. */
    public static String[] guildRankNames = {"会员", "精英", "长老", "副会长", "会长"};

    /** Castle buildings 0 to 5; 0 is the castle itself (the castle tab's 我的城堡). */
    public static String[] buildingNames = {"城堡", "兵营", "仓库", "铁匠铺", "宝石坊", "工坊"};

    public static String[] buildingDescriptions = {
        "城堡里的管家可以把装备兑换成金属。",
        "兵营的等级决定城堡的防御。",
        "仓库的等级决定可以存放的金属。",
        "铁匠铺可以强化、复原、打孔、镶嵌和打造装备。",
        "宝石坊可以合成宝石。",
        "工坊可以按图纸打造物品。"
    };

    /** Smithy building menu: 34 enhance, 48 restore, 36 inlay, 33 drill, 56 craft. */
    public static String[] smithyOptions = {"装备强化", "装备复原", "宝石镶嵌", "装备打孔", "图纸打造"};

    /** Idle menu of screen 57: 0 exchange time, 1 start, 2 explanation. */
    public static String[] idleMenu = {"兑换挂机时间", "开始挂机", "挂机说明"};

    /** Idle spots; the spot is sent as copy map 46 + index. */
    public static String[] idleSpots = {"新手挂机点", "中级挂机点", "高级挂机点"};

    // ---------------------------------------------------------------- recharge

    /** Shown on the recharge form before a card is entered. */
    public static String[] rechargeNotice = {"请确认充值卡面额", "面额选错将无法到账"};

    /** Shown when the server accepted a card (reply 160). */
    public static String rechargeUrl = "充值已提交，到帐后金币会自动发放。";

    /** Card types from reply 164; null until then, and the recharge screen asks for them. */
    public static String[] rechargeTypeNames;
    public static byte[] rechargeChannels;
    public static short[][] rechargeAmounts;
    public static byte[] typeFlags;
    public static String[][] typeLabels;
    public static String[] typeDescs;
    public static String[][] typeValues;

    // ---------------------------------------------------------------- resources and scripts

    /** Sounds: 0 title, 1 map 0, 2 map 3, 3 maps 5 and 8 to 10, 4 hit. */
    public static String[] soundFiles = {"title.mid", "town.mid", "field.mid", "dungeon.mid", "hit.wav"};

    /** Animation file of each animation id 0 to 255 ("ani&lt;id&gt;.ani"); missing files stay null. */
    public static String[] sceneNames = new String[256];

    static {
        for (int i = 0; i < sceneNames.length; i++) {
            sceneNames[i] = "ani" + i + ".ani";
        }
    }

    /** Effect animations loaded before entering the world. */
    public static int[] preloadAnimationIds = {8, 9, 19, 23, 29, 36, 37, 69};

    /** Animations whose images are kept when the game is shown again: the classes and effects. */
    public static int[] excludedAnimIds = {0, 1, 2, 3, 8, 9, 19, 23, 29, 36, 37, 69};

    /** Shared monster script (MapDecoder block): one script, opcode 60 runs the unit AI. */
    public static byte[] mapBytes = {1, 2, 60, 0};

    /** (map number, spawn id) pairs for animation 133, and the flag of each used pair. */
    public static short[] mapSpawnTable = {3, 0, 4, 1, 5, 2};
    public static boolean[] mapSpawnUsed;

    // ---------------------------------------------------------------- filled by the server

    /** Skills by sort id (reply 6). */
    public static ItemInfo[] skills = new ItemInfo[0];

    /** Skill tree grid of reply 6: columns, rows, and the sort id of each cell (-1 empty). */
    public static byte skillCap;
    public static byte skillMode;
    public static byte[] skillSlots = new byte[0];

    public static byte maxLevel;

    /** Server time at login, in seconds. */
    public static long serverTime;

    /** Local clock minus server clock, in seconds. */
    public static int timeOffset;

    /** Mask of the stat copies kept as text, drawn again at every login. */
    public static byte xorKey;
}
