package ro.ixvibex.mobile.utils;

public class HexUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Two lower-case hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
	 */
	public static String toHexString(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
