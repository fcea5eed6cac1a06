package belrinex;

import java.util.Vector;

/**
 * Focus and keys for one document on the canvas (a page, a popup, a menu's list). widget is the
 * document's top; root is the focused widget in it. Keys: 1 up, 2 down, 4 left, 8 right, 16 fire,
 * 32 and 64 the left and right soft keys, 256 back. Event types: 10 key pressed, 11 released,
 * 12 repeated; 20 pointer pressed, 21 released.
 */
public class EventHandler {
    /** The focused widget. */
    public Widget root;
    /** The top of the widgets this handler moves the focus among. */
    public Widget widget;
    /** Moving past the last widget goes back to the first. */
    private final boolean wrap;

    public EventHandler(Widget widget, boolean wrap) {
        this.widget = widget;
        this.wrap = wrap;
    }

    /** A key event: first to the focused widget, then up/down (and left/right) move the focus. */
    public boolean handleKey(byte type, int keyCode) {
        Widget focused = focused();
        if (focused == null) {
            focusFirst();
            focused = focused();
        }
        if (focused instanceof Component && ((Component) focused).onKeyPressed(type, keyCode)) {
            return true;
        }
        if (type == 10 || type == 12) {
            if (keyCode == 1 || keyCode == 4) {
                return move(false);
            }
            if (keyCode == 2 || keyCode == 8) {
                return move(true);
            }
        }
        return false;
    }

    /** A pointer event at canvas point (x, y): a press focuses the widget there, a release is its. */
    public boolean handleKeyEvent(byte type, int x, int y) {
        Widget at = widget.findWidgetAt(x, y);
        while (at != null && !(at.isSelectable() && at instanceof Component)) {
            at = at == widget ? null : at.parent;
        }
        if (at == null) {
            return false;
        }
        if (type == 20) {
            focus(at);
            return true;
        }
        return ((Component) at).onCommand(type, x, y);
    }

    /** Shortcut keys: no widget of the SDK's pages has one. */
    public boolean onKeyReleased(byte type, int keyCode) {
        return false;
    }

    public void focus(Widget w) {
        if (root == w) {
            return;
        }
        if (root instanceof Component) {
            ((Component) root).focused = false;
            root.invalidate(true);
        }
        root = w;
        if (w instanceof Component) {
            ((Component) w).focused = true;
            w.invalidate(true);
        }
    }

    /** Focuses the first widget that takes the focus, a list item marked selected before others. */
    final void focusFirst() {
        Vector all = focusable();
        Widget first = all.isEmpty() ? null : (Widget) all.elementAt(0);
        for (int i = 0; i < all.size(); i++) {
            Widget w = (Widget) all.elementAt(i);
            if (w instanceof ListItem2 && w.getBooleanAttribute("selected")) {
                first = w;
                break;
            }
        }
        focus(first);
    }

    /** The focused widget while it is still among this handler's widgets. */
    private Widget focused() {
        for (Widget w = root; w != null; w = w.parent) {
            if (w == widget) {
                return root;
            }
        }
        return null;
    }

    private boolean move(boolean forward) {
        Vector all = focusable();
        if (all.isEmpty()) {
            return false;
        }
        int at = all.indexOf(root);
        int to = at + (forward ? 1 : -1);
        if (at < 0) {
            to = forward ? 0 : all.size() - 1;
        } else if (to < 0 || to >= all.size()) {
            if (!wrap) {
                return false;
            }
            to = forward ? 0 : all.size() - 1;
        }
        focus((Widget) all.elementAt(to));
        return true;
    }

    private Vector focusable() {
        Vector all = new Vector();
        collect(widget, all);
        return all;
    }

    private static void collect(Widget w, Vector all) {
        if (!w.isVisible()) {
            return;
        }
        if (w.isSelectable()) {
            all.addElement(w);
        }
        for (Widget child = w.firstChild; child != null; child = child.nextSibling) {
            collect(child, all);
        }
    }
}
