package belrinex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import com.uc.gsdk.javame.api.GameSdk;

/**
 * A text entry field (tag "textfield"). Fire opens the phone's own text entry (a TextBox) with the
 * field's text; its OK takes the typed text, both commands come back to the SDK screen.
 * Attributes: text, title (the entry screen's title), constraints ("any", "numeric" for digits,
 * plus "password" to hide the text behind stars).
 */
public final class InputField extends TextElement implements CommandListener {
    private static final int MAX_SIZE = 64;

    private int constraints = javax.microedition.lcdui.TextField.ANY;
    private String title = "";
    private final Command ok = new Command(Display2.getString("OK"), Command.OK, 1);
    private final Command cancel = new Command(Display2.getString("CANCEL"), Command.CANCEL, 1);

    public InputField() {
        super("textfield");
        text = "";
    }

    public boolean setAttribute(String key, String value) {
        if ("constraints".equals(key)) {
            // digits of any length (card numbers go past what NUMERIC, an int, holds)
            constraints = value.indexOf("numeric") >= 0 ? javax.microedition.lcdui.TextField.PHONENUMBER
                    : javax.microedition.lcdui.TextField.ANY;
            if (value.indexOf("password") >= 0) {
                constraints |= javax.microedition.lcdui.TextField.PASSWORD;
            }
            markDirty();
            return true;
        }
        if ("title".equals(key)) {
            title = value;
            return true;
        }
        return super.setAttribute(key, value);
    }

    public boolean isSelectable() {
        return true;
    }

    protected String getDisplayText() {
        if (text == null || (constraints & javax.microedition.lcdui.TextField.PASSWORD) == 0) {
            return text;
        }
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            stars.append('*');
        }
        return stars.toString();
    }

    public LayoutNode getNode() {
        Font font = getFont();
        return new LayoutNode(0, 0, font.stringWidth(getDisplayText()), font.getHeight());
    }

    public boolean onKeyPressed(byte type, int keyCode) {
        if (focused && type == 10 && keyCode == 16) {
            return activate();
        }
        return false;
    }

    public boolean onCommand(byte type, int x, int y) {
        return focused && type == 21 && activate();
    }

    /** Opens the phone's text entry for this field. */
    public boolean activate() {
        TextBox box = new TextBox(title, text, MAX_SIZE, constraints);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(this);
        Display.getDisplay(GameSdk.getInstance().midlet).setCurrent(box);
        return true;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == ok) {
            synchronized (Display2.LOCK) {
                setText(((TextBox) d).getString());
            }
        }
        Display.getDisplay(GameSdk.getInstance().midlet).setCurrent(getCanvas());
    }

    protected void paint(Graphics g) {
        super.paint(g);
        Insets insets = getInsets();
        g.setFont(getFont());
        g.setColor(color("color", 0));
        g.drawString(getDisplayText(), insets.left, insets.top, Graphics.TOP | Graphics.LEFT);
    }
}
