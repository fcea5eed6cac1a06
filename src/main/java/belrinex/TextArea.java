/*
 * Text widget that rebuilds its children from its text lazily, at layout time. Setting the text or
 * the styled attribute marks it dirty. Layout then clears the children and either splits plain
 * text into TextNode tokens or parses the text as HTML through HtmlTagHandler, which calls back
 * into appendTokens. Painting skips children that lie outside the clip.
 */
package belrinex;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;

public final class TextArea
		extends TextElement {

	private boolean htmlMode = false;

	private boolean dirty;

	private Spacing charLayout;

	private static final Task defaultStyle = new Resource(Styles.textArea);

	public TextArea() {
		this("textarea");
	}

	private TextArea(String name) {
		super(name);
	}
	
	/**
	 * Handles the "styled" attribute, which switches the content to HTML.
	 */
	public final boolean setAttribute(String name, String value) {
		if ("styled".equals(name)) {
			htmlMode = Logger.parseBoolean(value);
			dirty = true;
			return true;
		}
		return super.setAttribute(name, value);
	}

	public final TextElement setText(String text) {
		super.setText(text);
		dirty = true;
		return this;
	}

	public final Task getStyle() {
		return defaultStyle;
	}

	public final LayoutNode layout(int space) {
		if (this.dirty) {
			this.dirty = false;
			removeAllChildren();
			if (text != null && text.length() != 0) {
				if (!htmlMode) {
					appendTokens(text, 0);
				} else {
					// wrap the markup in a single root element for the parser
					String html = new StringBuffer().append("<t>").append(
							text).append("</t>").toString();
					// A parse failure is only printed; any children added before the failure stay
					// in place.
					try {
						Logger.parse(
								 new ByteArrayInputStream(html.getBytes("UTF-8")),
								 "UTF-8", new HtmlTagHandler(this));
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return super.layout(space);
	}

	public final Spacing getSpacing() {
		if (charLayout == null) {
			// Cached width of a space in the current font; invalidate clears it so that a font
			// change is picked up.
			charLayout = new Spacing(getFont().charWidth(' '), 0);
		}
		return charLayout;
	}

	protected final void paintVisible(Graphics g) {
		int clipY = g.getClipY();
		int clipBot = clipY + g.getClipHeight();
		Widget item = firstChild;
		while (item != null) {
			// Keeps children that overlap the clip, with edges inclusive: with clip y 100 and
			// height 50, a child at y 90 with height 10 is painted.
			if (item.y + item.height >= clipY && item.y < clipBot) {
				paintChild(g, item);
			}
			item = item.nextSibling;
		}
	}

	public final void invalidate(boolean preserveSize) {
		charLayout = null;
		super.invalidate(preserveSize);
	}

	protected final void onItemChanged(Widget widget, boolean removing) {}

	/**
	 * Helper method for adding tokens
	 * @param text string to tokenize
	 * @param fontStyle if 0, then no fontStyle should be set
	 */
	void appendTokens(String text, int fontStyle) {
		String current = "";
		int destEnd = text.length() - 1;

		for (int i = 0; i <= destEnd; i++) {
			char ch = text.charAt(i);

			current += ch;

			// Each character outside ASCII letters and digits closes the current token and stays
			// at its end, so "Hi, you" yields "Hi,", " " and "you"; accented letters also split
			// tokens.
			if ( ((ch < '0') || (ch > '9')) &&
				 ((ch < 'A') || (ch > 'Z')) &&
				 ((ch < 'a') || (ch > 'z'))
				) { // non alpha numeric
				if ((current.length() != 0) || (i == destEnd)) {
					TextElement textnode = new TextNode();

					textnode.setText(current);
					if (fontStyle != 0)
						textnode.setFontStyle(fontStyle);
					addChild(textnode);
					current = "";
				}
			}
		}

		// close off any left over characters in the buffer
		if (!current.equals("")) {
			TextElement textnode = new TextNode();

			textnode.setText(current);
			if (fontStyle != 0)
				textnode.setFontStyle(fontStyle);
			addChild(textnode);
		}
	} // end of appendTokens
}
