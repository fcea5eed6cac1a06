/*
 * Static helpers for the optional FileConnection API: a support check, directory creation, and
 * appending a text line to a file. createDirectory and appendLine print any IOException and set
 * the shared failed flag, which nothing here ever clears.
 */
package belrinex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {
	public static boolean failed = false;

	/**
	 * Support is judged by whether the system property holding the API's version is present.
	 */
	public static boolean isSupported() {
		return System.getProperty(new StringBuffer("microedition.io")
				.append(".file").append(".FileConnection").append(".version")
				.toString()) != null ? true : false;
	}

	/**
	 * The directory is made only when the path does not exist, so an existing one is left as it
	 * is.
	 */
	public static void createDirectory(String path) {
		try {
			FileConnection connection = (FileConnection) Connector.open(path);
			if (!connection.exists())
				connection.mkdir();
			connection.close();
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		}
	}

	/**
	 * A new file receives just the line. An existing file is read in full as UTF-8, a carriage
	 * return and the line are appended, and the file is truncated to zero and rewritten whole.
	 */
	public static void appendLine(String path, String newLine) {
		try {
			FileConnection connection = (FileConnection) Connector.open(path);
			String line;
			if (!connection.exists()) {
				connection.create();
				line = newLine;
			} else {
				readBytes(path);
				StringBuffer t = new StringBuffer(new String(readBytes(
						path), "utf8"));
				t.append(new StringBuffer("\r").append(newLine).toString());
				line = t.toString();

				connection.truncate(0L);
			}
			OutputStream output = connection.openOutputStream();
			output.write(line.getBytes("utf8"));
			output.close();
			connection.close();
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		}
	}

	/**
	 * Returns null for a missing file, or when opening fails. The file size is cast to int and
	 * read in full.
	 */
	private static byte[] readBytes(String path) {
		byte[] bytes = null;
		try {
			FileConnection connection = (FileConnection) Connector.open(path);
			if (!connection.exists()) {
				return null;
			}
			InputStream inputStream = connection.openInputStream();
			bytes = new byte[(int) connection.fileSize()];
			new DataInputStream(inputStream).readFully(bytes);
			inputStream.close();
			connection.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
