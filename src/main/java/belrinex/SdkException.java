/*
 * Checked exception for SDK failures, with an optional message.
 */
package belrinex;

public final class SdkException extends Exception {

    public SdkException() {
    }

    public SdkException(String msg) {
        super(msg);
    }
}
