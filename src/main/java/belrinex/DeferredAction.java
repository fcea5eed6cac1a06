/*
 * One-shot task that dispatches an event for a timer's target, then reports itself finished.
 */
package belrinex;

final class DeferredAction
		implements Task {

	private Timer2 owner;

	DeferredAction(Timer2 callback) {
		this.owner = callback;
	}

	public final boolean isDone() {
		Display2.dispatch(Display2.createEvent(Timer2.getTarget(this.owner), this.owner));
		return true;
	}
}
