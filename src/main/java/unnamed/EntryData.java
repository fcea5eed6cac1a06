/*
 * Mutable entry record; reset() returns index to -1 and clears label, state, flags and kind,
 * keeping position, count and amount.
 */
package unnamed;

public final class EntryData {

	public int index = -1;
	public short posX;
	public short posY;
	public int count;
	public int amount;
	public String label;
	public byte state = 0;
	public int flags = (int)0;
	public byte kind = 0;

	public final void reset() {
		this.index = -1;
		this.label = null;
		this.state = 0;
		this.flags = (int)0;
		this.kind = 0;
	}
}
