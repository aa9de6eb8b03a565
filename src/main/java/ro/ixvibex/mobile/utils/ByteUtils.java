package ro.ixvibex.mobile.utils;

public class ByteUtils {

	/**
	 * The 4 bytes of the value, most significant first, e.g. 0x01020304 gives {1, 2, 3, 4}.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
