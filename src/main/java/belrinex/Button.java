/*
 * An action element whose default layout is a centered FlowLayout shared by all buttons and whose
 * default alignment is CENTER.
 */
package belrinex;

public final class Button extends ActionElement {
	private static final Task BUTTON_LAYOUT = new FlowLayout(true,
			Alignment.CENTER);

	public Button() {
		super("button");
	}

	public Button(String tagName) {
		super(tagName);
	}

	protected final Object getDefaultAttribute(String key) {
		if ("layout".equals(key)) {
			return BUTTON_LAYOUT;
		}
		if ("align".equals(key)) {
			return Alignment.CENTER;
		}
		return super.getDefaultAttribute(key);
	}
}
