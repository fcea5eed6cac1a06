package belrinex;

/** The login history popup's model (/xml/login/loginHis.xml): list "hisList" of ListItem. */
public final class LoginHisList extends DataBinder {
}
