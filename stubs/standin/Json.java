/*
 * Part of the HTTP stand-in for the platform SDK's service: reads and writes the JSON of its
 * request and response envelopes (objects as Map, arrays as List, numbers as Long).
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int pos;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).value();
    }

    private char next() {
        while (Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
        return s.charAt(pos);
    }

    private Object value() {
        char c = next();
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            pos++;
            if (next() == '}') {
                pos++;
                return map;
            }
            do {
                next();
                String key = string();
                if (next() != ':') {
                    throw new IllegalArgumentException("expected : at " + pos);
                }
                pos++;
                map.put(key, value());
            } while (more('}'));
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            pos++;
            if (next() == ']') {
                pos++;
                return list;
            }
            do {
                list.add(value());
            } while (more(']'));
            return list;
        }
        if (c == '"') {
            return string();
        }
        int start = pos;
        while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0) {
            pos++;
        }
        String word = s.substring(start, pos);
        if (word.equals("null")) {
            return null;
        }
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        return Long.valueOf(word);
    }

    private boolean more(char close) {
        char c = next();
        pos++;
        if (c == ',') {
            return true;
        }
        if (c != close) {
            throw new IllegalArgumentException("expected , or " + close + " at " + pos);
        }
        return false;
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        pos++;
        for (char c; (c = s.charAt(pos++)) != '"';) {
            if (c == '\\') {
                c = s.charAt(pos++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(pos, pos + 4), 16);
                    pos += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'r') {
                    c = '\r';
                } else if (c == 'b') {
                    c = '\b';
                } else if (c == 'f') {
                    c = '\f';
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            for (Iterator<?> it = ((Map<?, ?>) v).entrySet().iterator(); it.hasNext();) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (Iterator<?> it = ((List<?>) v).iterator(); it.hasNext();) {
                write(sb, it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            String str = (String) v;
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < ' ') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    /** A map from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }
}
