/*
 * Hands out named loggers that print each message to System.out as a LogEntry of level, logger
 * name and text; create, getLogger, forName and get all build a fresh Logger on every call, and
 * write only forwards to log. The markup reader parse loads the whole stream into one string, then
 * scans it once, gathering character data in a buffer and reporting it only when a start or end
 * tag arrives. A counter of open elements is checked at the end, and entity decoding is shared by
 * text and attribute values.
 */
package belrinex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The SDK's named loggers. Messages are key=value pairs joined by backticks; level 0 is an error,
 * 2 is debug. Lines go to the console. Also the SDK's markup parser (parse).
 */
public final class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger create(String name) {
        return new Logger(name);
    }

    public static Logger getLogger(String name) {
        return create(name);
    }

    public static Logger forName(String name) {
        return create(name);
    }

    public static Logger get(String name) {
        return create(name);
    }

    public void log(int level, String msg) {
        System.out.println(new LogEntry(Integer.toString(level), name, msg));
    }

    public void write(int level, String msg) {
        log(level, msg);
    }

    /**
     * Reads markup (XML; encoding null: the platform's) and tells handler what it finds, in order:
     * addProperties(tag, attributes) for a start tag, setFlag(text, blank) for the text between two
     * tags (in one piece, entities decoded; blank when it is only white space), writeLine(tag) for
     * an end tag (an empty element gives both), close() at the end. Comments, processing
     * instructions and declarations are skipped; CDATA is text.
     */
    public static void parse(InputStream in, String encoding, Task handler) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Copies the whole stream into memory first, until read reports the end.
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        // A null encoding uses the platform's default charset.
        String s = encoding == null ? new String(bytes.toByteArray()) : new String(bytes.toByteArray(), encoding);
        StringBuffer text = new StringBuffer();
        int depth = 0;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c != '<') {
                text.append(c);
                i++;
                continue;
            }
            if (s.startsWith("<![CDATA[", i)) {
                int end = indexOf(s, "]]>", i);
                text.append(s.substring(i + 9, end));
                i = end + 3;
                continue;
            }
            // Comments are dropped without flushing the pending text, so the text on both sides of
            // one arrives as a single piece.
            if (s.startsWith("<!--", i)) {
                i = indexOf(s, "-->", i) + 3;
                continue;
            }
            if (s.startsWith("<?", i) || s.startsWith("<!", i)) {
                i = indexOf(s, ">", i) + 1;
                continue;
            }
            // Pending text is reported only here, just before a start or end tag.
            if (text.length() > 0) {
                String t = decode(text.toString());
                handler.setFlag(t, t.trim().length() == 0);
                text.setLength(0);
            }
            // Only the count of open elements is tracked; the closing name is passed on as
            // written, trimmed.
            if (s.startsWith("</", i)) {
                int end = indexOf(s, ">", i);
                handler.writeLine(s.substring(i + 2, end).trim());
                depth--;
                i = end + 1;
                continue;
            }
            // The tag name runs up to white space, '/' or '>', so "<img/>" gives "img".
            int at = i + 1;
            while (at < s.length() && " \t\r\n/>".indexOf(s.charAt(at)) < 0) {
                at++;
            }
            String tag = s.substring(i + 1, at);
            Hashtable attributes = new Hashtable();
            while (true) {
                while (at < s.length() && " \t\r\n".indexOf(s.charAt(at)) >= 0) {
                    at++;
                }
                if (at >= s.length()) {
                    throw new IOException("unclosed tag " + tag);
                }
                // On break, at points at the '>' or at the '/' of "/>".
                if (s.charAt(at) == '>' || s.startsWith("/>", at)) {
                    break;
                }
                // The name is everything up to the next '=', trimmed, so ` width = "3"` gives the
                // name "width" and the value "3".
                int eq = indexOf(s, "=", at);
                String name = s.substring(at, eq).trim();
                at = eq + 1;
                while (" \t\r\n".indexOf(s.charAt(at)) >= 0) {
                    at++;
                }
                // The value ends at the next matching quote, so the other quote character may
                // appear inside it.
                char quote = s.charAt(at);
                if (quote != '"' && quote != '\'') {
                    throw new IOException("unquoted attribute " + name);
                }
                int end = indexOf(s, String.valueOf(quote), at + 1);
                attributes.put(name, decode(s.substring(at + 1, end)));
                at = end + 1;
            }
            handler.addProperties(tag, attributes);
            // A '/' marks an empty element: its end is reported at once and depth is left alone;
            // at++ steps onto the '>', so i lands just past it.
            if (s.charAt(at) == '/') {
                handler.writeLine(tag);
                at++;
            } else {
                depth++;
            }
            i = at + 1;
        }
        // A surplus of end tags makes depth negative and fails here too.
        if (depth != 0) {
            throw new IOException("unclosed element");
        }
        handler.close();
    }

    /**
     * Turns a missing delimiter into an IOException instead of a -1 that substring would misuse.
     */
    private static int indexOf(String s, String what, int from) throws IOException {
        int at = s.indexOf(what, from);
        if (at < 0) {
            throw new IOException("markup ends early, " + what + " missing");
        }
        return at;
    }

    /** Text with the entities &lt; &gt; &amp; &quot; &apos; and &#n; replaced. */
    private static String decode(String s) {
        // Text without '&' is returned unchanged, as the same string.
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An '&' with no ';' after it is copied as is.
            int end = c == '&' ? s.indexOf(';', i) : -1;
            if (end < 0) {
                out.append(c);
                continue;
            }
            // For "&#65;" the name is "#65", giving 'A'; "&#x41;" gives the same character.
            String name = s.substring(i + 1, end);
            if ("lt".equals(name)) {
                out.append('<');
            } else if ("gt".equals(name)) {
                out.append('>');
            } else if ("amp".equals(name)) {
                out.append('&');
            } else if ("quot".equals(name)) {
                out.append('"');
            } else if ("apos".equals(name)) {
                out.append('\'');
            } else if (name.startsWith("#x")) {
                out.append((char) Integer.parseInt(name.substring(2), 16));
            } else if (name.startsWith("#")) {
                out.append((char) Integer.parseInt(name.substring(1)));
            } else {
                // An unknown name such as "nbsp" appends only the '&' and scanning resumes after
                // it, so "&nbsp;" comes out unchanged.
                out.append(c);
                continue;
            }
            // Jumps to the ';'; the loop's increment then steps past it.
            i = end;
        }
        return out.toString();
    }

    /**
     * Only the exact string "true" counts; null, "TRUE" or "1" give false.
     */
    public static boolean parseBoolean(String value) {
        return "true".equals(value);
    }

    public static String valueOf(boolean value) {
        return value ? "true" : "false";
    }
}
