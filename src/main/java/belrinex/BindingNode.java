/*
 * Binds one named attribute of a widget either to an expression or to a single event argument, and
 * links these bindings into a chain through the Task link accessors. validate pushes the bound
 * value into the owner widget, expanding @{...} variables from the widget's context before the
 * value is evaluated.
 */
package belrinex;

public final class BindingNode
		implements Task {

	private Widget owner;

	final String name;

	private final String[] argValues;

	private final String expression;

	private BindingNode next;

	protected BindingNode previous;

	private BindingNode(Widget component, String name, String[] values, String expression) {
		this.owner = component;
		this.name = name;
		this.argValues = values;
		this.expression = expression;
	}

	BindingNode(Widget component, String name, String[] values, String expression, byte marker) {
		this(component, name, values, expression);
	}

	/**
	 * Returns the node held in the previous field, which is the field setNext writes.
	 */
	public final Task getNext() {
		return this.previous;
	}

	public final Task getPrev() {
		return this.next;
	}

	public final void setNext(Task value) {
		this.previous = (BindingNode) value;
	}

	public final void setPrev(Task value) {
		this.next = (BindingNode) value;
	}

	protected final boolean hasArg(String argName) {
		if (argValues != null) {
			for (int arg = 0; arg < argValues.length; arg++) {
				if (argValues[arg].equals(argName)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Does nothing while the owner has no context. A value the widget rejects throws
	 * IllegalArgumentException instead of being ignored.
	 */
	protected final void validate() {
		if (Widget.getContext(owner) != null) {
			if (expression != null) {
				if (!owner.setAttribute(name, Display2.evaluate(expand(expression)))) {
					throw new IllegalArgumentException(new StringBuffer().append(
							name).append("xxx").toString());
				}
			}
			else {
				// the actual value of the event is an application
				// defined event, so it needs to be looked up
				if (argValues != null && argValues.length == 1) {
					// Only a binding with exactly one argument is resolved; zero or several
					// arguments set nothing.
					if (!owner.setAttribute(name,
							Widget.getContext(owner).resolveEvent(argValues[0]))) {
						throw new IllegalArgumentException(new StringBuffer().append(
								name).append("xxx").toString());
					}
				}
			}
		}
	}

	/**
	 * Replaces each "@{name}" or "@{name|default}" with the value of the
	 * named variable, or the default when the variable is not set.
	 */
	private String expand(String expression) {
		int prefix;
		int suffix;
		// Only the first placeholder is handled here, and the recursive call at the end expands
		// the text after its closing brace; an opening with no closing brace leaves the rest
		// unchanged.
		if ( (prefix = expression.indexOf("@{")) == -1
			|| (suffix = expression.indexOf("}", prefix)) == -1) {
			return expression;
		}

		StringBuffer output = new StringBuffer(expression.substring(0, prefix));
		String subst = expression.substring(prefix + 2, suffix);
		String value = null;
		int separator;

		// Without a bar, an unset variable drops the placeholder; with one, e.g. "Hi
		// @{user|guest}!" with user unset, the text after the first bar is used, giving "Hi
		// guest!".
		if ( (separator = subst.indexOf("|")) == -1) {
			if (Widget.getContext(owner) != null) {
				value = Widget.getContext(owner).getVariable(subst);
			}
		}
		else {
			if (Widget.getContext(owner) != null) {
				value = Widget.getContext(owner).getVariable(subst.substring(0, separator));
			}
			if (value == null) {
				value = subst.substring(separator + 1);
			}
		}
		if (value != null) {
			output.append(value);
		}

		return output.append(expand(expression.substring(suffix + 1))).toString();
	}
}
