package belrinex;

/** The pay type page's model (/xml/pay/payTypeChoose.xml): list "typeLst" of TypeItem. */
public final class TypeChooseModel extends DataBinder {
}
