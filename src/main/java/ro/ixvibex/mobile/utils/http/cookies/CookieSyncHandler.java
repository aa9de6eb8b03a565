/*
 * Contract for merging the WebView's cookies for a given URL; CookieSyncFactory picks the
 * implementation.
 */
package ro.ixvibex.mobile.utils.http.cookies;

public interface CookieSyncHandler {	
	public void mergeWebViewCookies(String url);
}
