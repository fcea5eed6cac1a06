/*
 * Finishes the owner's current screen whenever polled, then reports completion.
 */
package belrinex;

final class BackKeyHandler implements Task {

	private SdkManager owner;

	BackKeyHandler(SdkManager owner) {
		this.owner = owner;
	}

	public boolean isDone() {
		owner.finishCurrent();
		return true;
	}
}
