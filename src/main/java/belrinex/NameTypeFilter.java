package belrinex;

/** Matches the login history entry of one account name and login type. */
final class NameTypeFilter implements Task {
    private final String name;
    private final int type;

    NameTypeFilter(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public boolean matches(Task record) {
        CachedLogin login = (CachedLogin) record;
        return login.userName.equals(name) && login.loginType == type;
    }
}
