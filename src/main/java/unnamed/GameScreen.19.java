package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.PlayerListener;
import net.PacketReader;

public final class GameScreen extends GameView implements CommandListener, PlayerListener
{
    public static boolean primaryFlag = false;
    public static boolean secondaryFlag = false;
    public static com.uc.gsdk.javame.api.a uc = null;
    public static byte actionCode = 0;
    public static com.uc.gsdk.javame.api.d player_callback = null;
    public static String[][] dialogTexts = null;
    public static InputField in = new InputField("请输入帐号(字母与数字组合)", null, 0);//登陆账号输入框
    public static InputField activePrompt;
    public static byte confirmBochangState;
    public static byte actorLayout;
    public static int copyMapRank;
    public static long[] copyMapTimes;
    public static BagScreen dialog;
    public static byte animState;
    public static byte autoBattle;
    public static byte errorState;
    public static short currentRoadActor;
    public static int[] pathPoints;
    public static byte moveFlag;
    public static byte sceneFlag;
    public static byte deadMonsterCount;
    public static byte roundState;
    public static byte hintFlag;
    public static byte attackFlag;
    public static byte confirmFlag;
    public static byte cancelFlag;
    public static byte backFlag;
    public static Unit targetActor;
    public static int targetDistance;
    public static int launchMode;
    public static String npcName;
    public static String[] npcDialogLines;
    public static byte[][] skipLimit;
    public static boolean needsRedraw;
    public static byte battleState;
    public static Dialog[] buttons;
    public static DataBlock[] freeDialogList;
    public static int copyMapId;
    public static byte inCopyMapLevel;
    public static String copyMapName;
    public static byte copyMapMode;
    public static short[] copyMapSlots;

    public static void handleEnterCopyMap(PacketReader dataInputStream) {
        byte result;
        // The success fields are read in the order the packet carries them. Any change to the
        // order or the field widths desynchronises the reader for everything after them.
        if ((result = dataInputStream.readNextByte()) == 0) {
            copyMapId = dataInputStream.readInt();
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

    public static void handleLeaveCopyMap(PacketReader dataInputStream) {
        byte result;
        if ((result = dataInputStream.readNextByte()) == 0) {
            // -1 marks the player as outside any copy map.
            copyMapId = -1;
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

    public static void handleCopyMapComplete(PacketReader dataInputStream) {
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

    public static void handleChallengeReply(PacketReader dataInputStream) {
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
                // The silver shortfalls set BagScreen.state to 1 instead of refreshing the screen
                // like codes 0–3.
                BagScreen.state = 1;
                break;
            case 5:
                addTip("对方银币不够");
                BagScreen.state = 1;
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

    public static void handleChallengeRequest(PacketReader dataInputStream) {
        int challengeId = dataInputStream.readInt();//挑战id

        String challengerName = dataInputStream.readString();//挑战者名

        byte challengerRank = dataInputStream.readNextByte();

        byte challengerLevel = dataInputStream.readNextByte();//level

        int challengeCost = dataInputStream.readInt();//挑战金额

        // A rank outside the classNames bounds gives an empty class label instead of an index
        // error.
        String challengerClass = challengerRank >= 0 && challengerRank < PlayerData.classNames.length
                ? PlayerData.classNames[challengerRank] : "";

        StringBuffer message = new StringBuffer();
        message.append("玩家" + "[C:00FFFF][" + challengerName + "][/C]"
                + "(" + challengerLevel + "级 " + challengerClass + ")"
                + "向您发起挑战。挑战结束后，胜利者将会获得所有银币。|"
                + "挑战金额:" + challengeCost + "银币" + "|" + "是否接受挑战?");

        acquireMessageSlot(5, "挑战确认", message.toString(), challengeId);

        stopTimer();
    }

    public static void handleAnswerQuestion(PacketReader dataInputStream) {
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
            if (actionSlots != null && actionSlots.enabled) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
            // Opens the collision block; case 2 fills the same rectangle with 1.
            SceneManager.fillCollision(0, 18, 25, 5, 2, (byte) 0);
            GameActor actor = SceneManager.findActorByKey(161);
            if (actor != null && actor.enabled && (actor.actionId != 1 || actor.actionId != 2)) {
                actor.setAction(1, false);
            }
        } else if (serverIdx == 2) {
            name = dataInputStream.readString();
            Unit actionSlots = GameScreen.findActiveActorById(59);
            if (actionSlots != null && actionSlots.enabled) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
            SceneManager.fillCollision(0, 18, 25, 5, 2, (byte) 1);
            GameActor actor = SceneManager.findActorByKey(161);
            if (actor != null && actor.enabled && (actor.actionId != 0 || actor.actionId != 3)) {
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
            if (actionSlots != null && actionSlots.enabled) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
        } else if (serverIdx == 4) {
            name = dataInputStream.readString();
            Unit actionSlots = GameScreen.findActiveActorById(59);
            if (actionSlots != null && actionSlots.enabled) {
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
            if (actionSlots != null && actionSlots.enabled) {
                actionSlots.showMessage(name, true);
            }
            appendChatLine(6, GameUtils.wrapText(name = "答题大使: " + name, null, GameConfig.screenWidth
                    - 15), 0, "");
        }
    }

    public static void handleRoadMap(PacketReader dataInputStream){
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

    public static void handleSignupReply(PacketReader dataInputStream) {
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
        if (BagScreen.currentTab > 0) {
            BagScreen.slotLevels[channelType] = (byte) 1;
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
                if (SceneManager.objects[i].active && SceneManager.objects[i].enabled) {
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
                if (SceneManager.objects[i].active && SceneManager.objects[i].enabled) {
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

    private static void handleNpcTaskInit(PacketReader dataInputStream) {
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
            skipLimit = new byte[len][];
            for (int i = 0; i < len; i++) {
                skipLimit[i] = dataInputStream.readByteBytes();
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
            SceneManager.stashScripts(npcDialogLines, skipLimit);
            SceneManager.startScene(anim, true);
        }
    }

    public static void showMessage(int state, String text) {
        battleState = (byte) state;
        // State 3 uses the dialog box, which must be set; other states put the text on BagScreen.
        // A redraw is requested either way.
        if (battleState == 3) {
            dialog.setMessage("提示", text);//提示框
            BagScreen.setStage(1);
        } else {
            BagScreen.setText(text);
        }
        needsRedraw = true;
    }
}
