/*
 * Matches a stored login against the target when both the user name and the login type are equal.
 */
package belrinex;

final class LoginHisMatcher implements Task {
	private final CachedLogin target;

	LoginHisMatcher(CachedLogin target) {
		this.target = target;
	}

	public boolean matches(Task candidate) {
		CachedLogin other = (CachedLogin) candidate;
		return other.userName.equals(target.userName)
				&& (other.loginType == target.loginType);
	}
}
