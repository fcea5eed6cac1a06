/*
 * Horizontal and vertical gaps placed between table columns and rows.
 */
package belrinex;

public final class Spacing {
	public int gapX;
	public int gapY;

	public Spacing() {
	}

	public Spacing(int x, int y) {
		this.gapX = x;
		this.gapY = y;
	}
}
