/*
 * Handler for devices below API 9: it only logs a debug message and copies no cookies.
 */
package ro.ixvibex.mobile.utils.http.cookies;

import android.util.Log;

class DefaultCookieSyncHandler implements CookieSyncHandler{

	@Override
	public void mergeWebViewCookies(String url) {
		Log.d(getClass().getSimpleName(), "mergeWebViewCookies");
	}

}
