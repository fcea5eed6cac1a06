/*
 * A mutable x and y pair, zero by default.
 */
package belrinex;

public final class Point {
	public int x = 0;

	public int y = 0;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
