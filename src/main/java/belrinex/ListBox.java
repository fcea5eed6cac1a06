package belrinex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

// List widget with data-bound renderer. Items are created from a renderer template
// when bound data changes via the "items" attribute or a change notification.
// Each item widget is stored under its DataBinder key for lookup.
public class ListBox extends Widget {

	/**
	 * Static defaults are shared by every ListBox instance.
	 */
	private static final Alignment defaultAlign = Alignment.FILL_LEFT;

	private static final Task defaultLayout = new FlowLayout(false, Alignment.FILL);

    // Template data stream. Reset and re-read for each item creation.
    private ByteArrayInputStream rendererData;

    // DataBinder key -> Widget map for item lookup by key.
    private final Hashtable itemWidgets = new Hashtable();

    public ListBox() { this("list"); }

    public ListBox(String name) {
        super(name);
    }

    public boolean setAttribute(String name, String value) {
        if("renderer".equals(name)) {
            if (value != null && value.length() != 0) {
                // The markup is kept as bytes in the platform default charset. A null or empty
                // value returns false and keeps the previous renderer.
                this.rendererData = new ByteArrayInputStream(value.getBytes());
                return true;
            } else {
                return false;
            }
        } else {
            return super.setAttribute(name, value);
        }
    }

    // Sets the bound data source. ImageLoader is a list of item DataBinders.
    public final boolean setAttribute(String name, Object value) {
        if("items".equals(name)) {
            if(value instanceof ImageLoader) {
                this.setItems((ImageLoader) value);
                return true;
            } else if(value == null) {
                this.setItems((ImageLoader) null);
                return true;
            } else {
                return false;
            }
        } else {
            return super.setAttribute(name, value);
        }
    }

    public final boolean hasAttribute(String name) {
        return "items".equals(name) || super.hasAttribute(name);
    }

    protected final Object getDefaultAttribute(String name) {
        if ("layout".equals(name)) {
        	return defaultLayout;
        }
        if ("align".equals(name)) {
        	return defaultAlign;
        }
        return super.getDefaultAttribute(name);
    }

