package belrinex;

/**
 * The values the recharge pages show: the signed-in account (valUcid) and game (valGameName), the
 * chosen way, the amount, the hint, the platform points left, and whether the game goes on after
 * the recharge (showContinue).
 */
public final class ValuesModel extends DataBinder {
    public String wayName = "";
    public String gameName = "";
    public String showContinue = "false";
    public String ucid = "";
    public String amount = "";
    public int uPointRemain;
    private String hint = "";

    public void setAmount(String value) {
        amount = value;
        refresh("amount");
    }

    public void setHint(String value) {
        hint = value;
        refresh("hint");
    }

    protected Object getValue(String path) {
        return "wayName".equals(path) ? wayName : "valGameName".equals(path) ? gameName
                : "showContinue".equals(path) ? showContinue : "valUcid".equals(path) ? ucid
                : "amount".equals(path) ? amount : "hint".equals(path) ? hint
                : "uPointRemain".equals(path) ? Integer.toString(uPointRemain) : super.getValue(path);
    }
}
