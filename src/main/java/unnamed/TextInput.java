/*
 * Edits one text value through the platform's full-screen TextBox. update opens the box on a key
 * press, and later copies the shared static result into the field when commandAction reports that
 * the box was closed. showTextBox saves the screen that was showing before, clears result and
 * resultCode, and attaches the most recently built instance as the box's listener. commandAction
 * then restores the saved screen. Because the result fields and the listener are static, only one
 * of these editors can wait for the box at a time.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextInput implements CommandListener {
    private String text; // current input content
    public static TextInput instance; // singleton reference used as CommandListener
    public String label; // input label
    public byte state; // 0=idle  1=waiting-for-system-textbox
    public int maxLength;
    public static String result; // result delivered by the system input dialog
    /**
     * Set back to 0 each time a box opens; update waits for it to become greater than 0.
     */
    public static byte resultCode; // 0=no-result 1=confirmed 2=cancelled
    static TextBox textBox;
    static Displayable previousScreen = null;

    public TextInput(String lbl, String initial, int maxLen) {
        state = 0;
        maxLength = 0;
        label = lbl;
        text = initial;
        instance = this;
        if (text == null) text = "";
        maxLength = maxLen;
        state = 0;
    }

    // Programmatically set the input text.
    public final void setText(String s) {
        text = s;
    }

    public final String getText() {
        return text.trim();
    }

    // Poll input + state machine.
    public final void update() {
        if (state == 0) {
            // Soft-right and the keys with codes 1, 2, 4 and 8 are left to the caller (1 and 2
            // move a ScrollList cursor). Any other new key opens the box.
            if (Input.hasNewKeys()
                    && !Input.isRightSoftPressed()
                    && !Input.isKeyPressed(1)
                    && !Input.isKeyPressed(2)
                    && !Input.isKeyPressed(4)
                    && !Input.isKeyPressed(8)) {
                showTextBox(label, text, 20, maxLength);
                state = 1;
            }
            return;
        }
        if (state == 1 && resultCode > 0) {
            // Cancelling sets result to "", so backing out of the box empties the text as well.
            text = result;
            state = 0;
        }
    }

    public final void paint(Graphics gfx, int x, int y, int w, int h, boolean focus) {
        gfx.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        gfx.setColor(0);
        gfx.fillRect(x, y, w, h);
        gfx.setColor(16777215);
        String displayText = text;
        // The cursor bar shows on frames 6 to 9 of every 10, which makes it blink.
        boolean showCursor = focus && (Input.frameCount % 10) > 5;
        gfx.setClip(x, y, w, h);
        if (GameUtils.font.stringWidth(displayText) > w - 4) {
            // Text that is too wide is drawn right-aligned (anchor RIGHT | TOP) and clipped on the
            // left, so its end, where typing happens, stays in view. The shift binds looser than
            // the subtraction, which centres the text vertically.
            gfx.drawString(displayText, x + w - 2 - GameUtils.font.stringWidth("|"), y + (h - GameUtils.fontHeight >> 1), 24);
            if (showCursor) {
                gfx.drawString("|", x + w - 2, y + (h - GameUtils.fontHeight >> 1), 24);
            }
        } else {
            if (showCursor) {
                displayText = displayText + "|";
            }
            gfx.drawString(displayText, x + 2, y + (h - GameUtils.fontHeight >> 1), 20);
        }
    }

    private static void showTextBox(String title, String initialValue, int maxLen, int constraints) {
        result = null;
        resultCode = 0;
        textBox = new TextBox(title, initialValue, maxLen, constraints);
        // The commands use the platform types OK (4) and BACK (2). commandAction tells them apart
        // by comparing the labels given here.
        textBox.addCommand(new Command("确定", 4, 1));
        textBox.addCommand(new Command("返回", 2, 1));
        textBox.setCommandListener(instance);
        previousScreen = Display.getDisplay(Input.midlet).getCurrent();
        Display.getDisplay(Input.midlet).setCurrent(textBox);
    }

    // Command handler for the system text box.
    public final void commandAction(Command cmd, Displayable dis) {
        // Commands only count while the text box is the current screen, so late events after the
        // screen has been restored are ignored.
        if (Display.getDisplay(Input.midlet).getCurrent() == textBox) {
            System.out.println("Display.getDisplay(midlet).getCurrent() != this");
            if (cmd.getLabel().compareTo("确定") == 0) {
                if (textBox.getString() != null && textBox.getString().length() != 0) {
                    // Masking with 0xFFFF removes the modifier flags. Types 2 and 3 are the
                    // platform's NUMERIC and PHONENUMBER constraints.
                    if ((textBox.getConstraints() & 0xFFFF) == 2 || (textBox.getConstraints() & 0xFFFF) == 3) {
                        try {
                            // numeric input must parse; otherwise the result is empty
                            String val = textBox.getString();
                            // Values longer than six characters are checked in two parts, the
                            // first five characters and the rest. For example, "1234567" checks
                            // "12345" and "67". A part that does not parse makes the result "".
                            if (val.length() > 6) {
                                Integer.valueOf(val.substring(5));
                                Integer.valueOf(val.substring(0,5));
                            } else {
                                Integer.valueOf(val);
                            }
                            result = textBox.getString();
                        } catch (Exception e) {
                            result = "";
                        }
                    } else {
                        result = textBox.getString();
                    }
                } else {
                    result = "";
                }
                resultCode = 1;
                Display.getDisplay(Input.midlet).setCurrent(previousScreen);
            }
            if (cmd.getLabel().compareTo("返回") == 0) {
                result = "";
                resultCode = 2;
                Display.getDisplay(Input.midlet).setCurrent(previousScreen);
            }
        }
        System.out.println("m_textBoxInputResult = " + result);
    }
}
