package belrinex;

// Event handler for a menu popup.
final class MenuEventHandler extends EventHandler {

    private MenuPopup owner;

    MenuEventHandler(MenuPopup owner, Widget popup) {
        super(popup, true);
        this.owner = owner;
    }

    // Key handling within the menu popup for event types 10 and 12:
    // key 4 or 256 closes the menu.
    // key 8 activates the first menu found forward from the root, then the
    // first menu found backward from the root.
    public final boolean handleKey(byte type, int keyCode) {
        Widget child;
        switch(type) {
            case 10: // fall through
            // Types 10 and 12 share the same key handling.
            case 12: {
                switch(keyCode) {
                    case 4:
                    case 256:
                        this.closeMenu();
                        return true;
                    case 8: {
                        // Each loop stops at the first Menu it meets: this one walks forward from
                        // the root, and the next walks backward. Both may activate a menu.
                        child = this.root;
                        while(child != null) {
                            if(child instanceof Menu) {
                                this.focus(child);
                                ((Menu) child).activate();
                                break;
                            }

                            child = child.nextSibling;
                        }

                        child = this.root;
                        while(child != null) {
                            if(child instanceof Menu) {
                                this.focus(child);
                                ((Menu) child).activate();
                                break;
                            }

                            child = child.prevSibling;
                        }

                        return true;
                    }
                }
            }
        }

        // Keys not handled above go to the base handler and then to onKeyReleased().
        return super.handleKey(type, keyCode) || this.onKeyReleased(type, keyCode);
    }

    public final boolean handleKeyEvent(byte type, int keyCode, int modifiers) {
        boolean handled = super.handleKeyEvent(type, keyCode, modifiers);
        // An unhandled type-21 event closes the menu and is reported as handled.
        if(type == 21 && !handled) {
            this.closeMenu();
            return true;
        }
        return handled;
    }

    // Closes the menu. If this is nested (i.e., owner's parent is a popup) or the owner is null,
    // only closes this popup. Otherwise closes the owner menu fully.
    private void closeMenu() {
        MenuPopup popup = (MenuPopup)super.widget;
        // The owning menu is closed only when it does not sit in a popup. For a menu inside
        // another popup, only this popup closes and the outer ones stay open.
        if(this.owner.getOwner() != null && !(this.owner.getOwner().parent instanceof MenuPopup)) {
            this.owner.getOwner().close();
        } else {
            popup.close();
        }
    }
}
