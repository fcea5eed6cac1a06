/*
 * Part of the world stand-in (the game's socket server): one item a role holds (bag, equipment,
 * warehouse, consignment), its kind from the stand-in's catalog, and the item layouts of the
 * replies that carry items, each exactly as the client's reader of that reply reads it.
 */
package standin;

import net.ByteBuffer;
import unnamed.GameConfig2;

final class Goods {
    /** Item kinds (Item.itemType): 0 equipment (never stacks), 1 material (as the client marks gems), 2 usable (the bag's 使用 menu). */
    static final int EQUIPMENT = 0, MATERIAL = 1, USABLE = 2;
    /** Durability of new equipment; the bag layouts carry it in 3 bits (the client sign-extends a 4th). */
    static final int MAX_DURABILITY = 7;
    /** Item.requiredClass 4: any class (GameConfig2.classNames[4]). */
    static final int ANY_CLASS = 4;
    /** Item.rarity of what can be composed. */
    static final int COMPOSABLE = 5;

    /** One kind of item of the catalog. */
    static final class Kind {
        final int id, type, icon, quality, part, level, price, hp, mp;
        final String name, text;

        /** text: the effects "type,value;..." of equipment, the description of the rest. */
        Kind(int id, String name, int type, int icon, int quality, int part, int level, int price, int hp, int mp, String text) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.icon = icon;
            this.quality = quality;
            this.part = part;
            this.level = level;
            this.price = price;
            this.hp = hp;
            this.mp = mp;
            this.text = text;
        }
    }

    static final Kind SWORD = new Kind(1, "铁剑", EQUIPMENT, 1, 0, 0, 1, 100, 0, 0, "6,10;2,5");
    static final Kind ARMOUR = new Kind(2, "皮甲", EQUIPMENT, 6, 0, 4, 1, 80, 0, 0, "4,8;0,20");
    static final Kind HELMET = new Kind(3, "皮帽", EQUIPMENT, 11, 0, 2, 1, 60, 0, 0, "4,4;3,2");
    static final Kind RED_POTION = new Kind(4, "小红药", USABLE, 200, 0, 0, 1, 10, 50, 0, "恢复50点生命值");
    static final Kind BLUE_POTION = new Kind(5, "小蓝药", USABLE, 201, 0, 0, 1, 10, 0, 30, "恢复30点魔法值");
    static final Kind ORE = new Kind(6, "一级铁矿", MATERIAL, 206, 0, 0, 1, 5, 0, 0, "强化装备的材料，5个可合成精铁");
    static final Kind DRILL = new Kind(7, "打孔钻", MATERIAL, 205, 1, 0, 1, 50, 0, 0, "给装备打孔");
    static final Kind GEM = new Kind(8, "红宝石", MATERIAL, 204, 2, 0, 1, 100, 0, 0, "镶嵌在装备的孔中");
    static final Kind WINGS = new Kind(9, "蝴蝶翅膀", USABLE, 203, 1, 0, 1, 20, 0, 0, "在世界地图上传送");
    static final Kind FINE_SWORD = new Kind(10, "精制铁剑", EQUIPMENT, 2, 1, 0, 1, 300, 0, 0, "6,18;2,8");
    static final Kind FINE_IRON = new Kind(11, "精铁", MATERIAL, 207, 1, 0, 1, 30, 0, 0, "强化时的特殊材料");
    /** GameConfig2.slotType: the revive stone that reply 84 {1, 1} uses up. */
    static final Kind REVIVE_STONE = new Kind(1001, "复活石", USABLE, 202, 1, 0, 1, 50, 0, 0, "死亡后原地复活");

    static final Kind[] CATALOG = {SWORD, ARMOUR, HELMET, RED_POTION, BLUE_POTION, ORE, DRILL, GEM, WINGS,
        FINE_SWORD, FINE_IRON, REVIVE_STONE};

    /**
     * Enhance ores by grade: ORES[g - 1] is grade g (ORE is grade 1), which enhances to +g. The
     * client asks for the one named GameConfig2.oreNames[level + 1] + "级铁矿" for an item at level.
     */
    static final Kind[] ORES = ores();

    private static Kind[] ores() {
        Kind[] ores = new Kind[Shop.MAX_ENHANCE];
        ores[0] = ORE;
        for (int g = 2; g <= ores.length; g++) {
            ores[g - 1] = new Kind(100 + g, GameConfig2.oreNames[g] + "级铁矿", MATERIAL, ORE.icon, ORE.quality, 0, 1,
                    ORE.price * g, 0, 0, "强化装备的材料，可强化到+" + g);
        }
        return ores;
    }

    /** The grade of an ore kind, 0 for any other kind. */
    static int oreGrade(Kind k) {
        for (int g = 1; g <= ORES.length; g++) {
            if (ORES[g - 1] == k) {
                return g;
            }
        }
        return 0;
    }

    static Kind kind(int id) {
        for (Kind k : CATALOG) {
            if (k.id == id) {
                return k;
            }
        }
        for (Kind k : ORES) {
            if (k.id == id) {
                return k;
            }
        }
        return null;
    }

    final int id;
    final Kind kind;
    int count = 1;
    int enhance, holes, gems;
    int durability = MAX_DURABILITY;
    String effects;
    /** Price asked on the consignment market. */
    int price;

    Goods(int id, Kind kind, int count) {
        this.id = id;
        this.kind = kind;
        this.count = count;
        this.effects = kind.type == EQUIPMENT ? kind.text : "";
    }

    boolean isEquipment() {
        return kind.type == EQUIPMENT;
    }

    /** What a shop pays for one. */
    int sellPrice() {
        return Math.max(1, kind.price / 2);
    }

    private int typeRarity() {
        return kind.type << 5 | rarity(kind);
    }

    /** Item.rarity, the low 5 bits of the type byte: the bag offers 合成 for 5 and 6 (ore, which makes fine iron). */
    static int rarity(Kind kind) {
        return kind == ORE ? COMPOSABLE : 0;
    }

    /** A broken item's durability (-1) goes as the nibble 15, which the client sign-extends back to -1. */
    private int holeBits() {
        return (durability < 0 ? 15 : Math.min(durability, MAX_DURABILITY)) << 4 | holes << 2 | gems;
    }

    private int partBits() {
        return kind.part << 4 | enhance;
    }

    /** Bind flag 1 (not bound), class requirement. */
    private int classBits() {
        return 1 << 4 | ANY_CLASS;
    }

    private void effectsOrText(ByteBuffer b) {
        if (isEquipment()) {
            b.writeString(effects).writeByte(partBits());
        } else {
            b.writeString(kind.text);
        }
    }

    /** Bag entry of reply 20 type 0 (GameScreen.readUserBag). */
    void writeBag(ByteBuffer b) {
        b.writeInt(id).writeByte(typeRarity()).writeInt(kind.id).writeByte(kind.icon).writeByte(kind.quality);
        b.writeString(kind.name).writeByte(count).writeByte(holeBits());
        effectsOrText(b);
        if (!isEquipment()) {
            b.writeByte(0);
        }
        b.writeByte(kind.level).writeByte(classBits());
    }

    /** Warehouse entry of reply 20 type 1, or consignment entry (type 2) with its price. */
    void writeStored(ByteBuffer b, boolean consigned) {
        b.writeInt(id).writeByte(typeRarity()).writeByte(kind.icon).writeByte(kind.quality);
        b.writeString(kind.name).writeByte(count).writeByte(holeBits());
        effectsOrText(b);
        if (!isEquipment()) {
            b.writeByte(0);
        }
        b.writeByte(kind.level).writeByte(classBits());
        if (consigned) {
            b.writeInt(price);
        }
    }

    /** Reply 19 (GameScreen.readBagItemUpdate): fresh 1 adds the item, 0 updates the slot holding it. */
    void writeUpdate(ByteBuffer b, boolean fresh) {
        b.writeByte(fresh ? 1 : 0).writeInt(id).writeByte(typeRarity()).writeInt(kind.id).writeByte(kind.icon);
        b.writeByte(kind.quality).writeString(kind.name).writeByte(count).writeByte(holeBits());
        effectsOrText(b);
        b.writeByte(kind.level).writeByte(classBits());
    }

    /** Equipment entry of reply 13 (GameScreen.readEquipList) and of reply 10 for another player. */
    void writeEquipped(ByteBuffer b) {
        b.writeByte(kind.part).writeInt(id).writeByte(kind.icon).writeString(kind.name).writeByte(kind.quality);
        b.writeByte(holeBits()).writeString(effects).writeByte(partBits()).writeByte(kind.level).writeByte(classBits());
    }

    /** Sell list entry of reply 30, with the price a shop pays. */
    void writeForSale(ByteBuffer b) {
        b.writeInt(id).writeByte(kind.type).writeByte(kind.icon).writeByte(kind.quality).writeString(kind.name);
        b.writeByte(count).writeByte(holeBits());
        effectsOrText(b);
        b.writeByte(kind.level).writeByte(classBits()).writeInt(sellPrice());
    }

    /** Own item of reply 35 (the trade screen's offer list). */
    void writeTradable(ByteBuffer b) {
        b.writeInt(id).writeByte(kind.icon).writeByte(kind.quality).writeString(kind.name).writeByte(count);
        b.writeByte(typeRarity()).writeByte(holeBits());
        effectsOrText(b);
        b.writeByte(kind.level).writeByte(classBits());
    }

    /** Partner's item of reply 37 status 1. */
    void writeOffered(ByteBuffer b) {
        b.writeInt(id).writeByte(kind.icon).writeString(kind.name).writeByte(count).writeByte(typeRarity());
        b.writeByte(1 << 4).writeByte(kind.level);
        if (isEquipment()) {
            b.writeByte(kind.quality << 6 | ANY_CLASS).writeByte(partBits()).writeByte(holes).writeString(effects);
            b.writeShort(durability).writeShort(MAX_DURABILITY);
        } else {
            b.writeString(kind.text);
        }
    }

    /** Reply 28, the item detail (request 22, and request 28 for a shop item). */
    void writeDetail(ByteBuffer b) {
        writeDetail(b, kind, effects, enhance, holes, durability);
    }

    static void writeDetail(ByteBuffer b, Kind kind, String effects, int enhance, int holes, int durability) {
        b.writeString(kind.name).writeByte(kind.type << 5 | rarity(kind)).writeByte(1 << 4).writeByte(kind.level);
        if (kind.type == EQUIPMENT) {
            b.writeByte(kind.quality << 6 | ANY_CLASS).writeByte(kind.part << 4 | enhance).writeByte(holes);
            b.writeString(effects).writeShort(durability).writeShort(MAX_DURABILITY).writeString("").writeByte(0);
        } else {
            b.writeString(kind.text);
        }
    }

    /** Shop entry of reply 27 (a kind, not an item: its id is the catalog id). */
    static void writeShopEntry(ByteBuffer b, Kind kind) {
        b.writeInt(kind.id).writeByte(kind.type).writeByte(kind.icon).writeString(kind.name).writeByte(kind.quality);
        b.writeByte(MAX_DURABILITY << 4);
        if (kind.type == EQUIPMENT) {
            b.writeString(kind.text).writeByte(kind.part << 4);
        } else {
            b.writeString(kind.text);
        }
        b.writeByte(kind.level).writeByte(1 << 4 | ANY_CLASS).writeInt(kind.price);
    }
}
