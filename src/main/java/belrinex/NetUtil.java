/*
 * Sends HTTP requests from a device that may need a carrier gateway. request first probes a fixed
 * address directly, then through the gateway, and records the outcome in the shared connectMode.
 * It then sends the real request by whichever route worked. Every failure ends in null, and post
 * also logs any IOException it receives.
 */
package belrinex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetUtil {
	private static Logger log = Logger.getLogger("NetUtil");
	// 6 = direct connection, 5 = through the WAP gateway proxy, 4 = checking, 3 = failed
	private static int connectMode = 0;

	public static byte[] post(String host, String path, byte[] body) {
		try {
			return request(host, path, body, "POST");
		} catch (IOException e) {
			e.printStackTrace();
			log.write(0,
					new StringBuffer("msg=post err`err=")
							.append(e.getMessage()).toString());
			return null;
		}
	}

	private static byte[] request(String host, String path, byte[] body, String method)
			throws IOException {
		// Reset on every call, so the outcome of an earlier request never decides the route.
		connectMode = 0;
		try {
			HttpConnection connection = null;
			DataInputStream dis = null;
			try {
				connection = (HttpConnection) Connector.open("http://www.vendor.example/",
						Connector.READ_WRITE, true);
				dis = connection.openDataInputStream();
				// Set only after the probe's stream has opened, so any exception leaves the direct
				// route unmarked.
				connectMode = 6;
			} catch (Exception e) {
				System.out.println(">>> direct connect failed: " + e.getMessage());
				if (dis != null) {
					dis.close();
					dis = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
				connectMode = 4;
				System.out.println("cmwap checking");
				// The gateway probe closes its own stream and connection in its finally block, so
				// the outer finally finds both references null.
				try {
					connection = (HttpConnection) Connector.open("http://10.0.0.172/",
							Connector.READ_WRITE, true);
					connection.setRequestProperty("x-online-host", "www.vendor.example");
					dis = connection.openDataInputStream();
					connectMode = 5;
				} catch (Exception e2) {
					e2.printStackTrace();
					connectMode = 3;
				} finally {
					if (dis != null) {
						dis.close();
						dis = null;
					}
					if (connection != null) {
						connection.close();
						connection = null;
					}
				}
			} finally {
				if (dis != null)
					dis.close();
				if (connection != null)
					connection.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only direct mode (6) and gateway mode (5) continue. A failed probe returns null without
		// sending anything.
		if ((connectMode != 6) && (connectMode != 5))
			return null;
		HttpConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		// Direct mode addresses the host itself. Gateway mode addresses the gateway and passes the
		// real host in the X-Online-Host header.
		String url = connectMode == 6 ? new StringBuffer("http://").append(host).toString()
				: new StringBuffer("http://10.0.0.172:80").toString();
		url = new StringBuffer(url).append(path).toString();
		try {
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE,
					true);
			if (connectMode == 5) {
				connection.setRequestProperty("X-Online-Host", host);
			}
			connection.setRequestMethod(method);
			// This compares references. The only caller, post, passes the literal "POST", which is
			// the same interned string.
			if (method == "POST") {
				output = connection.openOutputStream();
				output.write(body);
			}
			// A WML response is not taken as the reply. The connection is opened again, and the
			// method and body are sent again, with the header in gateway mode.
			String contentType = connection.getHeaderField("Content-Type");
			if ((contentType != null)
					&& (contentType.indexOf("text/vnd.wap.wml") != -1)) {
				if (connection != null) {
					connection.close();
					connection = null;
				}
				if (output != null) {
					output.close();
					output = null;
				}
				connection = (HttpConnection) Connector.open(url,
						Connector.READ_WRITE, true);
				if (connectMode == 5) {
					connection.setRequestProperty("X-Online-Host", host);
				}
				connection.setRequestMethod(method);
				if (method == "POST") {
					output = connection.openOutputStream();
					output.write(body);
				}
				// Reading a header takes the connection out of its setup state, which sends the
				// request; the returned value is not used.
				connection.getHeaderField("Content-Type");
			}
			// Any status other than 200 falls through to the finally block, and the method returns
			// null.
			if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
				input = connection.openInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int count;
				// Reads 1024-byte chunks until the end of the stream.
				while ((count = input.read(buff, 0, buff.length)) != -1) {
					bos.write(buff, 0, count);
				}
				byte[] responseData = bos.toByteArray();
				bos.close();
				input.close();
				// Set to null so the finally block does not close them a second time.
				input = null;
				connection.close();
				connection = null;
				return responseData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
