/*
 * Looks up and replaces the stored account config of a pay way in record store "PayWay". Each call
 * builds a new RecordStore, which reads every record, and any failure is logged and swallowed:
 * find then gives null, and record stops wherever it failed.
 */
package belrinex;

import java.util.Vector;

/** Keeps the account config of each pay way (record store "PayWay"), so an unchanged way is not fetched again. */
public final class PayRecorder {
    private static Logger log = Logger.create("PayRecorder");

    public static PayWayDetail find(int wayId) {
        try {
            Vector all = new RecordStore(new PayWayDetail(), "PayWay").items;
            for (int i = 0; i < all.size(); i++) {
                PayWayDetail detail = (PayWayDetail) all.elementAt(i);
                if (detail.wayId == wayId) {
                    return detail;
                }
            }
        } catch (Exception ex) {
            log.log(0, "method=find`err=" + ex.toString());
        }
        return null;
    }

    public static void record(PayWayDetail detail) {
        try {
            RecordStore store = new RecordStore(new PayWayDetail(), "PayWay");
            // Walks from the end so that a removal does not shift entries still to be visited;
            // every entry with the same wayId goes, so the way keeps exactly one entry after the
            // add.
            for (int i = store.items.size() - 1; i >= 0; i--) {
                PayWayDetail old = (PayWayDetail) store.items.elementAt(i);
                if (old.wayId == detail.wayId) {
                    store.remove(old);
                }
            }
            store.add(detail);
        } catch (Exception ex) {
            log.log(0, "method=record`err=" + ex.toString());
        }
    }
}
