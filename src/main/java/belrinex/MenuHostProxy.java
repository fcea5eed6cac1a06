package belrinex;

// Widget that forwards getProperty() to its MenuHost.
final class MenuHostProxy extends Widget {

	private MenuHost owner;

    MenuHostProxy(MenuHost owner) {
        this.owner = owner;
    }

    protected final Object getProperty(String name, boolean hasMacro) {
        // Property lookups are answered by the owning MenuHost, not by this widget.
        return owner.getProperty(name, hasMacro);
    }
}
