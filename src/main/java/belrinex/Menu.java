package belrinex;

// Menu item that owns a MenuPopup as its "menupopup" child.
// The popup contains the actual list of menuitems. Activating the menu
// shows the popup anchored at the menu's bottom-right corner.
// A top-level menu (popup depth 0) first removes all open popups.
public class Menu extends MenuItem {

    // Popup widget for this menu. Created lazily on first "menupopup" child access.
    protected MenuPopup popup;

    public Menu() { this("menu"); }

    public Menu(String name) {
        super(name);
    }

    // Returns the submenu popup widget on "menupopup" child lookup.
    // Creates a new MenuPopup if one does not yet exist.
    public final Widget getChild(String name) {
        if("menupopup".equals(name)) {
            // Created once and then reused until detachChildren() drops it.
            if(this.popup == null) this.popup = new MenuPopup(this);
            return this.popup;
        }
        return super.getChild(name);
    }

    // Counts how many MenuPopup ancestors exist between this menu and a top-level menu.
    // A menu whose parent is a popup is at depth = (parent's owner depth) + 1.
    // Depth 0 = top-level menu. Depth 1+ = a submenu reached from a popup.
    private int getPopupDepth() {
        // Recurses through each popup's owner, so a menu two popups deep returns 2.
        if(this.parent instanceof MenuPopup) return ((MenuPopup) this.parent).getOwner().getPopupDepth() + 1;
        else return 0;
    }

    // Searches own children first, then into the popup widget.
    // This allows widgets inside a menu popup to be found by name.
    public final Widget findWidget(String name) {
        Widget widget;
        // A child of the menu itself wins over a popup widget with the same name.
        if((widget = super.findWidget(name)) == null && this.popup != null) return this.popup.findWidget(name);
        return widget;
    }

    // Propagates focus events to the popup widget
    public final void handleFocus(EventHandler handler, boolean gainFocus) {
        super.handleFocus(handler, gainFocus);
        if(this.popup != null) this.popup.handleFocus(handler, gainFocus);
    }

    // Shows the popup anchored at this menu's bottom-right corner.
    public void showPopup() {
        this.positionPopup(getX() + this.width, getY() + this.height);
    }

    // Positions the popup at (x, y) via MenuPopup.positionAt(), which handles
    // right-edge overflow shifting. If this is a top-level menu (depth 0), first
    // removes all existing popups from the canvas root.
    public final void positionPopup(int x, int y) {
        // Only a top-level menu clears the canvas, so opening a submenu leaves its parent popup
        // shown.
        if(this.getPopupDepth() == 0) removePopupItems();
        if(this.popup != null) this.popup.positionAt(this.getCanvas(), x, y);
    }

    // Closes the submenu popup.
    public final void hidePopup() {
        if(this.popup != null) this.popup.close();
    }

    // Closes this menu. If nested in a popup, closes the parent popup's owner instead.
    // If at top level, closes the popup.
    public void close() {
        // A nested menu closes its owner, which recurses up to the top-level menu. That menu then
        // hides its own popup.
        if(this.parent != null && (this.parent instanceof MenuPopup)) ((MenuPopup) this.parent).getOwner().close();
        else this.hidePopup();
    }

    // Removes all popup widgets from the canvas root.
    // Iterates children of the root and removes any widget whose name is exactly
    // "menupopup". Stores nextSibling before removal.
    protected static void removePopupItems() {
        Canvas2 canvas = Display2.getInstance().getCanvas();
        // Walks the direct children of the canvas root, starting from its first child.
        Widget root = ((Widget) canvas.root).firstChild;
        String popupTag = "menupopup";
        Widget child = root;

        while(child != null) {
            if(popupTag.equals(child.getName())) {
                // nextSibling is read before remove() so the walk goes on from the following
                // sibling.
                Widget nextSibling = child.nextSibling;
                child.remove();
                child = nextSibling;
            } else {
                child = child.nextSibling;
            }
        }
    }

    // Called when this menu is hidden. Also hides the popup.
    public final void onHide() {
        super.onHide();
        this.hidePopup();
        if(this.popup != null) this.popup.onHide();
    }

    // Clears children without calling onHide(). Also detaches popup widget children.
    public final void detachChildren() {
        super.detachChildren();
        if(this.popup != null) {
            this.popup.detachChildren();
            // Dropping the popup makes the next "menupopup" lookup create a new one.
            this.popup = null;
        }
    }

    // Shows the popup if not already shown, otherwise just consumes the event.
    // A menu without a popup falls through to MenuItem.activate().
    public boolean activate() {
        if(popup != null) {
            // A popup with no parent is not shown. A second activation while it is shown does
            // nothing but still consumes the event.
            if(this.popup.parent == null) this.showPopup();
            return true;
        }
        return super.activate();
    }

}
