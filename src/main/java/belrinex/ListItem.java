package belrinex;

/** An entry of the login history list: the account name, and "true" for the one selected. */
public final class ListItem extends DataBinder {
    public String text = "";
    public String selected = "false";

    protected Object getValue(String path) {
        return "text".equals(path) ? text : "selected".equals(path) ? selected : null;
    }
}
