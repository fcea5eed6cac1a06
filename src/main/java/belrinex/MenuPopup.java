package belrinex;

// A list of <menuitem> children shown as a popup on the canvas.
// Managed as Menu's "menupopup" child and shown by Menu.showPopup() -> Canvas2.show().
// Key events are handled by its MenuEventHandler.
public final class MenuPopup extends ListBox {

    // The Menu that owns this popup.
    private Menu owner;
    private final EventHandler keyHandler;
    // Placement of the popup on the canvas; column and row are set in positionAt().
    private final Placement popupPosition;
    
    public MenuPopup(Menu owner) {
        super("menupopup");
        this.owner = owner;
        // Column and row stay -1 until positionAt() sets them.
        this.popupPosition = new Placement(null, -1, -1);
        this.keyHandler = new MenuEventHandler(this, this);
    }

    public final Menu getOwner() { return owner; }
    public final EventHandler getKeyHandler() { return keyHandler; }
    public final Task getPositioner() { return popupPosition; }

    // Delegates to the owning menu.
    public final boolean isPopupShown() {
        return owner.isPopupShown();
    }

    // Shows this popup with its bottom at y, starting at x. If the popup's right edge would
    // exceed the canvas width, shifts x left to keep it on-screen.
    // The height used is limited to the canvas height.
    public final void positionAt(Canvas2 canvas, int x, int y) {
        if(canvas != null) {
        	int width = canvas.width;
        	int height = canvas.height;
            LayoutNode ld = this.getSize(width);
            int ownerWidth = ld.width;
            height = Math.min(ld.height, height);
            // Keeps the right edge on the canvas: canvas 240 wide, popup 100, x 200 gives x 140. A
            // popup wider than the canvas gets a negative x.
            if(x + ownerWidth > width) x = width - ownerWidth;
            this.popupPosition.column = x;
            // The bottom edge sits at y: y 300 with height 120 gives row 180. Height is capped at
            // the canvas height.
            this.popupPosition.row = y - height;
            canvas.show(this);
        }
    }

    // Closes the popup if it is attached: child menus close their popups first,
    // then the popup removes itself from its parent.
    public final void close() {
        // A popup with no parent is not shown, so close() does nothing.
        if(this.parent != null) {
        	Widget node = this.firstChild;
            while(node != null) {
                // Submenus hide their popups before this one is removed, so none stay on the
                // canvas.
                if(node instanceof Menu) ((Menu) node).hidePopup();
                node = node.nextSibling;
            }
            this.remove();
        }
    }

    protected final void releaseFocus() {
		keyHandler.focus(null);
	}
}
