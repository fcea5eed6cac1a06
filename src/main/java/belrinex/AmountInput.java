/*
 * Holds amount settings (a label, a list of selectable integer values, a default value and a
 * currency) and turns them into a byte array and back. The value list travels as a JSON string
 * inside the data stream. toBytes and loadBytes must keep the same field order: label, value-list
 * string, default, currency. Errors are logged rather than thrown, so toBytes then returns null
 * and loadBytes keeps whatever fields it had read before the failure.
 */
package belrinex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class AmountInput implements Task {
    private Logger logger = Logger.get("AmountInput");
    public String label;

    public Vector valueList;

    public int defaultValue;

    public String currency;

    /**
     * A null list becomes an empty string. Each element must be an Integer, otherwise the cast
     * throws, and toBytes catches that and returns null.
     */
    private String encodeValues() {
        if (this.valueList == null) {
            return "";
        }
        final JsonList valLstJsonList = new JsonList();
        for (int i = 0; i < this.valueList.size(); ++i) {
            final Integer val = (Integer) this.valueList
                    .elementAt(i);

            valLstJsonList.add(val);
        }
        return valLstJsonList.toString();
    }

    public final byte[] toBytes() {
        byte[] data = null;
        try {
            final ByteArrayOutputStream bais = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bais);

            // writeUTF throws on a null string, so a null label or currency ends in the catch
            // below and toBytes returns null.
            out.writeUTF(this.label);

            String valLstJsonStr = this.encodeValues();
            out.writeUTF(valLstJsonStr);

            out.writeInt(this.defaultValue);

            out.writeUTF(this.currency);

            // The bytes are taken before the streams are closed.
            data = bais.toByteArray();
            out.close();
            bais.close();
        } catch (final Exception ex) {
            this.logger.log(0,
                    "state=encode failed" +
                            "`label=" + this.label + "`defVal=" + this.defaultValue +
                            "`currency=" + this.currency);
        }
        return data;
    }

    public final void loadBytes(final byte[] bytes) {
        try {
            final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            final DataInputStream in = new DataInputStream(bais);
            this.label = in.readUTF();

            String valLstJsonStr = in.readUTF();
            // decodeValues either returns a Vector or throws, so this step never leaves valueList
            // null.
            this.valueList = this.decodeValues(valLstJsonStr);

            this.defaultValue = in.readInt();
            this.currency = in.readUTF();

            in.close();
            bais.close();
        } catch (final Exception ex) {
            this.logger.log(0, "state=decode failed");
        }
    }

    private Vector decodeValues(final String dataStr) {
        final Vector vector = new Vector();
        try {
            final JsonList valLst = new JsonList(dataStr);
            for (int i = 0; i < valLst.items.size(); ++i) {
                // A non-Integer element throws ClassCastException, which this catch does not
                // handle. It reaches the catch in loadBytes and stops the read before defaultValue
                // and currency.
                final Integer val = (Integer) valLst.get(i);
                vector.addElement(val);
            }
        } catch (final GameException ex) {
            this.logger.log(0,
                    "method=decValLstJsonStr`state=failed" +
                            "`dataStr=" + dataStr);
        }
        return vector;
    }

    /**
     * The copy gets the same Vector reference, so a change to the list through either object shows
     * in both.
     */
    public final Task copy() {
        final AmountInput instance = new AmountInput();

        instance.label = this.label;
        instance.valueList = this.valueList;
        instance.defaultValue = this.defaultValue;
        instance.currency = this.currency;

        return instance;
    }
}
