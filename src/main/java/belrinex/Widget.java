package belrinex;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A node of the SDK screen's widget tree, built from page markup. Attributes come from the markup
 * (or its bindings); those a widget doesn't know itself are kept as given. Layout: getSize
 * measures through the layout manager (attribute or style "layout"), relayout places the
 * children. paint draws with g at the widget's own top-left corner.
 */
public class Widget {
    private static final Task DEFAULT_LAYOUT = new FlowLayout(false, Alignment.FILL);
    private static final Insets NO_INSETS = new Insets();
    private static final Spacing NO_SPACING = new Spacing();

    public Widget parent;
    public Widget firstChild;
    public Widget lastChild;
    public Widget nextSibling;
    public Widget prevSibling;
    public int x;
    public int y;
    public int width;
    public int height;
    /** Position on the canvas, set at each layout. */
    public int originX;
    public int originY;
    /** What this widget stands for in a bound list (the item's model). */
    public Object key;
    /** The bindings of this widget's attributes (BindingNode). */
    public TaskQueue bindings;
    public boolean layoutDirty = true;

    /** The model this widget's subtree reads its bindings from (page, popup or list item roots). */
    DataBinder model;

    private final String tag;
    private Hashtable attributes;
    private boolean visible = true;
    private LayoutNode size;
    private int sizeWidth;

    public Widget() {
        this(null);
    }

    public Widget(String tag) {
        this.tag = tag;
    }

    /** The widget whose model widget's bindings read: the nearest one up the tree with a model. */
    public static Widget getContext(Widget widget) {
        for (Widget w = widget; w != null; w = w.parent) {
            if (w.model != null) {
                return w;
            }
        }
        return null;
    }

    /** A bound value as text (null when the model has none). */
    public String getVariable(String name) {
        Object value = getProperty(name, true);
        return value == null ? null : value.toString();
    }

    /** A bound value as it is (a list comes as its cursor). */
    public Object resolveEvent(String name) {
        return getProperty(name, false);
    }

    protected Object getProperty(String name, boolean asText) {
        if (model == null) {
            return null;
        }
        Object value = model.lookup(name);
        return asText && value != null ? value.toString() : value;
    }

    public boolean hasBindings() {
        return bindings != null && bindings.head != null;
    }

    // ---- attributes

    public boolean setAttribute(String key, String value) {
        if ("visible".equals(key)) {
            visible = !"false".equals(value);
            invalidate();
            return true;
        }
        if ("softkey".equals(key)) {
            // a soft-key item shows in the soft-key bar, not among the page's widgets
            visible = false;
        }
        Object parsed = value;
        if ("layout".equals(key)) {
            parsed = Styles.parseLayout(value);
        } else if ("align".equals(key)) {
            parsed = Styles.parseAlignment(value);
        } else if ("padding".equals(key)) {
            parsed = Styles.parseInsets(value);
        } else if ("gap".equals(key)) {
            parsed = Styles.parseSpacing(value);
        }
        if (parsed == null) {
            return false;
        }
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(key, parsed);
        invalidate();
        return true;
    }

    /** Bindings set values through here; text goes to the String form that subclasses override. */
    public boolean setAttribute(String key, Object value) {
        if (value == null || value instanceof String) {
            return setAttribute(key, value == null ? "" : (String) value);
        }
        return false;
    }

    public Object getAttribute(String key) {
        Object value = attributes == null ? null : attributes.get(key);
        return value != null ? value : getDefaultAttribute(key);
    }

    /** Whether key takes an object rather than text (a lone @{name} then binds the object). */
    public boolean hasAttribute(String key) {
        return false;
    }

    public boolean getBooleanAttribute(String key) {
        return "true".equals(getAttribute(key));
    }

    protected Object getDefaultAttribute(String key) {
        Object value = getStyleValue(key);
        if (value != null) {
            return value;
        }
        if ("layout".equals(key)) {
            return DEFAULT_LAYOUT;
        }
        if ("align".equals(key)) {
            return Alignment.FILL;
        }
        return null;
    }

    // ---- names

