/*
 * Holds one payment way's details and converts them to and from bytes. toBytes writes the way id,
 * the sort order, three UTF strings, then three nested objects, each prefixed by its int byte
 * length. loadBytes reads the same fields in the same order, so the two methods must change
 * together. On an error toBytes logs it and returns null, and loadBytes keeps the fields read so
 * far.
 */
package belrinex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PayWayDetail implements Task {
	private Logger log = null;

	public int sortOrder;

	public String version;

	public int wayId;

	public String name;

	public String description;

	public AmountInput configBlob;

	public InputConstraint extraA;

	public InputConstraint extraB;

	public PayWayDetail() {
		log = Logger.forName("PayWayDetail");
	}

	/**
	 * A shallow copy: the three nested objects are shared with the original.
	 */
	public Task copy() {
		PayWayDetail cp = new PayWayDetail();
		cp.wayId = this.wayId;
		cp.sortOrder = this.sortOrder;
		cp.name = this.name;
		cp.description = this.description;
		cp.version = this.version;
		cp.configBlob = this.configBlob;
		cp.extraA = this.extraA;
		cp.extraB = this.extraB;
		return cp;
	}

	public byte[] toBytes() {
		byte encodeBuffer[] = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(wayId);
			dos.writeInt(sortOrder);
			// writeUTF throws on a null string or on one over 65535 encoded bytes, so name,
			// description and version must be set and short.
			dos.writeUTF(name);
			dos.writeUTF(description);
			dos.writeUTF(version);
			byte cnfgBuf[] = configBlob.toBytes();
			// The length prefix lets loadBytes size the buffer; for example, a 12-byte blob is
			// written as 4 length bytes followed by 12 data bytes.
			dos.writeInt(cnfgBuf.length);
			dos.write(cnfgBuf);
			byte extBuf[] = extraA.toBytes();
			dos.writeInt(extBuf.length);
			dos.write(extBuf);
			extBuf = extraB.toBytes();
			dos.writeInt(extBuf.length);
			dos.write(extBuf);
			encodeBuffer = bos.toByteArray();
			dos.close();
			bos.close();
		} catch (Exception ex) {
			log.log(0, "method=encode`state=failed`err="
					+ ex.toString());
		}
		return encodeBuffer;
	}

	public void loadBytes(byte buf[]) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bis);
			wayId = dis.readInt();
			sortOrder = dis.readInt();
			name = dis.readUTF();
			description = dis.readUTF();
			version = dis.readUTF();
			configBlob = new AmountInput();
			byte cnfgBuf[] = new byte[dis.readInt()];
			dis.read(cnfgBuf);
			configBlob.loadBytes(cnfgBuf);
			extraA = new InputConstraint();
			byte extBuf[] = new byte[dis.readInt()];
			dis.read(extBuf);
			extraA.loadBytes(extBuf);
			extraB = new InputConstraint();
			extBuf = new byte[dis.readInt()];
			dis.read(extBuf);
			extraB.loadBytes(extBuf);
			dis.close();
			bis.close();
		} catch (Exception ex) {
			log.log(0, "method=decode`state=failed`err="
					+ ex.toString());
		}
	}
}