    // Replaces all items with the given list. Iterates bindings.
    private void setItems(ImageLoader list) {
        // Clearing first makes this a replacement, not a merge.
        this.clearItems();
        if(list != null) {
            try {
                list.start(); // resets the iterator
                while(list.hasNext()) {
                    DataBinder item = (DataBinder) list.next();
                    this.createItem(item, null, false);
                }
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Creates an item from the template by reading the renderer data stream.
    // If nextBinder is given, the item is inserted relative to that binder's item,
    // otherwise it is appended. Returns null if there is no renderer.
    private Widget createItem(DataBinder binder, DataBinder nextBinder, boolean append) {
        if(this.rendererData != null) {
            // reset() rewinds the ByteArrayInputStream to its start, so every item parses the full
            // template.
            this.rendererData.reset();
            // If nextBinder has no item, findItem() returns null and the new item is appended
            // instead.
            return this.buildItem(binder, this.rendererData, nextBinder != null ? this.findItem(nextBinder) : null, append);
        } else {
            return null;
        }
    }

    // Reads the template markup from the InputStream and loads it into a widget tree.
    // Registers the widget in the itemWidgets map, keyed by binder.
    private Widget buildItem(DataBinder binder, InputStream template, Widget before, boolean append) {
        Widget item = Display2.load(template, binder);
        // The key links the widget back to its binder for removeItem() and the sync in
        // applyChange().
        item.key = binder;
        if(before != null) {
            this.insertChildBefore(item, before, append);
        } else {
            this.insertChild(item);
        }
        // Hashtable rejects null keys, so binder must be non-null. Reusing a binder replaces the
        // map entry, but the older widget stays in the tree.
        this.itemWidgets.put(binder, item);
        return item;
    }

    // Removes an item from the list: drops its key, calls onHide(), then remove().
    private void removeItem(Widget widget) {
        if(widget != null) {
            this.itemWidgets.remove(widget.key);
            // onHide() runs while the widget is still attached; remove() follows.
            widget.onHide();
            widget.remove();
        }
    }

    public void clearItems() {
        this.reset();
        this.detachChildren();
        this.itemWidgets.clear();
    }

    // Finds an item widget by its DataBinder identity (key).
    private Widget findItem(DataBinder binder) {
        return (Widget) this.itemWidgets.get(binder);
    }

    // Handles a data change if one of this widget's bindings watches the given argList.
    // The operation selects how the item widgets are updated.
    public final boolean applyChange(byte operation, String argList, DataBinder binder, ImageLoader imageSet) {
        if(this.hasBindings()) {
            // Bindings are walked from head through previous. The first binding watching argList
            // handles the change and the method returns.
            for(BindingNode currentBind = (BindingNode) this.bindings.head; currentBind != null; currentBind = currentBind.previous) {
                if(currentBind.hasArg(argList)) {
                    switch(operation) {
                        case 1: // append to end
                            this.createItem(binder, null, false);
                            return true;
                        // insert relative to the item of the binder's getNext()
                        case 2:
                            this.createItem(binder, (DataBinder) binder.getNext(), false);
                            return true;
                        // insert relative to the item before the binder, with append set
                        case 3:
                            this.createItem(binder, binder.previous, true);
                            return true;
                        case 4: // remove
                            this.removeItem(this.findItem(binder));
                            return true;
                        case 5: { // reorder
                            // Moves the item of the first entry in imageSet to the front, then
                            // places each following item right after the previous one.
                            Widget previous = null;
                            imageSet.start();
                            if(imageSet.hasNext()) {
                                previous = this.findItem((DataBinder) imageSet.next());
                                Widget first = previous, thisObj = this;
                                if(first != null && first.parent == thisObj && thisObj.firstChild != first) {
                                    thisObj.unlink(first);
                                    // After unlink(first), firstChild is still another child,
                                    // since first was not the head.
                                    thisObj.firstChild.prevSibling = first;
                                    first.nextSibling = thisObj.firstChild;
                                    thisObj.firstChild = first;
                                    thisObj.invalidate();
                                }
                            }

                            Widget next;
                            while(imageSet.hasNext()) {
                                if((next = this.findItem((DataBinder) imageSet.next())) != null) {
                                    Widget moved = next, thisObj = this;
                                    if(moved != null && previous != null && moved.parent == thisObj && previous.parent == thisObj && previous.nextSibling != moved) {
                                        thisObj.unlink(moved);
                                        Widget previousNext = previous.nextSibling;
                                        previous.nextSibling = moved;
                                        moved.prevSibling = previous;
                                        moved.nextSibling = previousNext;
                                        if(previousNext != null) previousNext.prevSibling = moved;
                                        else thisObj.lastChild = moved;
                                        thisObj.invalidate();
                                    }

                                    previous = next;
                                }
                            }

                            return true;
                        }
                        case 6: { // synchronize items with the new list
                            imageSet.start();
                            if(imageSet.hasNext()) {
                                TaskQueue newItems = imageSet.queue;
                                Task newNode = imageSet.next();
                                // newNode is the next entry expected from imageSet and
                                // widgetCursor the next existing widget. Each queue node matching
                                // both keeps that widget. A node matching only newNode adds an
                                // item before the cursor. A node matching only the cursor key
                                // removes that widget.
                                Widget widgetCursor = this.firstChild;
                                Task listNode = newItems.head;

                                while(listNode != null) {
                                    boolean addFlag = listNode.equals(newNode);
                                    boolean updateFlag = widgetCursor != null && listNode.equals(widgetCursor.key);

                                    if(updateFlag || addFlag) {
                                        if(updateFlag && addFlag) {
                                            // Match list nodes with widget nodes — advance both cursors
                                            newNode = null;
                                            if (imageSet.hasNext()) {
                                                newNode = imageSet.next();
                                            }
                                            widgetCursor = widgetCursor.nextSibling;
                                        } else {
                                            if(!updateFlag && addFlag) { // added
                                                if(widgetCursor != null) {
                                                    // buildItem() is called directly here, so the
                                                    // template stream must be rewound first.
                                                    if(this.rendererData != null) this.rendererData.reset();
                                                    this.buildItem((DataBinder) newNode, this.rendererData, widgetCursor, false);
                                                } else {
                                                    this.createItem((DataBinder) newNode, null, false);
                                                }

                                                if(imageSet.hasNext()) newNode = imageSet.next();
                                                else newNode = null;
                                            } else if(updateFlag && !addFlag) { // removed: advance widget cursor
                                                Widget next = widgetCursor.nextSibling;
                                                this.removeItem(widgetCursor);
                                                widgetCursor = next;
                                            }

                                            // Stops once both the new entries and the existing
                                            // widgets are used up.
                                            if(newNode == null && widgetCursor == null) {
                                                return true;
                                            }
                                        }
                                    }

                                    listNode = listNode.getNext();
                                }
                            } else {
                                // An empty new list clears all items.
                                this.clearItems();
                                return true;
                            }
                            return true;
                        }
                        case 7: // clear
                            this.clearItems();
                            return true;
                        default:
                            break;
                    }
                }
            }
        }

        // False when no binding watches argList or the operation is not 1 to 7.
        return false;
    }

}
