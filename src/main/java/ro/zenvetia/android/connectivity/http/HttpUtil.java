package ro.zenvetia.android.connectivity.http;

import java.net.URLEncoder;

public class HttpUtil 
{
	/**
	 * URL-encodes the given string, using %20 instead of '+' for spaces.
	 * 
	 * @param url
	 * @return the encoded string
	 */
	public static String urlEncodeNoPlusForSpaces(String url) 
	{
		// A literal plus is already encoded as %2B, so only spaces become %20. Example: "a b+c"
		// becomes "a+b%2Bc", then "a%20b%2Bc".
		String encoded = URLEncoder.encode(url);
		return encoded.replaceAll("\\+", "%20");
	}
}
