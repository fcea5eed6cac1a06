/*
 * A toggleable action element that keeps a checked flag, exposes it as the selected attribute, and
 * dispatches the onselect or onunselect event only when the flag actually changes.
 */
package belrinex;

public class Checkbox extends ActionElement {
	private boolean checked = false;
	private String onSelectAction;
	private String onUnselectAction;

	static {
		String[] states = { "hover", "disabled", "selected" };
	}

	public Checkbox() {
		super("checkbox");

	}

	public Checkbox(String tagname) {
		super(tagname);
	}

	public boolean setAttribute(String key, String value) {
		// If selected is applied before onselect or onunselect is set, no event is dispatched,
		// because that action is still null.
		if ("selected".equals(key)) {
			setChecked(Logger.parseBoolean(value));
			return true;
		}
		if ("onselect".equals(key)) {
			onSelectAction = value;
			return true;
		}
		if ("onunselect".equals(key)) {
			onUnselectAction = value;
			return true;
		}
		return super.setAttribute(key, value);
	}

	public Object getAttribute(String key) {
		if ("selected".equals(key)) {
			return Logger.valueOf(checked);
		}
		return super.getAttribute(key);
	}

	public final boolean getBooleanAttribute(String key) {
		if ("selected".equals(key)) {
			return checked;
		}
		return super.getBooleanAttribute(key);
	}

	public final boolean isChecked() {
		return checked;
	}

	/**
	 * Does nothing when the state is unchanged, so repeated calls neither mark the element dirty
	 * nor dispatch again.
	 */
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			markDirty(true);
			if ((checked) && (onSelectAction != null)) {
				Display2.dispatch(Display2
						.createEvent(onSelectAction, this));
			} else {
				if ((!checked) && (onUnselectAction != null))
					Display2
							.dispatch(Display2.createEvent(onUnselectAction,
									this));
			}
		}
	}

	/**
	 * Toggles first, so the select or unselect event goes out before the onaction event. Always
	 * returns true, even when no actions are set.
	 */
	public boolean activate() {
		setChecked(!checked);
		super.activate();
		return true;
	}
}
