package unnamed;

/**
 * Plain item record. Byte fields hold -128 to 127 and short fields hold -32768 to 32767.
 */
public final class ItemInfo {
    public short id;
    public byte type;
    public String name;
    public byte flag;
    public byte level;
    public short hp;
    public short mp;
    public short attack;
    public byte defense;
    public short speed;
    public byte rarity;
    public String description;
    public short price;

    public ItemInfo() {
        flag = 0;
    }
}
