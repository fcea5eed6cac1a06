/*
 * Describes one input field (a label, a numeric flag, a pattern string and a list of allowed
 * lengths) and turns it into a byte array and back. The length list travels as a JSON string
 * inside the data stream. The write and read order must match: label, isNumeric, regexStr,
 * length-list string. RechargeFlow.payByCard accepts a card number or password only when its
 * length is in widthList. Failures are logged, not thrown.
 */
package belrinex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class InputConstraint implements Task {
    private Logger logger = Logger.get("InputConstraint");

    public String label;

    public boolean isNumeric;

    public String regexStr;

    public Vector widthList;

    public final byte[] toBytes() {
        byte[] data = null;
        try {
            final ByteArrayOutputStream buff = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(buff);

            // A null label or regexStr makes writeUTF throw, and the catch then leaves data null.
            out.writeUTF(this.label);
            out.writeBoolean(this.isNumeric);
            out.writeUTF(this.regexStr);

            final String widthLstJsonStr = this.encodeWidths();
            out.writeUTF(widthLstJsonStr);

            data = buff.toByteArray();

            out.close();
            buff.close();
        } catch (final Exception ex) {
            this.logger.log(0,
                    "method=encode`state=failed" + "`label="
                            + this.label +
                            "`isNum=" + this.isNumeric + "`regxStr=" +
                            this.regexStr);
        }
        return data;
    }

    private String encodeWidths() {
        if (this.widthList == null) {
            // A null list is written as an empty string. decodeWidths returns early on that and
            // does not touch widthList.
            return "";
        }
        final JsonList list = new JsonList();
        for (int i = 0; i < this.widthList.size(); ++i) {
            final Integer aWidth = (Integer) this.widthList
                    .elementAt(i);
            list.add(aWidth);
        }
        return list.toString();
    }

    public final void loadBytes(final byte[] data) {
        try {
            final ByteArrayInputStream buff = new ByteArrayInputStream(
                    data);
            final DataInputStream in = new DataInputStream(buff);
            this.label = in.readUTF();
            this.isNumeric = in.readBoolean();
            this.regexStr = in.readUTF();

            final String widthLstJsonStr = in.readUTF();
            // Unlike AmountInput, the decoder assigns widthList itself instead of returning a
            // list.
            this.decodeWidths(widthLstJsonStr);

            in.close();
            buff.close();
        } catch (final Exception ex) {
            this.logger.log(0,
                    "state=decode failed" + "`err=" + ex.toString());
        }
    }

    private void decodeWidths(final String widthLstJsonStr) {
        if ((widthLstJsonStr == null) || (widthLstJsonStr.length() <= 0)) {
            return;
        }
        try {
            final JsonList wLst = new JsonList(widthLstJsonStr);
            // A new Vector is assigned only after the JsonList constructor succeeds, so a
            // GameException from parsing keeps the previous list.
            this.widthList = new Vector();
            for (int i = 0; i < wLst.items.size(); ++i) {
                // Elements are stored as returned, without a cast. payByCard tests them with
                // contains on a new Integer, which matches by equals, so only Integer elements can
                // match.
                this.widthList.addElement(wLst.get(i));
            }
        } catch (final GameException ex) {
            this.logger.log(0,
                    "method=decWidthLstJsonStr`state=" +
                            "failed" + "`err=" + ex.toString());
        }
    }

    /**
     * widthList is shared by reference with the copy, not duplicated.
     */
    public final Task copy() {
        final InputConstraint instance = new InputConstraint();

        instance.label = this.label;
        instance.isNumeric = this.isNumeric;
        instance.regexStr = this.regexStr;
        instance.widthList = this.widthList;

        return instance;
    }
}
