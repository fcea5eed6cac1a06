/*
 * Plain holder for an id, a label, byte codes, twelve short stats and a public raw byte array; the
 * constructor sets index to -1 and zeroes every stat.
 */
package unnamed;

public final class DataBlock {
	int id;

	String label;

	byte kind;

	byte level;

	byte flag;

	byte index;

	short hp;

	short mp;

	short attack;

	short defense;

	short magic;

	short magicDefense;

	short agility;

	short strength;

	short intelligence;

	short constitution;

	short luck;

	short speed;

	public byte data[];

	public DataBlock() {
		index = (byte) -1;
		hp = (short) 0;
		mp = (short) 0;
		attack = (short) 0;
		defense = (short) 0;
		magic = (short) 0;
		magicDefense = (short) 0;
		agility = (short) 0;
		strength = (short) 0;
		intelligence = (short) 0;
		constitution = (short) 0;
		luck = (short) 0;
		speed = (short) 0;
		data = null;
	}
}