    public String getName() {
        return tag;
    }

    public String getType() {
        return tag;
    }

    public String getTagName() {
        return tag;
    }

    public boolean isElement() {
        return isVisible();
    }

    // ---- tree

    public Widget addChild(Widget child) {
        return insertChild(child);
    }

    /** Appends child; a widget that takes no children returns null. */
    public Widget insertChild(Widget child) {
        return insertChildBefore(child, lastChild, true);
    }

    /** Puts child before ref, or after it when after is set (at the end or the start without ref). */
    public Widget insertChildBefore(Widget child, Widget ref, boolean after) {
        if (child == null) {
            return null;
        }
        if (child.parent != null) {
            child.remove();
        }
        if (ref != null && ref.parent != this) {
            ref = null;
            after = true;
        }
        child.parent = this;
        if (ref == null) {
            if (after) {
                child.prevSibling = lastChild;
                if (lastChild != null) {
                    lastChild.nextSibling = child;
                } else {
                    firstChild = child;
                }
                lastChild = child;
            } else {
                child.nextSibling = firstChild;
                if (firstChild != null) {
                    firstChild.prevSibling = child;
                } else {
                    lastChild = child;
                }
                firstChild = child;
            }
        } else if (after) {
            child.prevSibling = ref;
            child.nextSibling = ref.nextSibling;
            if (ref.nextSibling != null) {
                ref.nextSibling.prevSibling = child;
            } else {
                lastChild = child;
            }
            ref.nextSibling = child;
        } else {
            child.nextSibling = ref;
            child.prevSibling = ref.prevSibling;
            if (ref.prevSibling != null) {
                ref.prevSibling.nextSibling = child;
            } else {
                firstChild = child;
            }
            ref.prevSibling = child;
        }
        onItemChanged(child, false);
        return child;
    }

    /** Removes every child, telling each it is hidden. */
    public void removeAllChildren() {
        for (Widget child = firstChild; child != null; child = child.nextSibling) {
            child.onHide();
        }
        detachChildren();
    }

    /** Drops every child without telling them. */
    public void detachChildren() {
        Widget child = firstChild;
        while (child != null) {
            Widget next = child.nextSibling;
            child.parent = null;
            child.prevSibling = null;
            child.nextSibling = null;
            child = next;
        }
        firstChild = null;
        lastChild = null;
        onItemChanged(null, true);
    }

    public void reset() {
        removeAllChildren();
    }

    /** Takes this widget out of its parent. */
    public void remove() {
        Widget p = parent;
        if (p != null) {
            p.unlink(this);
            parent = null;
            p.onItemChanged(this, true);
        }
    }

    /** Takes child out of the sibling chain; it keeps its parent. */
    protected void unlink(Widget child) {
        if (child.prevSibling != null) {
            child.prevSibling.nextSibling = child.nextSibling;
        } else {
            firstChild = child.nextSibling;
        }
        if (child.nextSibling != null) {
            child.nextSibling.prevSibling = child.prevSibling;
        } else {
            lastChild = child.prevSibling;
        }
        child.prevSibling = null;
        child.nextSibling = null;
    }

    /** A child this widget keeps outside its children (a menu's popup); null for others. */
    public Widget getChild(String name) {
        return null;
    }

