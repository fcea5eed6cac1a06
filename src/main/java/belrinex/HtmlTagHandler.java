/*
 * Receives parser callbacks for simple HTML and turns them into children of a TextArea. Opening
 * tags raise bold, italic or underline depth counters, and closing tags lower them. Text arriving
 * through setFlag is held as pending until the next tag, and flushText then emits it as styled
 * tokens. Links become buttons whose action is goUrl with the href, images become pictures, and
 * br, p and div insert breaks.
 */
package belrinex;

import java.util.Hashtable;

final class HtmlTagHandler
		implements Task {

	private TextArea textArea;

	private short boldDepth;

	private short italicDepth;

	private short underlineDepth;

	private String pendingText;

	private String linkTarget;

	HtmlTagHandler(TextArea textArea) {
		this.textArea = textArea;
		boldDepth = italicDepth = underlineDepth = 0;
		pendingText = linkTarget = null;
	}

	public final void addProperties(String tag,
									Hashtable attributes) {
		// Text seen before this tag is emitted with the styles in force before the tag takes
		// effect.
		flushText();
		if ("b".equals(tag) || "strong".equals(tag)) {
			boldDepth++;
		}
		else if ("i".equals(tag)) {
			italicDepth++;
		}
		else if ("u".equals(tag)) {
			underlineDepth++;
		}
		else if ("a".equals(tag)) {
			Object target = attributes.get("href");
			if (target != null) {
				linkTarget = (String) target;
			}
		}
		else if ("img".equals(tag)) {
			Object src = attributes.get("src");
			if (src != null) {
				SpritePicture picture = new SpritePicture().setSrc( (String) src);
				textArea.addChild(picture);
			}
		}
	}

	/**
	 * Stores its first argument as the pending text, replacing any text not yet flushed.
	 */
	public final void setFlag(String tag, boolean open) {
		pendingText = tag;
	}

	public final void writeLine(String tag) {
		if ("a".equals(tag)) {
			// The link's pending text becomes the button label instead of plain tokens.
			ActionElement button = new Button("hyperlink");
			button.addChild(new TextNode().setText(pendingText));
			if (linkTarget != null) {
				button.setAction(new StringBuffer().append(
						"goUrl(").append(linkTarget).append(")").toString());
				linkTarget = null;
			}
			textArea.addChild(button);
			pendingText = null;
		}
		else {
			flushText();
			if ("br".equals(tag) || "p".equals(tag) || "div".equals(tag)) {
				textArea.addChild(new Widget("break"));
				if ("p".equals(tag) || "div".equals(tag)) {
					// add an extra line for a paragraph
					textArea.addChild( new TextNode().setText(" ") );
					textArea.addChild(new Widget("break"));
				}
			}
			else if ("b".equals(tag) || "strong".equals(tag)) {
				boldDepth--;
			}
			else if ("i".equals(tag)) {
				italicDepth--;
			}
			else if ("u".equals(tag)) {
				underlineDepth--;
			}
		}
	}

	public final void close() {}

	private void flushText() {
		if (pendingText != null) {
			// Bits 1, 2 and 4 match the bold, italic and underlined Font style flags, so bold
			// inside underline gives 5.
			int state = 0;
			if (boldDepth != 0) {
				state = 1;
			}
			if (italicDepth != 0) {
				state |= 2;
			}
			if (underlineDepth != 0) {
				state |= 4;
			}
			
			textArea.appendTokens(pendingText, state);
			
			pendingText = null;
		}
	}
}
