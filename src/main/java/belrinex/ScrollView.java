package belrinex;

import javax.microedition.lcdui.Graphics;

// Viewport widget whose content is offset by the scroll position of a ScrollState.
// Translates the graphics context by (-scrollX, -scrollY) while painting children.
// Scrolls either horizontally or vertically, as ScrollState.horizontal says.
final class ScrollView extends Widget {

	/**
	 * Returned by getLayout(); each view gets its own instance.
	 */
	private final FlowLayout layout; // flow layout for the scroll content
    private ScrollState scrollState;

    ScrollView(ScrollState scrollState, String name) {
        super(name);
        this.scrollState = scrollState;
        this.layout = new FlowLayout(false, Alignment.FILL);
    }

    // Canvas-space getters subtract the scroll offsets, so the view's position
    // is reported as scrolled.
    public final int getX() {
        return super.getX() - scrollState.scrollX;
    }

    public final int getY() {
        return super.getY() - scrollState.scrollY;
    }

    public final Task getLayout() { return layout; }

    public final Alignment getAlignment() {
    	return scrollState.horizontal ? Alignment.FILL_RIGHT : Alignment.FILL_LEFT; 
    }

    // Hit testing adjusted for scroll offset and clip rect
    public final Widget findWidgetAt(int x, int y) {
        // Adds the scroll offsets to turn a canvas point into content coordinates. The search area
        // is the clip size measured from the origin, not the viewport.
        return this.findWidgetIn((x + scrollState.scrollX), (y + scrollState.scrollY), this.originX, this.originY, scrollState.clipWidth, scrollState.clipHeight);
    }

    public final Widget insertChild(Widget w) {
        // appendMode ^ true is !appendMode. New children are always placed relative to lastChild.
        return this.insertChildBefore(w, lastChild, scrollState.appendMode ^ true);
    }

    // Clears the parent reference of the children after the first and before the last,
    // without unlinking them and without calling onHide()
    public final void detachChildren() {
        if(this.firstChild != null) {
            Widget currentChild = this.firstChild, nextChild;
            // The loop stops before lastChild, so the first and last children keep their parent.
            // With fewer than three children nothing changes.
            while((nextChild = currentChild.nextSibling) != null && nextChild != this.lastChild) {
                nextChild.parent = null;
                currentChild = nextChild;
            }
        }
    }

    // Layout: calls super.relayout(), then computes the viewport and clip sizes
    // (content size minus insets) and keeps the scroll position in range
    protected final void relayout() {
        super.relayout();
        Insets insets = getInsets();
        if(scrollState.horizontal) {
	        scrollState.viewportWidth = scrollState.screen.getWidth();
	        scrollState.clipWidth = scrollState.screen.getSize(this.width).width - insets.left - insets.right;
	        scrollState.clipHeight = scrollState.screen.getHeight();
	        // Scroll step is a quarter of the viewport, e.g. 240 px wide gives 60.
	        scrollState.step = scrollState.viewportWidth / 4;
	        // keepAtEnd jumps to the end only on the first layout. Later layouts only pull the
	        // offset back so the viewport ends at the content end, e.g. clip 500 and viewport 240
	        // allow at most 260.
	        if (scrollState.keepAtEnd && scrollState.firstLayout) {
	        	scrollState.setScrollX(scrollState.clipWidth);
	        	scrollState.firstLayout = false;
	        } else if(scrollState.scrollX > (scrollState.clipWidth - scrollState.viewportWidth)) {
	        	scrollState.setScrollX(scrollState.clipWidth - scrollState.viewportWidth);
	        }
        } else {
	        scrollState.viewportHeight = scrollState.screen.getHeight();
	        scrollState.clipWidth = scrollState.screen.getWidth();
	        scrollState.clipHeight = scrollState.screen.getSize(this.width).height - insets.top - insets.bottom;
	        scrollState.step = scrollState.viewportHeight / 4;
	        if (scrollState.keepAtEnd && scrollState.firstLayout) {
	        	scrollState.setScrollY(scrollState.clipHeight);
	        	scrollState.firstLayout = false;
	        } else {
	        	if (scrollState.scrollY > (scrollState.clipHeight - scrollState.viewportHeight)) {
	        	scrollState.setScrollY(scrollState.clipHeight - scrollState.viewportHeight);
	        	}
	        }
        }

        scrollState.updateScrollBar();
    }

    // Offset position by scroll amount so children are laid out in the scrolled coordinate space
    protected final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x - scrollState.scrollX, y - scrollState.scrollY, w, h);
    }

    // Translates canvas graphics to (-scrollX, -scrollY) before painting children,
    // then translates back.
    protected final void paint(Graphics g) {
        // The translate back must follow super.paint(g) so later painting on g is not shifted by
        // the scroll.
        g.translate(-scrollState.scrollX, -scrollState.scrollY);
        super.paint(g);
        g.translate(scrollState.scrollX, scrollState.scrollY);
    }

}
