/*
 * Wraps an int color value that cannot change after construction, and provides five named
 * constants.
 */
package belrinex;

public final class Color {
	private int value;

	public static final Color RED = new Color(16711680);
	public static final Color GREEN = new Color(65280);
	public static final Color BLUE = new Color(255);
	public static final Color BLACK = new Color(0);
	public static final Color WHITE = new Color(16777215);

	public Color(int param) {
		this.value = param;
	}

	public final int getValue() {
		return this.value;
	}
}
