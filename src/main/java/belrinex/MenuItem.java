package belrinex;

// Menu item in a menu popup.
public class MenuItem extends ListItem2 {

    public MenuItem() { this("menuitem"); }

    public MenuItem(String name) {
        super(name);
    }

    // After activation, if the item is a direct child of a MenuPopup,
    // closes the popup's owner menu.
    public boolean activate() {
        // The parent is read before super.activate(), so the owner menu is closed even if
        // activation changes the parent.
        Widget popup = this.parent;
        super.activate();
        if(popup != null && (popup instanceof MenuPopup)) ((MenuPopup) popup).getOwner().close();
        return true;
    }

}
