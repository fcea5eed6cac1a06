/*
 * Measures and paints one run of text: getNode sizes the content from the style's font, and paint
 * draws the box first, then the text at the inner top-left corner inside the padding.
 */
package belrinex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A piece of text in the style's font and color (tag "text"). */
public final class TextNode extends TextElement {
    public TextNode() {
        super("text");
    }

    public LayoutNode getNode() {
        Font font = getFont();
        String text = getDisplayText();
        // Null text gets no width but still one font line of height.
        return new LayoutNode(0, 0, text == null ? 0 : font.stringWidth(text), font.getHeight());
    }

    protected void paint(Graphics g) {
        super.paint(g);
        String text = getDisplayText();
        if (text != null) {
            Insets insets = getInsets();
            g.setFont(getFont());
            g.setColor(color("color", 0));
            g.drawString(text, insets.left, insets.top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
