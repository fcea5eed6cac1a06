package belrinex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One entry of the login history (record store "LoginHis"). loginType 0: platform account, 1: game account. */
public final class CachedLogin implements Task {
    public String userName;
    public String password;
    public boolean remember;
    public int loginType;
    public boolean passwordSaved;
    public long lastLoginTime;

    public CachedLogin() {
    }

    public CachedLogin(String userName, String password, boolean remember, int loginType,
            boolean passwordSaved) {
        this.userName = userName;
        this.password = password;
        this.remember = remember;
        this.loginType = loginType;
        this.passwordSaved = passwordSaved;
    }

    public Task copy() {
        return new CachedLogin();
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeUTF(StringUtil.orEmpty(userName));
            out.writeUTF(StringUtil.orEmpty(password));
            out.writeBoolean(remember);
            out.writeInt(loginType);
            out.writeBoolean(passwordSaved);
            out.writeLong(lastLoginTime);
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public void loadBytes(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            userName = in.readUTF();
            password = in.readUTF();
            remember = in.readBoolean();
            loginType = in.readInt();
            passwordSaved = in.readBoolean();
            lastLoginTime = in.readLong();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
