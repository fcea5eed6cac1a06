package belrinex;

/** The pay way page's model (/xml/pay/payWayChoose.xml): list "wayLst" of WayModel. */
public final class WayListModel extends DataBinder {
}
