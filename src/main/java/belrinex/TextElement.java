/*
 * Base for widgets that show a string, exposing it as the text attribute and building a cached
 * Font from style lookups. An explicit style set through setFontStyle overrides the font-style
 * lookup for this element, and invalidate drops the cached font so it is rebuilt.
 */
package belrinex;

import javax.microedition.lcdui.Font;

public abstract class TextElement
		extends Component {

	protected String text;

	private Font font;

	private Integer fontStyle = null;

	public TextElement(String elementName) {
		super(elementName);
	}

	public boolean setAttribute(String attr, String value) {
		if ("text".equals(attr)) {
			setText(value);
			return true;
		}
		else {
			return super.setAttribute(attr, value);
		}
	}

	public final Object getAttribute(String attr) {
		if ("text".equals(attr)) {
			return text;
		}
		else {
			return super.getAttribute(attr);
		}
	}

	public boolean isSelectable() {
		return false;
	}

	public final void setFontStyle(int fontStyle) {
		this.fontStyle = new Integer(fontStyle);
	}

	public final String getText() {
		return text;
	}

	protected String getDisplayText() {
		return text;
	}

	public TextElement setText(String text) {
		this.text = text;
		markDirty();
		return this;
	}

	protected final Font getFont() {
		if (font == null) {
			Object face = lookupStyle("font-face", true);
			int fontFace = ( (face != null) ? (Integer) face
							 : new Integer(0)).intValue();
			// A missing face or size falls back to 0. Styles are ORed up the parent chain, so a
			// bold parent and an italic child give 3.
			Widget item = this;
			int fontStyle = 0;
			// combine the font styles of this element and all its parents
			do {
				Object styleValue = item.lookupStyle("font-style", false);
				if (styleValue != null) {
					fontStyle |= ( (Integer) styleValue).intValue();
				}
				item = item.parent;
			}
			while (item != null);
			Object size = lookupStyle("font-size", true);
			int fontSize = ( (size != null) ? (Integer) size
							 : new Integer(0)).intValue();
			this.font = Font.getFont(fontFace, fontStyle, fontSize);
		}
		return this.font;
	}

	protected final Object getStyleValue(String key) {
		// Only font-style is overridden, and only after setFontStyle has been called.
		if (fontStyle != null && "font-style".equals(key)) {
			return fontStyle;
		}
		else {
			return super.getStyleValue(key);
		}
	}

	public void invalidate(boolean preserveSize) {
		font = null;
		super.invalidate(preserveSize);
	}
}
