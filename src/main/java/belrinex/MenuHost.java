package belrinex;

import java.io.InputStream;

/**
 * A document loaded from markup and shown over the page (a popup or a dialog), bound to a model.
 * Its soft-key items (menuitem softkey="left"/"right") are shown in the canvas's soft-key bar and
 * answer the soft keys; one marked close="true" also closes the popup.
 */
public class MenuHost {
    final DataBinder model;
    /** The top of the document's widgets. */
    final Widget root;
    final EventHandler handler;

    MenuHost(DataBinder model) {
        this.model = model != null ? model : new DefaultModel();
        root = new MenuHostProxy(this);
        root.model = this.model;
        handler = new ItemKeyHandler(this, root);
    }

    /** Reads markup file path (UTF-8) into this document. */
    final void build(String path) {
        InputStream in = MenuHost.class.getResourceAsStream(path);
        if (in == null) {
            return;
        }
        Display2.build(in, "UTF-8", root);
        Display2.bindAll(root);
    }

    final void showPopup() {
        Display2.getInstance().getCanvas().showLayer(root, this, handler);
    }

    /** A bound value; as text when asText. */
    public Object getProperty(String name, boolean asText) {
        Object value = model.lookup(name);
        return asText && value != null ? value.toString() : value;
    }

    /** The item of soft key 32 (left) or 64 (right); one marked close="true" closes this popup. */
    public MenuItem findItem(int softKey) {
        MenuItem item = softItem(softKey);
        if (item != null && item.getBooleanAttribute("close")) {
            close();
        }
        return item;
    }

    final MenuItem softItem(int softKey) {
        return find(root, softKey == 32 ? "left" : softKey == 64 ? "right" : null);
    }

    private static MenuItem find(Widget w, String side) {
        if (w instanceof MenuItem && side != null && side.equals(w.getAttribute("softkey"))) {
            return (MenuItem) w;
        }
        for (Widget child = w.firstChild; child != null; child = child.nextSibling) {
            MenuItem found = find(child, side);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void close() {
        if (root.parent != null) {
            Display2.getInstance().getCanvas().removeLayer(root);
        }
    }

    public void dismiss() {
        close();
    }
}
