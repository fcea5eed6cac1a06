/*
 * Part of the world stand-in (the game's socket server): one role (character) of an account and
 * what the world keeps of it in memory: place, level, money, bag, equipment, warehouse, quests,
 * friends and the rest the client reads back.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Role {
    /** Bag size; the client's bag array has 30 slots. */
    static final int BAG = 30, WAREHOUSE = 27, CONSIGN = 9, EQUIP_SLOTS = 11;

    /** A quest the role holds (an entry of reply 141). */
    static final class Quest {
        final int id;
        final String title, text;
        final int map, target, needed;
        int done;

        Quest(int id, String title, String text, int map, int target, int needed) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.map = map;
            this.target = target;
            this.needed = needed;
        }

        boolean complete() {
            return done >= needed;
        }
    }

    final int uid;
    final String account;
    final int slot;
    final String name;
    /** Class 0..3 (sprite and skills_<job+1>.png), gender 0..2. */
    final int job, gender;
    int level = 1, exp;
    int gold = 1000, silver = 500, coupon, energy = 100;
    int hp = 120, maxHp = 120, mp = 60, maxMp = 60;
    int strength = 5, agility = 5, intellect = 5, spirit = 5;
    int attrPoints = 5, skillPoints = 3;
    int[] skillLevels = {1, 1};
    int map = World.TOWN, x = World.START_X, y = World.START_Y;
    boolean firstLogin = true;
    /** The dungeon (or event game) the role is in, 0 for none, and the monsters killed there. */
    int dungeon, kills;
    final List<Goods> bag = new ArrayList<Goods>();
    final Goods[] equipment = new Goods[EQUIP_SLOTS];
    final List<Goods> warehouse = new ArrayList<Goods>();
    final List<Goods> consigned = new ArrayList<Goods>();
    final List<Quest> quests = new ArrayList<Quest>();
    final Set<Integer> friends = new LinkedHashSet<Integer>();
    int guild, guildRank;
    int[] toolTypes = new int[0], toolIds = new int[0];
    int chatShield;
    int signedDay = -1, signedDays;
    int idleMinutes = 60, fatigue = 100;
    boolean arena;
    /** Castle building levels; the smithy (3) starts at 10, where all five of its screens open. */
    int[] castle = {1, 1, 1, 10, 1, 1};
    int metal;

    Role(int uid, String account, int slot, String name, int job, int gender) {
        this.uid = uid;
        this.account = account;
        this.slot = slot;
        this.name = name;
        this.job = job;
        this.gender = gender;
    }

    /** One level up: three attribute points, a skill point, more health and mana (not refilled). */
    void levelUp() {
        level++;
        attrPoints += 3;
        skillPoints++;
        maxHp += 20;
        maxMp += 10;
    }

    /** The 14 look values of the avatar string (ids of worn parts, -1 none; [11] gender). */
    String avatar() {
        return "0,-1,-1,-1,-1,-1,-1,-1,-1,-1,0," + gender + ",-1,-1";
    }

    Goods inBag(int id) {
        for (Goods g : bag) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** The first bag item of a kind (the kind's id, which the client's quick slots hold), or null. */
    Goods firstOfKind(int kindId) {
        for (Goods g : bag) {
            if (g.kind.id == kindId) {
                return g;
            }
        }
        return null;
    }

    /** The bag stack of a kind, or null. */
    Goods stackOf(Goods.Kind kind) {
        if (kind.type == Goods.EQUIPMENT) {
            return null;
        }
        for (Goods g : bag) {
            if (g.kind == kind) {
                return g;
            }
        }
        return null;
    }

    int equippedSlot(int id) {
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] != null && equipment[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /** An item of the bag or the equipment. */
    Goods owned(int id) {
        Goods g = inBag(id);
        int slot = equippedSlot(id);
        return g != null ? g : slot >= 0 ? equipment[slot] : null;
    }

    /** Whether count items of a kind fit into the bag. */
    boolean fits(Goods.Kind kind, int count) {
        if (stackOf(kind) != null) {
            return stackOf(kind).count + count <= 255;
        }
        return bag.size() + (kind.type == Goods.EQUIPMENT ? count : 1) <= BAG;
    }

    Quest quest(int id) {
        for (Quest q : quests) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    int money(int currency) {
        return currency == 0 ? gold : silver;
    }

    void pay(int currency, int amount) {
        if (currency == 0) {
            gold -= amount;
        } else {
            silver -= amount;
        }
    }
}
