/*
 * Polled task that hides a timer's widget once more than 2000 ms have passed since its start time;
 * a zero start time ends it immediately.
 */
package belrinex;

final class TimeoutCheck
		implements Task {

	private Timer2 owner;

	TimeoutCheck(Timer2 callback) {
		this.owner = callback;
	}

	public final boolean isDone() {
		if (Timer2.getStartTime(this.owner) == 0L) {
			return true;
		}
		else if (System.currentTimeMillis() - Timer2.getStartTime(this.owner) > 2000L) {
			Timer2.resetStartTime(this.owner);
			((Widget) this.owner).hide();
			return true;
		}
		else {
			return false;
		}
	}
}
