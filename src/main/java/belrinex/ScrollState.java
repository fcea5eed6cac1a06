package belrinex;

/**
 * The scroll position of a scrolled view (ScrollView): offsets, the visible and the whole size,
 * and the step one key moves.
 */
public final class ScrollState {
    public int scrollX;
    public int scrollY;
    public int clipWidth;
    public int clipHeight;
    public int viewportWidth;
    public int viewportHeight;
    public int step;
    public boolean horizontal;
    public boolean keepAtEnd;
    public boolean firstLayout = true;
    public boolean appendMode;
    /** The widget whose size is the visible area. */
    public Widget screen;

    public ScrollState(Widget screen, boolean horizontal, String name) {
        this.screen = screen;
        this.horizontal = horizontal;
        screen.addChild(new ScrollView(this, name));
    }

    public void setScrollX(int value) {
        scrollX = Math.max(0, value);
        screen.repaint();
    }

    public void setScrollY(int value) {
        scrollY = Math.max(0, value);
        screen.repaint();
    }

    /** The scroll offsets changed: the screen is painted again. */
    public void updateScrollBar() {
        screen.repaint();
    }
}
