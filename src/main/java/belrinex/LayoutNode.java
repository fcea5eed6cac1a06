/*
 * A rectangle plus a component and a next link for singly linked lists. TableLayout stores grid
 * column and row numbers in x and y.
 */
package belrinex;

public final class LayoutNode {
	public int x;

	public int y;

	public int width;

	public int height;

	public Widget component;

	public LayoutNode next;

	public LayoutNode() {
	}

	public LayoutNode(Widget component) {
		this.component = component;
	}

	public LayoutNode(int x, int y, int width, int height) {
		this(null);
		setBounds(x, y, width, height);
	}

	/**
	 * Zero width or height counts as empty; negative sizes do not.
	 */
	public final boolean isEmpty() {
		return (width == 0) || (height == 0);
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
