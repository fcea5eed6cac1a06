package belrinex;

/** Page controllers the login page opens by id. */
public final class PageIds {
    /** The register page: only its place is in the SDK (it shows nothing). */
    public static final Task REGISTER = new Task() {
    };
}
