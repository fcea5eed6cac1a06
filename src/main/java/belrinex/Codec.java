package belrinex;

import java.io.UnsupportedEncodingException;

/**
 * The body encoding of every service call. The real encoding is not in the project; this one sends
 * the UTF-8 text as is, as the service stand-in expects.
 */
public final class Codec {

    public static byte[] encode(String text) throws UnsupportedEncodingException {
        return text.getBytes("UTF-8");
    }

    public static byte[] decode(byte[] body) {
        return body;
    }
}
