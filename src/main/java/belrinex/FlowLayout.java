/*
 * Lays out a widget's visible children one after another in a single row or column, skipping any
 * child whose type is "break". Both entry points go through arrange, which first measures every
 * child against the inner width and chains the resulting LayoutNodes through next. visitNode then
 * only writes the needed size into modelNode, treating modelHeight as the available width. visit
 * places each child with setBounds, using the widget's own width.
 */
package belrinex;

public final class FlowLayout implements Task {
    /**
     * True lays children out left to right; false lays them out top to bottom.
     */
    public boolean horizontal;
    /**
     * Aligns each child across the flow direction; a fill policy makes every child as thick as the
     * content.
     */
    private Alignment sizePolicy;

    public FlowLayout() {
        this(true, Alignment.STRETCH_X);
    }

    public FlowLayout(boolean horizontal) {
        this(horizontal, Alignment.STRETCH_X);
    }

    public FlowLayout(boolean horizontal, Alignment sizePolicy) {
        this.horizontal = horizontal;
        this.sizePolicy = sizePolicy;
    }

    public final void visitNode(Widget widget, int modelHeight, LayoutNode modelNode) {
        this.arrange(widget, false, modelHeight, modelNode);
    }

    public final void visit(Widget widget) {
        this.arrange(widget, true, widget.getWidth(), (LayoutNode)null);
    }

    /**
     * With visit false, modelNode must be non-null because the measured size is written into it;
     * visit passes null because that branch never reads it.
     */
    private void arrange(Widget widget, boolean visit, int widgetWidth, LayoutNode modelNode) {
        Alignment widgetAlignment = widget.getAlignment();
        Insets components = widget.getInsets();
        LayoutNode ownNode = widget.getNode();
        Spacing spacing = widget.getSpacing();
        // Inner area is what remains after the insets on each side; it turns negative when the
        // insets exceed the widget's size.
        int innerWidth = widgetWidth - components.left - components.right;
        int innerHeight = widget.getHeight() - components.top - components.bottom;
        int contentWidth = 0;
        int contentHeight = 0;
        LayoutNode firstNode = null;
        LayoutNode lastNode = null;

        LayoutNode node;
        for(Widget child = widget.getFirstChild(); child != null; child = child.nextSibling) {
            if(child.isVisible() && !"break".equals(child.getType())) {
                // Each child is measured against the whole inner width, not what is left after its
                // siblings.
                node = child.measure(innerWidth);
                // sizes add up along the flow direction; across it the largest one counts
                if(this.horizontal) {
                    // The gap is added only before the second and later children, so widths 10,
                    // 20, 30 with gapX 5 give 10+25+35 = 70.
                    contentWidth += node.width + (firstNode != null?spacing.gapX:0);
                    contentHeight = Math.max(node.height, contentHeight);
                } else {
                    contentWidth = Math.max(node.width, contentWidth);
                    contentHeight += node.height + (firstNode != null?spacing.gapY:0);
                }
                if(firstNode == null) {
                    // The same null check decides both the gap above and where the node chain
                    // starts.
                    lastNode = firstNode = node;
                } else {
                    lastNode.next = node;
                    lastNode = node;
                }
            }
        }

        if(!visit) {
            // For example, left and right insets of 4, an own width of 50 and a content width of
            // 70 give 4+70+4 = 78.
            modelNode.width = components.left + Math.max(ownNode.width, contentWidth) + components.right;
            modelNode.height = components.top + Math.max(ownNode.height, contentHeight) + components.bottom;
        } else {
            int x = 0;
            int lastCompHeight = 0;
            // Without an alignment the content starts at 0,0, and the insets are not added.
            if(widgetAlignment != null) {
                if(widgetAlignment.isFill()) {
                    if(this.horizontal) {
                        // A fill alignment stretches the content across the flow direction, so
                        // sizePolicy aligns each child within the whole inner height or width.
                        contentHeight = innerHeight;
                    } else {
                        contentWidth = innerWidth;
                    }
                }

                x = components.left + widgetAlignment.offsetX(innerWidth, contentWidth);
                // lastCompHeight serves as the running y cursor, and x as the running x cursor.
                lastCompHeight = components.top + widgetAlignment.offsetY(innerHeight, contentHeight);
            }

            int itemSize;
            int offset;
            if(this.horizontal) {
                for(node = firstNode; node != null; node = node.next) {
                    Widget component = node.component;
                    itemSize = node.height;
                    int alignOffset;
                    if(this.sizePolicy.isFill()) {
                        itemSize = contentHeight;
                        alignOffset = 0;
                    } else {
                        alignOffset = this.sizePolicy.offsetY(contentHeight, itemSize);
                    }

                    offset = alignOffset;
                    component.setBounds(x, lastCompHeight + offset, node.width, itemSize);
                    // The gap is added after every child; after the last one it is never used.
                    x += node.width + spacing.gapX;
                }
            } else {
                for(node = firstNode; node != null; node = node.next) {
                    Widget item = node.component;
                    itemSize = node.width;
                    if(this.sizePolicy.isFill()) {
                        itemSize = contentWidth;
                        offset = 0;
                    } else {
                        offset = this.sizePolicy.offsetX(contentWidth, itemSize);
                    }

                    int itemOffset = offset;
                    item.setBounds(x + itemOffset, lastCompHeight, itemSize, node.height);
                    // Steps the y cursor down by the child's height plus gapY.
                    lastCompHeight += node.height + spacing.gapY;
                }
            }
        }

    }
}
