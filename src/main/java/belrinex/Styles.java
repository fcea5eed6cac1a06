/*
 * Parses the style file once, when the class is first used, into one table per tag or class name.
 * Each table holds typed values: Integer colors and font constants, Insets, Spacing, layouts,
 * Alignment, or raw strings. forName wraps a name's table in a Resource and caches it, and the
 * parse helpers are also called on their own.
 */
package belrinex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * The style table (/xml/styles.properties): lines name.key=value, where name is a tag or a class.
 * Keys: color, background, border, focus-background, focus-border, selected-background (#rrggbb),
 * font-face (system, monospace, proportional), font-style (plain, bold, italic, underlined),
 * font-size (small, medium, large), padding (one number or top right bottom left), gap (x y),
 * layout (vertical, horizontal, wrap, grid(columns,rows), table), align, marker (draws a check
 * box).
 */
public final class Styles {
    /**
     * Must stay above textArea: static fields initialize in textual order, and table() reads
     * tables.
     */
    private static final Hashtable tables = load();
    private static final Hashtable resources = new Hashtable();

    /** The style of text areas. */
    public static final Hashtable textArea = table("textarea");

    /** The style of name (a tag or a class); null when the table has none. */
    static Resource forName(String name) {
        if (name == null) {
            return null;
        }
        Resource style = (Resource) resources.get(name);
        // Only names that have a table get a cached Resource; an unknown name returns null each
        // time.
        if (style == null && tables.get(name) != null) {
            style = new Resource(table(name));
            resources.put(name, style);
        }
        return style;
    }

    private static Hashtable table(String name) {
        Hashtable table = (Hashtable) tables.get(name);
        // A missing name gets a new empty table that is not stored.
        return table != null ? table : new Hashtable();
    }

    private static Hashtable load() {
        Hashtable all = new Hashtable();
        Hashtable lines = readTable("/xml/styles.properties");
        for (Enumeration e = lines.keys(); e.hasMoreElements();) {
            String line = (String) e.nextElement();
            // Splits at the first dot: "button.focus-background" gives name "button" and key
            // "focus-background". Lines without a dot are skipped.
            int dot = line.indexOf('.');
            if (dot < 0) {
                continue;
            }
            String name = line.substring(0, dot);
            String key = line.substring(dot + 1);
            Object value = parse(key, (String) lines.get(line));
            // A value the parser cannot read, such as a bad padding, gap, layout or align, is
            // dropped, so the key stays absent.
            if (value == null) {
                continue;
            }
            Hashtable table = (Hashtable) all.get(name);
            if (table == null) {
                table = new Hashtable();
                all.put(name, table);
            }
            table.put(key, value);
        }
        return all;
    }

    private static Object parse(String key, String value) {
        // endsWith also covers focus-background, focus-border and selected-background. "#ff8000"
        // or "ff8000" gives 0xFF8000 = 16744448; a value that is not hex throws
        // NumberFormatException out of the loading.
        if (key.endsWith("color") || key.endsWith("background") || key.endsWith("border")) {
            return new Integer(Integer.parseInt(value.substring(value.startsWith("#") ? 1 : 0), 16));
        }
        if ("font-face".equals(key)) {
            // Unknown values fall back to the system face, and likewise to plain style and medium
            // size below.
            return new Integer("monospace".equals(value) ? Font.FACE_MONOSPACE
                    : "proportional".equals(value) ? Font.FACE_PROPORTIONAL : Font.FACE_SYSTEM);
        }
        if ("font-style".equals(key)) {
            return new Integer("bold".equals(value) ? Font.STYLE_BOLD : "italic".equals(value) ? Font.STYLE_ITALIC
                    : "underlined".equals(value) ? Font.STYLE_UNDERLINED : Font.STYLE_PLAIN);
        }
        if ("font-size".equals(key)) {
            return new Integer("small".equals(value) ? Font.SIZE_SMALL
                    : "large".equals(value) ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
        }
        if ("padding".equals(key)) {
            return parseInsets(value);
        }
        if ("gap".equals(key)) {
            return parseSpacing(value);
        }
        if ("layout".equals(key)) {
            return parseLayout(value);
        }
        if ("align".equals(key)) {
            return parseAlignment(value);
        }
        // Any other key, such as marker, keeps its text.
        return value;
    }

    /** Lines KEY=value of a UTF-8 resource ('#' starts a comment line). */
    static Hashtable readTable(String path) {
        Hashtable table = new Hashtable();
        InputStream in = Styles.class.getResourceAsStream(path);
        if (in == null) {
            return table;
        }
        try {
            // The whole resource is gathered before decoding, so a multi-byte UTF-8 character
            // split across two 1024-byte reads still decodes correctly.
            byte[] all = new byte[0];
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;) {
                byte[] more = new byte[all.length + n];
                System.arraycopy(all, 0, more, 0, all.length);
                System.arraycopy(buf, 0, more, all.length, n);
                all = more;
            }
            in.close();
            String text = new String(all, "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                // trim also strips the '\r' of CRLF line ends.
                String line = text.substring(start, end).trim();
                int eq = line.indexOf('=');
                // Lines with no '=' or an empty key are skipped, and a later line with the same
                // key replaces the earlier one.
                if (line.length() > 0 && line.charAt(0) != '#' && eq > 0) {
                    table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
                start = end + 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return table;
    }

    static Insets parseInsets(String value) {
        int[] n = LoadOptions.parseIntArray(value, 1, " ");
        if (n == null) {
            return null;
        }
        // Fewer than four numbers use the first on every side: "4" gives 4,4,4,4 and "2 3" gives
        // 2,2,2,2. Four numbers are passed in the order written.
        return n.length < 4 ? new Insets(n[0], n[0], n[0], n[0]) : new Insets(n[0], n[1], n[2], n[3]);
    }

    static Spacing parseSpacing(String value) {
        int[] n = LoadOptions.parseIntArray(value, 1, " ");
        if (n == null) {
            return null;
        }
        // "5" gives Spacing(5, 5); "5 8" gives Spacing(5, 8).
        return new Spacing(n[0], n.length < 2 ? n[0] : n[1]);
    }

    static Task parseLayout(String value) {
        if ("vertical".equals(value)) {
            return new FlowLayout(false, Alignment.FILL);
        }
        if ("horizontal".equals(value)) {
            return new FlowLayout(true, Alignment.FILL);
        }
        if ("wrap".equals(value)) {
            return new WrapLayout();
        }
        if ("table".equals(value)) {
            // Every "table" style shares the one instance.
            return TableLayout.INSTANCE;
        }
        if (value.startsWith("grid(") && value.endsWith(")")) {
            // "grid(3,2)" passes "3,2" and gives GridLayout(3, 2).
            int[] n = LoadOptions.parseIntArray(value.substring(5, value.length() - 1), 2, ",");
            return n == null ? null : new GridLayout(n[0], n[1]);
        }
        // Unknown layout names give null, which load drops.
        return null;
    }

    static Alignment parseAlignment(String value) {
        String[] names = { "left", "right", "top", "bottom", "center", "fill", "fill-left", "fill-right",
                "fill-top", "fill-bottom", "center-fill", "stretch-x", "stretch-y", "left-top", "right-bottom" };
        Alignment[] aligns = { Alignment.LEFT, Alignment.RIGHT, Alignment.TOP, Alignment.BOTTOM,
                Alignment.CENTER, Alignment.FILL, Alignment.FILL_LEFT, Alignment.FILL_RIGHT, Alignment.FILL_TOP,
                Alignment.FILL_BOTTOM, Alignment.CENTER_FILL, Alignment.STRETCH_X, Alignment.STRETCH_Y,
                Alignment.LEFT_TOP, Alignment.RIGHT_BOTTOM };
        // names and aligns are matched by index, so both arrays must keep the same order.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(value)) {
                return aligns[i];
            }
        }
        return null;
    }
}
