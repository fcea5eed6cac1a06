package unnamed;

/**
 * Monster template: reply 76 (GameScreen.onMapLoad) and push 181 fill every field in wire order.
 * What the combat code reads each field as (GameScreen.performAttack, attackTarget, monsterAttack):
 * speed is the health; minX..maxX and minY..maxY the physical and magical attack ranges;
 * defense the block chance in percent; attack the physical and weight the magical defence;
 * flags the accuracy and colorIndex the dodge (both against rollHit); hp the critical chance in
 * tenths of a percent; status the attack type (1 magical); rarity 0 means a hit staggers it.
 * layer, priority and group are the sense ranges, size the sight radius, kind the role and tier
 * the team.
 */
public final class SpawnPoint {
	public String label = null;
	public byte kind = 0;
	public byte flags = 0;
	public short speed = 0;
	public short minX = 0;
	public short maxX = 0;
	public short hp = 0;
	public short attack = 0;
	public short defense = 0;
	public short weight = 0;
	public byte rarity = 0;
	public byte level = 0;
	public byte size = 4;
	public byte layer = 0;
	public byte group = 0;
	public byte priority = 0;
	public short minY = 0;
	public short maxY = 0;
	public byte status = 0;
	public byte colorIndex = 0;
	public byte tier = 0;

	/**
	 * Gives minX when the range is empty or reversed. Otherwise it gives minX plus
	 * GameUtils.randomInt(0, maxX - minX).
	 */
	public final int randomX() {
        int diff_x;
        int x;
        if ((diff_x = this.maxX - this.minX) <= 0) {
            x = this.minX;
        } else {
            x = GameUtils.randomInt(0, diff_x) + this.minX;
        }
        return x;
    }

    public final int randomY() {
        int diff_y;
        int y;
        if ((diff_y = this.maxY - this.minY) <= 0) {
            y = this.minY;
        } else {
            y = GameUtils.randomInt(0, diff_y) + this.minY;
        }
        return y;
    }
}
