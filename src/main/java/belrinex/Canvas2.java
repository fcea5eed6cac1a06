package belrinex;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The SDK's screen (SdkManager.showMain makes it current). root holds the layers: the page first,
 * then popups, menus and messages on top. Keys go to the topmost layer with an EventHandler; the
 * back key on a page leaves the SDK (BackKeyHandler). The soft-key bar at the bottom shows the
 * top document's soft-key items. Each frame runs TaskRunner's jobs.
 */
public final class Canvas2 extends Canvas implements Runnable {
    public int width;
    public int height;
    /** The top widget (a Widget), parent of the layers. */
    public Object root;

    private final Hashtable handlers = new Hashtable();
    private final Hashtable hosts = new Hashtable();
    private Widget page;

    Canvas2() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        root = new Desktop();
        Thread frames = new Thread(this, "sdk-frames");
        frames.setDaemon(true);
        frames.start();
    }

    /** Shows popup on top (a menu's list at its Placement, others in the middle). */
    public void show(Widget popup) {
        synchronized (Display2.LOCK) {
            ((Widget) root).addChild(popup);
            if (popup instanceof MenuPopup) {
                EventHandler handler = ((MenuPopup) popup).getKeyHandler();
                handlers.put(popup, handler);
                handler.focusFirst();
            }
        }
    }

    /** Shows a document on top, with its keys. */
    void showLayer(Widget layer, MenuHost host, EventHandler handler) {
        synchronized (Display2.LOCK) {
            ((Widget) root).addChild(layer);
            handlers.put(layer, handler);
            hosts.put(layer, host);
            layer.handleFocus(handler, true);
            handler.focusFirst();
        }
    }

    /** Makes a document the page, under the layers shown. */
    void setPage(Widget layer, MenuHost host, EventHandler handler) {
        synchronized (Display2.LOCK) {
            if (page != null && page != layer) {
                removeLayer(page);
            }
            page = layer;
            ((Widget) root).insertChildBefore(layer, ((Widget) root).firstChild, false);
            handlers.put(layer, handler);
            hosts.put(layer, host);
            layer.handleFocus(handler, true);
            handler.focusFirst();
        }
    }

    void removeLayer(Widget layer) {
        synchronized (Display2.LOCK) {
            EventHandler handler = (EventHandler) handlers.remove(layer);
            hosts.remove(layer);
            if (handler != null) {
                layer.handleFocus(handler, false);
            }
            if (layer == page) {
                page = null;
            }
            if (layer.parent == root) {
                layer.hide();
            }
        }
    }

    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        ((Widget) root).invalidate();
    }

    protected void keyPressed(int keyCode) {
        key((byte) 10, keyCode);
    }

    protected void keyRepeated(int keyCode) {
        key((byte) 12, keyCode);
    }

    protected void keyReleased(int keyCode) {
        key((byte) 11, keyCode);
    }

    protected void pointerPressed(int px, int py) {
        pointer((byte) 20, px, py);
    }

    protected void pointerReleased(int px, int py) {
        pointer((byte) 21, px, py);
    }

    private void key(byte type, int keyCode) {
        int key = toKey(keyCode);
        if (key == 0) {
            return;
        }
        synchronized (Display2.LOCK) {
            Widget layer = topLayer();
            if (key == 256 && (layer == null || layer == page)) {
                if (type == 10) {
                    TaskRunner.queue.add(new BackKeyHandler(SdkManager.getInstance()));
                }
            } else if (layer != null) {
                // back on a popup is its right soft key (cancel)
                if (key == 256 && hosts.get(layer) != null) {
                    key = 64;
                }
                ((EventHandler) handlers.get(layer)).handleKey(type, key);
            }
        }
        repaint();
    }

    private void pointer(byte type, int px, int py) {
        if (py >= height - barHeight()) {
            // the soft-key bar: its halves are the two soft keys
            key(type == 20 ? (byte) 10 : (byte) 11, px < width / 2 ? -6 : -7);
            return;
        }
        synchronized (Display2.LOCK) {
            Widget layer = topLayer();
            if (layer != null) {
                ((EventHandler) handlers.get(layer)).handleKeyEvent(type, px, py);
            }
        }
        repaint();
    }

    /** The SDK's key code of a phone key (0: none). */
    private int toKey(int keyCode) {
        switch (keyCode) {
        case -6:
            return 32;
        case -7:
            return 64;
        case -8:
        case -11:
            return 256;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        case FIRE:
            return 16;
        }
        return 0;
    }

    private Widget topLayer() {
        for (Widget layer = ((Widget) root).lastChild; layer != null; layer = layer.prevSibling) {
            if (handlers.get(layer) != null) {
                return layer;
            }
        }
        return null;
    }

    protected void paint(Graphics g) {
        synchronized (Display2.LOCK) {
            Widget top = (Widget) root;
            if (top.width != width || top.height != height) {
                top.setBounds(0, 0, width, height);
            }
            top.layoutTree();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            top.paint(g);
            paintSoftKeys(g);
        }
    }

    private void paintSoftKeys(Graphics g) {
        Widget layer = topLayer();
        MenuHost host = layer == null ? null : (MenuHost) hosts.get(layer);
        int bar = barHeight();
        g.setClip(0, 0, width, height);
        g.setColor(0x33495E);
        g.fillRect(0, height - bar, width, bar);
        if (host == null) {
            return;
        }
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        MenuItem left = host.softItem(32);
        MenuItem right = host.softItem(64);
        if (left != null && left.getAttribute("text") != null) {
            g.drawString((String) left.getAttribute("text"), 4, height - bar + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null && right.getAttribute("text") != null) {
            g.drawString((String) right.getAttribute("text"), width - 4, height - bar + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    static int barHeight() {
        return Font.getDefaultFont().getHeight() + 4;
    }

    /** Each frame: TaskRunner's jobs. */
    public void run() {
        while (true) {
            try {
                Thread.sleep(TaskRunner.timer.getFrameRate());
                synchronized (Display2.LOCK) {
                    TaskRunner.queue.runFrame();
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** The canvas's top widget: places the page over the whole screen and the others on top of it. */
    private final class Desktop extends Widget {
        Desktop() {
            super("canvas");
        }

        public boolean isPopupShown() {
            return true;
        }

        protected void relayout() {
            int usable = height - barHeight();
            for (Widget layer = firstChild; layer != null; layer = layer.nextSibling) {
                if (layer == page) {
                    layer.setBounds(0, 0, width, usable);
                } else if (layer instanceof MenuPopup) {
                    Placement at = (Placement) ((MenuPopup) layer).getPositioner();
                    LayoutNode size = layer.getSize(width);
                    layer.setBounds(at.column, at.row, size.width, Math.min(size.height, height));
                } else {
                    LayoutNode size = layer.getSize(width - 20);
                    int h = Math.min(size.height, usable - 20);
                    layer.setBounds(10, (usable - h) / 2, width - 20, h);
                }
            }
            layoutDirty = false;
        }
    }
}