    /** The widget with this id in this subtree. */
    public Widget findWidget(String id) {
        if (attributes != null && id.equals(attributes.get("id"))) {
            return this;
        }
        for (Widget child = firstChild; child != null; child = child.nextSibling) {
            Widget found = child.findWidget(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Widget getFirstChild() {
        return firstChild;
    }

    /** The deepest widget at canvas point (px, py), searched within the area given. */
    public Widget findWidgetIn(int px, int py, int areaX, int areaY, int areaWidth, int areaHeight) {
        if (!isVisible() || px < areaX || py < areaY || px >= areaX + areaWidth || py >= areaY + areaHeight) {
            return null;
        }
        for (Widget child = lastChild; child != null; child = child.prevSibling) {
            Widget found = child.findWidgetAt(px, py);
            if (found != null) {
                return found;
            }
        }
        return this;
    }

    public Widget findWidgetAt(int px, int py) {
        return findWidgetIn(px, py, originX, originY, width, height);
    }

    // ---- state

    /** Tells this widget and its subtree they leave the screen, then removes it. */
    public void hide() {
        onHide();
        remove();
    }

    public void onHide() {
        for (Widget child = firstChild; child != null; child = child.nextSibling) {
            child.onHide();
        }
    }

    public void invalidate() {
        invalidate(false);
    }

    /** Asks for a new layout; unless the size stays, the parents are measured again too. */
    public void invalidate(boolean preserveSize) {
        layoutDirty = true;
        if (!preserveSize) {
            size = null;
            if (parent != null) {
                parent.invalidate(false);
            }
        }
        repaint();
    }

    public void markDirty() {
        invalidate(false);
    }

    public void markDirty(boolean preserveSize) {
        invalidate(preserveSize);
    }

    public void repaint() {
        Display2.repaintCanvas();
    }

    public boolean isVisible() {
        return visible;
    }

    /** Shown on screen: visible itself and up the tree, and in the canvas's tree. */
    public boolean isAnimated() {
        for (Widget w = this; w != null; w = w.parent) {
            if (!w.isVisible()) {
                return false;
            }
        }
        return isPopupShown();
    }

    /** True while this widget is in the canvas's tree (a frame job on it goes on meanwhile). */
    public boolean isInCanvasTree() {
        return isPopupShown();
    }

    /** Whether this widget is in the canvas's tree. */
    public boolean isPopupShown() {
        return parent != null && parent.isPopupShown();
    }

    boolean hasFocus() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    /** A document of this subtree gains or loses the keys. */
    public void handleFocus(EventHandler handler, boolean gainFocus) {
        for (Widget child = firstChild; child != null; child = child.nextSibling) {
            child.handleFocus(handler, gainFocus);
        }
    }

    /** A child was added or removed. */
    protected void onItemChanged(Widget child, boolean removing) {
        invalidate();
    }

    public Canvas2 getCanvas() {
        return Display2.getInstance().getCanvas();
    }

    // ---- layout

    public int getX() {
        return parent == null ? x : parent.getX() + x;
    }

    public int getY() {
        return parent == null ? y : parent.getY() + y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Insets getInsets() {
        Object insets = getAttribute("padding");
        return insets instanceof Insets ? (Insets) insets : NO_INSETS;
    }

    public Insets getMargin() {
        return getInsets();
    }

    /** Gaps between children. */
    public Spacing getSpacing() {
        Object spacing = getAttribute("gap");
        return spacing instanceof Spacing ? (Spacing) spacing : NO_SPACING;
    }

    /** The size of this widget's own content, without children and insets. */
    public LayoutNode getNode() {
        LayoutNode node = new LayoutNode(this);
        node.width = intAttribute("width");
        node.height = intAttribute("height");
        return node;
    }

    public LayoutNode getLayoutNode() {
        return getNode();
    }

    public Alignment getAlignment() {
        Object align = getAttribute("align");
        return align instanceof Alignment ? (Alignment) align : null;
    }

    /** Columns and rows spanned in a table. */
    public Extent getExtent() {
        return new Extent(1, 1);
    }

    public Size getMinSize() {
        LayoutNode node = layout(0);
        return new Size(node.width, node.height);
    }

    public Task getLayout() {
        Object layout = getAttribute("layout");
        return layout instanceof Task ? (Task) layout : null;
    }

    /** A fresh node holding this widget and its size for the width given. */
    public LayoutNode measure(int availWidth) {
        LayoutNode measured = layout(availWidth);
        LayoutNode node = new LayoutNode(this);
        node.width = measured.width;
        node.height = measured.height;
        return node;
    }

    public LayoutNode createLayoutNode(int availWidth) {
        return measure(availWidth);
    }

    /** The size this widget wants for the width given. */
    public LayoutNode layout(int availWidth) {
        return getSize(availWidth);
    }

    public LayoutNode getSize(int availWidth) {
        if (isFixed(availWidth)) {
            LayoutNode node = new LayoutNode(this);
            Task layout = getLayout();
            if (layout != null) {
                layout.visitNode(this, availWidth, node);
            } else {
                Insets insets = getInsets();
                LayoutNode own = getNode();
                node.width = insets.left + own.width + insets.right;
                node.height = insets.top + own.height + insets.bottom;
            }
            size = node;
            sizeWidth = availWidth;
            return node;
        }
        return measureDefault();
    }

    /** Whether the size must be measured (again) for this width. */
    public boolean isFixed(int availWidth) {
        return size == null || sizeWidth != availWidth;
    }

    /** The size measured last. */
    public LayoutNode measureDefault() {
        return size != null ? size : getSize(sizeWidth);
    }

    /** The size measured last, without the insets. */
    public LayoutNode measureContent() {
        LayoutNode measured = measureDefault();
        Insets insets = getInsets();
        return new LayoutNode(0, 0, measured.width - insets.left - insets.right,
                measured.height - insets.top - insets.bottom);
    }

    /** Places the children. */
    protected void relayout() {
        Task layout = getLayout();
        if (layout != null) {
            layout.visit(this);
        }
        layoutDirty = false;
    }

    protected void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        layoutDirty = true;
    }

    /** Lays out what needs it in this subtree. */
    final void layoutTree() {
        if (layoutDirty) {
            relayout();
        }
        for (Widget child = firstChild; child != null; child = child.nextSibling) {
            child.originX = child.getX();
            child.originY = child.getY();
            child.layoutTree();
        }
    }

    // ---- style

    /** The style this widget reads (by its "class" attribute, else by its tag). */
    public Task getStyle() {
        Object styleClass = attributes == null ? null : attributes.get("class");
        return Styles.forName(styleClass != null ? (String) styleClass : tag);
    }

    public Object lookupStyle(String key, boolean inherit) {
        Object value = getStyleValue(key);
        if (value == null && inherit && parent != null) {
            return parent.lookupStyle(key, true);
        }
        return value;
    }

    protected Object getStyleValue(String key) {
        Task style = getStyle();
        return style instanceof Resource ? ((Resource) style).get(key) : null;
    }

    /** A color from the style, looked up the tree. */
    final int color(String key, int otherwise) {
        Object value = lookupStyle(key, true);
        return value instanceof Integer ? ((Integer) value).intValue() : otherwise;
    }

    // ---- paint

    /** Paints the box (background, border, check mark) and the children; g is at this widget's corner. */
    protected void paint(Graphics g) {
        Object background = getStyleValue(hasFocus() ? "focus-background"
                : getBooleanAttribute("selected") ? "selected-background" : "background");
        if (background == null && hasFocus()) {
            background = getStyleValue("background");
        }
        if (background instanceof Integer) {
            g.setColor(((Integer) background).intValue());
            g.fillRect(0, 0, width, height);
        }
        Object border = getStyleValue(hasFocus() ? "focus-border" : "border");
        if (border instanceof Integer) {
            g.setColor(((Integer) border).intValue());
            g.drawRect(0, 0, width - 1, height - 1);
        }
        if (getStyleValue("marker") != null) {
            int side = 9;
            int top = (height - side) / 2;
            g.setColor(color("color", 0));
            g.drawRect(3, top, side, side);
            if (getBooleanAttribute("selected")) {
                g.fillRect(5, top + 2, side - 3, side - 3);
            }
        }
        paintVisible(g);
    }

    /** Paints the children. */
    protected void paintVisible(Graphics g) {
        for (Widget child = firstChild; child != null; child = child.nextSibling) {
            paintChild(g, child);
        }
    }

    /** Paints child at its place, clipped to its bounds; g is at this widget's corner. */
    protected final void paintChild(Graphics g, Widget child) {
        if (!child.isVisible()) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(child.x, child.y, child.width, child.height);
        if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
            g.translate(child.x, child.y);
            child.paint(g);
            g.translate(-child.x, -child.y);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private int intAttribute(String key) {
        Object value = getAttribute(key);
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
