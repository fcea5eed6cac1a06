package belrinex;

/** The amounts of a pay way (/xml/pay/payInputAmountChoice.xml): list "amountLst" of AmountItem. */
public final class AmountModel extends DataBinder {
    /** The unit shown after an amount. */
    public String currency = "";

    protected Object getValue(String path) {
        return "currency".equals(path) ? currency : super.getValue(path);
    }
}
