/*
 * Part of the world stand-in (the game's socket server): the world's state (accounts' roles, who is
 * online where) and the answers to the role screens and the world itself: role list (4), create
 * (5), choose (6: login block, then 76 with a shipped map), delete (7), maps and doors (76, 117),
 * position (72), battle reports (73), NPC talk and quests (140-144), stats and skills (10, 15, 16),
 * quick slots (80, 81), revive (84), world map (85, 119, 186), rankings (150, 151), dungeons
 * (152-158), recharge (160, 164), castle (182-185), arena, sign-in, idle (187-191). Items are
 * answered by Shop, the social panels by Social. Every reply body is laid out as the client's
 * reader of that id (PacketHandler.handleWorldPackets and the GameScreen readers it calls) reads
 * it, and computed from the request and this state. All requests are handled under this object's
 * lock, one at a time.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.ByteBuffer;
import net.CryptoUtil;
import unnamed.GameConfig2;

final class World {
    /** The start map and place (pixels; tile 20, 16 of the 40 x 32 shipped maps). */
    static final int TOWN = 0, START_X = 328, START_Y = 264;
    /** The client's tile (GameScreen sets GameConfig.tileSize 16): places in pushes 100 are in tiles. */
    static final int TILE = 16;
    /**
     * The maps whose files ship (mapN.map), in door order: each door leads to the next. 227 is the
     * events screen's 活动地图 (BagScreen's requestMove(227, -1)).
     */
    static final int[] MAPS = {0, 3, 4, 5, 8, 9, 10, 227};
    static final String[] MAP_NAMES = {"新手村", "迷雾山谷", "幽暗森林", "废弃矿洞", "龙城", "落日沙漠", "龙之塔", "活动地图"};
    /** NPC k of a map (uid npc(map, k)) and the screen its talk opens (GameScreen.acceptInput). */
    static final String[] NPC_NAMES = {"武器商人", "仓库管理员", "铁匠", "杂货商", "精炼师", "修理匠", "村长"};
    static final int[] NPC_SCREENS = {3, 2, 4, 5, 6, 7, 0};
    static final int QUEST_NPC = 6;
    /** The monster kind of every map: index 16 of the 76 table (0-15 are the map's records: the castle map has 14), sprite 61. */
    static final int MONSTER_KIND = 16, MONSTER_SPRITE = 61, MONSTERS = 3;
    static final String MONSTER_NAME = "野狼";
    /** Monster places of a map (pixels). */
    static final int[][] MONSTER_PLACES = {{168, 328}, {456, 360}, {488, 168}};
    /**
     * The monster's health, physical attack range and physical defense as reply 76 gives them
     * (SpawnPoint speed, minX..maxX, attack: GameScreen.performAttack and monsterAttack read them
     * so); a kill's experience and drop.
     */
    static final int MONSTER_HP = 60, MONSTER_ATTACK_MIN = 14, MONSTER_ATTACK_MAX = 20, MONSTER_DEFENSE = 5;
    static final int KILL_EXP = 25, DUNGEON_EXP = 50;
    static final Goods.Kind DROP = Goods.RED_POTION;
    /** Dungeons: id, map, name; ids 46 and up are the idle (AFK) grounds of the events screen. */
    static final int DUNGEON = 1, PLUS_GAME = 36, IDLE_GROUNDS = 46;
    /** The town's dungeon gate (the last object of map0.map, after its door 1000): fire on it sends 152. */
    static final int GATE = 1001;
    static final int QUEST_VISIT = 1, QUEST_HUNT = 2;
    /** The second quest of a new role: visit the town's smith (NPC 2), done by talking to him. */
    static final int QUEST_SMITH = 3, SMITH = 2;
    static final String CHANNEL = "standin";
    static final String[][] SKILLS = {{"重击", "旋风斩"}, {"火球术", "冰箭"}, {"盾击", "飞盾"}, {"神圣之光", "圣光弹"}};
    /**
     * Each class's two skills, by codes whose actions (Unit.getUnitByCode) deal their hits in the
     * client: not the knight's 301, which reads a skills[3], nor the priest's 400 and 401, which
     * hit nothing.
     */
    static final int[][] SKILL_CODES = {{100, 101}, {200, 201}, {300, 304}, {404, 405}};
    static final int MAX_SKILL_LEVEL = 10;

    final Accounts accounts;
    final Map<Integer, Role> roles = new LinkedHashMap<Integer, Role>();
    final List<Session> sessions = new ArrayList<Session>();
    final Shop shop = new Shop(this);
    final Social social = new Social(this);
    final Pk pk = new Pk(this);
    private final Timer timer = new Timer("world stand-in respawn", true);
    private final Random random = new Random();
    private int nextRole = 100001, nextItem = 1;

    World(Accounts accounts) {
        this.accounts = accounts;
    }

    void stop() {
        timer.cancel();
    }

    // ------------------------------------------------------------------ sessions and helpers

    synchronized void handle(Session s, int id, byte[] body) {
        Wire out = new Wire(false);
        ByteBuffer in = Wire.wrap(body, 0, body.length);
        try {
            if (id == 4 || id == 5 || id == 6 || id == 7) {
                roles(s, id, in, out);
            } else if (s.role != null && !shop.handle(s, id, in, out) && !social.handle(s, id, in, out)) {
                world(s, id, in, out);
            }
        } catch (RuntimeException e) {
            System.err.println("world stand-in: request " + id + " of " + body.length + " bytes: " + e);
        }
        s.send(out);
    }

    synchronized void leave(Session s) {
        sessions.remove(s);
        if (s.role != null) {
            pk.leave(s);
            social.leave(s);
            if (s.inWorld) {
                Wire gone = new Wire(false);
                gone.add(61).writeInt(s.role.uid);
                sendToMap(s.role.map, s, gone);
            }
        }
        s.inWorld = false;
    }

    Goods newGoods(Goods.Kind kind, int count) {
        return new Goods(nextItem++, kind, count);
    }

    /** The online session of a role, or null. */
    Session online(int uid) {
        for (Session s : sessions) {
            if (s.role != null && s.role.uid == uid) {
                return s;
            }
        }
        return null;
    }

    List<Session> inMap(int map) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.inWorld && s.role.map == map) {
                list.add(s);
            }
        }
        return list;
    }

    /** Sends the records to everyone in the map but one (except may be null). */
    void sendToMap(int map, Session except, Wire records) {
        byte[] bytes = records.take();
        for (Session o : inMap(map)) {
            if (o != except) {
                o.send(bytes);
            }
        }
    }

    Role roleNamed(String name) {
        for (Role r : roles.values()) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    private List<Role> rolesOf(String account) {
        List<Role> list = new ArrayList<Role>();
        for (Role r : roles.values()) {
            if (r.account.equals(account)) {
                list.add(r);
            }
        }
        return list;
    }

    static int mapIndex(int map) {
        for (int i = 0; i < MAPS.length; i++) {
            if (MAPS[i] == map) {
                return i;
            }
        }
        return -1;
    }

    static int door(int map) {
        return 1000 + 10 * map;
    }

    static int npc(int map, int k) {
        // under 1000, the client's NPC range (Unit.isNeutralType): map 227's are 570-576
        return 100 + 10 * (map % 90) + k;
    }

    static int monster(int map, int i) {
        return 10000 + 10 * map + i;
    }

    // ------------------------------------------------------------------ role screens (4-7)

    private void roles(Session s, int id, ByteBuffer in, Wire out) {
        switch (id) {
            case 4: { // platform, channelCode, account number, 0
                Wire.str(in);
                String account = accounts.accountOfToken(Wire.str(in));
                if (account == null) {
                    out.add(4).writeByte(1).writeString("登录已失效，请重新登录");
                    return;
                }
                s.account = account;
                if (!sessions.contains(s)) {
                    sessions.add(s);
                }
                roleList(s, out);
                return;
            }
            case 5: { // slot, name, class, gender
                int slot = in.readByte();
                String name = Wire.str(in).trim();
                int job = in.readByte();
                int gender = in.readByte();
                String refusal = null;
                if (s.account == null) {
                    refusal = "请先登录";
                } else if (slot < 0 || slot > 2 || slotTaken(s.account, slot)) {
                    refusal = "该位置已有角色";
                } else if (name.length() == 0) {
                    refusal = "角色名不能为空";
                } else if (roleNamed(name) != null) {
                    refusal = "角色名已存在";
                } else if (job < 0 || job > 3 || gender < 0 || gender > 2) {
                    refusal = "职业或性别错误";
                }
                if (refusal != null) {
                    out.add(5).writeByte(1).writeString(refusal);
                    return;
                }
                Role r = new Role(nextRole++, s.account, slot, name, job, gender);
                r.equipment[Goods.SWORD.part] = newGoods(Goods.SWORD, 1);
                r.bag.add(newGoods(Goods.RED_POTION, 5));
                r.bag.add(newGoods(Goods.BLUE_POTION, 3));
                r.bag.add(newGoods(Goods.ORE, 5));
                r.quests.add(new Role.Quest(QUEST_VISIT, "拜访村长", "到新手村找村长谈谈。", TOWN, npc(TOWN, QUEST_NPC), 0));
                r.quests.add(new Role.Quest(QUEST_SMITH, "拜访铁匠", "到新手村找铁匠，看看他能为你做什么。", TOWN, npc(TOWN, SMITH), 0));
                int[] start = accounts.start(s.account);
                if (start != null) {
                    // the account's line names the level and silver its new roles start with
                    while (r.level < start[0]) {
                        r.levelUp();
                    }
                    r.hp = r.maxHp;
                    r.mp = r.maxMp;
                    r.silver = start[1];
                }
                roles.put(Integer.valueOf(r.uid), r);
                out.add(5).writeByte(0);
                roleList(s, out);
                return;
            }
            case 6: // encrypt(id + "\t"), 0
            case 7: {
                Role r = ownRole(s, Wire.str(in));
                if (r == null) {
                    out.add(id).writeByte(1).writeString("角色不存在");
                    return;
                }
                if (id == 7) {
                    roles.remove(Integer.valueOf(r.uid));
                    out.add(7).writeByte(0);
                    roleList(s, out);
                    return;
                }
                Session other = online(r.uid);
                if (other != null && other != s) {
                    leave(other);
                    other.role = null;
                    other.close();
                }
                if (s.role != null) {
                    leave(s);
                    sessions.add(s);
                }
                s.role = r;
                if (r.dungeon != 0) {
                    // the client starts outside any copy (copyMapId -1): the role is back in town
                    r.dungeon = 0;
                    r.map = TOWN;
                    r.x = START_X;
                    r.y = START_Y;
                }
                loginBlock(r, out);
                currency(r, out);
                equipment(r, out);
                shop.bag(r, out);
                missions(r, out);
                castle(r, out);
                if (!r.firstLogin) {
                    // the first login plays the client's own intro map; its skip (117) brings the map
                    enterMap(s, out);
                    // and again in a frame of its own, loaded by the wipe (loadNow 0): the client's
                    // loading needs the first, but its stage 30 (initScene) then resets the scene,
                    // taking the NPCs, buildings and monsters placed; the wipe, after the loading,
                    // places them again
                    mapRecord(r, false, out);
                }
                return;
            }
            default:
        }
    }

    private boolean slotTaken(String account, int slot) {
        for (Role r : rolesOf(account)) {
            if (r.slot == slot) {
                return true;
            }
        }
        return false;
    }

    /** The client's key of the role ids in reply 4 and requests 6 and 7. */
    private static String roleKey() {
        return GameConfig2.codecKeys[1];
    }

    /** The role an encrypted id of requests 6 and 7 names, if it is the account's. */
    private Role ownRole(Session s, String encrypted) {
        String plain = CryptoUtil.decrypt(encrypted, roleKey());
        try {
            Role r = roles.get(Integer.valueOf(plain.trim()));
            return r != null && r.account.equals(s.account) ? r : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void roleList(Session s, Wire out) {
        List<Role> mine = rolesOf(s.account);
        ByteBuffer b = out.add(4);
        b.writeByte(0).writeString(CHANNEL).writeByte(mine.size());
        for (Role r : mine) {
            b.writeByte(r.slot).writeString(CryptoUtil.encrypt(String.valueOf(r.uid), roleKey()));
            b.writeString(r.name).writeShort(r.level).writeByte(r.job).writeString(r.avatar());
        }
    }

    /** Reply 6 (GameScreen.readLoginResult). */
    private void loginBlock(Role r, Wire out) {
        ByteBuffer b = out.add(6);
        b.writeByte(0).writeInt(r.uid).writeString(r.name).writeShort(r.level).writeByte(r.job).writeByte(0);
        b.writeByte(expPercent(r)).writeString(r.avatar());
        // after the guild: the chat channels shielded (the bits of request 131)
        b.writeInt(r.guild).writeByte(r.chatShield).writeByte(0).writeByte(0).writeByte(r.skillPoints).writeByte(0);
        skills(r, b);
        b.writeByte(r.toolIds.length);
        for (int i = 0; i < r.toolIds.length; i++) {
            b.writeByte(r.toolTypes[i]).writeInt(r.toolIds[i]);
        }
        social.teamBlock(r, b);
        b.writeByte(0).writeInt((int) (System.currentTimeMillis() / 1000));
        // the mall's categories (request 27 with one of these ids)
        b.writeByte(Shop.MALL.length);
        for (int i = 0; i < Shop.MALL.length; i++) {
            b.writeByte(Shop.MALL[i]).writeString(Shop.MALL_NAMES[i]);
        }
        b.writeByte(r.firstLogin ? 1 : 0).writeInt((int) (System.currentTimeMillis() / 1000));
        stats(r, b);
        b.writeByte(r.attrPoints).writeShort(r.fatigue).writeShort(r.idleMinutes);
    }

    /** Reply 183 with building 100: the levels of all six castle buildings (the character panel's castle tab). */
    private static void castle(Role r, Wire out) {
        ByteBuffer b = out.add(183).writeByte(100);
        for (int i = 0; i < r.castle.length; i++) {
            b.writeByte(r.castle[i]).writeInt(0).writeInt(0);
        }
    }

    private void skills(Role r, ByteBuffer b) {
        b.writeByte(2);
        for (int i = 0; i < 2; i++) {
            int level = r.skillLevels[i];
            b.writeByte(i).writeShort(skillId(r, i)).writeByte(0).writeString(SKILLS[r.job][i]);
            // after the kind the level again: castSkill reads it (ItemInfo.flag, its "level") and
            // refuses a skill under 1 with 技能级别不够; after a short no code reads, the cast time
            // in seconds (castSkill's castDuration, which the casting classes wait out): none; the
            // power (attackTarget's damage), as the upgrade's reply 16 sends it
            b.writeString(SKILLS[r.job][i] + "，等级" + level).writeByte(i).writeByte(level).writeShort(1000);
            b.writeShort(0).writeByte(0).writeShort(skillPower(r, i)).writeByte(level).writeShort(skillCost(r, i)).writeShort(0);
        }
        // one row of two cells holding skills 0 and 1
        b.writeByte(2).writeByte(1).writeShort(2).writeByte(0).writeByte(1);
    }

    /**
     * The client's skill codes: the class's hundred (1xx the first class's, 2xx the second's...);
     * where the client reads the table by a code (attackTarget's skills[code % 100]), the skill's
     * table index in the last two digits.
     */
    private static int skillId(Role r, int i) {
        return SKILL_CODES[r.job][i];
    }

    private static int skillPower(Role r, int i) {
        return 10 + 5 * r.skillLevels[i] + 5 * i;
    }

    private static int skillCost(Role r, int i) {
        return 5 + r.skillLevels[i];
    }

    /** Sum of one effect type ("type,value;...") over the worn equipment. */
    private static int worn(Role r, int type) {
        int sum = 0;
        for (Goods g : r.equipment) {
            if (g != null && g.durability > 0) {
                for (String e : g.effects.split(";")) {
                    String[] tv = e.split(",");
                    if (tv.length == 2 && Integer.parseInt(tv[0].trim()) == type) {
                        sum += Integer.parseInt(tv[1].trim()) + g.enhance;
                    }
                }
            }
        }
        return sum;
    }

    /**
     * hp, maxHp, mp, maxMp, the 8 stats, then strength, agility, intellect, spirit, crit, bonus. The
     * 8 stats as GameScreen.readLoginResult and the character panel read them: physical attack
     * min-max (the player's hits of classes 0 and 2), magic attack min-max (classes 1 and 3),
     * physical and magic defense, hit, dodge.
     */
    private static void stats(Role r, ByteBuffer b) {
        b.writeShort(r.hp).writeShort(r.maxHp + worn(r, 0)).writeShort(r.mp).writeShort(r.maxMp + worn(r, 1));
        eightStats(r, b);
        b.writeShort(r.strength).writeShort(r.agility).writeShort(r.intellect).writeShort(r.spirit);
        b.writeShort(5).writeShort(0);
    }

    /** A fighter of reply 175 (GameScreen.attachments): uid, the 8 stats as stats() gives them, crit, 0. */
    static void fighter(Role r, ByteBuffer b) {
        b.writeInt(r.uid);
        eightStats(r, b);
        b.writeShort(5).writeShort(0);
    }

    /** The 8 stats of stats(): physical and magic attack min-max, physical and magic defense, hit, dodge. */
    private static void eightStats(Role r, ByteBuffer b) {
        int magic = 10 + 2 * r.intellect + worn(r, 6);
        b.writeShort(attack(r)).writeShort(attack(r) + 5).writeShort(magic).writeShort(magic + 5);
        b.writeShort(defense(r)).writeShort(defense(r) / 2).writeShort(5 + worn(r, 2)).writeShort(5 + worn(r, 3));
    }

    /** A hit of one role on another in the PK game: the physical attack's roll less the victim's defense, at least 1. */
    int pkDamage(Role attacker, Role victim) {
        return Math.max(1, attack(attacker) + random.nextInt(6) - defense(victim));
    }

    /** Physical attack, the low end of its range. */
    private static int attack(Role r) {
        return 10 + 2 * r.strength + worn(r, 6);
    }

    /** Physical defense: what a monster's hit loses on the role. */
    private static int defense(Role r) {
        return 5 + r.agility + worn(r, 4);
    }

    void currency(Role r, Wire out) {
        out.add(12).writeByte(3).writeInt(r.gold).writeInt(r.silver).writeInt(r.coupon).writeInt(r.energy);
    }

    void equipment(Role r, Wire out) {
        int n = 0;
        for (Goods g : r.equipment) {
            n += g == null ? 0 : 1;
        }
        ByteBuffer b = out.add(13).writeByte(n);
        for (Goods g : r.equipment) {
            if (g != null) {
                g.writeEquipped(b);
            }
        }
    }

    /** Reply 10 for the role itself: its stats. */
    void ownStats(Role r, Wire out) {
        ByteBuffer b = out.add(10).writeInt(r.uid);
        stats(r, b);
        b.writeByte(r.skillPoints).writeByte(r.attrPoints);
    }

    /** Reply 141, the whole quest list. */
    void missions(Role r, Wire out) {
        ByteBuffer b = out.add(141).writeByte(0).writeByte(r.quests.size());
        for (Role.Quest q : r.quests) {
            // type as GameScreen.isRequirementMet and the quest panel read it: 0 deliver (a visit),
            // 1 kill (met in state 4); then the quest's level (the panel's 任务级别)
            b.writeInt(q.id).writeString(q.title).writeByte(q.needed > 0 ? 1 : 0).writeByte(q.complete() && q.needed > 0 ? 4 : 0);
            b.writeByte(1).writeShort(q.map).writeShort(q.target);
        }
    }

    // ------------------------------------------------------------------ maps

    /** Sends reply 76 for the role's map as its own frame, then the players there both ways. */
    void enterMap(Session s, Wire out) {
        Role r = s.role;
        // the client has no map loaded before its first 76 of a session: loadNow 1 (state 8 runs the
        // scene at once; a map loaded by the wipe would come after frames that need it)
        mapRecord(r, !s.inWorld, out);
        s.send(out);
        s.inWorld = true;
        Wire seen = new Wire(false);
        for (Session o : inMap(r.map)) {
            if (o != s) {
                actor(o.role, seen);
                Wire me = new Wire(false);
                actor(r, me);
                o.send(me);
            }
        }
        // its own frame: actors pushed in the batch of a 76 would land during the map change
        s.send(seen);
        social.positions(s, true);
    }

    /** Moves the role to a map: the others there lose it (61), then 76. */
    void moveTo(Session s, int map, int x, int y, Wire out) {
        Role r = s.role;
        if (s.inWorld) {
            Wire gone = new Wire(false);
            gone.add(61).writeInt(r.uid);
            sendToMap(r.map, s, gone);
            social.leftMap(s);
        }
        r.map = map;
        r.x = x;
        r.y = y;
        enterMap(s, out);
    }

    /** Reply 60 for a player. */
    static void actor(Role r, Wire out) {
        out.add(60).writeInt(r.uid).writeByte(0).writeByte(r.job).writeString(r.name).writeShort(r.x).writeShort(r.y)
                .writeShort(r.level).writeByte(15 << 4).writeInt(0).writeByte(0).writeByte(0).writeString(r.avatar());
    }

    /** Reply 76 (GameScreen.onMapLoad): map, place, the monster kind, the NPC marks and monsters. */
    private void mapRecord(Role r, boolean loadNow, Wire out) {
        int map = r.map;
        ByteBuffer b = out.add(76);
        b.writeByte(0).writeShort(map).writeString(MAP_NAMES[mapIndex(map)]).writeShort(0).writeShort(r.x).writeShort(r.y);
        b.writeShort(0).writeShort(0).writeByte(loadNow ? 1 : 0).writeShort(-1).writeByte(0);
        b.writeByte(MONSTER_KIND + 1);
        for (int i = 0; i < MONSTER_KIND; i++) {
            b.writeByte(0);
        }
        b.writeByte(1).writeShort(1).writeString(MONSTER_NAME).writeByte(1);
        // as GameScreen.onMapLoad, performAttack and monsterAttack read them: sense ranges 80/20,
        // critical chance 60 per mille, health, reaction 2 tiles, role, sight, physical attack
        // range, rarity, level, physical defense, block chance 2%, magic defense, hit, -, -, -,
        // magic attack range, attack kind 0 (physical), -, dodge, camp 1 (attackable). An idle
        // ground's role is 8, which GameActor.updateAi gives no AI: its monsters don't strike,
        // as a strike ends the client's idle (GameScreen.monsterAttack)
        b.writeByte(80).writeByte(20).writeShort(60).writeShort(MONSTER_HP).writeByte(2).writeByte(r.dungeon >= IDLE_GROUNDS ? 8 : 0).writeByte(64);
        b.writeShort(MONSTER_ATTACK_MIN).writeShort(MONSTER_ATTACK_MAX).writeByte(0).writeByte(1).writeShort(MONSTER_DEFENSE)
                .writeShort(2).writeShort(10);
        b.writeByte(0).writeByte(0).writeByte(0).writeShort(0).writeShort(0).writeShort(0).writeByte(0).writeByte(0);
        b.writeByte(0).writeByte(1);
        // GameScreen.autoAttack: the map has monsters to fight (fire attacks, skills on the quick
        // keys): a copy's maps, the only ones where the client reports hits and kills
        // (flushBattleReports waits for battleState2, its copy id); elsewhere the wolves are the
        // scenery and fire only looks for hostile players (a duel's challenge). Then a byte the
        // client drops
        b.writeByte(r.dungeon != 0 ? 1 : 0).writeByte(0);
        // the PK game's arena has the fighters only
        int monsters = Pk.in(r) ? 0 : MONSTERS;
        b.writeByte(NPC_NAMES.length + monsters);
        for (int k = 0; k < NPC_NAMES.length; k++) {
            b.writeInt(npc(map, k)).writeString("").writeByte(2).writeShort(0).writeShort(0);
            b.writeByte(npcMark(r, map, k)).writeString(NPC_NAMES[k]);
        }
        for (int i = 0; i < monsters; i++) {
            b.writeInt(monster(map, i)).writeString("").writeByte(1).writeByte(MONSTER_KIND).writeByte(MONSTER_SPRITE);
            b.writeShort(MONSTER_PLACES[i][0]).writeShort(MONSTER_PLACES[i][1]);
        }
    }

    /** In a copy's fights: a dungeon, the castle or the PK arena; not an idle ground. */
    private static boolean fighting(Role r) {
        return r.dungeon != 0 && r.dungeon < IDLE_GROUNDS;
    }

    /** An NPC's mark (Unit.selectMode): 1 talk (request 140 op 0), 2 hand in a quest (op 2). */
    private static int npcMark(Role r, int map, int k) {
        if (map == TOWN && k == QUEST_NPC) {
            Role.Quest hunt = r.quest(QUEST_HUNT);
            return hunt != null && hunt.complete() ? 2 : 1;
        }
        return 1;
    }

    private void markQuestNpc(Session s, Wire out) {
        if (s.role.map == TOWN) {
            out.add(11).writeInt(npc(TOWN, QUEST_NPC)).writeByte(1).writeByte(npcMark(s.role, TOWN, QUEST_NPC));
        }
    }

    // ------------------------------------------------------------------ the world's requests

    private void world(Session s, int id, ByteBuffer in, Wire out) {
        Role r = s.role;
        switch (id) {
            case 8: // log out: the others lose the role; the client reads one byte, then goes back to its title
                leave(s);
                s.role = null;
                out.add(8).writeByte(0);
                return;
            case 10: { // view a player
                int uid = in.readInt();
                Role o = roles.get(Integer.valueOf(uid));
                if (o == r) {
                    ownStats(r, out);
                } else if (o != null) {
                    ByteBuffer b = out.add(10).writeInt(uid).writeString(o.name).writeByte(o.level).writeByte(o.job);
                    b.writeShort(o.hp).writeShort(o.mp).writeShort(10 + 2 * o.strength + worn(o, 6)).writeShort(5 + o.agility + worn(o, 4));
                    b.writeShort(o.intellect).writeShort(o.spirit).writeShort(o.agility).writeShort(o.strength);
                    b.writeShort(o.intellect).writeShort(o.spirit).writeShort(5).writeShort(0).writeString(o.avatar());
                    int n = 0;
                    for (Goods g : o.equipment) {
                        n += g == null ? 0 : 1;
                    }
                    b.writeByte(n);
                    for (Goods g : o.equipment) {
                        if (g != null) {
                            g.writeEquipped(b);
                        }
                    }
                } else {
                    out.add(200).writeByte(0);
                }
                return;
            }
            case 15: { // attribute points: strength, agility, intellect, spirit
                int[] add = {in.readShort(), in.readShort(), in.readShort(), in.readShort()};
                int sum = add[0] + add[1] + add[2] + add[3];
                if (add[0] < 0 || add[1] < 0 || add[2] < 0 || add[3] < 0) {
                    out.add(15).writeByte(3);
                } else if (sum > r.attrPoints) {
                    out.add(15).writeByte(1);
                } else {
                    r.strength += add[0];
                    r.agility += add[1];
                    r.intellect += add[2];
                    r.spirit += add[3];
                    r.attrPoints -= sum;
                    out.add(15).writeByte(0);
                    ownStats(r, out);
                }
                return;
            }
            case 16: { // skill upgrade: sort id, skill id
                int sort = in.readByte();
                int skill = in.readShort();
                if (sort < 0 || sort > 1 || skillId(r, sort) != skill) {
                    out.add(16).writeByte(5);
                } else if (r.skillLevels[sort] >= MAX_SKILL_LEVEL) {
                    out.add(16).writeByte(4);
                } else if (r.skillPoints <= 0) {
                    out.add(16).writeByte(1);
                } else {
                    r.skillPoints--;
                    r.skillLevels[sort]++;
                    out.add(16).writeByte(0).writeByte(r.skillPoints).writeByte(0).writeByte(sort).writeByte(r.skillLevels[sort])
                            .writeShort(skillPower(r, sort)).writeShort(1).writeShort(skillCost(r, sort));
                }
                return;
            }
            case 72: { // position; the others in the map get the new home position
                r.x = in.readShort();
                r.y = in.readShort();
                Wire moved = new Wire(false);
                moved.add(70).writeInt(r.uid).writeShort(r.x).writeShort(r.y);
                sendToMap(r.map, s, moved);
                social.positions(s, false);
                return;
            }
            case 73: { // battle reports (GameScreen.flushBattleReports, sent while battleState2 >= 0)
                int kind = in.readByte();
                if (kind == 0) { // the player's hit on a player (PK game): motion, uid, facing and jump
                    int motion = in.readByte();
                    int uid = in.readInt();
                    int b = in.readByte() & 0xff;
                    // the victim's client reads the jump in the high nibble, the facing in the low
                    pk.hit(s, uid, motion, (b & 15) << 4 | b >> 4, out);
                } else if (kind == 1) { // a skill's hit on a player: skill, uid, y, facing and jump
                    in.readShort();
                    pk.hit(s, in.readInt(), -1, 0, out);
                } else if (kind == 4) { // tower kills: uid, count
                    int n = in.readByte();
                    for (int i = 0; i < n; i++) {
                        killed(s, in.readInt(), in.readByte(), out);
                    }
                } else if (kind == 8) { // monsters killed (recordDeadMonster): uid, skill, last damage
                    int n = in.readByte();
                    for (int i = 0; i < n; i++) {
                        int uid = in.readShort() & 0xffff;
                        in.readShort();
                        in.readShort();
                        killed(s, uid, 1, out);
                    }
                } else if (kind == 5) { // monster hits on the player (countMonsterHit): uid, hits
                    int n = in.readByte();
                    for (int i = 0; i < n; i++) {
                        hit(s, in.readInt(), in.readByte(), out);
                    }
                }
                return;
            }
            case 76: { // walked into a door
                int uid = in.readInt();
                if (uid != door(r.map) || mapIndex(r.map) < 0) {
                    out.add(76).writeByte(101).writeString("此路不通");
                    return;
                }
                moveTo(s, MAPS[(mapIndex(r.map) + 1) % MAPS.length], START_X, START_Y, out);
                return;
            }
            case 80: // quick slot use
                useQuickSlot(s, in, out);
                return;
            case 81: { // quick slot layout
                int n = in.readByte();
                r.toolTypes = new int[n];
                r.toolIds = new int[n];
                for (int i = 0; i < n; i++) {
                    r.toolTypes[i] = in.readByte();
                    r.toolIds[i] = in.readInt();
                }
                return;
            }
            case 84: // revive: 0 in town, 1 with a revive stone, 2 for 100 gold
                revive(s, in.readByte(), out);
                return;
            case 85: { // world map of an area
                int area = in.readByte();
                if (area < 0) {
                    // opening the world map sends the short -1: the player's own area (every map is in area 0)
                    area = 0;
                }
                ByteBuffer b = out.add(85).writeByte(0).writeByte(area).writeByte(area == 0 ? MAPS.length : 0);
                for (int i = 0; area == 0 && i < MAPS.length; i++) {
                    b.writeShort(MAPS[i]).writeShort(30 + 40 * (i % 4)).writeShort(30 + 50 * (i / 4)).writeByte(1 + i % 4);
                    b.writeString(MAP_NAMES[i]).writeShort(1 + 5 * i).writeShort(0).writeShort(0).writeShort(0);
                }
                return;
            }
            case 117: // skip the intro, or back to town
                if (Pk.in(r)) {
                    // 无法切换地图 in a PK game
                    out.add(117).writeByte(1);
                    return;
                }
                r.firstLogin = false;
                out.add(117).writeByte(0);
                toTown(s, out);
                return;
            case 119: { // teleport with butterfly wings
                int map = in.readShort();
                Goods wings = r.stackOf(Goods.WINGS);
                if (wings == null) {
                    out.add(119).writeByte(1);
                } else if (mapIndex(map) < 0) {
                    out.add(119).writeByte(2);
                } else {
                    shop.take(r, wings, 1, out);
                    out.add(119).writeByte(0);
                    moveTo(s, map, START_X, START_Y, out);
                }
                return;
            }
            case 131: // chat channels shielded
                r.chatShield = in.readByte();
                return;
            case 140:
                talk(s, in.readInt(), in.readByte(), out);
                return;
            case 143: { // quest detail
                Role.Quest q = r.quest(in.readInt());
                if (q == null) {
                    out.add(143).writeByte(1);
                } else {
                    out.add(143).writeByte(0).writeString(q.title)
                            .writeString(q.text + (q.needed > 0 ? "|进度: " + q.done + "/" + q.needed : ""));
                }
                return;
            }
            case 144: { // delete a quest
                Role.Quest q = r.quest(in.readInt());
                if (q == null) {
                    out.add(144).writeByte(1);
                } else {
                    r.quests.remove(q);
                    out.add(144).writeByte(0);
                    missions(r, out);
                    markQuestNpc(s, out);
                }
                return;
            }
            case 150: // ranking kinds
                out.add(150).writeByte(2).writeByte(0).writeString("等级排行").writeByte(1).writeString("财富排行");
                return;
            case 151: // one ranking: "kind|count|page|name|value|uid|..."
                ranking(in.readByte(), out);
                return;
            case 152: // the dungeons a dungeon gate offers
                in.readInt();
                out.add(152).writeByte(1).writeInt(DUNGEON).writeByte(1).writeString("野狼洞").writeByte(10)
                        .writeString("消灭洞中的" + MONSTERS + "只野狼").writeByte(0);
                return;
            case 153: // enter a dungeon or an idle ground
                enterDungeon(s, in.readInt(), out);
                return;
            case 154: // leave the dungeon; not a PK game before its end (176)
                if (r.dungeon == 0 || Pk.in(r)) {
                    out.add(154).writeByte(1);
                } else {
                    leaveDungeon(s, out);
                }
                return;
            case 155: { // cards picked after a dungeon: each picked row pays 50 silver
                int picked = (in.readByte() != 0 ? 1 : 0) + (in.readByte() != 0 ? 1 : 0) + (in.readByte() != 0 ? 1 : 0);
                r.silver += 50 * picked;
                out.add(156).writeByte(0).writeString("银币x" + 50 * picked);
                currency(r, out);
                if (r.dungeon != 0) {
                    leaveDungeon(s, out);
                } else {
                    out.add(154).writeByte(1);
                }
                return;
            }
            case 157: { // a door inside a dungeon
                int uid = in.readInt();
                if (Pk.in(r)) {
                    // no way out of a PK game: 157 status 2 shows nothing
                    out.add(157).writeByte(2);
                } else if (uid != door(r.map)) {
                    out.add(157).writeByte(3);
                } else {
                    // a dungeon's or the castle's door leads out of it, to the town: only 154
                    // ends the client's copy state (copyMapId, the title's copy name)
                    out.add(157).writeByte(0);
                    leaveDungeon(s, out);
                }
                return;
            }
            case 158: { // enter the events screen's game (id 36)
                int game = in.readInt();
                if (game != PLUS_GAME || r.dungeon != 0) {
                    out.add(158).writeByte(1);
                } else {
                    r.dungeon = game;
                    r.kills = 0;
                    // the client names a map it entered as an instance only from reply 153 (GameScreen.copyMapName)
                    out.add(153).writeByte(0).writeInt(game).writeShort(1).writeString("我的城堡").writeByte(0).writeShort(r.fatigue);
                    out.add(158).writeByte(0).writeInt(game);
                    moveTo(s, 10, START_X, START_Y, out);
                }
                return;
            }
            case 160: // recharge card: channel, card, password, amount; nothing is ever paid here
                in.readByte();
                Wire.str(in);
                Wire.str(in);
                out.add(160).writeByte(1).writeString("充值卡未支付（" + in.readInt() + "元），请稍后再试");
                return;
            case 164: { // recharge card kinds and amounts
                ByteBuffer b = out.add(164).writeByte(2);
                String[] cards = {"移动充值卡", "联通充值卡"};
                for (int i = 0; i < cards.length; i++) {
                    b.writeByte(i + 1).writeString(cards[i]).writeByte(0).writeByte(3);
                    b.writeShort(10).writeString("10元").writeShort(30).writeString("30元").writeShort(50).writeString("50元");
                }
                return;
            }
            case 176: // the PK game's result screen is done
                pk.finish(s, out);
                return;
            case 177: // quick skill effect
            case 178: // anomaly and clock reports
                return;
            case 182: { // castle building window
                int building = in.readByte();
                out.add(182).writeByte(building).writeByte(r.castle[building]).writeInt(0).writeInt(0).writeByte(0)
                        .writeInt(metalFor(r, building)).writeShort(r.castle[building]);
                return;
            }
            case 184: { // upgrade a castle building with metal
                int building = in.readByte();
                if (r.metal < metalFor(r, building)) {
                    out.add(184).writeByte(1);
                } else {
                    r.metal -= metalFor(r, building);
                    r.castle[building]++;
                    out.add(184).writeByte(0);
                    out.add(183).writeByte(building).writeByte(r.castle[building]).writeInt(0).writeInt(0);
                }
                return;
            }
            case 185: { // the furnace turns equipment into metal
                Goods g = r.inBag(in.readInt());
                in.readByte();
                if (g == null || !g.isEquipment()) {
                    out.add(185).writeByte(2);
                } else {
                    r.bag.remove(g);
                    // what the furnace's list promises (BagScreen.openExchangeList): level and quality as the bag gives them
                    r.metal += (g.kind.level / 5 + 1) * (g.kind.quality + 1);
                    out.add(185).writeByte(0).writeInt(g.id).writeByte(0);
                }
                return;
            }
            case 186: // route to a map: one door per map on the way
                if (r.dungeon != 0) {
                    // none out of a copy (the client's own 副本内不能寻路; its accept dialog's
                    // 自动寻路 asks all the same): 0 legs, 无法寻路
                    in.readShort();
                    out.add(186).writeByte(0);
                    return;
                }
                route(r.map, in.readShort(), out);
                return;
            case 187: { // arena sign-up (0) or cancel (1)
                int op = in.readByte();
                int status;
                if (op == 0) {
                    status = r.level < 10 ? 7 : r.arena ? 2 : r.dungeon != 0 ? 6 : 0;
                    r.arena |= status == 0;
                } else {
                    status = r.arena ? 1 : 5;
                    r.arena = false;
                }
                out.add(187).writeByte(status);
                if (status == 0 && op == 0) {
                    // a second role signed up: both are paired and fight
                    s.send(out);
                    pk.signedUp(s);
                }
                return;
            }
            case 188: // exchange code: kind, code, account, password; no code is valid here
                in.readByte();
                out.add(188).writeByte(1).writeString("兑换码“" + Wire.str(in) + "”无效");
                return;
            case 189: { // daily sign-in
                int today = (int) (System.currentTimeMillis() / 86400000L);
                if (r.signedDay == today) {
                    out.add(189).writeByte(1);
                } else {
                    r.signedDays = r.signedDay == today - 1 ? r.signedDays + 1 : 1;
                    r.signedDay = today;
                    out.add(189).writeByte(0).writeShort(r.signedDays);
                }
                return;
            }
            case 190: // start idling
                in.readByte();
                out.add(190).writeByte(r.idleMinutes <= 0 ? 1 : r.dungeon != 0 ? 2 : 0);
                return;
            case 191: { // turn fatigue into idle minutes: 2 a point, as the client's preview and 挂机说明 say
                int amount = in.readShort();
                if (amount <= 0 || amount > r.fatigue) {
                    out.add(191).writeByte(1);
                } else if (r.idleMinutes + 2 * amount > 720) {
                    out.add(191).writeByte(2);
                } else {
                    r.fatigue -= amount;
                    r.idleMinutes += 2 * amount;
                    out.add(191).writeByte(0).writeShort(r.fatigue).writeShort(r.idleMinutes);
                }
                return;
            }
            default:
                System.err.println("world stand-in: request " + id + " not answered");
        }
    }

    private static int metalFor(Role r, int building) {
        return 100 * r.castle[building];
    }

    private void route(int from, int to, Wire out) {
        int a = mapIndex(from), b = mapIndex(to);
        if (a < 0 || b < 0 || a == b) {
            out.add(186).writeByte(0);
            return;
        }
        List<Integer> points = new ArrayList<Integer>();
        for (int i = a; i != b; i = (i + 1) % MAPS.length) {
            points.add(Integer.valueOf(MAPS[(i + 1) % MAPS.length] << 16 | door(MAPS[i])));
        }
        ByteBuffer w = out.add(186).writeByte(points.size());
        for (Integer p : points) {
            w.writeInt(p.intValue());
        }
    }

    private void ranking(int kind, Wire out) {
        List<Role> list = new ArrayList<Role>(roles.values());
        final boolean wealth = kind == 1;
        Collections.sort(list, new Comparator<Role>() {
            public int compare(Role a, Role b) {
                return wealth ? b.gold + b.silver - a.gold - a.silver : b.level - a.level;
            }
        });
        int n = Math.min(10, list.size());
        // GameScreen.onRankings reads kind (the page's title), count, page
        StringBuffer text = new StringBuffer().append(kind).append('|').append(n).append('|').append(1);
        for (int i = 0; i < n; i++) {
            Role r = list.get(i);
            text.append('|').append(r.name).append('|').append(wealth ? (r.gold + r.silver) + "" : "Lv." + r.level)
                    .append('|').append(r.uid);
        }
        out.add(151).writeString(text.toString());
    }

    // ------------------------------------------------------------------ NPCs and quests

    private void talk(Session s, int uid, int op, Wire out) {
        Role r = s.role;
        int k = uid - npc(r.map, 0);
        if (k < 0 || k >= NPC_NAMES.length) {
            out.add(140).writeByte(op).writeByte(4);
            return;
        }
        if (k != QUEST_NPC) {
            // op 0: the NPC's screen opens through its scene script (opcode 27 screen, 20 end).
            // The 村长 stands in every map's NPC row (野狼洞's too): his screen 0 asks 是否接受任务？
            // and its 是 sends op 1, which only his quest answers (BagScreen waits in its state 1
            // for a 140 of op 1 and holds the scene till then)
            npcDialog(out.add(140).writeByte(0).writeByte(0), k, "你好，有什么需要吗？", new byte[][] {{27, (byte) NPC_SCREENS[k], 20}});
            Role.Quest errand = r.quest(QUEST_SMITH);
            if (k == SMITH && r.map == TOWN && errand != null) {
                r.quests.remove(errand);
                missions(r, out);
            }
            return;
        }
        Role.Quest hunt = r.quest(QUEST_HUNT);
        if (op == 0) {
            if (hunt != null) {
                out.add(130).writeByte(6).writeInt(uid).writeString(NPC_NAMES[k]).writeString("讨伐野狼: " + hunt.done + "/" + hunt.needed)
                        .writeByte(0).writeByte(0);
                out.add(140).writeByte(0).writeByte(1);
            } else {
                npcDialog(out.add(140).writeByte(0).writeByte(0), k, "野狼洞里的野狼在作乱，你能帮忙吗？", new byte[][] {{27, 0, 20}});
            }
        } else if (op == 1) { // accept
            if (hunt != null) {
                out.add(140).writeByte(1).writeByte(1);
                return;
            }
            Role.Quest visit = r.quest(QUEST_VISIT);
            if (visit != null) {
                r.quests.remove(visit);
            }
            // the wolves are fought in the dungeon 野狼洞 (the only maps that fight, see mapRecord);
            // 自动寻路 leads to its gate in the town
            r.quests.add(new Role.Quest(QUEST_HUNT, "讨伐野狼", "到野狼洞（新手村东边的副本入口）消灭" + MONSTERS + "只野狼，然后回来找村长。",
                    TOWN, GATE, MONSTERS));
            out.add(140).writeByte(1).writeByte(0).writeShort(TOWN).writeShort(GATE);
            missions(r, out);
        } else if (op == 2) { // hand in
            if (hunt == null || !hunt.complete()) {
                out.add(140).writeByte(2).writeByte(4);
                return;
            }
            r.quests.remove(hunt);
            r.silver += 100;
            npcDialog(out.add(140).writeByte(2).writeByte(0), k, "做得好！这是你的报酬。", new byte[][] {{20}, {20}, {20}});
            gainExp(s, 50, out);
            out.add(12).writeByte(1).writeInt(r.silver);
            missions(r, out);
            markQuestNpc(s, out);
        } else {
            out.add(140).writeByte(op).writeByte(4);
        }
    }

    /** The NPC dialog block of reply 140 (GameScreen.handleNpcTaskInit): launch mode, name, lines, scripts. */
    private static void npcDialog(ByteBuffer b, int k, String line, byte[][] scripts) {
        b.writeInt(0).writeString(NPC_NAMES[k]).writeByte(1).writeString(line).writeShort(0).writeByte(scripts.length);
        for (byte[] script : scripts) {
            b.writeByte(script.length);
            for (byte op : script) {
                b.writeByte(op);
            }
        }
    }

    /**
     * A monster killed (report 73 kind 8, or 4 for towers): its death to the map (66, which takes it
     * off the client's scene), experience and a drop, quest progress, the dungeon's tally, a respawn
     * later.
     */
    private void killed(Session s, final int uid, int count, Wire out) {
        final Role r = s.role;
        final int map = r.map;
        int i = uid - monster(map, 0);
        if (i < 0 || i >= MONSTERS) {
            return;
        }
        Wire death = new Wire(false);
        death.add(66).writeInt(uid);
        sendToMap(map, null, death);
        gainExp(s, KILL_EXP * Math.max(1, count), out);
        wear(r, true, 1, out);
        if (r.fits(DROP, 1)) {
            // picked up: reply 19 as a new item, whose tip is the client's 获得:name
            shop.give(r, DROP, 1, out);
        } else {
            // 拾取物品失败
            out.add(156).writeByte(1);
        }
        Role.Quest hunt = r.quest(QUEST_HUNT);
        if (hunt != null && r.dungeon == DUNGEON && !hunt.complete()) {
            hunt.done = Math.min(hunt.needed, hunt.done + Math.max(1, count));
            missions(r, out);
            if (hunt.complete()) {
                markQuestNpc(s, out);
            }
        }
        if (fighting(r) && ++r.kills == MONSTERS) {
            // every monster of the dungeon is dead: its result screen (reply 155)
            // the tally's [7] is the experience it gives (its tip 评价奖励N经验)
            gainExp(s, DUNGEON_EXP, out);
            ByteBuffer b = out.add(155).writeByte(0).writeShort(50).writeShort(0).writeShort(MONSTERS).writeShort(0);
            b.writeByte(0).writeByte(0).writeByte(0).writeShort(DUNGEON_EXP).writeShort(0);
            b.writeByte(0).writeString("银币x50").writeByte(0).writeByte(0).writeString("银币x50").writeByte(1);
            b.writeByte(0).writeString("银币x50").writeByte(2);
        }
        if (fighting(r)) {
            // a dungeon's monsters stay dead; an idle ground's come back
            return;
        }
        final int x = MONSTER_PLACES[i][0], y = MONSTER_PLACES[i][1];
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (World.this) {
                    Wire born = new Wire(false);
                    born.add(67).writeInt(uid).writeShort(x).writeShort(y).writeByte(MONSTER_KIND).writeByte(MONSTER_SPRITE);
                    sendToMap(map, null, born);
                }
            }
        }, 10000);
    }

    /** Hits of a monster on the role (report 73 kind 5): its hp (11 code 15), at 0 its death (66). */
    private void hit(Session s, int uid, int hits, Wire out) {
        Role r = s.role;
        int i = uid - monster(r.map, 0);
        if (i < 0 || i >= MONSTERS || r.hp <= 0) {
            return;
        }
        for (int k = 0; k < hits; k++) {
            int attack = MONSTER_ATTACK_MIN + random.nextInt(MONSTER_ATTACK_MAX - MONSTER_ATTACK_MIN + 1);
            r.hp -= Math.max(1, attack - defense(r));
        }
        r.hp = Math.max(0, r.hp);
        wear(r, false, hits, out);
        out.add(11).writeInt(r.uid).writeByte(15).writeShort(r.hp);
        if (r.hp == 0) {
            // the client's 66 for its own player opens the revive screen (request 84)
            Wire death = new Wire(false);
            death.add(66).writeInt(r.uid);
            sendToMap(r.map, s, death);
            out.add(66).writeInt(r.uid);
        }
    }

    /**
     * Fights wear the equipment: a kill takes a point of durability off the weapon, each monster hit
     * one off every other piece worn, down to 0, where a piece gives nothing (worn) and the client
     * marks it (drawSlot) until 修理 mends it. Each change goes as reply 19, and the stats when a
     * piece gives out.
     */
    private void wear(Role r, boolean weapon, int points, Wire out) {
        boolean spent = false;
        for (Goods g : r.equipment) {
            if (g != null && g.durability > 0 && (g.kind.part == Goods.SWORD.part) == weapon) {
                g.durability = Math.max(0, g.durability - points);
                spent |= g.durability == 0;
                Shop.changed(g, out);
            }
        }
        if (spent) {
            ownStats(r, out);
        }
    }

    /** The experience a level needs to the next. */
    private static int expNeeded(int level) {
        return 50 * level;
    }

    /** The experience bar (GameScreen.barFill): percent of the level's need. */
    private static int expPercent(Role r) {
        return r.exp * 100 / expNeeded(r.level);
    }

    /**
     * Experience (11 code 17, its tip 获得N点经验); past the level's need a level-up: 11 code 10 with
     * the level to the map (its effect), three attribute points and a skill point, health and mana
     * full (10, the role's stats); then the bar (11 code 6).
     */
    private void gainExp(Session s, int amount, Wire out) {
        Role r = s.role;
        r.exp += amount;
        out.add(11).writeInt(r.uid).writeByte(17).writeShort(amount);
        boolean up = false;
        while (r.exp >= expNeeded(r.level)) {
            r.exp -= expNeeded(r.level);
            r.levelUp();
            up = true;
        }
        if (up) {
            r.hp = r.maxHp;
            r.mp = r.maxMp;
            Wire level = new Wire(false);
            level.add(11).writeInt(r.uid).writeByte(10).writeByte(r.level);
            sendToMap(r.map, s, level);
            out.add(11).writeInt(r.uid).writeByte(10).writeByte(r.level);
            ownStats(r, out);
        }
        out.add(11).writeInt(r.uid).writeByte(6).writeByte(expPercent(r));
    }

    private void enterDungeon(Session s, int id, Wire out) {
        Role r = s.role;
        int map = id == DUNGEON ? 5 : id >= IDLE_GROUNDS && id < IDLE_GROUNDS + 3 ? 9 : -1;
        if (map < 0) {
            out.add(153).writeByte(1);
        } else if (r.dungeon != 0) {
            out.add(153).writeByte(6);
        } else if (r.fatigue < 10) {
            out.add(153).writeByte(14);
        } else {
            r.fatigue -= 10;
            r.dungeon = id;
            r.kills = 0;
            out.add(153).writeByte(0).writeInt(id).writeShort(1).writeString(id == DUNGEON ? "野狼洞" : "挂机场")
                    .writeByte(0).writeShort(r.fatigue);
            moveTo(s, map, START_X, START_Y, out);
        }
    }

    void leaveDungeon(Session s, Wire out) {
        s.role.dungeon = 0;
        out.add(154).writeByte(0);
        moveTo(s, TOWN, START_X, START_Y, out);
    }

    /** Back to town; from a dungeon that is leaving it (154: the client's copy state ends). */
    private void toTown(Session s, Wire out) {
        if (s.role.dungeon != 0) {
            leaveDungeon(s, out);
        } else {
            moveTo(s, TOWN, START_X, START_Y, out);
        }
    }

    // ------------------------------------------------------------------ quick slots and revive

    private void useQuickSlot(Session s, ByteBuffer in, Wire out) {
        Role r = s.role;
        int head = in.readByte();
        if ((head >> 4 & 15) == 0) { // an item: its kind (the bag's 快捷键 binds Item.slotIndex), player
            Goods g = r.firstOfKind(in.readInt());
            if (g == null) {
                out.add(80).writeByte(head).writeByte(21);
            } else if (g.kind.hp == 0 && g.kind.mp == 0) {
                out.add(80).writeByte(head).writeByte(22);
            } else {
                // the client takes one off the slot itself
                g.count--;
                if (g.count <= 0) {
                    r.bag.remove(g);
                }
                out.add(80).writeByte(head).writeByte(0).writeShort(3).writeInt(g.id);
                shop.heal(r, g.kind, out);
            }
        } else { // a skill
            int flags = in.readByte();
            if ((flags & 0x80) != 0) {
                in.readInt();
            }
            out.add(80).writeByte(head).writeByte(0).writeShort(2);
        }
    }

    private void revive(Session s, int mode, Wire out) {
        Role r = s.role;
        if (mode == 1 && r.stackOf(Goods.REVIVE_STONE) == null || mode == 2 && r.gold < 100) {
            out.add(84).writeByte(mode).writeByte(0);
            return;
        }
        r.hp = r.maxHp;
        if (mode == 1) {
            // reply 84 {1, 1} takes one stone off the client's bag itself
            Goods stone = r.stackOf(Goods.REVIVE_STONE);
            if (--stone.count <= 0) {
                r.bag.remove(stone);
            }
        } else if (mode == 2) {
            r.gold -= 100;
        }
        out.add(84).writeByte(mode).writeByte(1);
        out.add(11).writeInt(r.uid).writeByte(15).writeShort(r.hp);
        if (mode == 0) {
            toTown(s, out);
        } else {
            if (mode == 2) {
                currency(r, out);
            }
            out.add(67).writeInt(r.uid).writeShort(r.x).writeShort(r.y);
            // the others in the map see the role stand up again
            Wire up = new Wire(false);
            up.add(67).writeInt(r.uid).writeShort(r.x).writeShort(r.y);
            sendToMap(r.map, s, up);
        }
    }
}
