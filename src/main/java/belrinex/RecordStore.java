/*
 * Mirrors one MIDP record store in memory. The constructor opens the store, creating it when
 * missing, and reads every record in ascending id order into items, with each record's id at the
 * same index of keys. add and remove open and close the store on each call and change the vectors
 * only after the store call returns, so the two vectors stay in step. query filters the loaded
 * items without touching the store.
 */
package belrinex;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * A typed store over one MIDP record store: every record is read through a copy of the prototype
 * (Task.copy, loadBytes) and written with Task.toBytes. items and keys (the record ids) run in
 * parallel, in record id order.
 */
public final class RecordStore {
    public Vector items = new Vector();
    public Vector keys = new Vector();
    private final String name;

    public RecordStore(Task prototype, String name) throws RecordStoreException {
        this.name = name;
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
        try {
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            // The enumeration's order is unspecified, so the ids are collected here and sorted
            // below.
            int[] ids = new int[en.numRecords()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = en.nextRecordId();
            }
            en.destroy();
            // ascending record ids: the order the records were added in
            for (int i = 1; i < ids.length; i++) {
                // Insertion sort: ids 5, 2, 9 become 2, 5, 9.
                for (int j = i; j > 0 && ids[j - 1] > ids[j]; j--) {
                    int t = ids[j];
                    ids[j] = ids[j - 1];
                    ids[j - 1] = t;
                }
            }
            for (int i = 0; i < ids.length; i++) {
                // Takes a fresh copy per record so that each item is its own instance.
                Task record = prototype.copy();
                record.loadBytes(rs.getRecord(ids[i]));
                items.addElement(record);
                keys.addElement(new Integer(ids[i]));
            }
        } finally {
            // Closes in finally so that a failing read still releases the store.
            rs.closeRecordStore();
        }
    }

    public void add(Task record) throws RecordStoreException {
        byte[] data = record.toBytes();
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
        try {
            // If addRecord throws, neither vector changes.
            keys.addElement(new Integer(rs.addRecord(data, 0, data.length)));
            items.addElement(record);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Removes the first record whose bytes equal the given record's, which may come from another store. */
    public void remove(Task record) throws RecordStoreException {
        byte[] data = record.toBytes();
        for (int i = 0; i < items.size(); i++) {
            // Matches by serialized bytes, so the argument need not be the stored instance; only
            // the first match is removed, and nothing happens when none matches.
            if (same(((Task) items.elementAt(i)).toBytes(), data)) {
                javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
                try {
                    rs.deleteRecord(((Integer) keys.elementAt(i)).intValue());
                } finally {
                    rs.closeRecordStore();
                }
                items.removeElementAt(i);
                keys.removeElementAt(i);
                return;
            }
        }
    }

    public Vector query(Task filter) {
        Vector result = new Vector();
        for (int i = 0; i < items.size(); i++) {
            if (filter.matches((Task) items.elementAt(i))) {
                // Returns the stored instances themselves, not copies.
                result.addElement(items.elementAt(i));
            }
        }
        return result;
    }

    private static boolean same(byte[] a, byte[] b) {
        // A null array never matches, not even another null, so a record whose toBytes gives null
        // cannot be removed.
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
}
