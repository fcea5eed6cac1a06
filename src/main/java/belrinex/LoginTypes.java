package belrinex;

/** Names of the login types: 0 the platform account, 1 the game's own account. */
public final class LoginTypes {
    public static String[] names = { "UC帐号", "游戏帐号" };
}
