/*
 * Lets a focusable element fire an event named by its onaction attribute or by setAction. Key
 * presses, key releases and commands received while focused all lead to activate, which dispatches
 * the event through Display2.
 */
package belrinex;

public class ActionElement extends Component {
	private String action;

	public ActionElement(String tagName) {
		super(tagName);
	}

	public boolean setAttribute(String key, String value) {
		if ("onaction".equals(key)) {
			this.action = value;
			return true;
		}
		return super.setAttribute(key, value);
	}

	public final void setAction(String desc) {
		this.action = desc;
	}

	/**
	 * Returns false when no action is set. Otherwise it dispatches an event built from the action
	 * string, with this element as the source.
	 */
	public boolean activate() {
		if (action != null) {
			Display2.dispatch(Display2
					.createEvent(action, this));
			return true;
		}
		return false;
	}

	public final boolean onKeyPressed(byte deviceType, int keyCode) {
		if (focused) {
			if ((keyCode == 16) && (deviceType == 10)) {
				return activate();
			}
		}
		return false;
	}

	public final boolean onKeyReleased(byte deviceType, int keyCode) {
		if ((focused) && (!super.onKeyReleased(deviceType, keyCode))) {
			return activate();
		}
		return false;
	}

	public final boolean onCommand(byte deviceType, int keyCode, int commandType) {
		if ((focused) && (deviceType == 21)) {
			// The superclass is called first, so its handling still runs even though activate is
			// always called afterwards.
			boolean b = super.onCommand(deviceType, keyCode, commandType);
			return (activate()) || (b);
		}
		return super.onCommand(deviceType, keyCode, commandType);
	}
}
