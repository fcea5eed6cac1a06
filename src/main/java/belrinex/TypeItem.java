package belrinex;

/** A pay type in the type list. */
public final class TypeItem extends DataBinder {
    public int typeId;
    public String typeName = "";
    /** "true" for the chosen type. */
    public String checked = "false";
    public String initChecked = "false";

    /** The type after this one in the list. */
    public Task next() {
        return getNext();
    }

    protected Object getValue(String path) {
        return "typeId".equals(path) ? Integer.toString(typeId) : "typeName".equals(path) ? typeName
                : "checked".equals(path) ? checked : "initChecked".equals(path) ? initChecked : null;
    }
}
