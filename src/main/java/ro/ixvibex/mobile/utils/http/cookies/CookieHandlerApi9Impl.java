/*
 * Copies the cookies the WebView CookieManager holds for a URL into HttpConnectionManager, one
 * name and value pair at a time; only API 9 and later get this class from CookieSyncFactory.
 */
package ro.ixvibex.mobile.utils.http.cookies;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.HttpCookie;
import java.util.List;

import ro.zenvetia.android.connectivity.http.HttpConnectionManager;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class CookieHandlerApi9Impl implements CookieSyncHandler{
	
	/**
	 * Synchronized on this handler, so merges through the shared instance run one at a time.
	 */
	public synchronized void mergeWebViewCookies(String url) {
		CookieManager cookieMgr = CookieManager.getInstance();
		String cookies = cookieMgr.getCookie(url);
		
		if(!TextUtils.isEmpty(cookies)){
			// getCookie gives a header such as "a=1; b=2", so splitting on ';' yields "a=1" and "
			// b=2"; each piece gets "; Path=/" before HttpCookie.parse, and only name and value
			// are passed on.
			String[] cookiesArr = cookies.split(";");
			for(String singleCookie : cookiesArr){
				// A piece that parse rejects with IllegalArgumentException is skipped while the
				// remaining pieces still merge.
				try{
					List<HttpCookie> cookieL = HttpCookie.parse(singleCookie + "; Path=/");
					for(HttpCookie cookie : cookieL)
						HttpConnectionManager.addCookie(url, cookie.getName(), cookie.getValue());
				} catch(IllegalArgumentException e){
					//ignore	
				}
			}
		}
	}
}
