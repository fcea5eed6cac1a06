package belrinex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds widgets from the markup parser's callbacks, under a given top widget. Each tag becomes
 * its widget (Display2.create), or the inner widget its parent keeps under that name (a menu's
 * menupopup). An attribute with @{name} or @{name|default} becomes a binding (a lone @{name} on an
 * attribute that takes objects binds the object itself); the renderer of a list is kept as written,
 * for its items. Text inside a text widget is its text; elsewhere it becomes a text widget.
 */
final class MarkupBuilder implements Task {
    private final Vector open = new Vector();

    MarkupBuilder(Widget top) {
        open.addElement(top);
    }

    public void addProperties(String tag, Hashtable attributes) {
        Widget parent = (Widget) open.lastElement();
        Widget inner = parent.getChild(tag);
        Widget w = inner != null ? inner : Display2.create(tag);
        for (Enumeration keys = attributes.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            set(w, key, (String) attributes.get(key));
        }
        if (inner == null) {
            parent.addChild(w);
        }
        open.addElement(w);
    }

    public void setFlag(String text, boolean blank) {
        if (blank) {
            return;
        }
        Widget w = (Widget) open.lastElement();
        if (w instanceof TextElement) {
            set(w, "text", text.trim());
        } else {
            TextNode node = new TextNode();
            set(node, "text", text.trim());
            w.addChild(node);
        }
    }

    public void writeLine(String tag) {
        if (open.size() > 1) {
            open.removeElementAt(open.size() - 1);
        }
    }

    private static void set(Widget w, String key, String value) {
        if (value.indexOf("@{") < 0 || "renderer".equals(key)) {
            w.setAttribute(key, value);
            return;
        }
        Vector names = new Vector();
        for (int at = value.indexOf("@{"); at >= 0; at = value.indexOf("@{", at + 2)) {
            int end = value.indexOf('}', at);
            if (end < 0) {
                break;
            }
            String name = value.substring(at + 2, end);
            int bar = name.indexOf('|');
            names.addElement(bar < 0 ? name : name.substring(0, bar));
        }
        String[] args = new String[names.size()];
        names.copyInto(args);
        boolean whole = args.length == 1 && value.equals("@{" + args[0] + "}");
        if (w.bindings == null) {
            w.bindings = new TaskQueue();
        }
        w.bindings.add(new BindingNode(w, key, args, whole && w.hasAttribute(key) ? null : value, (byte) 0));
    }
}
