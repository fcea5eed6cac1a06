/*
 * Compile-time stand-in for a phone API: Wireless Messaging (javax.wireless.messaging), which no
 * registry serves. Called members only.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
