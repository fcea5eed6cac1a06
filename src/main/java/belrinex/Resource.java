package belrinex;

import java.util.Hashtable;

/** A style: the values of one table of the style file by key. */
public final class Resource implements Task {
    private final Hashtable values;

    public Resource(Hashtable values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
