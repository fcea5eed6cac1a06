/*
 * Holds one log record and renders it as tag`method`detail. A null detail is stored as the string
 * "NULL", so toString never dereferences null.
 */
package belrinex;

public final class LogEntry {
	private String method = null;
	private String tag = null;
	private Object detail = null;

	public LogEntry(String method, String tag, Object detail) {
		this.method = method;
		this.tag = tag;
		this.detail = detail == null ? "NULL" : detail;
	}

	public final String toString() {
		// A Throwable detail has its stack trace printed every time toString runs, not only once.
		if (detail instanceof Throwable) {
			((Throwable)detail).printStackTrace();
		}
		return StringUtil.concat5(tag, "`", method, "`", detail.toString());
	}
}
