package unnamed;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import net.ByteBuffer;
import net.GameConnection;

public final class GameScreen extends GameView
        implements CommandListener, PlayerListener {
    public static String loginUrl = "http://"
            + serverHost + ":" + serverPort + "/l9/login";
    public static GameConnection connection = new GameConnection(null);
    public static byte mapState = 0;
    public static Image[] images = new Image[120];
    public static Image[] images2 = new Image[40];
    public static Date startTime = new Date();
    public static Calendar gmtCalendar = Calendar
            .getInstance(TimeZone.getTimeZone("GMT+08:00"));
    public static byte hudMode = 0;

    public static byte pendingAction2 = -1;
    public static int frameCounter2 = 0;
    public static boolean isLoggedIn = false;
    public static byte loginMode = 0;
    public static boolean connecting = false;

    public static byte actionCode = 0;

    private static int displayMode = 2;
    public static int selectedIndex = 0;
    public static String[][] actors = null;
    public static boolean firstLogin = false;

    public static byte secureFlag = 0;

    public static int coins = 0;

    public static TextInput accountPrompt = new TextInput("请输入帐号(字母与数字组合)",
            null, 0);

    public static TextInput accountPasswordField;

    public static byte accountType;

    public static short[] itemIds = null;

    public static byte busyFlag;
    public static byte barFill;
    public static short currentHp;


    public static byte attackState;


    public static short curHpBase;
    public static short curMpBase;
    public static short attackBase;
    public static short defenseBase;
    public static short defense;
    public static short bonusDefense;
    public static short dodgeBase;
    public static short critBase;

    public static String stat0MinText;
    public static String stat0MaxText;
    public static String stat1MinText;
    public static String stat1MaxText;
    public static String stat2MinText;
    public static String stat2MaxText;
    public static String stat3MinText;
    public static String stat3MaxText;
    public static String nameSuffix;
    public static String defenseStatText;

    public static short critChance;
    public static short castingSkill;

    public static byte dialogState;
    public static int cameraX;
    public static int cameraY;
    public static long lastPositionSendTime;
    public static byte animState;

    public static byte autoBattle;
    public static byte errorState;

    public static short targetMapId;
    public static short targetPos;
    public static short currentRoadActor;
    public static int pathMapId;
    public static int[] pathPoints;

    public static long lastStatusTime;
    public static byte missionFlag;

    public static int pendingHitTargetId;
    public static int lastHitTargetId;
    public static short pendingHitCount;

    public static byte flagB;
    public static int[] killedMonsterIds;
    public static byte[] killedMonsterCounts;

    public static byte flagC;
    public static int[] hitMonsterIds;
    public static byte[] hitMonsterCounts;

    public static byte deadMonsterCount;
    public static short[] deadMonsterMapIds;
    public static short[] deadMonsterX;
    public static short[] deadMonsterY;

    public static long lastBattleReportTime;
    public static int reportCycle;

    public static byte battleState;
    public static int[] skillTargetIds;
    public static byte[] skillTargetHits;

    public static Unit hero;
    public static short attackSequence;

    public static short battleStatusB;
    public static short lastBattleStatus;

    public static short blinkCounter;
    public static byte attackFlag;
    public static int battleState2;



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
                buf.writeShort(currentHp);
                break;
            case 5:
                // Seconds elapsed since GameData.startSeconds, measured in milliseconds and
                // divided back down.
                buf.writeInt((int) ((System.currentTimeMillis() - GameData.startSeconds * 1000) / 1000L));
                break;
            case 6:
                buf.writeByte(GameView.getFps());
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
        if (curHpBase <= (Integer.parseInt(stat0MinText) ^ GameData.xorMask)
                && curMpBase <= (Integer.parseInt(stat0MaxText) ^ GameData.xorMask)) {
            if (attackBase <= (Integer.parseInt(stat1MinText) ^ GameData.xorMask)
                    && defenseBase <= (Integer.parseInt(stat1MaxText) ^ GameData.xorMask)) {
                if (defense <= (Integer.parseInt(stat2MinText) ^ GameData.xorMask)
                        && bonusDefense <= (Integer.parseInt(stat2MaxText) ^ GameData.xorMask)) {
                    if (dodgeBase <= (Integer.parseInt(stat3MinText) ^ GameData.xorMask)
                            && critBase <= (Integer.parseInt(stat3MaxText) ^ GameData.xorMask)) {
                        if (SceneManager.playerObject.health > (Integer
                                .parseInt(nameSuffix) ^ GameData.xorMask)
                                || currentHp > (Integer
                                .parseInt(defenseStatText) ^ GameData.xorMask))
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
                buf.writeShort(currentHp);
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
    private static void performAttack(GameActor btarget,
                                      Unit bobject, int weaponid) {
        if (bobject.health <= 0x0)
            return;
        int t = btarget.getDirection();
        t += 4;
        t &= 7;
        bobject.setDirection(t);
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
                if (bobject.targetInfo.constitution == 0) {
                    if (weaponid == 3 || weaponid == 4)
                        bobject.changeState((byte) 9);
                    else
                        bobject.changeState((byte) 11);
                }
            }
            return;
        }
        int saveFrameIndex = 0;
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
                    bobject.targetInfo.agility);
            if (res == 0) {
                SceneManager.spawnObject(-1, -1, -5, 0x0, 0x0,
                        -32752, 0x0, bobject.posX, bobject.posY);
                return;
            }
            DamageVal_i = nextRandomX();
            short defense = bobject.targetInfo.index;
            if (attackState == 1 || attackState == 3) {
                DamageVal_i = nextRandomY();
                defense = bobject.targetInfo.magic;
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
            saveFrameIndex = DamageVal_i - defense;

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
                            saveFrameIndex);
            } else if (bobject.targetInfo.constitution == 0) {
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
        bobject.followTarget = 0x0;
        showDamage(bobject, crit, DamageVal);
    }


}
