/*
 * A name paired with an argument array. New instances share one empty array, and getArgs and
 * setArgs pass the array reference itself.
 */
package belrinex;

public final class Element {
	private static final Object[] EMPTY_ARGS = new Object[0];
	private final String name;
	private Object[] args;

	public Element(String name) {
		this.name = name;
		this.args = EMPTY_ARGS;
	}

	public final String getName() {
		return name;
	}

	public final Object[] getArgs() {
		return args;
	}

	public final void setArgs(Object[] args) {
		this.args = args;
	}
}
