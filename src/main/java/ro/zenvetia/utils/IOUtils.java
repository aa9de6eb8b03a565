package ro.zenvetia.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	private static final int BUFFER_LENGTH = 8 * 1024;

	/**
	 * Closes the stream if it is not null; an IOException from close is ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignore) {
		}
	}

	/**
	 * Reads the stream to its end and returns all its bytes (an empty array for an empty stream).
	 * The stream is not closed here; the caller owns it.
	 */
	public static byte[] readFromStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_LENGTH];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
