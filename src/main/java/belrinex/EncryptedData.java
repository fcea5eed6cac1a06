package belrinex;

import java.util.Vector;

/**
 * A JSON array (server lists, and the amount and width lists kept in RMS). JsonList is the same
 * class under its other name.
 */
public class EncryptedData {
    public Vector items = new Vector();

    public EncryptedData() {
    }

    /** Parses JSON text holding one array. */
    public EncryptedData(String json) throws GameException {
        this(new JsonObject.Parser(json));
    }

    EncryptedData(JsonObject.Parser p) throws GameException {
        p.expect('[');
        if (p.peek() == ']') {
            p.pos++;
            return;
        }
        do {
            items.addElement(p.value());
        } while (p.comma(']'));
    }

    public Object get(int index) throws GameException {
        if (index < 0 || index >= items.size()) {
            throw new GameException("no index " + index);
        }
        return items.elementAt(index);
    }

    public JsonObject getObject(int index) throws GameException {
        Object value = get(index);
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        }
        throw new GameException(index + " is not an object");
    }

    public EncryptedData add(Object value) {
        items.addElement(value == null ? JsonObject.NULL : value);
        return this;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            JsonObject.write(sb, items.elementAt(i));
        }
        return sb.append(']').toString();
    }
}
