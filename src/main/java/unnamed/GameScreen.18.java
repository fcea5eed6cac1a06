package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameView implements CommandListener, PlayerListener {
    public static String loginUrl = "http://" + GameScreen.serverHost + ":" + GameScreen.serverPort + "/l9/login";
    public static net.GameConnection connection = new net.GameConnection(null);
    public static boolean isLoggedIn = false;
    private static int displayMode = 2;
    public static int selectedIndex = 0;
    public static String[][] loginInfo = null;
    public static TextInput accountPrompt = new TextInput("请输入帐号(字母与数字组合)", null, 0);
    public static TextInput activePrompt;
    public static byte qind;
    public static byte handyOwnerType;
    public static byte handyContentType;
    public static byte handyType;
    public static String reviveToken;
    public static int bagSlotCount;
    public static Item[] bagItems;
    public static long[] handAttackRemainCooldownTime;
    public static short[] skillAni;
    public static short castingSkill;
    public static byte actorState;
    public static BagScreen dialog;
    public static byte optionType;
    public static byte optionPage;
    public static byte optionRow;
    public static byte optionColumn;
    public static short taskId;
    public static short taskStep;
    public static byte[][] mapdata2;
    public static String mapName;
    public static boolean autoAttack;
    public static String[] monsterNames;
    public static short[] cityLevels;
    public static byte[] monsterTypes;
    public static SpawnPoint[] questSpawn;
    public static int[] questPoint;
    public static byte[] questMark;
    public static String[] qName;
    public static byte[] qint;
    public static byte[] qFlag;
    public static byte[] qjibu;
    public static short[] questXpos;
    public static short[] questYpos;
    public static short spawnMode;
    public static int missionSize;
    public static int missionListSize;
    public static EntryData[] missionList;
    public static DataBlock[] waku;
    public static int bagCount;
    public static String[] stringList;
    public static int rankingLines;
    public static int[] rankingId;
    public static int rankingSize;
    public static SkillData[] userSkills;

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
            for (int i = 0; i < bagSlotCount; ++i) {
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
                        reviveToken = String.valueOf(GameConfig2.flagValue ^ 1);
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
            if ((a = (Unit) SceneManager.spawnObject(spawnMode, -1, skillIndex & 0xFF, 0, 2, 10, initMotion, x, y)) != null) {
                a.uid = uId;
                final SpawnPoint p;
                if (initMotion >= 0 && initMotion < questSpawn.length && (p = questSpawn[initMotion]) != null) {
                    a.targetInfo = p;
                    a.label = p.label;
                    a.maxHealth = p.speed;
                    GameUtils.debugLog("userORactorBirth67 p.name=" + p.label);
                    a.health = p.speed;
                    a.hpPercent = 15;
                    a.setSenseRanges(p.layer & 0xFF, p.priority & 0xFF, p.group * GameView.scale);
                    a.size = p.size;
                    a.setKind(p.kind);
                    a.setTier(p.tier);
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
        questSpawn = new SpawnPoint[qF];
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
                    questSpawn[j] = p;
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
        questPoint = null;
        questMark = null;
        final int qF2 = queue.readByte() & 0xFF;
        questPoint = new int[qF2];
        qint = new byte[qF2];
        questMark = new byte[qF2];
        qName = new String[qF2];
        qFlag = new byte[qF2];
        qjibu = new byte[qF2];
        questXpos = new short[qF2];
        questYpos = new short[qF2];
        for (int j = 0; j < qF2; ++j) {
            final int questPoin = queue.readInt();
            questPoint[j] = questPoin;
            queue.readString();
            qint[j] = queue.readByte();
            if (qint[j] == 1) {
                qFlag[j] = queue.readByte();
                qjibu[j] = queue.readByte();
                questXpos[j] = queue.readShort();
                questYpos[j] = queue.readShort();
            } else if (qint[j] == 2) {
                queue.readShort();
                queue.readShort();
                questMark[j] = queue.readByte();
                qName[j] = queue.readString();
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
                final Item item = keyToMask(id);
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
            if (handAttackType >= 0 && handAttackType < handAttackRemainCooldownTime.length) {
                handAttackRemainCooldownTime[handAttackType] = -1L;
                skillAni[handAttackType] = 0;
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
                            targetMonster.posY - targetMonster.getHeight());
                    targetMonster.resetJump();
                    targetMonster.setDirection(0);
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
                if (p.getPendingHits() > 0 && p.getHeight() > 6) {
                    SceneManager.spawnObject(-1, -1, 183, 0, 0, -30704, 0, p.posX, p.posY - p.getHeight());
                }
                p.setPosX(p.homeX);
                p.setPosY(p.homeY);// 移动
                p.resetJump();
                p.setFacing((byte) (autoX + 4 & 7));
                p.setAction(motion, false);
            }
            if (targetMonster != null && targetMonster.health > 0) {
                targetMonster.setDirection(direction);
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
                            targetMonster.posY - targetMonster.getHeight());
                    targetMonster.resetJump();
                    targetMonster.setDirection(0);
                    targetMonster.setPosX(targetMonster.homeX);
                    targetMonster.setPosY(targetMonster.homeY);// 移动
                    targetMonster.setAction(0, false);
                }
                return;
            }
            if (targetMonster != null && targetMonster.health > 0) {
                targetMonster.setDirection(direction);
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
                        actor.applyOrder(skillIndex, 1);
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
                        actor.applyOrder(skillIndex, 0);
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
                    actor.shortskillSeverIndex = skillIndex;
                    actor.skillAniCount = (short)(b&0xFF);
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
        missionListSize = queue.readNextByte();
        if (missionListSize > missionSize) {
            GameUtils.debugLog("missionListSize=" + missionListSize);
            missionSize = missionListSize;
            missionList = new EntryData[missionSize];
        }
        initMissionIndex();
        if (usermission == 0) // full update
        {
            for (int k = 0; k < missionListSize; ++k) {
                missionList[k].index = queue.readInt();
                missionList[k].label = queue.readString();
                missionList[k].amount = queue.readByte();
                missionList[k].state = queue.readByte();
                missionList[k].count = queue.readByte();
                missionList[k].posX = queue.readShort();
                missionList[k].posY = queue.readShort();
                GameUtils.debugLog(
                        "missionList[i].moveToMapid" + missionList[k].posX + "missionList[i].moveToNpcid" + missionList[k].posY);
                if (missionList[k].amount == 2) {
                    final String prog = queue.readString();
                    final String[] t = GameUtils.split(prog, ",");
                    missionList[k].flags = Integer.parseInt(t[0]);
                    missionList[k].kind = (byte) Integer.parseInt(t[1]);
                }
                GameUtils.debugLog(
                        "missionListId[i]=" + missionList[k].index + " missionListName[i]=" + missionList[k].label);
            }
        }
        if (BagScreen.getScreenState() == 5) {
            dialog.updateTaskList();
        }
        GameUtils.debugLog(
                "OpList.userMissionList141 type = " + usermission + " size = " + missionListSize);

    }

    public static void onStringList(final net.ByteBuffer queue) {
        bagCount = queue.readNextByte();
        stringList = new String[bagCount];

        for (int i = 0; i < bagCount; ++i) {
            queue.readByte();
            stringList[i] = queue.readString();
       
        }
        BagScreen.guildList.setEntries(stringList, null);
        stopTimer();
    }

    public static void onRankings(final net.ByteBuffer queue) {
        final String tip = queue.readString();
        GameUtils.debugLog("OpList.rankingsHandle151 = " + tip);
        final String[] itemAttrs = GameUtils.wrapText(tip, null, GameConfig.screenWidth);
        // 前3项为头部, 之后每条记录占3项
        rankingLines = Integer.parseInt(itemAttrs[0]);
        final int rankCount = Math.max(0, Math.min(Integer.parseInt(itemAttrs[1]), (itemAttrs.length - 3) / 3));
        Integer.parseInt(itemAttrs[2]);
        final String[] values = new String[rankCount];
        final String[] vals = new String[rankCount];
        rankingId = new int[rankCount];
        for (int xx = 0; xx < rankCount; ++xx) {
            values[xx] = itemAttrs[3 + 3 * xx];
            vals[xx] = itemAttrs[4 + 3 * xx];
            rankingId[xx] = Integer.parseInt(itemAttrs[5 + 3 * xx]);
            
        }
        BagScreen.guildList.setEntries(values, vals);

        stopTimer();
    }
}
