/*
 * Arranges element children in a grid. doLayout walks the children in order and gives each a
 * layout node and a cell taken from its extent (column span, row span). computeTracks then sizes
 * every column and row. visitNode only measures and writes the total into the given node, while
 * visit sets each child's bounds.
 */
package belrinex;

public final class TableLayout implements Task {
	private TableLayout() {
	}

	public final void visitNode(Widget component, int availableWidth,
			LayoutNode node) {
		doLayout(component, false, availableWidth, node);
	}

	public final void visit(Widget component) {
		doLayout(component, true, component.getWidth(), null);
	}

	private static void doLayout(Widget component, boolean set,
			int availableWidth, LayoutNode layout) {
		Alignment align = component.getAlignment();
		Insets m = component.getMargin();
		LayoutNode node = component.getLayoutNode();
		Spacing gaps = component.getSpacing();
		// Margins reduce the available space. The height is always the component's current height,
		// even when only measuring.
		availableWidth -= m.left + m.right;
		int height = component.getHeight() - (m.top + m.bottom);
		LayoutNode head = null;
		LayoutNode tail = null;
		int colCount = 0;
		int rowCount = 0;
		int currentColumn = 0;
		int currentRow = 0;
		int[] rowBreak = null;
		Widget child = component.getFirstChild();
		while (child != null) {
			if (child.isElement()) {
				if ("break".equals(child.getTagName())) {
					// A break at the start of a row does nothing, so consecutive breaks never
					// create empty rows.
					if (currentColumn != 0) {
						currentColumn = 0;
						currentRow++;
					}
					child = child.nextSibling;
					continue;
				}
				LayoutNode dummy = child.createLayoutNode(availableWidth);
				if (head == null) {
					head = dummy;
					tail = head;
				} else {
					tail.next = dummy;
					tail = dummy;
				}
				Extent extent = child.getExtent();
				int width = extent.width;
				int numRows = extent.height;
				// rowBreak holds, for each column, the first row below a multi-row child. A column
				// still taken at this row pushes currentColumn past it and restarts the scan. For
				// example, with rowBreak[0] = 2 on row 1, a one-column child moves to column 1.
				if (rowBreak != null) {
					for (int i = 0; i < width; i++) {
						if ((currentColumn + i >= rowBreak.length)
								|| (rowBreak[(currentColumn + i)] <= currentRow))
							continue;
						currentColumn += i + 1;
						i = -1;
					}
				}
				// From here on, the node's x and y hold the grid column and row, not pixels.
				dummy.x = currentColumn;
				dummy.y = currentRow;
				colCount = Math.max(colCount, currentColumn + width);
				rowCount = Math.max(rowCount, currentRow + numRows);
				if (numRows > 1) {
					if (rowBreak == null) {
						rowBreak = new int[colCount];
					} else if (rowBreak.length < colCount) {
						int[] tmp = new int[colCount];
						System.arraycopy(rowBreak, 0, tmp, 0, rowBreak.length);
						rowBreak = tmp;
					}
					for (int i = 0; i < width; i++)
						rowBreak[(currentColumn + i)] = (currentRow + numRows);
				}
				currentColumn += width;
			}
			child = child.nextSibling;
		}
		int[] minWidth = new int[colCount];
		int[] minHeight = new int[rowCount];
		// The first two passes collect minimum sizes. The last two use the measured node sizes,
		// with the minima as fixed-point factors and the space left after gaps as extra.
		computeTracks(head, minWidth, null, true, 0);
		computeTracks(head, minHeight, null, false, 0);
		int[] width = new int[colCount];
		int[] height2 = new int[rowCount];
		computeTracks(head, width, minWidth, true, availableWidth
				- gaps.gapX * (colCount - 1));
		computeTracks(head, height2, minHeight, false, height
				- gaps.gapY * (rowCount - 1));
		int totalWidth = sumSpan(width, 0, colCount, gaps.gapX);
		int totalHeight = sumSpan(height2, 0, rowCount, gaps.gapY);
		if (!set) {
			// When only measuring, the reported size is at least the component's own node size
			// plus its margins.
			layout.width = (m.left + Math.max(node.width, totalWidth) + m.right);
			layout.height = (m.top
					+ Math.max(node.height, totalHeight) + m.bottom);
			return;
		}
		int xOffset = 0;
		int yOffset = 0;
		if (align != null) {
			xOffset = align.offsetX(availableWidth, totalWidth);
			yOffset = align.offsetY(height, totalHeight);
		}
		xOffset += m.left;
		yOffset += m.top;
		for (LayoutNode current = head; current != null; current = current.next) {
			child = current.component;
			Extent extent = child.getExtent();
			// With column widths 30, 50 and 20 and a gap of 4, a child in column 2 gets x = 84
			// plus one gap = 88 (added to xOffset) and width 20.
			child.setBounds(xOffset
					+ sumSpan(width, 0, current.x, gaps.gapX)
					+ ((current.x > 0) ? gaps.gapX : 0),
					yOffset + sumSpan(height2, 0, current.y, gaps.gapY)
							+ ((current.y > 0) ? gaps.gapY : 0), sumSpan(width,
							current.x, extent.width, gaps.gapX), sumSpan(height2,
							current.y, extent.height, gaps.gapY));
		}
	}

	/**
	 * Handles spans in increasing order, starting with 1, then each next larger span found, until
	 * none is left. Each node updates only the track at its starting index and keeps the larger
	 * value there. A span of 0 is never handled.
	 */
	private static final void computeTracks(LayoutNode head, int[] sizes,
			int[] sums, boolean columns, int extra) {
		int span = 1;
		while (true) {
			if (span == 0)
				return;
			int next = 0;
			for (LayoutNode current = head; current != null; current = current.next) {
				Widget component = current.component;
				Extent e = component.getExtent();
				int sz = columns ? e.width : e.height;
				if (sz == span) {
					int val;
					if (sums != null) {
						val = columns ? current.width : current.height;
					} else {
						Size s = component.getMinSize();
						val = columns ? s.width : s.height;
					}
					int index = columns ? current.x : current.y;
					if ((sums != null) && (sums[index] != 0)) {
						val = FixedPointMath.fromFixed(FixedPointMath
								.mulFixed(sums[index],
										FixedPointMath.toFixed(extra)));
					}
					sizes[index] = Math.max(sizes[index], val);
				} else if ((sz > span) && ((next == 0) || (next > sz))) {
					next = sz;
				}
			}
			span = next;
		}
	}

	/**
	 * Adds the size entries from start onward plus one gap between each pair: 30, 50 and 20 with a
	 * gap of 4 give 108.
	 */
	private static final int sumSpan(int[] sizes, int start, int size, int gap) {
		int sum = 0;
		for (int i = 0; i < size; i++)
			sum += sizes[(start + i)];
		if (size > 1)
			sum += (size - 1) * gap;
		return sum;
	}

	/**
	 * TableLayout has no fields, so a single shared instance serves every component.
	 */
	public static final TableLayout INSTANCE = new TableLayout();
}
