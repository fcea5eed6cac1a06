/*
 * Holds the sign-in page's fields as strings and answers the markup's bindings by path; each
 * setter stores its value and then calls refresh with that same path, so widgets bound to it
 * update.
 */
package belrinex;

/** The sign-in page's model (/xml/login/login.xml and loginTypePopup.xml). */
public final class LoginFormBean extends DataBinder {
    private String userName = "";
    private String password = "";
    private String remember = "true";
    /**
     * Starts as "0", the platform account in LoginTypes' numbering.
     */
    private String loginType = "0";
    private String typeName = "";
    private String typeTitle = "";
    /** The game account's login type name, for the type popup. */
    public String choiceGameLogin = "";
    /** "true" when the page offers the login type choice. */
    public String showLoginType = "false";

    public void setUserName(String value) {
        userName = value;
        refresh("userName");
    }

    public void setPassword(String value) {
        password = value;
        refresh("password");
    }

    public void setRemember(String value) {
        remember = value;
        refresh("remember");
    }

    public void setLoginType(String value) {
        loginType = value;
        refresh("loginType");
    }

    public void setTypeName(String value) {
        typeName = value;
        refresh("typeName");
    }

    public void setTypeTitle(String value) {
        typeTitle = value;
        refresh("typeTitle");
    }

    /**
     * Paths must match exactly; any other path falls through to the base class's lookup.
     * choiceGameLogin and showLoginType are read here but are public fields set directly, with no
     * refresh call.
     */
    protected Object getValue(String path) {
        return "userName".equals(path) ? userName : "password".equals(path) ? password
                : "remember".equals(path) ? remember : "loginType".equals(path) ? loginType
                : "typeName".equals(path) ? typeName : "typeTitle".equals(path) ? typeTitle
                : "choiceGameLogin".equals(path) ? choiceGameLogin
                : "showLoginType".equals(path) ? showLoginType : super.getValue(path);
    }
}
