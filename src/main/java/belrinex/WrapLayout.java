/*
 * Lays out a widget's children in wrapped rows. visitNode only measures into out, while visit uses
 * the widget's current width and sets each child's bounds. Both go through the same arrange pass,
 * so measured and placed rows agree.
 */
package belrinex;

/**
 * Places children left to right and starts a new line when the next one doesn't fit or at a
 * "break" child (the layout of text areas, whose children are words).
 */
final class WrapLayout implements Task {
    public void visitNode(Widget widget, int availWidth, LayoutNode out) {
        arrange(widget, availWidth, out);
    }

    public void visit(Widget widget) {
        arrange(widget, widget.getWidth(), null);
    }

    private static void arrange(Widget widget, int availWidth, LayoutNode out) {
        Insets insets = widget.getInsets();
        Spacing gap = widget.getSpacing();
        LayoutNode own = widget.getNode();
        int inner = availWidth - insets.left - insets.right;
        int lineX = 0;
        int lineY = 0;
        int lineHeight = 0;
        int widest = 0;
        for (Widget child = widget.getFirstChild(); child != null; child = child.nextSibling) {
            if ("break".equals(child.getType())) {
                // A break always starts a new row. After an empty row it still adds gapY, since
                // lineHeight is 0.
                lineY += lineHeight + gap.gapY;
                lineX = 0;
                lineHeight = 0;
                continue;
            }
            if (!child.isVisible()) {
                continue;
            }
            LayoutNode node = child.measure(inner);
            // A child wider than the line still goes on an empty line. For example, with inner 100
            // and gapX 4, children 60 then 50 give lineX 64, and 64 + 50 > 100 wraps the second.
            if (lineX > 0 && lineX + node.width > inner) {
                lineY += lineHeight + gap.gapY;
                lineX = 0;
                lineHeight = 0;
            }
            if (out == null) {
                child.setBounds(insets.left + lineX, insets.top + lineY, node.width, node.height);
            }
            lineX += node.width + gap.gapX;
            lineHeight = Math.max(lineHeight, node.height);
            // lineX carries a trailing gap, so widest subtracts it.
            widest = Math.max(widest, lineX - gap.gapX);
        }
        if (out != null) {
            out.width = insets.left + Math.max(own.width, widest) + insets.right;
            out.height = insets.top + Math.max(own.height, lineY + lineHeight) + insets.bottom;
        }
    }
}
