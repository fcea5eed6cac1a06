package belrinex;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A JSON object (service requests and responses). Numbers that fit an int read as Integer, others
 * as Long; JSON null reads as NullToken. A missing key throws GameException.
 */
public final class JsonObject {
    static final Object NULL = new NullToken((byte) 0);

    private final Hashtable map = new Hashtable();

    public JsonObject() {
    }

    /** Parses UTF-8 JSON text holding one object. */
    public JsonObject(byte[] utf8) throws GameException {
        this(new Parser(decode(utf8)));
    }

    JsonObject(Parser p) throws GameException {
        p.expect('{');
        if (p.peek() == '}') {
            p.pos++;
            return;
        }
        do {
            p.skip();
            String key = p.string();
            p.expect(':');
            map.put(key, p.value());
        } while (p.comma('}'));
    }

    private static String decode(byte[] utf8) throws GameException {
        try {
            return new String(utf8, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GameException(e);
        }
    }

    public JsonObject put(String key, int value) throws GameException {
        return put(key, new Integer(value));
    }

    public JsonObject put(String key, Object value) throws GameException {
        if (key == null) {
            throw new GameException("null key");
        }
        map.put(key, value == null ? NULL : value);
        return this;
    }

    public Object get(String key) throws GameException {
        Object value = map.get(key);
        if (value == null) {
            throw new GameException("no key " + key);
        }
        return value;
    }

    /** The value of key, or null if the key is missing or its value is JSON null. */
    public Object opt(String key) {
        Object value = map.get(key);
        return value == NULL ? null : value;
    }

    public JsonObject getObject(String key) throws GameException {
        Object value = get(key);
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        }
        throw new GameException(key + " is not an object");
    }

    public EncryptedData getArray(String key) throws GameException {
        Object value = get(key);
        if (value instanceof EncryptedData) {
            return (EncryptedData) value;
        }
        throw new GameException(key + " is not an array");
    }

    public String getString(String key) throws GameException {
        return get(key).toString();
    }

    public int getInt(String key) throws GameException {
        return (int) getLong(key);
    }

    public long getLong(String key) throws GameException {
        Object value = get(key);
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        if (value instanceof Long) {
            return ((Long) value).longValue();
        }
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            throw new GameException(key + " is not a number");
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            if (sb.length() > 1) {
                sb.append(',');
            }
            quote(sb, key);
            sb.append(':');
            write(sb, map.get(key));
        }
        return sb.append('}').toString();
    }

    static void write(StringBuffer sb, Object value) {
        if (value instanceof String) {
            quote(sb, (String) value);
        } else {
            sb.append(value);
        }
    }

    private static void quote(StringBuffer sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < ' ') {
                String hex = Integer.toHexString(c);
                sb.append("\\u0000".substring(0, 6 - hex.length())).append(hex);
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    /** Reads JSON text; shared with the array class. */
    static final class Parser {
        private final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        char peek() throws GameException {
            skip();
            if (pos >= s.length()) {
                throw new GameException("unexpected end of JSON");
            }
            return s.charAt(pos);
        }

        void skip() {
            while (pos < s.length() && s.charAt(pos) <= ' ') {
                pos++;
            }
        }

        void expect(char c) throws GameException {
            if (peek() != c) {
                throw new GameException("expected " + c + " at " + pos);
            }
            pos++;
        }

        /** After a member: true if a comma follows, false at the closing bracket. */
        boolean comma(char close) throws GameException {
            char c = peek();
            pos++;
            if (c == ',') {
                return true;
            }
            if (c != close) {
                throw new GameException("expected , or " + close + " at " + pos);
            }
            return false;
        }

        Object value() throws GameException {
            char c = peek();
            if (c == '{') {
                return new JsonObject(this);
            }
            if (c == '[') {
                return new EncryptedData(this);
            }
            if (c == '"') {
                return string();
            }
            int start = pos;
            while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0) {
                pos++;
            }
            String word = s.substring(start, pos);
            if (word.equals("true")) {
                return Boolean.TRUE;
            }
            if (word.equals("false")) {
                return Boolean.FALSE;
            }
            if (word.equals("null")) {
                return NULL;
            }
            try {
                if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
                    return Double.valueOf(word);
                }
                long n = Long.parseLong(word);
                return n == (int) n ? (Object) new Integer((int) n) : new Long(n);
            } catch (NumberFormatException e) {
                throw new GameException("bad JSON value " + word);
            }
        }

        String string() throws GameException {
            expect('"');
            StringBuffer sb = new StringBuffer();
            while (true) {
                if (pos >= s.length()) {
                    throw new GameException("unterminated string");
                }
                char c = s.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    c = s.charAt(pos++);
                    switch (c) {
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'u':
                        c = (char) Integer.parseInt(s.substring(pos, pos + 4), 16);
                        pos += 4;
                        break;
                    default:
                        break;
                    }
                }
                sb.append(c);
            }
        }
    }
}
