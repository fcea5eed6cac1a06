package net;

/**
 * Hex-string wrapper around crypt, passing mode 0 to decrypt and 1 to encrypt. It carries the
 * character id in the login packets (reply 4, requests 6 and 7), so the server uses this class too.
 */
public final class CryptoUtil {
  public static final String decrypt(String sSrc, String sKey) {
        // Null input returns null, and so does any failure, including odd-length or non-hex text.
        if (sSrc == null || sKey == null) {
            return null;
        }
        try {
            byte[] decrypted = crypt(sKey.getBytes(), fromHex(sSrc.getBytes()), 0);
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
  public static final String encrypt(String sSrc, String sKey) {
        if (sSrc == null || sKey == null) {
            return null;
        }
        
        try {
	      byte[] encrypted = crypt(sKey.getBytes(),sSrc.getBytes(),1);
	      return toHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
  /**
   * Symmetric cipher: each data byte is XORed with the key byte at the same position, the key
   * repeating. XOR undoes itself, so mode (1 encrypt, 0 decrypt) changes nothing. An empty key
   * throws, which makes the callers return null.
   */
  static byte[] crypt(byte[] key, byte[] data, int mode) {
      byte[] out = new byte[data.length];
      for (int i = 0; i < data.length; i++) {
          out[i] = (byte) (data[i] ^ key[i % key.length]);
      }
      return out;
  }

  private static String toHex(byte[] buf) {
      StringBuffer result = null;
      result = new StringBuffer();
      for (int i = 0; i < buf.length; i++) {
          String precode = Integer
                  .toHexString(buf[i]&0xff);
          // Each byte becomes two characters, so 0x0A gives "0A" after upper-casing.
          if (precode.length() == 1) {
              result.append("0").append(precode);
          }else{
              result.append(precode);
          }          
      }
      return result.toString().toUpperCase();
  }

  private static byte[] fromHex(byte[] hls) {
      if (hls.length % 2 != 0) {
          throw new IllegalArgumentException("长度不是偶数");
      }
      int n = hls.length;
      byte[] b = new byte[n / 2];
      for (int i = 0; i < n; i += 2) {
          String item = new String(hls, i, 2);
          // The byte cast wraps values above 7F, so "FF" becomes -1.
          b[i / 2] = (byte) Integer.parseInt(item, 16);
      }
      return b;
  }
    
}
