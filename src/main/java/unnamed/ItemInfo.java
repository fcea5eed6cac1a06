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
    /**
     * Skill records (GameConfig2.skills) only: the skill-upgrade reply (PacketHandler 16) sets
     * power and range with the level; the attack code reads power and kind (0 magic, 1 physical),
     * and the skill bar draws iconId.
     */
    public short power;
    public short range;
    public byte kind;
    public byte iconId;

    public ItemInfo() {
        flag = 0;
    }
}
