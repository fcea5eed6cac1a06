package belrinex;

/** Page controllers the login page opens by id. */
public final class PageIds {
    /** The register page. */
    public static final Task REGISTER = new RegisterPage();
}
