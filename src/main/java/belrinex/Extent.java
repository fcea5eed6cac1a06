/*
 * A width and height pair; TableLayout reads them as column and row spans.
 */
package belrinex;

public final class Extent {
	public int width;
	public int height;

	public Extent() {
	}

	public Extent(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
