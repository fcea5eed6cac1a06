/*
 * Compile-time stand-in for a phone API: Wireless Messaging (javax.wireless.messaging), which no
 * registry serves. Called members only. The emulator has no "sms://" handler, so Connector.open
 * never returns one of these and GameUtils.sendSms answers false: an SMS purchase stays unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
