/*
 * Resolves a way's name, id and checked flag by path; wayId is returned as a string.
 */
package belrinex;

public final  class WayModel extends DataBinder {
    public String wayName;
    public  int wayId;
    public  String checked;
    {
        this.checked="false";
    }
    protected final Object getValue(String queryPath) {
        // The flag answers to "isChecked", and unknown paths return null.
        return "wayName".equals(queryPath)?this.wayName:("wayId".equals(queryPath)?("" + this.wayId):("isChecked".equals(queryPath)?this.checked:null));
    }
}
