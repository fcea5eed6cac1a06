/*
 * Holds a column, a row, an alignment, a width and a height. The one-argument constructor sets
 * both sizes to -1, and DEFAULT uses STRETCH_X with FixedPointMath.ONE for both sizes.
 */
package belrinex;

public final class Placement implements Task {
	public static final Placement DEFAULT = new Placement(
			Alignment.STRETCH_X, FixedPointMath.ONE, FixedPointMath.ONE);

	public int column;

	public int row;

	public Alignment alignment;

	public int width;

	public int height;

	public Placement(Alignment a) {
		this(a, -1, -1);
	}

	public Placement(Alignment a, int w, int h) {
		this.alignment = a;
		this.width = w;
		this.height = h;
	}
}
