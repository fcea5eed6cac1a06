/*
 * Holds one string, name, as a stored record written as a single UTF field. copy gives an empty
 * instance for RecordStore to load each record into.
 */
package belrinex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The install token from si.apply (record store "SdkCore"). */
public final class SdkCoreInfo implements Task {
    public String name;

    public SdkCoreInfo() {
    }

    public SdkCoreInfo(String name) {
        this.name = name;
    }

    public Task copy() {
        return new SdkCoreInfo();
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeUTF(name);
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            // Returns null on failure, which RecordStore.remove never treats as equal to any
            // record.
            return null;
        }
    }

    public void loadBytes(byte[] data) {
        try {
            name = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (IOException e) {
            // A failed read leaves name unchanged.
            e.printStackTrace();
        }
    }
}
