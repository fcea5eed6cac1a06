package belrinex;

/** A page loaded from markup: it covers the screen, under the popups. */
public final class XmlPage extends MenuHost {
    XmlPage(DataBinder model) {
        super(model);
    }

    /** Sets the bound attributes from the model again. */
    public void load() {
        synchronized (Display2.LOCK) {
            Display2.bindAll(root);
        }
    }

    public void show() {
        Display2.getInstance().getCanvas().setPage(root, this, handler);
    }
}
