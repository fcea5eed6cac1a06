/*
 * Places visible children into a fixed grid of equal cells, filling it row by row, and ignores
 * children beyond columns × rows. visit gives every child the same cell size, taken from the
 * widget's inner area. visitNode instead sizes the grid from the largest measured child. Both
 * paths go through arrange.
 */
package belrinex;

public final class GridLayout implements Task {
    /**
     * Shared 1×1 instance; its counts are private and are only set by the constructor.
     */
    public static final GridLayout DEFAULT = new GridLayout();
    private int columns;
    private int rows;

    public GridLayout() {
        this(1, 1);
    }

    /**
     * Both counts must be at least 1, because arrange divides by each of them.
     */
    public GridLayout(int w, int h) {
        this.columns = w;
        this.rows = h;
    }

    public final void visitNode(Widget widget, int modelHeight, LayoutNode modelNode) {
        this.arrange(widget, false, modelHeight, modelNode);
    }

    public final void visit(Widget widget) {
        this.arrange(widget, true, widget.getWidth(), (LayoutNode)null);
    }

    /**
     * 按固定网格放置子组件，或在测量时计算所需尺寸
     */
    private void arrange(Widget widget, boolean visit, int widgetWidth, LayoutNode modelNode) {
        Insets components = widget.getInsets();
        LayoutNode ownNode = widget.getNode();
        Spacing spacing = widget.getSpacing();
        // Total gap width between columns; for example, 3 columns with gapX 4 give 8.
        int columnWidth = spacing.gapX * (this.columns - 1);
        int rowHeight = spacing.gapY * (this.rows - 1);
        int innerWidth = widgetWidth - components.left - components.right;
        int innerHeight = widget.getHeight() - components.top - components.bottom;
        // Integer division drops the remainder: an inner width of 100, gaps of 8 and 3 columns
        // give 92/3 = 30.
        int colWidth = (innerWidth - columnWidth) / this.columns;
        int rowMaxHeight = (innerHeight - rowHeight) / this.rows;
        int col = 0;
        int row = 0;
        int maxWidth = 0;
        int maxHeight = 0;

        Widget child;
        for(child = widget.getFirstChild(); child != null; child = child.nextSibling) {
            if(child.isVisible()) {
                if(visit) {
                    int compX = components.left + col * (colWidth + spacing.gapX);
                    int compY = components.top + row * (rowMaxHeight + spacing.gapY);
                    child.setBounds(compX, compY, colWidth, rowMaxHeight);
                } else {
                    // Only the largest child width and height matter, because every cell gets that
                    // size.
                    LayoutNode layoutNode = child.measure(innerWidth);
                    maxWidth = Math.max(maxWidth, layoutNode.width);
                    maxHeight = Math.max(maxHeight, layoutNode.height);
                }

                ++col;
                if(col >= this.columns) {
                    col = 0;
                    ++row;
                    // Filling the last cell ends the loop, so later children get no bounds.
                    if(row >= this.rows) {
                        break;
                    }
                }
            }
        }

        if(!visit) {
            // Reuses the gap total: a largest width of 30 in 3 columns with 8 of gaps gives 98.
            columnWidth = maxWidth * this.columns + columnWidth;
            rowHeight = maxHeight * this.rows + rowHeight;
            modelNode.width = components.left + Math.max(ownNode.width, columnWidth) + components.right;
            modelNode.height = components.top + Math.max(ownNode.height, rowHeight) + components.bottom;
        }

    }
}
