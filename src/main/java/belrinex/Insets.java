/*
 * Holds four margins; the four-argument constructor takes top, right, bottom and left, in that
 * order.
 */
package belrinex;

public final class Insets {
	public int top;
	public int left;
	public int bottom;
	public int right;

	public Insets() {
		this(0, 0, 0, 0);
	}

	public Insets(int t, int r, int b, int l) {
		this.top = t;
		this.right = r;
		this.bottom = b;
		this.left = l;
	}
}
