/*
 * Part of the world stand-in (the game's socket server): the item requests. Bag and equipment
 * (20, 21 use or equip, 14 unequip, 22 detail, 23 discard, 26 compose), the NPC shops and the mall
 * (27 list, 28 detail, 29 buy: money to an item), selling (30, 31: the item back to silver),
 * warehouse and consignment (20, 42, 50, 51), and the smithy (24/25 enhance, 40/41 repair, 43/44
 * craft, 45 drill, 46/49 inlay, 169 refine, 173/174 restore). Each answer is computed from the
 * request and the role's items; the item layouts are in Goods.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.ByteBuffer;

final class Shop {
    /** Shop 0 (the weapon seller's screen) sells for gold, shop 1 (the grocer's) for silver. */
    static final Goods.Kind[][] SHELVES = {
        {Goods.SWORD, Goods.ARMOUR, Goods.HELMET},
        {Goods.RED_POTION, Goods.BLUE_POTION, Goods.ORE, Goods.DRILL},
    };
    static {
        // the grocer sells every ore grade after his own wares
        Goods.Kind[] grocer = SHELVES[1];
        SHELVES[1] = new Goods.Kind[grocer.length + Goods.ORES.length - 1];
        System.arraycopy(grocer, 0, SHELVES[1], 0, grocer.length);
        System.arraycopy(Goods.ORES, 1, SHELVES[1], grocer.length, Goods.ORES.length - 1);
    }
    static final int[] SHELF_CURRENCY = {0, 1};
    /** The mall's categories (sent in the login block), selling for gold. */
    static final int[] MALL = {10, 11};
    static final String[] MALL_NAMES = {"热卖", "药品"};
    static final Goods.Kind[][] MALL_SHELVES = {
        {Goods.GEM, Goods.WINGS, Goods.REVIVE_STONE},
        {Goods.RED_POTION, Goods.BLUE_POTION},
    };
    static final int ORES_PER_FINE_IRON = 5, ORES_PER_SWORD = 3, CRAFT_PRICE = 200, REFINE_PRICE = 10;
    static final int MAX_ENHANCE = 15, MAX_HOLES = 3, MARKET_PAGE = 8;
    /**
     * The client's 强化说明: from +BREAK_FROM a failed enhance without a guard item (精铁) breaks the
     * item (durability -1, level 0); any other failure takes 0 to 2 levels off.
     */
    static final int BREAK_FROM = 5;
    /** A consignment's fee, the confirm text's 5% of the price. */
    static final int CONSIGN_FEE_PERCENT = 5;

    private final Random random = new Random();

    private final World world;

    Shop(World world) {
        this.world = world;
    }

    /** Answers an item request; false if the id is not one. */
    boolean handle(Session s, int id, ByteBuffer in, Wire out) {
        Role r = s.role;
        switch (id) {
            case 14: { // unequip
                int slot = r.equippedSlot(in.readInt());
                if (slot < 0) {
                    out.add(14).writeByte(3);
                } else if (r.bag.size() >= Role.BAG) {
                    out.add(14).writeByte(2);
                } else {
                    r.bag.add(r.equipment[slot]);
                    r.equipment[slot] = null;
                    out.add(14).writeByte(0).writeByte(slot);
                    world.ownStats(r, out);
                }
                return true;
            }
            case 20: { // bag (0), warehouse (1), consignment (2)
                int kind = in.readByte();
                if (kind == 0) {
                    bag(r, out);
                } else {
                    List<Goods> list = kind == 1 ? r.warehouse : r.consigned;
                    ByteBuffer b = out.add(20).writeByte(kind).writeByte(kind == 1 ? Role.WAREHOUSE : Role.CONSIGN).writeByte(list.size());
                    for (Goods g : list) {
                        g.writeStored(b, kind == 2);
                    }
                }
                return true;
            }
            case 21: // use or equip
                use(r, in.readInt(), out);
                return true;
            case 22: { // detail: 0 own, 1 warehouse, 2 consignment, -1 an item shown in chat
                int mode = in.readByte();
                int itemId = in.readInt();
                Goods g = null;
                if (mode == 0) {
                    g = r.owned(itemId);
                } else if (mode == 1) {
                    g = find(r.warehouse, itemId);
                } else if (mode == 2) {
                    g = consigned(itemId);
                } else {
                    Role sender = world.roles.get(Integer.valueOf(in.readInt()));
                    g = sender == null ? null : sender.owned(itemId);
                }
                if (g == null) {
                    out.add(200).writeByte(0);
                } else {
                    g.writeDetail(out.add(28));
                }
                return true;
            }
            case 23: { // discard: 0, item, count
                in.readByte();
                Goods g = r.inBag(in.readInt());
                int count = in.readByte() & 0xff;
                if (g == null || count <= 0 || count > g.count) {
                    out.add(23).writeByte(1);
                } else {
                    drop(r, g, count);
                    out.add(23).writeByte(0).writeByte(0).writeInt(g.id).writeByte(g.count);
                }
                return true;
            }
            case 24: // the enhance screen's lists
                enhanceLists(r, out);
                return true;
            case 25: // enhance: equipment, ore, special material
                enhance(r, in.readInt(), in.readInt(), in.readInt(), out);
                return true;
            case 26: { // compose: 0, item, all (1) or one (0); ore into fine iron
                in.readByte();
                Goods g = r.inBag(in.readInt());
                boolean all = in.readByte() == 1;
                if (g == null) {
                    out.add(26).writeByte(4);
                } else if (g.kind != Goods.ORE) {
                    out.add(26).writeByte(1);
                } else if (g.count < ORES_PER_FINE_IRON) {
                    out.add(26).writeByte(2);
                } else if (!r.fits(Goods.FINE_IRON, 1)) {
                    out.add(26).writeByte(3);
                } else {
                    int made = all ? g.count / ORES_PER_FINE_IRON : 1;
                    drop(r, g, made * ORES_PER_FINE_IRON);
                    give(r, Goods.FINE_IRON, made, out);
                    out.add(26).writeByte(0).writeInt(g.id).writeByte(g.count);
                }
                return true;
            }
            case 27: { // a shop's or a mall category's list
                int shop = in.readByte();
                Goods.Kind[] shelf = shelf(shop);
                ByteBuffer b = out.add(27).writeByte(shop).writeByte(currency(shop));
                b.writeByte(shelf == null ? 0 : shelf.length);
                for (int i = 0; shelf != null && i < shelf.length; i++) {
                    Goods.writeShopEntry(b, shelf[i]);
                }
                return true;
            }
            case 28: { // detail of a shop entry (a catalog id)
                Goods.Kind k = Goods.kind(in.readInt());
                if (k == null) {
                    out.add(200).writeByte(0);
                } else {
                    Goods.writeDetail(out.add(28), k, k.type == Goods.EQUIPMENT ? k.text : "", 0, 0, Goods.MAX_DURABILITY);
                }
                return true;
            }
            case 29: // buy: shop, catalog id, count
                buy(r, in.readByte(), in.readInt(), in.readByte() & 0xff, out);
                return true;
            case 30: { // what the bag can sell
                ByteBuffer b = out.add(30).writeByte(r.bag.size());
                for (Goods g : r.bag) {
                    g.writeForSale(b);
                }
                return true;
            }
            case 31: { // sell: item, count; a shop pays silver
                Goods g = r.inBag(in.readInt());
                int count = in.readByte() & 0xff;
                if (g == null) {
                    out.add(31).writeByte(2);
                } else if (count <= 0 || count > g.count) {
                    out.add(31).writeByte(1);
                } else {
                    r.silver += g.sellPrice() * count;
                    drop(r, g, count);
                    out.add(31).writeByte(0).writeInt(g.id).writeByte(g.count);
                    out.add(12).writeByte(1).writeInt(r.silver);
                }
                return true;
            }
            case 40: { // repair list: the equipment worn and in the bag
                List<Goods> gear = gear(r);
                ByteBuffer b = out.add(40).writeByte(gear.size());
                for (Goods g : gear) {
                    b.writeInt(g.id).writeByte(g.kind.icon).writeByte(g.kind.quality).writeString(g.kind.name);
                    b.writeByte(g.holes << 4 | g.enhance).writeByte(g.durability).writeByte(Goods.MAX_DURABILITY).writeInt(repairPrice(g));
                }
                return true;
            }
            case 41: { // repair one item, or all (-1)
                int itemId = in.readInt();
                List<Goods> gear = gear(r);
                if (itemId != -1) {
                    Goods g = r.owned(itemId);
                    gear.clear();
                    if (g != null && g.isEquipment() && g.durability >= 0) {
                        gear.add(g);
                    }
                }
                int price = 0;
                for (Goods g : gear) {
                    price += repairPrice(g);
                }
                if (gear.isEmpty()) {
                    out.add(41).writeByte(1);
                } else if (price > r.silver) {
                    out.add(41).writeByte(2);
                } else {
                    r.silver -= price;
                    for (Goods g : gear) {
                        if (g.durability >= 0) {
                            g.durability = Goods.MAX_DURABILITY;
                        }
                    }
                    out.add(41).writeByte(0).writeInt(itemId);
                    out.add(12).writeByte(1).writeInt(r.silver);
                    // the bag and equipment slots' copies, and the stats a worn-out piece gives again
                    for (Goods g : gear) {
                        changed(g, out);
                    }
                    world.ownStats(r, out);
                }
                return true;
            }
            case 42: // warehouse and consignment moves
                move(r, in.readByte() & 0xff, in.readInt(), in.readByte() & 0xff, in.readInt(), out);
                return true;
            case 43: { // craft list: the ore stacks, each a recipe for a fine sword
                List<Goods> ores = new ArrayList<Goods>();
                for (Goods g : r.bag) {
                    if (g.kind == Goods.ORE) {
                        ores.add(g);
                    }
                }
                ByteBuffer b = out.add(43).writeByte(ores.size()).writeByte(Goods.ORE.icon);
                for (Goods g : ores) {
                    b.writeInt(g.id).writeByte(g.count).writeString(Goods.FINE_SWORD.name).writeInt(CRAFT_PRICE);
                    b.writeString("需要" + ORES_PER_SWORD + "个" + Goods.ORE.name + "和" + CRAFT_PRICE + "银币");
                }
                return true;
            }
            case 44: { // craft
                Goods g = r.inBag(in.readInt());
                if (g == null || g.kind != Goods.ORE) {
                    out.add(44).writeByte(4);
                } else if (r.silver < CRAFT_PRICE) {
                    out.add(44).writeByte(1);
                } else if (g.count < ORES_PER_SWORD) {
                    out.add(44).writeByte(2);
                } else if (!r.fits(Goods.FINE_SWORD, 1)) {
                    out.add(44).writeByte(3);
                } else {
                    r.silver -= CRAFT_PRICE;
                    drop(r, g, ORES_PER_SWORD);
                    give(r, Goods.FINE_SWORD, 1, out);
                    out.add(44).writeByte(0).writeInt(g.id).writeByte(g.count);
                    out.add(12).writeByte(1).writeInt(r.silver);
                }
                return true;
            }
            case 45: { // drill a hole: 0, equipment
                in.readByte();
                Goods g = r.owned(in.readInt());
                Goods drill = r.stackOf(Goods.DRILL);
                if (g == null) {
                    out.add(45).writeByte(5);
                } else if (!g.isEquipment()) {
                    out.add(45).writeByte(1);
                } else if (g.holes >= MAX_HOLES) {
                    out.add(45).writeByte(2);
                } else if (drill == null) {
                    out.add(45).writeByte(3);
                } else {
                    g.holes++;
                    drop(r, drill, 1);
                    out.add(45).writeByte(0).writeInt(drill.id).writeByte(drill.count);
                    changed(g, out);
                }
                return true;
            }
            case 46: { // inlay lists: equipment with a free hole, the gems
                List<Goods> gear = new ArrayList<Goods>();
                for (Goods g : gear(r)) {
                    if (g.holes > g.gems) {
                        gear.add(g);
                    }
                }
                ByteBuffer b = out.add(46).writeByte(gear.size());
                for (Goods g : gear) {
                    b.writeInt(g.id).writeString(g.kind.name).writeByte(g.kind.icon).writeByte(g.kind.quality);
                    b.writeByte(Math.min(g.durability, Goods.MAX_DURABILITY) << 4 | g.holes << 2 | g.gems).writeString(g.effects);
                }
                List<Goods> gems = new ArrayList<Goods>();
                for (Goods g : r.bag) {
                    if (g.kind == Goods.GEM) {
                        gems.add(g);
                    }
                }
                b.writeByte(gems.size());
                for (Goods g : gems) {
                    b.writeInt(g.id).writeByte(g.kind.icon).writeString(g.kind.name).writeByte(g.count);
                }
                return true;
            }
            case 49: { // inlay: equipment, gem; a gem adds 5 attack
                Goods g = r.owned(in.readInt());
                Goods gem = r.inBag(in.readInt());
                if (g == null) {
                    out.add(49).writeByte(1);
                } else if (gem == null || gem.kind != Goods.GEM) {
                    out.add(49).writeByte(2);
                } else if (!g.isEquipment()) {
                    out.add(49).writeByte(4);
                } else if (g.gems >= g.holes) {
                    out.add(49).writeByte(3);
                } else {
                    g.gems++;
                    g.effects = g.effects + ";6,5";
                    drop(r, gem, 1);
                    out.add(49).writeByte(0).writeInt(gem.id).writeByte(gem.count);
                    changed(g, out);
                }
                return true;
            }
            case 50: // consignment market page: 6 filters, page
                market(r, in, out);
                return true;
            case 51: // buy on the consignment market
                buyConsigned(r, in.readInt(), out);
                return true;
            case 169: { // refine: every bonus +2, for gold
                Goods g = r.owned(in.readInt());
                if (g == null || !g.isEquipment()) {
                    out.add(169).writeByte(1);
                } else if (r.gold < REFINE_PRICE) {
                    out.add(169).writeByte(2);
                } else {
                    String before = g.effects;
                    StringBuffer after = new StringBuffer();
                    for (String e : before.split(";")) {
                        String[] tv = e.split(",");
                        after.append(after.length() > 0 ? ";" : "").append(tv[0]).append(',').append(Integer.parseInt(tv[1]) + 2);
                    }
                    g.effects = after.toString();
                    r.gold -= REFINE_PRICE;
                    out.add(169).writeByte(0).writeString(before).writeString(g.effects);
                    out.add(12).writeByte(0).writeInt(r.gold);
                    changed(g, out);
                }
                return true;
            }
            case 173: { // restore list: equipment broken by enhancing
                List<Goods> broken = new ArrayList<Goods>();
                for (Goods g : gear(r)) {
                    if (g.durability < 0) {
                        broken.add(g);
                    }
                }
                ByteBuffer b = out.add(173).writeByte(broken.size());
                for (Goods g : broken) {
                    b.writeInt(g.id).writeByte(g.kind.icon).writeByte(g.kind.quality).writeString(g.kind.name);
                    b.writeByte(g.holes << 4 | g.enhance).writeByte(g.durability).writeByte(Goods.MAX_DURABILITY).writeInt(REFINE_PRICE);
                }
                return true;
            }
            case 174: { // restore
                Goods g = r.owned(in.readInt());
                if (g == null || g.durability >= 0) {
                    out.add(174).writeByte(1);
                } else if (r.gold < REFINE_PRICE) {
                    out.add(174).writeByte(2);
                } else {
                    r.gold -= REFINE_PRICE;
                    g.durability = 1;
                    out.add(174).writeByte(0).writeInt(g.id);
                    out.add(12).writeByte(0).writeInt(r.gold);
                    // the bag or equipment slot's copy, and the stats a worn one gives again
                    changed(g, out);
                    world.ownStats(r, out);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Reply 20 type 0: the bag. */
    void bag(Role r, Wire out) {
        ByteBuffer b = out.add(20).writeByte(0).writeByte(Role.BAG).writeByte(r.bag.size());
        for (Goods g : r.bag) {
            g.writeBag(b);
        }
    }

    /** Takes count items of a bag stack (the stack leaves the bag at 0). */
    static void drop(Role r, Goods g, int count) {
        g.count -= count;
        if (g.count <= 0) {
            g.count = 0;
            r.bag.remove(g);
        }
    }

    /** Takes items of a bag stack and tells the client the count left (reply 32). */
    void take(Role r, Goods g, int count, Wire out) {
        drop(r, g, count);
        out.add(32).writeByte(0).writeInt(g.id).writeByte(g.count);
    }

    /** Puts items of a kind into the bag and tells the client (reply 19, new item or new count). */
    void give(Role r, Goods.Kind kind, int count, Wire out) {
        Goods stack = r.stackOf(kind);
        if (stack != null) {
            stack.count += count;
            stack.writeUpdate(out.add(19), true);
        } else if (kind.type == Goods.EQUIPMENT) {
            for (int i = 0; i < count; i++) {
                Goods g = world.newGoods(kind, 1);
                r.bag.add(g);
                g.writeUpdate(out.add(19), true);
            }
        } else {
            Goods g = world.newGoods(kind, count);
            r.bag.add(g);
            g.writeUpdate(out.add(19), true);
        }
    }

    /** Puts an item (moved from elsewhere) into the bag, onto a stack of its kind if there is one. */
    Goods put(Role r, Goods g, Wire out) {
        Goods stack = r.stackOf(g.kind);
        if (stack != null) {
            stack.count += g.count;
            g = stack;
        } else {
            r.bag.add(g);
        }
        if (out != null) {
            g.writeUpdate(out.add(19), true);
        }
        return g;
    }

    /** An item changed (holes, gems, enhance, effects): reply 19 updates the bag or equipment slot holding it. */
    static void changed(Goods g, Wire out) {
        g.writeUpdate(out.add(19), false);
    }

    /** Potions: hp (11 code 15) and mp (11 code 16). */
    void heal(Role r, Goods.Kind kind, Wire out) {
        if (kind.hp > 0) {
            r.hp = Math.min(r.maxHp, r.hp + kind.hp);
            out.add(11).writeInt(r.uid).writeByte(15).writeShort(r.hp);
        }
        if (kind.mp > 0) {
            r.mp = Math.min(r.maxMp, r.mp + kind.mp);
            out.add(11).writeInt(r.uid).writeByte(16).writeShort(r.mp);
        }
    }

    private void use(Role r, int itemId, Wire out) {
        Goods g = r.inBag(itemId);
        if (g == null) {
            out.add(21).writeByte(9);
        } else if (g.isEquipment()) {
            if (g.durability < 0) { // broken by enhancing: of no use until restored
                out.add(21).writeByte(10);
                return;
            }
            if (g.kind.level > r.level) {
                out.add(21).writeByte(5);
                return;
            }
            // the worn one (if any) goes to the bag in its place
            int slot = g.kind.part;
            r.bag.remove(g);
            if (r.equipment[slot] != null) {
                r.bag.add(r.equipment[slot]);
            }
            r.equipment[slot] = g;
            out.add(21).writeByte(1).writeInt(g.id).writeByte(slot);
            world.ownStats(r, out);
        } else if (g.kind.hp == 0 && g.kind.mp == 0) {
            out.add(21).writeByte(10);
        } else {
            drop(r, g, 1);
            out.add(21).writeByte(0).writeInt(g.id).writeByte(g.count);
            heal(r, g.kind, out);
        }
    }

    private static Goods.Kind[] shelf(int shop) {
        if (shop >= 0 && shop < SHELVES.length) {
            return SHELVES[shop];
        }
        for (int i = 0; i < MALL.length; i++) {
            if (MALL[i] == shop) {
                return MALL_SHELVES[i];
            }
        }
        return null;
    }

    /** 0 gold, 1 silver (BagScreen reads the shop's flag as the currency). */
    private static int currency(int shop) {
        return shop >= 0 && shop < SHELVES.length ? SHELF_CURRENCY[shop] : 0;
    }

    private static boolean sells(Goods.Kind[] shelf, Goods.Kind k) {
        for (int i = 0; shelf != null && i < shelf.length; i++) {
            if (shelf[i] == k) {
                return true;
            }
        }
        return false;
    }

    private void buy(Role r, int shop, int kindId, int count, Wire out) {
        Goods.Kind k = Goods.kind(kindId);
        // the mall's buy screen names shop 0 whatever its category: the shop that sells the kind then
        int seller = shop;
        if (!sells(shelf(shop), k)) {
            seller = Integer.MIN_VALUE;
            for (int i = 0; i < SHELVES.length + MALL.length && k != null; i++) {
                int candidate = i < SHELVES.length ? i : MALL[i - SHELVES.length];
                if (sells(shelf(candidate), k)) {
                    seller = candidate;
                    break;
                }
            }
        }
        int status;
        int currency = currency(seller);
        if (shelf(shop) == null) {
            status = 6;
        } else if (k == null || seller == Integer.MIN_VALUE) {
            status = 5;
        } else if (count <= 0 || count > 99 || k.type == Goods.EQUIPMENT && count > 1) {
            status = 4;
        } else if (r.money(currency) < k.price * count) {
            status = 1;
        } else if (!r.fits(k, count)) {
            status = 2;
        } else {
            status = 0;
            r.pay(currency, k.price * count);
            give(r, k, count, out);
            out.add(12).writeByte(currency).writeInt(r.money(currency));
        }
        out.add(29).writeByte(status);
    }

    private static List<Goods> gear(Role r) {
        List<Goods> gear = new ArrayList<Goods>();
        for (Goods g : r.equipment) {
            if (g != null) {
                gear.add(g);
            }
        }
        for (Goods g : r.bag) {
            if (g.isEquipment()) {
                gear.add(g);
            }
        }
        return gear;
    }

    private static int repairPrice(Goods g) {
        return g.durability < 0 ? 0 : 10 * (Goods.MAX_DURABILITY - g.durability);
    }

    private static Goods find(List<Goods> list, int id) {
        for (Goods g : list) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private Goods consigned(int id) {
        for (Role o : world.roles.values()) {
            Goods g = find(o.consigned, id);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    private void enhanceLists(Role r, Wire out) {
        List<Goods> gear = new ArrayList<Goods>();
        for (Goods g : gear(r)) {
            if (g.durability >= 0) { // a broken item is restored first
                gear.add(g);
            }
        }
        ByteBuffer b = out.add(24).writeByte(gear.size());
        for (Goods g : gear) {
            b.writeInt(g.id).writeByte(g.kind.icon).writeByte(g.kind.quality).writeString(g.kind.name).writeByte(g.enhance);
            b.writeByte(g.kind.quality + 1).writeByte(Math.max(0, g.durability) << 4 | g.holes << 2 | g.gems);
        }
        for (boolean ores : new boolean[] {true, false}) {
            List<Goods> stacks = new ArrayList<Goods>();
            for (Goods g : r.bag) {
                if (ores ? Goods.oreGrade(g.kind) > 0 : g.kind == Goods.FINE_IRON) {
                    stacks.add(g);
                }
            }
            b.writeByte(stacks.size());
            for (Goods g : stacks) {
                b.writeInt(g.id).writeByte(g.kind.icon).writeString(g.kind.name).writeByte(g.count);
            }
        }
    }

    /**
     * Enhance by one level, for silver (level + 1) * (quality + 1) * 80 as BagScreen quotes it and an ore
     * of the grade the level reaches (or higher). It may fail: see BREAK_FROM and successChance.
     */
    private void enhance(Role r, int itemId, int oreId, int specialId, Wire out) {
        Goods g = r.owned(itemId);
        Goods ore = r.inBag(oreId);
        Goods special = r.inBag(specialId);
        int price = g == null ? 0 : (g.enhance + 1) * (g.kind.quality + 1) * 80;
        int status;
        if (g == null || !g.isEquipment() || g.durability < 0) {
            status = 4;
        } else if (g.enhance >= MAX_ENHANCE) {
            status = 3;
        } else if (ore == null || Goods.oreGrade(ore.kind) == 0) {
            status = 8;
        } else if (Goods.oreGrade(ore.kind) <= g.enhance) {
            status = 6;
        } else if (special != null && special.kind != Goods.FINE_IRON) {
            status = 7;
        } else if (r.silver < price) {
            status = 9;
        } else {
            status = 0;
        }
        if (status != 0) {
            out.add(25).writeByte(status);
            return;
        }
        r.silver -= price;
        drop(r, ore, 1);
        if (special != null) {
            drop(r, special, 1);
        }
        int used = special != null ? 3 : 1;
        if (random.nextInt(100) < successChance(g.enhance)) {
            g.enhance++;
        } else if (g.enhance >= BREAK_FROM && special == null) {
            status = 2;
            g.enhance = 0;
            g.durability = -1;
        } else {
            status = 1;
            g.enhance = Math.max(0, g.enhance - random.nextInt(3));
        }
        ByteBuffer b = out.add(25).writeByte(status).writeInt(g.id);
        if (status != 2) {
            b.writeByte(g.enhance);
        }
        b.writeByte(used).writeInt(ore.id).writeInt(special != null ? special.id : -1);
        out.add(12).writeByte(1).writeInt(r.silver);
        changed(g, out);
        world.ownStats(r, out);
    }

    /** Percent: sure from +0, 10 less a level down to 20. */
    static int successChance(int level) {
        return Math.max(20, 100 - 10 * level);
    }

    /**
     * Request 42: dir 1 bag to warehouse, 16 warehouse to bag, 2 bag to consignment (at a price),
     * 32 consignment back to the bag. Reply status 0 (taken out) or 1 (put in), the direction, the
     * item and the count left where it came from, and for the warehouse the item and count where it went.
     */
    private void move(Role r, int dir, int itemId, int count, int price, Wire out) {
        if (dir == 1 || dir == 2) {
            Goods g = r.inBag(itemId);
            List<Goods> to = dir == 1 ? r.warehouse : r.consigned;
            int fee = dir == 2 ? price * CONSIGN_FEE_PERCENT / 100 : 0;
            int status = g == null ? 9 : count <= 0 || count > g.count ? 3 : dir == 2 && price <= 0 ? 10
                    : dir == 1 && full(to, g, Role.WAREHOUSE) ? 5 : dir == 2 && to.size() >= Role.CONSIGN ? 6
                    : fee > r.silver ? 7 : -1;
            if (status >= 0) {
                out.add(42).writeByte(status);
                return;
            }
            Goods moved = split(r.bag, g, count);
            moved.price = price;
            Goods there = dir == 1 ? store(to, moved) : moved;
            if (dir == 2) {
                to.add(moved);
            }
            ByteBuffer b = out.add(42).writeByte(1).writeByte(dir).writeInt(g.id).writeByte(r.bag.contains(g) ? g.count : 0);
            if (dir == 1) {
                b.writeInt(there.id).writeByte(there.count);
            }
            if (fee > 0) {
                r.silver -= fee;
                out.add(12).writeByte(1).writeInt(r.silver);
            }
        } else if (dir == 16 || dir == 32) {
            List<Goods> from = dir == 16 ? r.warehouse : r.consigned;
            Goods g = find(from, itemId);
            int status = g == null ? 9 : count <= 0 || count > g.count ? 2 : !r.fits(g.kind, count) ? 4 : -1;
            if (status >= 0) {
                out.add(42).writeByte(status);
                return;
            }
            Goods moved = split(from, g, count);
            Goods there = put(r, moved, dir == 32 ? out : null);
            ByteBuffer b = out.add(42).writeByte(0).writeByte(dir).writeInt(g.id).writeByte(from.contains(g) ? g.count : 0);
            if (dir == 16) {
                b.writeInt(there.id).writeByte(there.count);
            }
        } else {
            out.add(42).writeByte(9);
        }
    }

    private static boolean full(List<Goods> list, Goods g, int size) {
        for (Goods o : list) {
            if (o.kind == g.kind && !g.isEquipment()) {
                return false;
            }
        }
        return list.size() >= size;
    }

    /** Takes count of a stack out of a list: the stack itself if all of it, else a new item. */
    private Goods split(List<Goods> list, Goods g, int count) {
        if (count >= g.count) {
            list.remove(g);
            return g;
        }
        g.count -= count;
        Goods part = world.newGoods(g.kind, count);
        part.enhance = g.enhance;
        part.holes = g.holes;
        part.gems = g.gems;
        part.effects = g.effects;
        return part;
    }

    /** Adds an item to the warehouse, onto a stack of its kind if there is one. */
    private static Goods store(List<Goods> list, Goods g) {
        if (!g.isEquipment()) {
            for (Goods o : list) {
                if (o.kind == g.kind) {
                    o.count += g.count;
                    return o;
                }
            }
        }
        list.add(g);
        return g;
    }

    private void market(Role r, ByteBuffer in, Wire out) {
        for (int i = 0; i < 6; i++) {
            in.readByte();
        }
        // the client counts pages from 1
        int page = Math.max(1, in.readByte());
        List<Goods> offers = new ArrayList<Goods>();
        for (Role o : world.roles.values()) {
            if (o != r) {
                offers.addAll(o.consigned);
            }
        }
        int from = Math.min(offers.size(), (page - 1) * MARKET_PAGE);
        List<Goods> shown = offers.subList(from, Math.min(offers.size(), from + MARKET_PAGE));
        ByteBuffer b = out.add(50).writeByte(page).writeByte(shown.size());
        for (Goods g : shown) {
            b.writeInt(g.id).writeByte(g.kind.icon).writeByte(g.kind.quality).writeString(g.kind.name).writeByte(g.count);
            b.writeInt(g.price).writeByte(g.kind.level);
        }
    }

    private void buyConsigned(Role r, int itemId, Wire out) {
        Role seller = null;
        Goods g = null;
        for (Role o : world.roles.values()) {
            if (o != r && find(o.consigned, itemId) != null) {
                seller = o;
                g = find(o.consigned, itemId);
            }
        }
        if (g == null) {
            out.add(51).writeByte(1).writeInt(itemId);
        } else if (r.silver < g.price) {
            out.add(51).writeByte(2);
        } else if (!r.fits(g.kind, g.count)) {
            out.add(51).writeByte(3);
        } else {
            seller.consigned.remove(g);
            r.silver -= g.price;
            seller.silver += g.price;
            put(r, g, out);
            out.add(12).writeByte(1).writeInt(r.silver);
            out.add(51).writeByte(0).writeInt(itemId);
            Session s = world.online(seller.uid);
            if (s != null) {
                Wire paid = new Wire(false);
                paid.add(12).writeByte(1).writeInt(seller.silver);
                s.send(paid);
            }
        }
    }
}
