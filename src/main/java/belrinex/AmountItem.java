package belrinex;

/** An amount in the amount list: its label, its value, and "true" for the default one. */
public final class AmountItem extends DataBinder {
    public String label = "";
    public int value;
    public String checked = "false";

    AmountItem(byte marker) {
    }

    protected Object getValue(String path) {
        return "label".equals(path) ? label : "value".equals(path) ? Integer.toString(value)
                : "checked".equals(path) ? checked : null;
    }
}
