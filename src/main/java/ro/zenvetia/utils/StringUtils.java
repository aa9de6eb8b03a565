package ro.zenvetia.utils;

public class StringUtils {

	/**
	 * True for null or "", a blank string is not empty.
	 */
	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}
}
