package belrinex;

/** The current session: who is signed in and the session id (sid) the game sends as its login. */
public final class HisStore {
    public String sid = "";
    public String ucid = "";
    public String userName = "";
    public String password = "";
    public String nickname = "";
    public String gameName = "";
    /** 1 once a sign-in succeeded. */
    public int loginStatus = 0;
}
