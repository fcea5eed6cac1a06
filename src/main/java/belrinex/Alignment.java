/*
 * Holds an immutable set of alignment flag bits, used only through the predefined constants
 * because the constructor is private. The predicates test the bits. offsetX and offsetY turn the
 * bits into pixel offsets inside an available span, and combine builds a new instance from bits
 * read off two alignments.
 */
package belrinex;

public final class Alignment {
	// bit flags: 1 left, 2 right, 4 top, 8 bottom, 16 center, 32 fill
	private byte flags;

	public static final Alignment STRETCH_X = new Alignment((byte) 3);
	public static final Alignment LEFT = new Alignment((byte) 1);
	public static final Alignment LEFT_TOP = new Alignment(
			(byte) 5);
	public static final Alignment RIGHT = new Alignment((byte) 2);
	public static final Alignment CENTER = new Alignment((byte) 16);
	public static final Alignment TOP = new Alignment((byte) 4);
	public static final Alignment RIGHT_BOTTOM = new Alignment(
			(byte) 10);

	public static final Alignment BOTTOM = new Alignment((byte) 8);
	public static final Alignment STRETCH_Y = new Alignment((byte) 12);
	public static final Alignment FILL = new Alignment((byte) 32);
	public static final Alignment FILL_LEFT = new Alignment(
			(byte) 33);
	public static final Alignment FILL_RIGHT = new Alignment(
			(byte) 34);
	public static final Alignment CENTER_FILL = new Alignment(
			(byte) 48);
	public static final Alignment FILL_TOP = new Alignment(
			(byte) 36);
	public static final Alignment FILL_BOTTOM = new Alignment(
			(byte) 40);

	private Alignment(byte param) {
		flags = param;
	}

	public final boolean isLeft() {
		return (flags & 1) == 1;
	}

	public final boolean isBottom() {
		return (flags & 8) == 8;
	}

	public final boolean isRight() {
		return (flags & 2) == 2;
	}

	public final boolean isTop() {
		return (flags & 4) == 4;
	}

	/**
	 * True for bit 16, or when bit 1 or 8 is set and neither 2 nor 4 is. STRETCH_X (3) sets bits 1
	 * and 2, so neither this nor isVCenter holds, and both of its offsets are 0.
	 */
	public final boolean isHCenter() {
		return ((flags & 16) == 16)
				|| (((isLeft()) || (isBottom())) && ((!isRight()) && (!isTop())));
	}

	public final boolean isVCenter() {
		return ((flags & 16) == 16)
				|| (((isRight()) || (isTop())) && ((!isLeft()) && (!isBottom())));
	}

	public final boolean isFill() {
		return ((flags & 32) == 32);
	}

	/**
	 * A centered value gets half the leftover space: avail 100 and w 40 give 30. Bit 4 without 16
	 * gives the far end, 60. Anything else gives 0.
	 */
	public final int offsetX(int avail, int w) {
		if (isHCenter())
			return (avail - w) / 2;
		if (isTop()) {
			return avail - w;
		}
		return 0;
	}

	public final int offsetY(int avail, int y) {
		if (isVCenter())
			return (avail - y) / 2;
		else if (isBottom()) {
			return avail - y;
		}
		return 0;
	}

	/**
	 * Returns null if either argument is null. Bits 1 and 8 and the isVCenter result come from x;
	 * bits 2 and 4 and the isHCenter result come from y. Both center results map to bit 16.
	 */
	public static Alignment combine(Alignment x, Alignment y) {
		if ((x == null) || (y == null))
			return null;
		int f = ((x.isLeft()) ? 1 : 0) | ((x.isVCenter()) ? 16 : 0)
				| ((x.isBottom()) ? 8 : 0);
		f |= ((y.isRight()) ? 2 : 0) | ((y.isHCenter()) ? 16 : 0);
		f |= ((y.isTop()) ? 4 : 0);
		return new Alignment((byte) f);
	}
}
