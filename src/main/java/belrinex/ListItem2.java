/*
 * Activatable list item whose default "layout" is a fill-aligned FlowLayout, used when no other
 * layout value is given.
 */
package belrinex;

// List item widget with a default flow layout.
public class ListItem2 extends ActionElement {

	/**
	 * A single static instance is shared as the default by every ListItem2 and by subclasses such
	 * as MenuItem and Menu.
	 */
	private static final Task defaultLayout = new FlowLayout(true, Alignment.FILL);

    public ListItem2() { this("listitem"); }

    public ListItem2(String name) {
        super(name);
    }

    protected final Object getDefaultAttribute(String name) {
        if ("layout".equals(name)) {
        	return defaultLayout;
        }
        return super.getDefaultAttribute(name);
    }

}
