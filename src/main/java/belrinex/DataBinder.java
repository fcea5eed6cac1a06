package belrinex;

import java.util.Hashtable;

/**
 * A model the page widgets bind to: values by name (getValue), named lists of item models, and
 * further models bound behind it for the names it lacks. refresh(name) updates the widgets on the
 * screen bound to name. As an item of a list, the model is a list node.
 */
public class DataBinder implements Task {
    /** In a list: the item before this one. */
    DataBinder previous;
    /** In a list: the item after this one. */
    private DataBinder following;
    /** The model asked for the names this one has no value for. */
    private DataBinder bound;
    private Hashtable lists;

    /** The value of name: a list comes as a cursor over it; null when there is none. */
    protected Object getValue(String path) {
        ItemList list = getList(path);
        return list == null ? null : new ImageLoader(list);
    }

    /** The value of name here or in the models bound behind. */
    final Object lookup(String path) {
        for (DataBinder m = this; m != null; m = m.bound) {
            Object value = m.getValue(path);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public void refresh(String name) {
        Display2.refresh(name);
    }

    public void notifyChanged(String name) {
        refresh(name);
    }

    /** Puts model behind this one (once). */
    public void bind(DataBinder model) {
        for (DataBinder m = this;; m = m.bound) {
            if (m == model) {
                return;
            }
            if (m.bound == null) {
                m.bound = model;
                return;
            }
        }
    }

    /** Starts list name again, empty. */
    public void beginList(String name) {
        if (lists == null) {
            lists = new Hashtable();
        }
        lists.put(name, new ItemList());
    }

    public void clearList(String name) {
        beginList(name);
    }

    public void addItem(String name, DataBinder item) {
        ItemList list = getList(name);
        if (list == null) {
            beginList(name);
            list = getList(name);
        }
        list.add(item);
    }

    public void addListItem(String name, DataBinder item) {
        addItem(name, item);
    }

    public ItemList getList(String name) {
        return lists == null ? null : (ItemList) lists.get(name);
    }

    public Task getNext() {
        return following;
    }

    public void setNext(Task item) {
        following = (DataBinder) item;
    }

    public Task getPrev() {
        return previous;
    }

    public void setPrev(Task item) {
        previous = (DataBinder) item;
    }
}
