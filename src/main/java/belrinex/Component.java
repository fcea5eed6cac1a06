package belrinex;

/**
 * A widget that takes the focus and the keys: its page's EventHandler gives it key events
 * (onKeyPressed), shortcut keys (onKeyReleased) and pointer events (onCommand).
 */
public class Component extends Widget {
    public boolean focused;

    public Component(String tag) {
        super(tag);
    }

    public boolean isSelectable() {
        return true;
    }

    boolean hasFocus() {
        return focused;
    }

    /** A key event (type 10 pressed, 11 released, 12 repeated); true when used. */
    public boolean onKeyPressed(byte type, int keyCode) {
        return false;
    }

    /** A shortcut key meant for this widget; true when used. */
    public boolean onKeyReleased(byte type, int keyCode) {
        return false;
    }

    /** A pointer event (type 20 pressed, 21 released) at canvas point (x, y); true when used. */
    public boolean onCommand(byte type, int x, int y) {
        return false;
    }

    /** Does what the widget is for (its action); true when something was done. */
    public boolean activate() {
        return false;
    }
}
